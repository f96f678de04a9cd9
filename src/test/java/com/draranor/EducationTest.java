/*
 * Robolectric tests for the education and career menu rows: each picks a type from a list, opens a
 * recycler list of institutions or companies, and either follows a redirect URL or opens a shared
 * detail screen. The detail screen shows contact data and HTML features, opens the logo's site,
 * and leads to the SMS form, which here sends a mail. openRow and tapRow wait for an exact row
 * count before touching the lists, because the data arrives asynchronously from the StandInServer
 * rule. Two tests finish by stopping the server and reloading the list to check the timeout alert.
 */
package com.draranor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.activitys.ActivityKarrierList;
import com.draranor.activitys.ActivitySmsForm;
import com.draranor.activitys.ActivityUniDetail;
import com.draranor.activitys.ActivityUniList;
import com.draranor.activitys.MenuActivity;
import com.draranor.globals.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.draranor.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Further education (menu row 4), careers (row 8) and asking an institution or company for information. */
@RunWith(RobolectricTestRunner.class)
public class EducationTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void educationTypesListInstitutionsThatRedirectOrOpenTheirDetail() {
        // Row 4 of the menu is the education page, and its list holds three types.
        ListView types = openRow(logInAsOla(), 4, R.id.lvEduList, 3);
        View first = types.getAdapter().getView(0, null, types);
        assertEquals("Universitet", ((TextView) first.findViewById(R.id.tvCouponList)).getText().toString());
        // getDefaultColor returns the card colour as a packed ARGB int, so the expected value
        // includes the opaque alpha byte.
        assertEquals(0xFF1E88E5, ((CardView) first.findViewById(R.id.cardBg)).getCardBackgroundColor().getDefaultColor());

        shadowOf(types).performItemClick(0);
        // The type list lives in the menu, so the list screen is followed from the static menu
        // handle.
        ActivityUniList list = follow(MenuActivity.menuActivity, ActivityUniList.class);
        assertEquals("Universitet", ((TextView) list.findViewById(R.id.toolBarTitle)).getText().toString());
        // Row 0 has a redirect, so tapping it starts an activity carrying only a url extra, and no
        // detail screen opens.
        tapRow(list, R.id.recUniList, 0, 2); // Bergen redirects
        assertEquals("https://www.uib.example.no/studier", shadowOf(list).getNextStartedActivity().getStringExtra("url"));

        tapRow(list, R.id.recUniList, 1, 2);
        ActivityUniDetail detail = follow(list, ActivityUniDetail.class);
        assertEquals("Universitetet i Oslo", ((TextView) detail.findViewById(R.id.toolBarTitle)).getText().toString());
        // For an institution, the mail field holds the bare address, while a company's detail
        // prefixes it with "Email:- ".
        assertEquals("studieinfo@uio.example.no", ((TextView) detail.findViewById(R.id.tvUniEmail)).getText().toString());
        assertTrue(features(detail).contains("studieprogram"));
        // The logo opens the site URL in the same way as a redirect row, through a url extra.
        detail.findViewById(R.id.imgUniLogoDetail).performClick();
        assertEquals("http://www.uio.example.no", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));

        server.after(); // the service is gone: a pull to refresh says so
        // Calling the reload directly stands in for a pull to refresh; with the server stopped, it
        // ends in the alert carrying Constant.TimeOut.
        list.callUniList("1");
        waitUntil(() -> alerts(Constant.TimeOut));
    }

    @Test
    public void careerTypeListsCompaniesAndACompanyOpensItsOwnDetail() {
        ListView types = openRow(logInAsOla(), 8, R.id.lvStem, 3);
        // Row 8 reuses the shared menu toolbar, which takes the career title.
        assertEquals("Karriere", MenuActivity.menuActivity.toolBarTitle.getText().toString());
        shadowOf(types).performItemClick(1);
        ActivityKarrierList list = follow(MenuActivity.menuActivity, ActivityKarrierList.class);
        assertEquals("Teknologi", ((TextView) list.findViewById(R.id.toolBarTitle)).getText().toString());
        tapRow(list, R.id.recKarrie, 0, 2); // Fjord Data redirects
        assertEquals("https://fjorddata.example.no/jobb", shadowOf(list).getNextStartedActivity().getStringExtra("url"));

        tapRow(list, R.id.recKarrie, 1, 2);
        ActivityUniDetail detail = follow(list, ActivityUniDetail.class);
        assertEquals("Kodekompaniet", ((TextView) detail.findViewById(R.id.toolBarTitle)).getText().toString());
        assertEquals("Email:- hei@kodekompaniet.example.no", ((TextView) detail.findViewById(R.id.tvUniEmail)).getText().toString());
        // The features come back exactly as the markup received, unwrapped and unencoded.
        assertEquals("<h3>Sommerjobb</h3><p>Lær programmering med oss.</p>", features(detail));
        detail.findViewById(R.id.imgUniLogoDetail).performClick();
        assertEquals("http://kodekompaniet.example.no", shadowOf(detail).getNextStartedActivity().getStringExtra("url"));
        detail.findViewById(R.id.btnAskInfo).performClick();
        ActivitySmsForm form = follow(detail, ActivitySmsForm.class);
        ((EditText) form.findViewById(R.id.etSmsMessage)).setText("Har dere sommerjobb?");
        form.findViewById(R.id.btnSmsSend).performClick();
        // The form mails the company's own address, taken from the detail screen, without the
        // "Email:- " label.
        assertEquals("mailto:hei@kodekompaniet.example.no", shadowOf(form).getNextStartedActivity().getDataString());

        server.after(); // the service is gone: a pull to refresh says so
        list.callKarriereList("2");
        waitUntil(() -> alerts(Constant.TimeOut));
    }

    @Test
    public void askForInfoMailsTheQuestionToTheUniversityAndRefusesAnEmptyOne() {
        ListView types = openRow(logInAsOla(), 4, R.id.lvEduList, 3);
        shadowOf(types).performItemClick(1);
        ActivityUniList list = follow(MenuActivity.menuActivity, ActivityUniList.class);
        tapRow(list, R.id.recUniList, 1, 2); // OsloMet
        ActivityUniDetail detail = follow(list, ActivityUniDetail.class);
        assertEquals("<h3>Profesjonsstudier</h3><p>Sykepleie, lærer og ingeniør.</p>", features(detail));
        detail.findViewById(R.id.btnAskInfo).performClick();
        ActivitySmsForm form = follow(detail, ActivitySmsForm.class);
        assertEquals("Ola Nordmann", ((EditText) form.findViewById(R.id.etSmsName)).getText().toString());
        assertEquals("41234567", ((EditText) form.findViewById(R.id.etSmsPhone)).getText().toString());

        form.findViewById(R.id.btnSmsSend).performClick();
        // An empty message is stopped by a toast before any intent is started.
        assertEquals("Vennligst skriv en melding.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.etSmsMessage)).setText("Når er søknadsfristen?");
        form.findViewById(R.id.btnSmsSend).performClick();
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@oslomet.example.no", mail.getDataString());
        // The mail body is the message, followed by a blank line and then name and phone lines
        // taken from the form fields.
        assertEquals("Når er søknadsfristen?\n\nNavn: Ola Nordmann\nMobil: 41234567", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Sending closes the form.
        assertTrue(form.isFinishing());
    }

    /** The HTML the detail's web view shows, given as markup, not as a URL-encoded address. */
    private static String features(ActivityUniDetail detail) {
        // The shadow records only calls to loadDataWithBaseURL; had the page been loaded another
        // way, this would return null and the test would fail with a NullPointerException.
        return shadowOf((WebView) detail.findViewById(R.id.wbUniFeatures)).getLastLoadDataWithBaseURL().data;
    }


    /** Opens a menu row and waits until its list shows the given number of rows. */
    private static ListView openRow(MenuActivity menu, int row, int listId, final int count) {
        // The click goes through the menu's ListView, so the app's own item listener decides which
        // page opens.
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(row);
        pass(200);
        final ListView list = (ListView) menu.findViewById(listId);
        // Waiting for the exact count rather than any rows keeps a partial list from being read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Taps a tile of a recycler list once it shows the given number of rows. */
    private static void tapRow(Activity activity, int listId, int position, final int count) {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // settle lays out the rows so that findViewHolderForAdapterPosition finds a bound holder
        // for the tile.
        settle(activity);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlCouponBg).performClick();
    }
}
