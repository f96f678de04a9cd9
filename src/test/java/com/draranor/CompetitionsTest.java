/*
 * Tests the competition screens, logged in as the seeded verified user: answering a question, the
 * badge for new questions, the prize list, and a delivery address for a won prize.
 * openCompetitions and openPrizes return only once their server lists have arrived. badge and
 * questionText inflate fresh rows from the adapters, so every poll reads current data. Some tests
 * feed replies straight into onVolleyResponse to reach edge cases without the server.
 */
package com.draranor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.activitys.ActivityPriceView;
import com.draranor.activitys.ActivityPrices;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.MenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.draranor.AppFlow.*;
import static com.draranor.StandInServer.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Competitions (menu row 5): answering, the badge of new ones, the prizes and a won prize. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionsTest {

    /**
     * A JUnit rule, so it wraps each test; StandInServer.post reads back what it stored.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void answeredQuestionLeavesTheListButNotWithoutAnOption() {
        MenuActivity menu = logInAsOla();
        ListView list = openCompetitions(menu);
        // The seeded user starts with two competitions, and row 0 is the capital question.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hva er hovedstaden i Norge?", ((TextView) row.findViewById(R.id.tvMsgList)).getText().toString());
        final ImageView picture = (ImageView) row.findViewById(R.id.imgCompetation);
        // The row's picture is set after the row is built, so the test polls for a drawable.
        waitUntil(() -> picture.getDrawable() != null);

        shadowOf(list).performItemClick(0);
        // The list lives in the menu's fragment, so the menu activity is the one that starts the
        // question screen.
        ActivityQuestion question = follow(menu, ActivityQuestion.class);
        assertEquals("Oslo", ((TextView) question.findViewById(R.id.tvOptA)).getText().toString());
        assertEquals("To kinobilletter", ((TextView) question.findViewById(R.id.tvPriceTxtQue)).getText().toString());
        // Submitting with no option chosen only shows a toast and keeps the screen open.
        question.findViewById(R.id.btnSubmitAns).performClick();
        assertEquals("Vennligst velg et svar.", ShadowToast.getTextOfLatestToast());
        assertFalse(question.isFinishing());

        question.findViewById(R.id.tvOptA).performClick();
        question.findViewById(R.id.btnSubmitAns).performClick();
        assertFalse(question.isFinishing()); // until the answer's reply, which closes it with OK
        waitUntil(question::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
        // After the OK result the list reloads without the answered question, leaving just the
        // constitution-year question.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("I hvilket år fikk Norge sin grunnlov?", questionText(list, 0));
    }

    @Test
    public void aQuestionReplyWithoutQuestionsShowsNone() {
        // Built directly with a questionId extra and no login, then given a success reply whose
        // data array is empty.
        ActivityQuestion question = Robolectric.buildActivity(ActivityQuestion.class, new Intent().putExtra("questionId", "9")).setup().get();
        question.onVolleyResponse(200, "{\"status\": \"1\", \"data\": []}", "getCompetitionById");
        // With no question loaded, submitting must not crash or close the screen.
        question.findViewById(R.id.btnSubmitAns).performClick();
        assertFalse(question.isFinishing());
    }

    @Test
    public void badgeCountsNewQuestionsAndListsJustThose() {
        // Written before logging in so the menu counts new competitions against it. commit is
        // synchronous, so the value is stored before the login runs.
        prefs().edit().putString("lastCompSeen", "1700000000").commit(); // seen before question 2 came
        MenuActivity menu = logInAsOla();
        ListView rows = (ListView) menu.findViewById(R.id.lvMenu);
        // The badge count arrives after the menu opens; only the one question newer than the
        // stored value is counted.
        waitUntil(() -> badge(rows).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(rows).getText().toString());
        // Showing the badge leaves the seen value alone; the check at the end shows that opening
        // the new competitions replaces it.
        assertEquals("1700000000", prefs().getString("lastCompSeen", ""));

        // Tapping the badge itself opens the competition list filtered to the new questions; pass
        // lets the fragment switch run.
        badge(rows).performClick();
        pass(200);
        ListView list = (ListView) menu.findViewById(R.id.lvStem);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("I hvilket år fikk Norge sin grunnlov?", questionText(list, 0));
        assertEquals("Konkurranser", menu.toolBarTitle.getText().toString());
        assertNotEquals("1700000000", prefs().getString("lastCompSeen", ""));
    }

    @Test
    public void prizeListTellsWonLostAndNotFinished() {
        ActivityPrices prices = openPrizes(logInAsOla());
        ListView prizes = (ListView) prices.findViewById(R.id.lvPrices);
        // Three prizes, in the server's order: not finished, won and lost, each with its status
        // text.
        String[][] expected = {{"Hva heter Norges lengste elv?", "Konkurransen er ikke avsluttet"},
                {"Hvilken planet er nærmest sola?", "Du vant!"}, {"Hva er det kjemiske symbolet for gull?", "Du vant dessverre ikke"}};
        assertEquals(expected.length, prizes.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = prizes.getAdapter().getView(i, null, prizes);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tvNotiList)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tvNotiListRes)).getText().toString());
            assertEquals(i == 1, row.findViewById(R.id.imgArrowList).getVisibility() == View.VISIBLE);
            row.performClick();
            // getNextStartedActivity also removes the intent, so each pass of the loop sees only
            // what its own click started. Only the won row has the arrow and opens anything.
            assertEquals(i == 1, shadowOf(prices).getNextStartedActivity() != null); // only a won prize opens
        }
        // A reload whose entry lacks the other fields is fed in directly, and the adapter must
        // keep its three old rows.
        prices.onVolleyResponse(200, "{\"status\": \"1\", \"data\": [{\"questionText\": \"Uten resten\"}]}", "prizeList");
        assertEquals(expected.length, prizes.getAdapter().getCount()); // a broken reload keeps the list
    }

    @Test
    public void wonPrizeShowsItAndTakesTheDeliveryAddress() throws Exception {
        ActivityPrices prices = openPrizes(logInAsOla());
        ListView prizes = (ListView) prices.findViewById(R.id.lvPrices);
        prizes.getAdapter().getView(1, null, prizes).performClick();
        ActivityPriceView prize = follow(prices, ActivityPriceView.class);
        // The prize view shows the prize name and the question it was won on; its image loads
        // later.
        assertEquals("Skolesekk", ((TextView) prize.findViewById(R.id.tvCelebration)).getText().toString());
        assertEquals("Hvilken planet er nærmest sola?", ((TextView) prize.findViewById(R.id.tvDispQuePric)).getText().toString());
        waitUntil(() -> ((ImageView) prize.findViewById(R.id.imgPrice)).getDrawable() != null);

        prize.findViewById(R.id.btnAddAddress).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Sending with the field empty only shows a toast. post asks the server directly and shows
        // that no address was stored.
        dialog.findViewById(R.id.btnSendAlert).performClick();
        assertEquals("Vennligst legg inn adressen.", ShadowToast.getTextOfLatestToast());
        assertTrue(post("prizeList", "userid", "1").contains("\"isAddressSet\": \"0\""));

        prize.findViewById(R.id.btnAddAddress).performClick();
        ((EditText) dialog.findViewById(R.id.etAddAlert)).setText("Storgata 1, 0155 Oslo");
        dialog.findViewById(R.id.btnSendAlert).performClick();
        // The toast appears only once the server replies, so the test polls for it. The server's
        // prize list then holds the typed address.
        waitUntil(() -> "Address saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("prizeList", "userid", "1").contains("\"address\": \"Storgata 1, 0155 Oslo\""));
    }

    /** Menu row 5, the competition list, once its questions have arrived. */
    static ListView openCompetitions(MenuActivity menu) {
        // Row 5 of the drawer list is Competitions; pass lets the fragment transaction run before
        // the list is looked up.
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(5);
        pass(200);
        ListView list = (ListView) menu.findViewById(R.id.lvStem);
        // The adapter is set only when the questions arrive, so a null adapter means the list is
        // still loading.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Konkurranser", menu.toolBarTitle.getText().toString());
        return list;
    }

    /** The trophy of the competition list: the prizes, once they have arrived. */
    static ActivityPrices openPrizes(MenuActivity menu) {
        openCompetitions(menu);
        // On the competition screen, the toolbar's right image opens the prize list, started by
        // the menu activity.
        menu.toolbarRightImg.performClick();
        ActivityPrices prices = follow(menu, ActivityPrices.class);
        ListView list = (ListView) prices.findViewById(R.id.lvPrices);
        // The same wait as in openCompetitions, for the prize list's reply.
        waitUntil(() -> list.getAdapter() != null);
        return prices;
    }

    private static TextView badge(ListView rows) {
        // getView with a null convertView inflates a fresh row from the adapter's current data, so
        // repeated calls see updated badge values.
        return (TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.cirNotification);
    }

    private static String questionText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvMsgList)).getText().toString();
    }

    /** A call straight to the stand-in, to see what it stored. */
}
