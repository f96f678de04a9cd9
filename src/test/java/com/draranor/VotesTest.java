/*
 * Tests the votes screen, opened from drawer row 7, along with voting and the result bars.
 * openVotes opens the list and waits for its adapter. openRow taps a row and peeks at the started
 * intent to follow either the vote or the result screen. send picks an option through its
 * RecyclerView holder and taps send. bars binds every result row into a fresh holder and reads the
 * name, percentage and bar progress. backTo pauses and resumes the menu so the list reloads after
 * a screen closes. Constant.isCallGetDataVote is cleared before each test.
 */
package com.draranor;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draranor.activitys.ActivityVoteResult;
import com.draranor.activitys.ActivityVoteSecond;
import com.draranor.activitys.MenuActivity;
import com.draranor.globals.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.draranor.AppFlow.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The votes list (menu row 7), voting, the results and the badge of new polls. */
@RunWith(RobolectricTestRunner.class)
public class VotesTest {

    /**
     * The question texts of the polls the list shows, in list order.
     */
    static final String FAG = "Hva er ditt favorittfag?", TUR = "Hvor skal klassen reise på tur?",
            NI = "Skal skoledagen starte klokka ni?", KANTINE = "Hva vil du ha mer av i kantina?";

    @Rule
    public StandInServer server = new StandInServer();

    @Before
    public void noVoteLeftFromAnotherTest() {
        Constant.isCallGetDataVote = false; // static: it outlives the test that set it
    }

    @Test
    public void voteFromTheListShowsEachBarAtItsShare() {
        MenuActivity menu = logInAsOla();
        ListView list = openVotes(menu);
        assertEquals("Stem", menu.toolBarTitle.getText().toString());
        // Four open polls, with row 0 not yet voted on.
        assertEquals(asList(FAG, TUR, NI, KANTINE), rows(list)); // not the expired poll

        ActivityVoteSecond vote = open(menu, list, 0);
        assertEquals(FAG, ((TextView) vote.findViewById(R.id.tvVoteText)).getText().toString());
        assertEquals(asList("A", "Matematikk", "B", "Norsk", "C", "Engelsk", "D", "Kroppsøving"),
                visibleTexts(vote.findViewById(R.id.lstStemType)));
        // Sending with no option chosen shows an alert and opens nothing.
        vote.findViewById(R.id.btnSend).performClick();
        assertEquals("Vennligst velg et svar.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Option 1 is "Norsk". Each bar string is name, percentage text and a progress equal to
        // the percentage.
        ActivityVoteResult result = send(vote, 1, true);
        assertEquals(asList("Matematikk 20% 20", "Norsk 40% 40", "Engelsk 0% 0", "Kroppsøving 40% 40"), bars(result));

        // The old adapter is kept so the wait can tell when the reload has set a new one.
        Object shown = list.getAdapter();
        result.finish();
        backTo(menu); // the list reloads, and the poll voted on now opens its results
        waitUntil(() -> list.getAdapter() != shown);
        assertTrue(openRow(menu, list, 0) instanceof ActivityVoteResult);
    }

    @Test
    public void aPollAlreadyVotedShowsTheTallyFromTheServer() {
        MenuActivity menu = logInAsOla();
        ListView list = openVotes(menu);
        // Row 1 was already voted on, so the row opens results directly.
        ActivityVoteResult result = (ActivityVoteResult) openRow(menu, list, 1);
        // One of three votes and two of three give 33 and 66, so the share is cut to a whole
        // percent rather than rounded.
        assertEquals(asList("Oslo 33% 33", "Bergen 66% 66", "Tromsø 0% 0"), bars(result));
        assertEquals(TUR, ((TextView) result.findViewById(R.id.tvVoteText)).getText().toString());
    }

    @Test
    public void badgeCountsNewPollsAndItsTapListsJustThose() {
        String mark = "1494806400"; // 2017-05-15: three polls came later, one of them now closed
        prefs().edit().putString("previousStemTime", mark).commit();
        MenuActivity menu = logInAsOla();
        ListView drawer = (ListView) menu.findViewById(R.id.lvMenu);
        // Three polls after the mark, minus the closed one, leave a badge of 2. Merely showing it
        // keeps the stored mark.
        waitUntil(() -> "2".equals(badge(drawer).getText().toString()) && badge(drawer).getVisibility() == View.VISIBLE);
        assertEquals(mark, prefs().getString("previousStemTime", ""));

        // Tapping the badge lists only the new polls and moves the mark forward.
        badge(drawer).performClick();
        pass(200);
        ListView list = (ListView) menu.findViewById(R.id.lvStem);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(asList(NI, KANTINE), rows(list));
        assertTrue(Long.parseLong(prefs().getString("previousStemTime", "")) > Long.parseLong(mark));

        // Votes option 0 on row 1 (the canteen poll) and closes its results.
        send(open(menu, list, 1), 0, true).finish();
        backTo(menu);
        assertEquals(asList(NI), rows(list)); // the voted poll leaves the list of new ones
    }

    @Test
    public void aPollWithoutVotesShowsEmptyBarsAndASecondVoteIsRefused() {
        MenuActivity menu = logInAsOla();
        ListView list = openVotes(menu);
        // Both screens open for the same poll before any vote, so the second still offers voting.
        ActivityVoteSecond first = open(menu, list, 2), second = open(menu, list, 2);

        // Result screen started directly for poll id 3; with no votes every bar shows 0% rather
        // than failing.
        Intent tally = new Intent(RuntimeEnvironment.getApplication(), ActivityVoteResult.class).putExtra("from", 1).putExtra("questionVoteId", 3);
        assertEquals(asList("Ja 0% 0", "Nei 0% 0"), bars(Robolectric.buildActivity(ActivityVoteResult.class, tally).setup().get()));

        // One vote out of one gives 100% to "Ja".
        assertEquals(asList("Ja 100% 100", "Nei 0% 0"), bars(send(first, 0, true)));
        // No result screen is expected, because the server refuses the repeat vote.
        send(second, 1, false);
        waitUntil(() -> alerts("Du har allerede stemt i denne avstemningen."));
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static ListView openVotes(MenuActivity menu) {
        // Row 7 of the drawer is the votes entry.
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(7);
        pass(200);
        ListView list = (ListView) menu.findViewById(R.id.lvStem);
        // The list is filled after an asynchronous load, so its adapter starts out null.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Each row is built with no recycled view and read as a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    /** Taps a row of the votes list and starts the screen it opens. */
    private static Activity openRow(MenuActivity menu, ListView list, int row) {
        shadowOf(list).performItemClick(row);
        // Peeking leaves the intent in place, so follow can still take it.
        Intent next = shadowOf(menu).peekNextStartedActivity();
        return next.getComponent().getClassName().equals(ActivityVoteSecond.class.getName())
                ? follow(menu, ActivityVoteSecond.class) : follow(menu, ActivityVoteResult.class);
    }

    private static ActivityVoteSecond open(MenuActivity menu, ListView list, int row) {
        return (ActivityVoteSecond) openRow(menu, list, row);
    }

    /** Chooses an option, sends, and returns the result screen when one opens. */
    private static ActivityVoteResult send(ActivityVoteSecond vote, int option, boolean opens) {
        // Lets the options list lay out first, since findViewHolderForAdapterPosition gives null
        // for rows that are not laid out.
        pass(100);
        RecyclerView options = (RecyclerView) vote.findViewById(R.id.lstStemType);
        // The click goes to rlTop inside the row, not to the row view itself.
        options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.rlTop).performClick();
        vote.findViewById(R.id.btnSend).performClick();
        // With opens false nothing is awaited and null is returned.
        return opens ? waitForStart(vote, ActivityVoteResult.class) : null;
    }

    /** Each option's name, percentage text and bar progress, once the tally has come. */
    private static List<String> bars(ActivityVoteResult result) {
        RecyclerView rows = (RecyclerView) result.findViewById(R.id.lstStemType);
        waitUntil(() -> rows.getAdapter() != null);
        RecyclerView.Adapter adapter = rows.getAdapter();
        List<String> bars = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position, with view type 0, reads every row whether or not it is
            // on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            List<String> texts = visibleTexts(row);
            // The first visible text is the option name and the last is its percentage.
            bars.add(texts.get(0) + " " + texts.get(texts.size() - 1) + " " + ((SeekBar) row.findViewById(R.id.seekResult)).getProgress());
        }
        return bars;
    }

    private static TextView badge(ListView drawer) {
        // A fresh view for row 7 each time, so the badge reflects the adapter's current data.
        return (TextView) drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.cirNotification);
    }

    /** Back from a screen the menu started: the menu pauses and resumes as the system would. */
    private static void backTo(MenuActivity menu) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause comes before the resume, as when a started screen closes.
        instrumentation.callActivityOnPause(menu);
        instrumentation.callActivityOnResume(menu);
        // Gives the reload that resuming starts time to run.
        pass(200);
    }
}
