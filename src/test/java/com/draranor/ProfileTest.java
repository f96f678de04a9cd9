/*
 * Robolectric tests of the profile screen, the FragmentProfile shown for drawer row 9 or opened in
 * a second MenuActivity after a winning answer. Tests fill fields by id through text and type,
 * then press btnRegister or a toolbar image. They compare the shared prefs, and the user record
 * read back through StandInServer's login_new reply, with what was typed. The photo tests run in
 * native graphics mode so that real JPEGs can be written, decoded and measured.
 * ActivityQuestion.isSetAnswer is static, so it is reset after every test.
 */
package com.draranor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.ActivityPrices;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.MenuActivity;
import com.draranor.fragment.FragmentProfile;
import com.draranor.globals.Constant;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import static com.draranor.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile (menu row 9): edit, photo, log out, the forced logout, and the profile a winning answer asks for. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public StandInServer server = new StandInServer();

    @After
    public void forgetTheAnswerStep() {
        // Without this reset, a value set by a winning answer would carry into the next test.
        ActivityQuestion.isSetAnswer = 0;
    }

    @Test
    public void editedProfileIsSavedOnTheServerAndInThePrefs() throws Exception {
        MenuActivity menu = logInAsOla();
        View profile = openProfile(menu);
        // The form starts from the logged-in user's stored fields, with the birth date shown as
        // day/month/year.
        assertEquals("Ola", text(profile, R.id.etFNameEdit));
        assertEquals("Oslo", text(profile, R.id.tvAreaEdit));
        assertEquals("Oslo katedralskole", text(profile, R.id.tvSchoolEdit));
        assertEquals("17/05/2002", text(profile, R.id.tvBDateEdit));
        assertEquals("Storgata 1", text(profile, R.id.etAddressEdit));

        // Choosing the area at index 1 empties the school field and shows a loading dialog while
        // that area's schools are fetched.
        pick(profile.findViewById(R.id.tvAreaEdit), 1);
        assertEquals("Vestland", text(profile, R.id.tvAreaEdit));
        assertEquals("", text(profile, R.id.tvSchoolEdit));
        // The latest dialog right after the pick is that loading dialog. Waiting for it to close
        // keeps the school pick from running before the list has arrived.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing()); // the area's schools have arrived
        pick(profile.findViewById(R.id.tvSchoolEdit), 0);
        assertEquals("Amalie Skram videregående skole", text(profile, R.id.tvSchoolEdit));
        profile.findViewById(R.id.tvBDateEdit).performClick();
        // The date picker lives in the platform fragment manager, not the support one. Its pending
        // transaction must run before it can be found by tag.
        menu.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) menu.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months count from zero, so (2003, 0, 9) is 9 January 2003, shown as 09/01/2003 and
        // stored as 2003-01-09.
        picker.onDayOfMonthSelected(2003, 0, 9);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("09/01/2003", text(profile, R.id.tvBDateEdit));
        type(profile, R.id.etFNameEdit, "Ole");
        type(profile, R.id.etLNameEdit, "Dahl");
        type(profile, R.id.etAddressEdit, "Bryggen 2");
        type(profile, R.id.etCityEdit, "Bergen");
        type(profile, R.id.etZipCodeEdit, "5003");
        type(profile, R.id.etEmailEdit, "ole@example.no");
        profile.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "Profilen er oppdatert.".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject stored = storedUser(OLA_PHONE);
        // Each row holds the server key, the pref key and the expected value. The keys differ only
        // for the first name (firstName, firstname) and the area (areaName, area). The key is
        // passed as the assert message, so a failure names it.
        String[][] expected = {{"firstName", "firstname", "Ole"}, {"lastName", "lastName", "Dahl"},
                {"areaName", "area", "Vestland"}, {"schoolName", "schoolName", "Amalie Skram videregående skole"},
                {"dateOfBirth", "dateOfBirth", "2003-01-09"}, {"address", "address", "Bryggen 2"}, {"sted", "sted", "Bergen"},
                {"postalCode", "postalCode", "5003"}, {"emailId", "emailId", "ole@example.no"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[2], stored.getString(e[0]));
            assertEquals(e[1], e[2], prefs().getString(e[1], ""));
        }
        // The area is stored by id as well: Vestland, picked at index 1, has id "2".
        assertEquals("2", prefs().getString("areaId", ""));
    }

    @Test
    public void formRefusesEmptyFieldsAndABadEmailAndSendsNothing() {
        View profile = openProfile(logInAsOla());
        // Each case gives a field id, the value to type and the expected toast. The field is
        // restored afterwards, so every other field stays valid and each toast comes from that
        // field alone. The email is tried both empty and with no dot after the @.
        Object[][] cases = {{R.id.tvAreaEdit, "", "Vennligst velg fylke."}, {R.id.tvSchoolEdit, "", "Vennligst velg Skole."},
                {R.id.etFNameEdit, "", "Vennligst legg inn fornavn."}, {R.id.etLNameEdit, "", "Vennligst legg inn etternavn."},
                {R.id.tvBDateEdit, "", "Vennligst velg fødselsdato."}, {R.id.etAddressEdit, "", "Vennligst legg inn adressen."},
                {R.id.etCityEdit, "", "Vennligst legg inn sted."}, {R.id.etZipCodeEdit, "", "Vennligst legg inn Postnr."},
                {R.id.etEmailEdit, "", "Vennligst legg inn e-post."},
                {R.id.etEmailEdit, "ola@example", "Vennligst legg inn en gyldig e-postadresse."}};
        for (Object[] c : cases) {
            String kept = text(profile, (Integer) c[0]);
            type(profile, (Integer) c[0], (String) c[1]);
            // The latest dialog must be the same object after the click, because a sent request
            // would show its loading dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            profile.findViewById(R.id.btnRegister).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog()); // no request went out
            type(profile, (Integer) c[0], kept);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsUploadedOnSaveAndShownFromTheServer() throws Exception {
        // The gallery test below grants only storage write, not these three permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MenuActivity menu = logInAsOla();
        View profile = openProfile(menu);
        profile.findViewById(R.id.imgClickCam).performClick();
        // The camera image opens a context menu shown as a list dialog, and "Ta bilde" is its
        // camera item.
        chooseFromContextMenu("Ta bilde");

        // The camera's part: a 200x100 photo written where the profile asked, then RESULT_OK.
        Intent capture = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is a solid 200x100 JPEG at quality 90, written through the content resolver to
        // the Uri the profile passed as EXTRA_OUTPUT.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        try (OutputStream out = menu.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries an empty intent, so the picture can only come from the output Uri.
        // The profile must show it as a preview before anything is saved.
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, new Intent());
        final ImageView shown = (ImageView) profile.findViewById(R.id.imgProfile);
        final Drawable preview = shown.getDrawable();
        assertNotNull(preview);

        profile.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "Profilen er oppdatert.".equals(ShadowToast.getTextOfLatestToast()));
        // The saved picture path is the same in the prefs and on the server, and the file is
        // fetched from Constant.Image_Url plus that path.
        String userPic = prefs().getString("userPic", "");
        assertEquals(userPic, storedUser(OLA_PHONE).getString("userPic"));
        // Scaling keeps the 2:1 shape: width 200 becomes 396, a factor of 1.98, so height 100
        // becomes 198.
        Bitmap uploaded;
        try (InputStream in = new URL(Constant.Image_Url + userPic).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(396, uploaded.getWidth()); // the photo, fitted into 400x400 less 1 %
        assertEquals(198, uploaded.getHeight());
        // The view must move on to a new drawable after saving instead of keeping the preview.
        waitUntil(() -> shown.getDrawable() != null && shown.getDrawable() != preview);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureWithoutAFilePathIsUploadedOnSave() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity menu = logInAsOla();
        View profile = openProfile(menu);
        profile.findViewById(R.id.imgClickCam).performClick();
        chooseFromContextMenu("Bildegalleri");
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.example.photos/1"); // no media-store row, no file
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The resolver serves the JPEG bytes for the Uri, but its cursor has no first row, so no
        // file path can be looked up and the picture can only be read as a stream.
        shadowOf(menu.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(menu.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() { }
        });
        // The gallery result carries the picked Uri as its data.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        profile.findViewById(R.id.btnRegister).performClick();
        waitUntil(() -> "Profilen er oppdatert.".equals(ShadowToast.getTextOfLatestToast()));
        // A non-empty userPic on the server shows the picture was uploaded.
        assertNotEquals("", storedUser(OLA_PHONE).getString("userPic"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeCameraPhotoIsDecodedSmaller() throws Exception {
        // A 2000x1000 JPEG in a temp file must come back from decodeFile 500 wide, a quarter of
        // its width.
        File photo = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MenuActivity menu = logInAsOla();
        openProfile(menu);
        assertEquals(500, current(menu).decodeFile(photo.getPath()).getWidth());
    }

    @Test
    public void logoutAsksFirstAndYesLeavesForTheLogIn() {
        MenuActivity menu = logInAsOla();
        View profile = openProfile(menu);
        // The profile's right toolbar image asks whether to log out before acting.
        profile.findViewById(R.id.toolbarRightImg).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vil du logge ut?", shadowOf(ask).getMessage().toString());
        // Answering No keeps the activity running and the stored userId "1".
        tap(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        assertEquals("1", prefs().getString("userId", ""));

        profile.findViewById(R.id.toolbarRightImg).performClick();
        // Answering Yes finishes the menu and opens the log-in. Reading with the default "x" and
        // getting "" shows the keys are kept but emptied, not removed.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(menu::isFinishing);
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", prefs().getString("firstname", "x"));
        assertNotNull(follow(menu, ActivityLogin.class));
    }

    @Test
    public void serverForgettingTheUserLogsOutFromMenuAndOtherScreens() {
        // A menu screen: the profile's save.
        MenuActivity menu = logInAsOla();
        View profile = openProfile(menu);
        // The stored userId is changed to 99, a user the server does not have, so the save gets
        // the forced-logout message.
        prefs().edit().putString("userId", "99").commit();
        profile.findViewById(R.id.btnRegister).performClick();
        ActivityLogin login = okToForcedLogout(menu);
        assertTrue(menu.isFinishing());

        // A screen of its own above the menu: the prizes.
        type(login.getWindow().getDecorView(), R.id.etUName, OLA_PHONE);
        type(login.getWindow().getDecorView(), R.id.etPass, PASSWORD);
        login.findViewById(R.id.btnLoginAct).performClick();
        MenuActivity again = waitForStart(login, MenuActivity.class);
        CompetitionsTest.openCompetitions(again);
        prefs().edit().putString("userId", "99").commit();
        again.toolbarRightImg.performClick();
        ActivityPrices prices = follow(again, ActivityPrices.class);
        assertNotNull(okToForcedLogout(prices));
        assertTrue(prices.isFinishing());
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingWithChangesAsksAndYesSaves() throws Exception {
        View profile = openProfile(logInAsOla());
        type(profile, R.id.etFNameEdit, "Ole");
        // Leaving with an unsaved change asks whether to save, and Yes saves the form as
        // btnRegister would.
        profile.findViewById(R.id.toolbarLeftImg).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vil du lagre endringene i profilen?", shadowOf(ask).getMessage().toString());
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Profilen er oppdatert.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ole", storedUser(OLA_PHONE).getString("firstName"));
        assertEquals("Ole", prefs().getString("firstname", ""));
    }

    @Test
    public void winnerWithoutAnAddressCompletesTheProfileFromTheQuestionAndReturns() throws Exception {
        MenuActivity menu = logInAsKari();
        ListView list = CompetitionsTest.openCompetitions(menu);
        // The count is taken before answering; once the answered question leaves the list, it must
        // be one less.
        int open = list.getAdapter().getCount();
        ActivityController<MenuActivity> fromQuestion = answerRight(menu, list);
        // A right answer from a user with no address opens a second MenuActivity that shows the
        // profile, already filled except for the address fields.
        View profile = current(fromQuestion.get()).getView();
        assertEquals("Kari", text(profile, R.id.etFNameEdit));
        assertEquals("", text(profile, R.id.etAddressEdit));
        type(profile, R.id.etAddressEdit, "Bryggen 2");
        type(profile, R.id.etCityEdit, "Bergen");
        type(profile, R.id.etZipCodeEdit, "5003");
        type(profile, R.id.etEmailEdit, "kari@example.no");
        profile.findViewById(R.id.btnRegister).performClick();
        // Saving finishes the second menu and sets ActivityQuestion.isSetAnswer to 1.
        waitUntil(() -> fromQuestion.get().isFinishing());
        assertEquals(1, ActivityQuestion.isSetAnswer);
        assertEquals("Bryggen 2", storedUser(KARI_PHONE).getString("address"));
        assertFalse(menu.isFinishing()); // back on the competition list, without the answered question
        waitUntil(() -> list.getAdapter().getCount() == open - 1);

        // Once that menu is gone, logging out from the first one's profile still reaches the log-in.
        fromQuestion.pause().stop().destroy();
        View ownProfile = openProfile(menu);
        ownProfile.findViewById(R.id.toolbarRightImg).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(menu::isFinishing);
        assertNotNull(follow(menu, ActivityLogin.class));
    }

    @Test
    public void logoutFromTheProfileAWinningAnswerOpenedClosesEveryMenu() throws Exception {
        MenuActivity menu = logInAsKari();
        ActivityController<MenuActivity> fromQuestion = answerRight(menu, CompetitionsTest.openCompetitions(menu));
        // Logging out from the profile in the second menu must finish both menus, and the log-in
        // is started from the second one.
        current(fromQuestion.get()).getView().findViewById(R.id.toolbarRightImg).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> fromQuestion.get().isFinishing() && menu.isFinishing());
        assertNotNull(follow(fromQuestion.get(), ActivityLogin.class));
        assertEquals("", prefs().getString("userId", "x"));
    }

    // --- the way there ---

    /** Answers the list's first question rightly (Oslo); the server then asks for the profile in a menu of its own. */
    private static ActivityController<MenuActivity> answerRight(MenuActivity menu, ListView list) {
        // The test picks option A, submits, and waits for the question's next start. It then
        // builds and sets up that MenuActivity with Robolectric from the intent.
        shadowOf(list).performItemClick(0);
        ActivityQuestion question = follow(menu, ActivityQuestion.class);
        question.findViewById(R.id.tvOptA).performClick();
        question.findViewById(R.id.btnSubmitAns).performClick();
        waitUntil(() -> shadowOf(question).peekNextStartedActivity() != null);
        ActivityController<MenuActivity> fromQuestion = Robolectric.buildActivity(MenuActivity.class,
                shadowOf(question).getNextStartedActivity()).setup();
        // This matches the wait in openProfile, so the profile has started before it is returned.
        pass(200);
        return fromQuestion;
    }

    /** Menu row 9: the profile, once its delayed start has run. */
    static View openProfile(MenuActivity menu) {
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(9);
        pass(200);
        return current(menu).getView();
    }

    /**
     * The cast fails unless the profile has been opened first.
     */
    private static FragmentProfile current(MenuActivity menu) {
        return (FragmentProfile) menu.getSupportFragmentManager().findFragmentById(R.id.frmMainContainer);
    }

    /** Kari is not verified yet: she logs in with the texted code. */
    private MenuActivity logInAsKari() throws Exception {
        // Yes on the server's first message leads to the code dialog. The code typed there is the
        // one server.lastCode holds for that phone.
        ActivityLogin login = startToLogin();
        type(login.getWindow().getDecorView(), R.id.etUName, KARI_PHONE);
        type(login.getWindow().getDecorView(), R.id.etPass, PASSWORD);
        login.findViewById(R.id.btnLoginAct).performClick();
        tap(message(), DialogInterface.BUTTON_POSITIVE);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.etAlertVeri)).setText(server.lastCode(KARI_PHONE));
        codeDialog.findViewById(R.id.btnSendAlert).performClick();
        return waitForStart(login, MenuActivity.class);
    }

    /** The server's message about the unknown user, then OK: the stored profile is gone and the log-in opens. */
    private static ActivityLogin okToForcedLogout(Activity screen) {
        AlertDialog alert = message();
        assertEquals("Brukeren finnes ikke lenger. Du blir logget ut.", shadowOf(alert).getMessage().toString());
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs().getString("userId", "x"));
        assertEquals("", prefs().getString("firstname", "x"));
        return follow(screen, ActivityLogin.class);
    }

    /** The message dialog shown next (not a request's progress dialog). */
    private static AlertDialog message() {
        // ProgressDialog is a subclass of AlertDialog, so a request's progress dialog would
        // otherwise match. Only a dialog that is showing counts.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The context menu shows as a list dialog under its header; taps the item with the title. */
    private static void chooseFromContextMenu(String title) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the first item whose title matches, then idles the main looper so the click has
        // been handled before returning; with no match, the test fails.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + title);
    }


    /**
     * EditTexts are TextViews, so this reads every form field.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** The user as the stand-in holds it, through its log-in reply. */
    private static JSONObject storedUser(String phone) throws Exception {
        // Logs in with that phone and the shared PASSWORD, and returns the first object of the
        // reply's data array.
        return new JSONObject(StandInServer.post("login_new", "phoneno", phone, "password", PASSWORD)).getJSONArray("data").getJSONObject(0);
    }
}
