/*
 * Robolectric tests that drive the coupon screens end to end against the StandInServer rule: the
 * company list in the menu, the per-company coupon pager, redeeming a coupon or sending an order
 * from the SMS form, and the badge that leads to the new-coupons page. Each test logs in through
 * AppFlow, walks the screens by tapping real views, and reads the results back from views,
 * dialogs, started intents and stored preferences. Server state is also changed mid-test through
 * post() to mimic use on another phone. The helpers at the end share one rule: every wait goes
 * through waitUntil or settle, because each screen loads its data asynchronously before views are
 * bound.
 */
package com.draranor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.activitys.ActivityCouponDisplay;
import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.ActivitySmsForm;
import com.draranor.activitys.ActivityUseCoupon;
import com.draranor.activitys.ActivityUsedDisplay;
import com.draranor.activitys.MenuActivity;
import com.draranor.fragment.FragmentCoupon;
import com.draranor.fragment.FragmentCouponDisplay;
import com.draranor.fragment.FragmentUsedCoupon;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.draranor.AppFlow.*;
import static com.draranor.StandInServer.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Store coupons: the companies, the coupon pager, using and ordering a coupon, the new-coupon badge. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * JUnit creates a new test instance, and so a new server field, for every test, so server-side
     * changes made through post() do not carry over between tests.
     */
    @Rule
    public StandInServer server = new StandInServer();

    /** Each test is a fresh start of the app; these handles would otherwise outlive the last test's screens. */
    @Before
    public void freshProcess() {
        ActivityCouponDisplay.couponDisplay = null;
        ActivityUseCoupon.useCoupon = null;
    }

    @Test
    public void companiesShowTheirLogoAndTagAndPullToRefreshReloads() throws Exception {
        // The menu opens on the coupon page, which is why its toolbar already reads the coupon
        // title.
        MenuActivity menu = logInAsOla();
        assertEquals("Kuponger", menu.toolBarTitle.getText().toString());
        final RecyclerView list = companies(menu);
        // The order of the tags follows the company list: the first two companies are tagged new,
        // and the third (position 2) is tagged used, which is the one the pager test opens.
        assertEquals(Arrays.asList("Ny", "Ny", "Brukt"), tags(list));
        // The logo loads after the tile is bound, so the wait is on the drawable rather than the
        // tile.
        waitUntil(() -> ((ImageView) tile(list, 0).findViewById(R.id.imgCompanyList)).getDrawable() != null);

        // Ola uses a coffee coupon on another phone; pulling the list down shows the company as used.
        post("purchase", "puserid", "1", "couponid", "1");
        // pullDown returns only after the refresh listener has been called, so the reload has
        // started before the wait begins.
        pullDown((SwipeRefreshLayout) menu.findViewById(R.id.swipRefCoupon));
        // The reload is asynchronous, so the first tag is polled until it turns to used, with
        // pass(20) called on each poll before the tag is read.
        waitUntil(() -> {
            pass(20);
            return tags(list).get(0).equals("Brukt");
        });
    }

    @Test
    public void aCompanysCouponsSwipeInThePagerAndAUsedOneShowsItsCross() {
        // Position 2 is the company tagged used: its first coupon is redeemed, so the use button
        // is hidden and exactly one cross shows, while its second coupon is still open.
        ActivityCouponDisplay pager = openCompany(logInAsOla(), 2).get();
        assertEquals("Sportshuset", ((TextView) pager.findViewById(R.id.toolBarTitle)).getText().toString());
        assertEquals(2, pager.mAdapter.getCount());
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.cardbtnUseCoupon).getVisibility());
        assertEquals(1, visibleCrosses(pager));

        // After the swipe, page 1 is current and the button reappears, so the button's visibility
        // tracks the current page rather than the company.
        swipeLeft(pager);
        assertEquals(1, pager.mPager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.cardbtnUseCoupon).getVisibility());
        assertEquals("Bruk kupong", ((TextView) pager.findViewById(R.id.btnUseCoupon)).getText().toString());
    }

    @Test
    public void usingACouponRedeemsItAndASecondUseIsRefused() throws Exception {
        // The controller is kept so the pager can be paused while the use screen is in front and
        // resumed afterwards, which triggers its reload.
        ActivityController<ActivityCouponDisplay> controller = openCompany(logInAsOla(), 0);
        ActivityCouponDisplay pager = controller.get();
        pager.findViewById(R.id.btnUseCoupon).performClick();
        ActivityUseCoupon use = follow(pager, ActivityUseCoupon.class);
        // The pager is paused by hand so that the later resume() mirrors its return to the
        // foreground.
        controller.pause();
        // This coupon carries a text code, so the code is shown and the barcode is hidden; the
        // second coupon shows the opposite.
        assertEquals("KAFFE10", ((TextView) use.findViewById(R.id.tvCouponCodeUse)).getText().toString());
        assertEquals(View.GONE, use.findViewById(R.id.imgBarcodeUse).getVisibility());

        use.findViewById(R.id.btnConfirm).performClick();
        ActivityUsedDisplay used = waitForStart(use, ActivityUsedDisplay.class);
        waitForDialog("Kupongen er brukt.");
        assertEquals(View.VISIBLE, used.findViewById(R.id.imgCouponDisp).getVisibility());
        used.findViewById(R.id.toolbarLeftImg).performClick();
        // Leaving through the toolbar image closes both the used page and the use screen beneath
        // it, so the pager is next in line.
        assertTrue(used.isFinishing() && use.isFinishing());

        // Back on the pager, which reloads: the coupon is used now.
        controller.resume();
        // The redeemed coupon now hides the button and shows the single cross after the reload.
        waitUntil(() -> pager.findViewById(R.id.cardbtnUseCoupon).getVisibility() == View.INVISIBLE);
        assertEquals(1, visibleCrosses(pager));

        // The barcode coupon is used on another phone while this one shows it; confirming is refused.
        swipeLeft(pager);
        pager.findViewById(R.id.btnUseCoupon).performClick();
        use = follow(pager, ActivityUseCoupon.class);
        assertEquals(View.VISIBLE, use.findViewById(R.id.imgBarcodeUse).getVisibility());
        assertEquals(View.GONE, use.findViewById(R.id.tvCouponCodeUse).getVisibility());
        // Coupon 2 is marked used on the server after the use screen has opened, so the screen
        // still offers it and only the confirm call finds the conflict.
        post("purchase", "puserid", "1", "couponid", "2");
        use.findViewById(R.id.btnConfirm).performClick();
        AlertDialog refused = waitForDialog("allerede brukt");
        tap(refused, DialogInterface.BUTTON_POSITIVE);
        // A refused confirm closes both the use screen and the pager, and it starts nothing else.
        assertTrue(use.isFinishing() && pager.isFinishing());
        assertNull(shadowOf(use).getNextStartedActivity());
    }

    @Test
    public void anOrderCouponIsSentFromTheFormAndRedeemed() throws Exception {
        // Position 1 is an order coupon, so its button sends an order instead of redeeming
        // directly.
        ActivityCouponDisplay pager = openCompany(logInAsOla(), 1).get();
        TextView button = (TextView) pager.findViewById(R.id.btnUseCoupon);
        assertEquals("Send bestilling", button.getText().toString());
        button.performClick();
        ActivitySmsForm form = follow(pager, ActivitySmsForm.class);
        // The form is prefilled with the logged-in user's name and phone.
        assertEquals("Ola Nordmann", ((EditText) form.findViewById(R.id.etSmsName)).getText().toString());
        assertEquals("41234567", ((EditText) form.findViewById(R.id.etSmsPhone)).getText().toString());

        form.findViewById(R.id.btnSmsSend).performClick();
        // An empty message is stopped by a toast, and no intent is started.
        pass(500);
        assertEquals("Vennligst skriv en melding.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.etSmsMessage)).setText("Hentes kl. 18");
        form.findViewById(R.id.btnSmsSend).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent sms = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The order is texted to the company's number through an smsto: URI, with the order text
        // in the sms_body extra.
        assertEquals("smsto:+4790000001", sms.getDataString());
        String order = sms.getStringExtra("sms_body");
        assertTrue(order, order.contains("2 for 1 på pizza") && order.contains("Ola Nordmann") && order.contains("Hentes kl. 18"));
        ActivityUsedDisplay used = follow(form, ActivityUsedDisplay.class);
        waitForDialog("Kupongen er brukt.");
        // The server's own coupon list confirms that sending the order redeemed the coupon.
        assertTrue(post("getcouponbycompany", "companyid", "2", "userid", "1", "flag", "0").contains("\"isredeem\": \"yes\""));
        used.findViewById(R.id.btnMenu).performClick();
        // The menu button closes the used page, the form and the pager together.
        assertTrue(used.isFinishing() && form.isFinishing() && pager.isFinishing());
    }

    @Test
    public void theBadgeCountsNewCouponsAndATapShowsJustThose() {
        MenuActivity menu = newCoupons();
        FragmentCouponDisplay news = (FragmentCouponDisplay) current(menu);
        // The page holds as many coupons as the badge counted (3).
        assertEquals(3, news.mAdapter.getCount());
        assertEquals("Nye kuponger", menu.toolBarTitle.getText().toString());
        // Viewing the new coupons replaces the stored marker that newCoupons wrote, so the same
        // coupons do not count as new again.
        assertNotEquals("1735689600", prefs().getString("lastCoupanSeen", ""));
        menu.drawerLayout.openDrawer(GravityCompat.START);
        settle(menu);
        // Reopening the drawer counts again against the new marker, which finds none, so the badge
        // is hidden.
        waitUntil(() -> badge(menu).getVisibility() == View.GONE);

        // Two back presses, with settling between them, lead from the new-coupons page back to the
        // company list while the drawer is still open.
        menu.onBackPressed();
        settle(menu);
        menu.onBackPressed();
        pass(200);
        assertTrue(current(menu) instanceof FragmentCoupon);
        assertEquals("Kuponger", menu.toolBarTitle.getText().toString());
    }

    @Test
    public void aNewCouponIsUsedInTheMenuAndTheUsedPageLeadsBackToTheList() {
        MenuActivity menu = newCoupons();
        FragmentCouponDisplay news = (FragmentCouponDisplay) current(menu);
        // Page 2 is a coupon that is confirmed in place: the tap reveals the confirm bar inside
        // the fragment instead of starting an activity.
        news.mPager.setCurrentItem(2);
        View page = news.getView();
        page.findViewById(R.id.btnUseCoupon).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llbtnUseCup).getVisibility());
        page.findViewById(R.id.btnConfirm).performClick();
        // Confirming swaps the main container to the used-coupon fragment within the same menu.
        waitUntil(() -> current(menu) instanceof FragmentUsedCoupon);
        assertEquals("Brukt kupong", menu.toolBarTitle.getText().toString());
        waitForDialog("Kupongen er brukt.");
        assertEquals(View.VISIBLE, current(menu).getView().findViewById(R.id.imgCouponDisp).getVisibility());
        current(menu).getView().findViewById(R.id.btnMenu).performClick();
        pass(200);
        assertTrue(current(menu) instanceof FragmentCoupon);
    }

    @Test
    public void aNewCouponWithoutANumberIsOrderedByMailAndTheUsedPageLeadsBackToTheMenu() throws Exception {
        MenuActivity menu = newCoupons();
        FragmentCouponDisplay news = (FragmentCouponDisplay) current(menu);
        // Page 1 is an order coupon with no phone number, so the form mails the order rather than
        // texting it.
        news.mPager.setCurrentItem(1);
        news.getView().findViewById(R.id.btnUseCoupon).performClick();
        ActivitySmsForm form = follow(menu, ActivitySmsForm.class);
        ((EditText) form.findViewById(R.id.etSmsMessage)).setText("Til Storgata 1");
        form.findViewById(R.id.btnSmsSend).performClick();
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals("mailto:bestilling@pizzabakeren.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Til Storgata 1"));
        ActivityUsedDisplay used = follow(form, ActivityUsedDisplay.class);
        used.findViewById(R.id.toolbarLeftImg).performClick();
        // Leaving the used page closes it and the form, but the menu stays open beneath them.
        assertTrue(used.isFinishing() && form.isFinishing() && !menu.isFinishing());
    }

    @Test
    public void thePagerClosesOnStatus0AndLogsOutOn2And101() {
        logInAsOla();
        // Coupon "8" makes the pager show the expiry dialog; confirming that dialog only finishes
        // the pager.
        ActivityCouponDisplay pager = pagerForCoupon("8");
        tap(waitForDialog("utløpt"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pager.isFinishing());

        // For each stored user id, the pager's load makes the app log out: userId is cleared and
        // the login screen is started.
        for (String unknownOrUnverified : new String[]{"2", "99"}) {
            prefs().edit().putString("userId", unknownOrUnverified).commit();
            pager = pagerForCoupon("1");
            tap(waitForDialog("logget ut"), DialogInterface.BUTTON_POSITIVE);
            // The default "x" separates a removed key from one set to an empty string, so the
            // assertion proves the value is stored as "".
            assertEquals("", prefs().getString("userId", "x"));
            assertNotNull(follow(pager, ActivityLogin.class));
        }
    }

    // --- helpers ---

    /** The company list of the menu's coupon page, once loaded. */
    static RecyclerView companies(MenuActivity menu) {
        // The list is looked up inside the condition because the page may not have inflated it
        // yet; settle then binds the view holders that tile() needs.
        pass(200);
        waitUntil(() -> {
            RecyclerView list = (RecyclerView) menu.findViewById(R.id.recCoupon);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        settle(menu);
        return (RecyclerView) menu.findViewById(R.id.recCoupon);
    }

    static View tile(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the tile must be on screen; otherwise itemView throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> tags(RecyclerView list) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            tags.add(((TextView) tile(list, i).findViewById(R.id.tvNewOld)).getText().toString());
        }
        return tags;
    }

    /** Taps a company tile and starts the coupon pager it opens, once its coupons are shown. */
    static ActivityController<ActivityCouponDisplay> openCompany(MenuActivity menu, int position) {
        // The click lands on the tile's background view, which holds the listener.
        tile(companies(menu), position).findViewById(R.id.rlCouponBg).performClick();
        // getNextStartedActivity consumes the intent, and the pager is then built from that same
        // intent so that it gets the extras the tile set.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityCouponDisplay.class.getName(), next.getComponent().getClassName());
        ActivityController<ActivityCouponDisplay> controller = Robolectric.buildActivity(ActivityCouponDisplay.class, next).setup();
        // mAdapter is set only once the coupons have loaded, so its presence marks the end of the
        // load.
        waitUntil(() -> controller.get().mAdapter != null);
        settle(controller.get());
        return controller;
    }

    /** The pager as a notification opens it, for one coupon. */
    private static ActivityCouponDisplay pagerForCoupon(String couponId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityCouponDisplay.class);
        // The extras "from" = 4 and "couponId" choose the single-coupon path; the id decides what
        // the server answers, for example "8" leads to the expiry dialog.
        intent.putExtra("from", 4).putExtra("couponId", couponId);
        return Robolectric.buildActivity(ActivityCouponDisplay.class, intent).setup().get();
    }

    private static void swipeLeft(ActivityCouponDisplay pager) {
        pager.mPager.beginFakeDrag();
        // The drag is 60% of the page width to the left (for example -288 px on a 480 px pager),
        // which moves the pager one page forward.
        pager.mPager.fakeDragBy(-pager.mPager.getWidth() * 0.6f);
        pager.mPager.endFakeDrag();
        settle(pager);
    }

    private static int visibleCrosses(ActivityCouponDisplay pager) {
        int crosses = 0;
        // Only the pager's child views are counted, which are the pages it has laid out, not every
        // item in the adapter.
        for (int i = 0; i < pager.mPager.getChildCount(); i++) {
            if (pager.mPager.getChildAt(i).findViewById(R.id.imgCrossUsed).getVisibility() == View.VISIBLE) {
                crosses++;
            }
        }
        return crosses;
    }

    /**
     * Pulls the list down past the refresh distance. The spinner's animation does not run here,
     * so its end (which hands over to the refresh listener) is played by hand.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        float x = swipe.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The gesture goes down at y=50, moves in 30 px steps from 60 to 630 (20 moves, with times
        // offset by y), and lifts at 650, a drag of 600 px.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 650, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is read from the private field mListener; if the library names it
        // differently, getDeclaredField throws NoSuchFieldException, and the method passes that
        // on.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Opens the side menu, which counts the badges again. */
    static void openDrawer(MenuActivity menu) {
        menu.toolbarLeftImg.performClick();
        settle(menu);
    }

    /** Row 0's badge as the menu's list shows it now. */
    static TextView badge(MenuActivity menu) {
        ListView rows = (ListView) menu.findViewById(R.id.lvMenu);
        // getView with a null convertView inflates a new row each call, so the badge reflects the
        // adapter's current state; clicks on it reach that row's own listener, not a view on
        // screen.
        return (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cirNotification);
    }

    /** Logs in with coupons created since the last visit and taps row 0's badge: the menu, showing them. */
    private static MenuActivity newCoupons() {
        // The marker is written before logging in, so the coupon load compares against it and
        // counts three coupons as new.
        prefs().edit().putString("lastCoupanSeen", "1735689600").commit();
        MenuActivity menu = logInAsOla();
        companies(menu);
        openDrawer(menu);
        waitUntil(() -> badge(menu).getVisibility() == View.VISIBLE);
        assertEquals("3", badge(menu).getText().toString());
        badge(menu).performClick();
        settle(menu);
        // The badge tap also closes the drawer before the new-coupons fragment replaces the
        // container.
        assertFalse(menu.drawerLayout.isDrawerOpen(GravityCompat.START));
        waitUntil(() -> current(menu) instanceof FragmentCouponDisplay && ((FragmentCouponDisplay) current(menu)).mAdapter != null);
        settle(menu);
        return menu;
    }

    static Fragment current(MenuActivity menu) {
        // The lookup uses the support fragment manager, which holds the menu's main pages.
        return menu.getSupportFragmentManager().findFragmentById(R.id.frmMainContainer);
    }

    /** The shown message dialog whose text holds the given words, once it shows. */
    static AlertDialog waitForDialog(final String text) {
        // The one-element array lets the lambda store its match; the last matching dialog wins.
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Progress dialogs are AlertDialogs with messages of their own, so they are
                // excluded to avoid matching a loading message.
                if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)
                        && shadowOf((AlertDialog) dialog).getMessage().toString().contains(text)) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

}
