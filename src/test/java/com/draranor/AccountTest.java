package com.draranor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.activitys.ActivityCongrats;
import com.draranor.activitys.ActivityForgotPassword;
import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.ActivityRegister;
import com.draranor.activitys.ActivityTOS;
import com.draranor.activitys.MenuActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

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

/** Register, the texted code, forgot password, the terms and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static final String NEW_PHONE = "91234567";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void newPupilRegistersWithTheTextedCodeAndGoesOnToTheMenu() throws Exception {
        Dialog codeDialog = registerToCodeDialog();
        type(codeDialog, R.id.etAlertVeri, server.lastCode("+47" + NEW_PHONE)); // texted to a Norwegian number
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        ActivityCongrats congrats = waitForStart(ActivityRegister.register, ActivityCongrats.class);
        assertEquals("Kontoen din er klar, Per.", text(congrats, R.id.tvCongrats));
        assertEquals("Hartvig Nissens skole", prefs().getString("schoolName", ""));
        assertEquals("2005-05-17", prefs().getString("dateOfBirth", ""));
        congrats.findViewById(R.id.btnCongrats).performClick();
        assertNotNull(follow(congrats, MenuActivity.class));
        assertEquals("3", prefs().getString("userId", ""));
    }

    @Test
    public void resentCodeVerifiesAndTheOldOneNoLonger() throws Exception {
        Dialog codeDialog = registerToCodeDialog();
        String old = server.lastCode(NEW_PHONE);
        codeDialog.findViewById(R.id.imgReset).performClick();
        waitUntil(() -> server.sentCount() == 2);
        type(codeDialog, R.id.etAlertVeri, old);
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        waitUntil(() -> "Feil kode. Prøv igjen.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(ActivityRegister.register).getNextStartedActivity());

        codeDialog.show(); // the screen leaves its code dialog closed after a refusal
        type(codeDialog, R.id.etAlertVeri, server.lastCode(NEW_PHONE));
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        assertNotNull(waitForStart(ActivityRegister.register, ActivityCongrats.class));
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheCodeAndTheNewOneLogsIn() throws Exception {
        ActivityLogin login = startToLogin();
        EditText pass = (EditText) login.findViewById(R.id.etPass);
        long t = SystemClock.uptimeMillis();
        pass.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pass.getRight() - 2, 10, 0));
        ActivityForgotPassword forgot = follow(login, ActivityForgotPassword.class);

        forgot.findViewById(R.id.btnSendForgot).performClick();
        assertEquals(forgot.getString(R.string.please_enter_mobile_number), latestAlertMessage());
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        type(forgot, R.id.etNumForgot, OLA_PHONE);
        forgot.findViewById(R.id.btnSendForgot).performClick();
        Dialog codeDialog = waitForCodeDialog();
        type(codeDialog, R.id.etAlertVeri, server.lastCode(OLA_PHONE));
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        waitUntil(() -> forgot.findViewById(R.id.etPassForgot).isShown());
        assertTrue(forgot.findViewById(R.id.etConfimrPassForgot).isShown());
        assertFalse(forgot.findViewById(R.id.etNumForgot).isShown());

        type(forgot, R.id.etPassForgot, "efgh34");
        type(forgot, R.id.etConfimrPassForgot, "efgh35");
        forgot.findViewById(R.id.btnSendForgot).performClick();
        assertEquals(forgot.getString(R.string.confirm_pass_not_match_with_pass), latestAlertMessage());
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        type(forgot, R.id.etConfimrPassForgot, "efgh34");
        forgot.findViewById(R.id.btnSendForgot).performClick();
        waitUntil(() -> forgot.isFinishing());
        assertEquals("Passordet er endret.", ShadowToast.getTextOfLatestToast());

        type(login, R.id.etUName, OLA_PHONE);
        type(login, R.id.etPass, "efgh34");
        login.findViewById(R.id.btnLoginAct).performClick();
        assertNotNull(waitForStart(login, MenuActivity.class));
    }

    @Test
    public void termsComeFromTheServerAndAcceptingTicksTheBox() {
        ActivityRegister register = openRegister();
        CheckBox box = (CheckBox) register.findViewById(R.id.chBox);
        register.findViewById(R.id.tvChBox).performClick();
        ActivityTOS tos = follow(register, ActivityTOS.class);
        waitUntil(() -> text(tos, R.id.tvTos).startsWith("1. Appen er for elever"));
        tos.findViewById(R.id.toolbarRightImg).performClick();
        assertTrue(tos.isFinishing());
        assertFalse(box.isChecked());

        register.findViewById(R.id.tvChBox).performClick();
        ActivityTOS again = follow(register, ActivityTOS.class);
        again.findViewById(R.id.toolbarLeftImg).performClick();
        assertTrue(again.isFinishing());
        assertTrue(box.isChecked());
    }

    @Test
    public void formRefusesBadPhonesWeakPasswordsAndUntickedTermsAndSendsNothing() throws Exception {
        ActivityRegister register = openRegister();
        fillForm(register);
        String[][] cases = {
                {"01234567", "abcd12", register.getString(R.string.please_enter_phone_number)},
                {"912345678", "abcd12", register.getString(R.string.please_enter_phone_number)},
                {NEW_PHONE, "abc123", register.getString(R.string.password_alert)},
                {NEW_PHONE, "abcd12", register.getString(R.string.tos_error_msg)}};
        for (String[] c : cases) {
            type(register, R.id.etPhone, c[0]);
            type(register, R.id.etPass, c[1]);
            Dialog before = ShadowDialog.getLatestDialog();
            register.findViewById(R.id.btnRegister).performClick();
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        assertEquals(0, server.sentCount());
    }

    // --- the way there ---

    private static ActivityRegister openRegister() {
        ActivityLogin login = startToLogin();
        login.findViewById(R.id.tvRegister).performClick();
        return follow(login, ActivityRegister.class);
    }

    /** Picks an area, its school and a birth date as a user would, and types names, phone and password. */
    private static void fillForm(ActivityRegister register) {
        pick(register.findViewById(R.id.tvArea), 0);
        pick(register.findViewById(R.id.tvSchool), 0);
        register.findViewById(R.id.tvBDate).performClick();
        register.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) register.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2005, 4, 17);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        type(register, R.id.etFName, "Per");
        type(register, R.id.etLName, "Olsen");
        type(register, R.id.etPhone, NEW_PHONE);
        type(register, R.id.etPass, PASSWORD);
    }

    private Dialog registerToCodeDialog() {
        ActivityRegister register = openRegister();
        fillForm(register);
        register.findViewById(R.id.chBox).performClick();
        register.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "Bekreftelseskoden er sendt til telefonnummeret ditt.".equals(latestAlertMessage()));
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return waitForCodeDialog();
    }


    private static Dialog waitForCodeDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etAlertVeri) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || shadowOf(alert).getMessage() == null ? null : shadowOf(alert).getMessage().toString();
    }

    private static void type(android.app.Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
