package com.draranor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.ActivitySplash;
import com.draranor.activitys.MenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.draranor.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash) and the log-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void storedUserIsTakenStraightToTheMenu() {
        // Id "1" is what logging in as the verified user stores below.
        prefs().edit().putString("userId", "1").commit();
        ActivitySplash splash = launch(ActivitySplash.class);
        // Lets the splash's delay pass before its started screen is followed.
        pass(1100);
        assertNotNull(follow(splash, MenuActivity.class));
    }

    @Test
    public void storedUserTheServerNoLongerKnowsIsLoggedOut() {
        // An id the server does not know; firstname is set too so its clearing can be checked.
        prefs().edit().putString("userId", "99").putString("firstname", "Per").commit();
        ActivitySplash splash = launch(ActivitySplash.class);
        // The server check is asynchronous, so the alert appears only later.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("logget ut"));
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        // The default "x" would come back for a removed key, so "" shows the values are
        // overwritten with empty strings, not removed.
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", prefs().getString("firstname", "x"));
        assertNotNull(follow(splash, ActivityLogin.class));
    }

    @Test
    public void verifiedUserLogsInAndTheProfileIsStored() {
        assertNotNull(logInAsOla());
        assertEquals("1", prefs().getString("userId", ""));
        assertEquals("Ola", prefs().getString("firstname", ""));
        assertEquals("Oslo katedralskole", prefs().getString("schoolName", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        ActivityLogin login = startToLogin();
        ((EditText) login.findViewById(R.id.etUName)).setText(OLA_PHONE);
        ((EditText) login.findViewById(R.id.etPass)).setText("wrong99");
        // The toast text comes from the server's answer, and no screen may start.
        login.findViewById(R.id.btnLoginAct).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Feil telefonnummer eller passord.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unverifiedUserEntersTheTextedCodeAndReachesTheMenu() throws Exception {
        ActivityLogin login = startToLogin();
        // The server has now written a code for this number to its outbox.
        Dialog codeDialog = logInUnverified(login);
        assertTrue(codeDialog.isShowing());

        ((EditText) codeDialog.findViewById(R.id.etAlertVeri)).setText(server.lastCode(KARI_PHONE));
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        assertNotNull(waitForStart(login, MenuActivity.class));
        // The unverified user's id, stored once the code is accepted.
        assertEquals("2", prefs().getString("userId", ""));
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        ActivityLogin login = startToLogin();
        Dialog codeDialog = logInUnverified(login);
        // A code sure to differ from the real one: "1111" if the sent code is "0000", otherwise
        // "0000".
        String wrong = server.lastCode(KARI_PHONE).equals("0000") ? "1111" : "0000";
        ((EditText) codeDialog.findViewById(R.id.etAlertVeri)).setText(wrong);
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        waitUntil(() -> "Feil kode. Prøv igjen.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPhoneShowsItsToastAndSendsNothing() {
        ActivityLogin login = startToLogin();
        ((EditText) login.findViewById(R.id.etPass)).setText(PASSWORD);
        // Only the password is filled in, so the phone check runs first.
        login.findViewById(R.id.btnLoginAct).performClick();
        assertEquals(login.getString(R.string.please_enter_phone_number), ShadowToast.getTextOfLatestToast());
        // No dialog at all, not even a progress one, may appear.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Logs in as the unverified user and accepts the server's message: the code dialog opens. */
    private static Dialog logInUnverified(ActivityLogin login) {
        ((EditText) login.findViewById(R.id.etUName)).setText(KARI_PHONE);
        ((EditText) login.findViewById(R.id.etPass)).setText(PASSWORD);
        login.findViewById(R.id.btnLoginAct).performClick();
        // ProgressDialog is an AlertDialog too, so without this exclusion the progress shown
        // during the request would end the wait early.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the positive tap, the latest dialog is the one with the code field.
        return ShadowDialog.getLatestDialog();
    }
}
