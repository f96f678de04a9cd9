package com.draranor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.ActivitySplash;
import com.draranor.activitys.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in Robolectric as a user and the host would: starts screens, follows the
 * activities they start, waits for the stand-in server's replies, reads texts and takes
 * screenshots.
 */
public class AppFlow {

    /** The seeded verified user. */
    public static final String OLA_PHONE = "41234567";
    /** The seeded user whose account is not verified yet. */
    public static final String KARI_PHONE = "42345678";
    public static final String PASSWORD = "abcd12";

    /** Runs the main looper until the condition holds (replies arrive on it), at most 15 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline is wall-clock time, not looper time, because replies come from a server
        // running on another thread; polling stops after about 15000 ms.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // The looper is idled before each check so callbacks already posted by a reply run
                // first; a condition that already holds returns without sleeping.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked only after a failed check, so a condition that turns
                // true in the last round still passes.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // The main looper runs only when idled, so the short sleep is what gives the
                // network thread time between rounds.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets queued work and the given delay pass on the main looper. */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Starts a screen as the launcher would, on a device that has its ANDROID_ID. */
    public static <T extends Activity> T launch(Class<T> type) {
        // The ANDROID_ID is written before the activity is built, so anything that reads it while
        // the screen is created already sees a value.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Lets animations that run on drawing frames (the drawer's slide) play to their end. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor view still has before its
        // first layout, so each side is at least 1.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // 40 rounds of 16 ms advance the looper about 640 ms; drawing each frame is what moves
        // frame-driven animations forward.
        for (int i = 0; i < 40; i++) {
            pass(16);
            decor.draw(new Canvas(frame));
        }
    }

    /** Taps a button of a dialog; the dialog reports the tap through the main looper. */
    public static void tap(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so the same start cannot be
        // followed twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        ComponentName component = next.getComponent();
        // The class name is compared before anything is built, so a flow that went to the wrong
        // screen fails here with both names.
        if (!component.getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + component.getClassName() + ", not " + expected.getName());
        }
        // The started intent is passed on so the new activity receives its extras.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits until the given activity starts another of the expected type, and starts it. */
    public static <T extends Activity> T waitForStart(final Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        // peek leaves the intent queued, so follow can still take it.
        waitUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return follow(from, expected);
    }

    /** From the launcher: the splash leads to the log-in (no stored user). */
    public static ActivityLogin startToLogin() {
        ActivitySplash splash = launch(ActivitySplash.class);
        // 1100 ms of looper time lets the splash's delayed start of the next screen run.
        pass(1100);
        return follow(splash, ActivityLogin.class);
    }

    /** Logs in from the start and returns the menu that opens. */
    public static MenuActivity logIn(String phone, String password) {
        ActivityLogin login = startToLogin();
        ((EditText) login.findViewById(R.id.etUName)).setText(phone);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLoginAct).performClick();
        // The log-in reply comes over the network, so the menu is started only after a wait.
        return waitForStart(login, MenuActivity.class);
    }

    public static MenuActivity logInAsOla() {
        return logIn(OLA_PHONE, PASSWORD);
    }

    /** The texts of the shown TextViews of a view tree, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk, so even a VISIBLE child of a GONE parent is not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels and empty fields do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File screenshot(Activity activity, String name) {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    public static File screenshot(View view, String name) {
        try {
            // A view that was never laid out has width 0. It is measured at exactly 720 px wide
            // and at most 1280 px tall, so the bitmap below gets a real size.
            if (view.getWidth() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            // target/screens is created on first use, relative to the working directory.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The tests seed and read values such as lastCompSeen through this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_detail", 0);
    }

    /** Whether the latest alert shows this message. */
    public static boolean alerts(String message) {
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null" rather than failing, so a dialog with
        // no message never matches.
        return alert != null && message.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    /** Taps the field until its picker list opens (its items arrive from the server), then picks an item. */
    public static void pick(final View field, int which) {
        // The alert that was already showing is remembered, so an older dialog is not mistaken for
        // the picker.
        final android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> {
            // The field is tapped on every round because a tap made before the items arrive opens
            // no list.
            field.performClick();
            android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // A ProgressDialog is also an AlertDialog, so the loading spinner is excluded here.
            return shown != before && !(shown instanceof android.app.ProgressDialog);
        });
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }
}
