/*
 * Robolectric tests of the messages list opened from drawer row 6: its paging, its read state,
 * what each message starts, a page that gets no reply, and swipe-to-delete. Each test logs in,
 * opens the list through openMessages or the drawer badge, and then checks both the widgets and
 * what StandInServer.post returns for the same user. waitUntil polls wherever a reply arrives
 * later. describe renders a started Intent as sorted text, so all targets are compared in one
 * assert. swipeLeft and touch feed raw MotionEvents to the SwipeMenuListView.
 */
package com.draranor;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draranor.activitys.ActivityPriceView;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.ActivityVoteResult;
import com.draranor.activitys.ActivityVoteSecond;
import com.draranor.activitys.MenuActivity;
import com.draranor.fragment.FragmentMessages;
import com.draranor.globals.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static com.draranor.AppFlow.*;
import static com.draranor.StandInServer.post;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The messages (menu row 6): the list, its pages, what a message opens, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * This is the title of the newest message, row 0 of the first page. The delete test checks
     * that it leaves both the list and the server's page.
     */
    static final String FIRST = "Ny konkurranse: Hva er hovedstaden i Norge?";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void listShowsNewestFirstWithTheirAgeLoadsTheNextPageAtTheBottomAndMarksThemRead() throws Exception {
        // The count is set before log-in, and drawer row 6 then shows it as its badge.
        prefs().edit().putString("msg_badge", "3").commit(); // three pushes came
        MenuActivity menu = logInAsOla();
        ListView drawer = (ListView) menu.findViewById(R.id.lvMenu);
        assertEquals("3", badge(drawer).getText().toString());
        // Before the list is opened, page 1 on the server still holds unread items. The later poll
        // that finds none unread therefore shows that opening the list marks them read.
        assertTrue(post("getNotificationList_new", "userid", "1", "pagecnt", "1").contains("\"isRead\": \"0\""));

        badge(drawer).performClick(); // the count opens the messages, as the row does
        SwipeMenuListView list = shownMessages(menu);
        assertEquals("Meldinger", menu.toolBarTitle.getText().toString());
        // Opening the list resets the stored badge to "0"; later the drawer's badge view must be
        // GONE.
        assertEquals("0", prefs().getString("msg_badge", ""));
        // Because the page size is ten, the footer sits at index 10, and selecting it below asks
        // for the next page.
        assertEquals(11, list.getAdapter().getCount()); // a page of ten, and the footer
        // Each row shows its title and its age relative to now, newest first.
        assertEquals(asList(FIRST, "5 minutes ago"), visibleTexts(row(list, 0)));
        assertEquals(asList("Ny avstemning: Hva er ditt favorittfag?", "1 hour ago"), visibleTexts(row(list, 1)));
        assertEquals(View.INVISIBLE, row(list, 6).findViewById(R.id.imgArrowMsg).getVisibility()); // a plain notice opens nothing
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgArrowMsg).getVisibility());
        // The read marks reach the server after the list is shown, so they are polled rather than
        // asserted at once.
        waitUntil(() -> !post("getNotificationList_new", "userid", "1", "pagecnt", "1").contains("\"isRead\": \"0\""));

        // Selecting the footer (10) loads page 2. The count grows from 11 to 13, so that page
        // holds two messages and the footer moves to index 12.
        list.setSelection(10);
        waitUntil(() -> list.getAdapter().getCount() == 13);
        assertEquals("Ny kupong fra Kaffebrenneriet: gratis kanelbolle", visibleTexts(row(list, 11)).get(0));
        // The dialog record is reset, so only a dialog raised by the next scroll can be seen.
        ShadowAlertDialog.reset();
        // Reaching the new footer at index 12 must not ask for a third page.
        list.setSelection(12);
        pass(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the last page said there are no more: none asked

        menu.drawerLayout.openDrawer(GravityCompat.START);
        settle(menu);
        assertEquals(View.GONE, badge(drawer).getVisibility());
    }

    @Test
    public void tappingAMessageOpensWhatItTellsOf() {
        MenuActivity menu = logInAsOla();
        SwipeMenuListView list = openMessages(menu);
        List<String> opened = new ArrayList<>();
        // The first eight messages are clicked in order, and what each starts is recorded as text
        // through describe.
        for (int i = 0; i < 8; i++) {
            shadowOf(list).performItemClick(i);
            pass(100);
            // getNextStartedActivity consumes the intent, so each start is read exactly once.
            Intent next = shadowOf(menu).getNextStartedActivity();
            // Row 6 is the plain notice and starts nothing. For the other rows, a missing intent
            // means the start is still pending, so the test waits for it.
            if (next == null && i != 6) {
                waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null); // a poll is looked up first
                next = shadowOf(menu).getNextStartedActivity();
            }
            opened.add(describe(next));
        }
        // The expected targets are listed with their extras in key order, as describe builds them.
        assertEquals(asList(
                "ActivityQuestion {questionId=1}",
                "ActivityVoteSecond {from=0, message=null, questionVoteId=1}",
                "ActivityCouponDisplay {companyName=Nye kuponger, couponId=1, from=4, message=null}",
                "ActivityPriceView {from=Notification, questionId=4}",
                "ActivityCouponDisplay {companyName=Nye kuponger, couponId=101, from=7, whichTab=CoupenOnline}",
                "ActivityCouponDisplay {companyName=Nye kuponger, couponId=201, from=7, whichTab=MoreData}",
                "nothing",
                "ActivityVoteResult {from=1, questionVoteId=2, questionVoteImage=upload/vote/2.png, questiontext=Hvor skal klassen reise på tur?}"),
                opened);
        shadowOf(list).performItemClick(10); // the footer opens nothing
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Rows 0 and 3 are opened again and their screens run. The test waits for their loaded
        // content: "Oslo" as option A and "Skolesekk" among the prize view's texts.
        shadowOf(list).performItemClick(0);
        ActivityQuestion question = follow(menu, ActivityQuestion.class);
        waitUntil(() -> "Oslo".equals(((TextView) question.findViewById(R.id.tvOptA)).getText().toString()));
        shadowOf(list).performItemClick(3);
        ActivityPriceView prize = follow(menu, ActivityPriceView.class);
        waitUntil(() -> visibleTexts(prize.getWindow().getDecorView()).contains("Skolesekk"));
    }

    @Test
    public void aVoteCastFromAMessageLeavesTheListOfNewPollsWorking() {
        Constant.isCallGetDataVote = false; // static: it outlives the test that set it
        MenuActivity menu = logInAsOla();
        SwipeMenuListView list = openMessages(menu);
        // Row 1 is a poll, and its screen starts only after a lookup, hence the wait before
        // follow.
        shadowOf(list).performItemClick(1);
        waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        ActivityVoteSecond vote = follow(menu, ActivityVoteSecond.class);
        RecyclerView options = (RecyclerView) vote.findViewById(R.id.lstStemType);
        waitUntil(() -> options.findViewHolderForAdapterPosition(0) != null);
        // The test picks the first option through its rlTop area and then sends. The result screen
        // that opens is finished at once.
        options.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlTop).performClick();
        vote.findViewById(R.id.btnSend).performClick();
        waitForStart(vote, ActivityVoteResult.class).finish();

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The menu is paused and resumed as on returning to it. Drawer row 7 ("Stem") must then
        // count 2, and tapping that count must list two polls in lvStem.
        instrumentation.callActivityOnPause(menu);
        instrumentation.callActivityOnResume(menu);
        ListView drawer = (ListView) menu.findViewById(R.id.lvMenu);
        waitUntil(() -> "2".equals(((TextView) drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.cirNotification)).getText().toString()));
        drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.cirNotification).performClick();
        pass(200);
        ListView polls = (ListView) menu.findViewById(R.id.lvStem);
        waitUntil(() -> polls.getAdapter() != null && polls.getAdapter().getCount() == 2);
    }

    @Test
    public void aPageThatTimesOutIsAskedForAgainOnTheNextScroll() {
        MenuActivity menu = logInAsOla();
        SwipeMenuListView list = openMessages(menu);
        menu.queue.stop(); // page 2 gets no reply
        list.setSelection(10);
        pass(100);
        // Position 10 is the footer. The test relies on getView returning the same footer view,
        // since its visibility is read again after the reply.
        View footer = list.getAdapter().getView(10, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The unanswered page-2 request is cancelled before the queue restarts, so it never
        // completes. The fragment is then handed a reply by hand, with code 0 and a null body.
        menu.queue.cancelAll("getNotificationList_new");
        menu.queue.start();
        ((FragmentMessages) menu.getSupportFragmentManager().findFragmentById(R.id.frmMainContainer)).onVolleyResponse(0, null, "getNotificationList_new");
        // After that reply the footer hides. Scrolling away and back to index 10 must ask for page
        // 2 again and add its two rows.
        assertEquals(View.GONE, footer.getVisibility());
        list.setSelection(0);
        pass(100);
        list.setSelection(10);
        waitUntil(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void swipingLeftShowsDeleteWhichRemovesTheMessageOnceTheServerHas() throws Exception {
        MenuActivity menu = logInAsOla();
        SwipeMenuListView list = openMessages(menu);
        // The row's second child holds the swipe menu, and that menu's first child is the delete
        // item.
        View first = list.getChildAt(0);
        View delete = ((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0);
        swipeLeft(list, first);
        // A full swipe scrolls the row left by exactly the delete item's width.
        assertEquals(delete.getWidth(), first.getScrollX()); // the delete item is in view
        // The tap lands on the centre of the delete item, at the list's right edge and level with
        // the row's middle.
        touch(list, list.getWidth() - delete.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        // The count drops from 11 to 10 and the footer stays, so exactly one message went.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("Ny avstemning: Hva er ditt favorittfag?", visibleTexts(row(list, 0)).get(0));
        assertFalse(post("getNotificationList_new", "userid", "1", "pagecnt", "1").contains(FIRST));

        post("deletetheNotification", "userid", "1", "notify_user_rel_Id", "2"); // gone on another phone
        View second = list.getChildAt(0);
        swipeLeft(list, second);
        touch(list, list.getWidth() - delete.getWidth() / 2f, second.getTop() + second.getHeight() / 2f);
        // The same tap on the new first row finds it already deleted on the server. An alert
        // reading "Ingen meldinger." appears, and the list keeps its 10 items.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ingen meldinger.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(10, list.getAdapter().getCount());
    }

    /**
     * Clicks drawer row 6 and returns the list once it has an adapter and laid-out rows.
     */
    static SwipeMenuListView openMessages(MenuActivity menu) {
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(6);
        return shownMessages(menu);
    }

    /**
     * getChildCount above zero matters because the swipe test reads getChildAt(0).
     */
    private static SwipeMenuListView shownMessages(MenuActivity menu) {
        pass(200);
        SwipeMenuListView list = (SwipeMenuListView) menu.findViewById(R.id.lvMsg);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Builds a new row for position i through the adapter instead of reading a laid-out child, so
     * rows below the visible area can be checked too.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Returns the cirNotification view of drawer row 6, built anew by the adapter each call.
     */
    private static TextView badge(ListView drawer) {
        return (TextView) drawer.getAdapter().getView(6, null, drawer).findViewById(R.id.cirNotification);
    }

    /** The started screen and its extras, or "nothing". */
    static String describe(Intent intent) {
        // A null intent means no screen was started, as with the plain notice.
        if (intent == null) {
            return "nothing";
        }
        // A TreeMap orders the extras by key, so the text does not depend on Bundle order. Values
        // print through toString, so an absent message shows as null.
        TreeMap<String, Object> extras = new TreeMap<>();
        for (String key : intent.getExtras().keySet()) {
            extras.put(key, intent.getExtras().get(key));
        }
        // The regex strips everything up to the last dot, so ".activitys.ActivityQuestion" becomes
        // "ActivityQuestion".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + extras;
    }

    private static void swipeLeft(View list, View row) {
        // Drags at the row's middle height from 90 % to 30 % of the list's width. On a 1000 px
        // list that is x 900, 700, 500 and 300: one DOWN and three MOVEs 10 ms apart, then UP at
        // 50 ms.
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        float[] xs = {w * 0.9f, w * 0.7f, w * 0.5f, w * 0.3f};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xs[3], y, 0));
        // Waits 300 ms before callers read the row's scroll offset.
        pass(300);
    }

    private static void touch(View list, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A tap is a DOWN and an UP at the same point, 50 ms apart, with no MOVE in between.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(100);
    }

}
