package com.draranor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the web service stand-in, launches the
 * manifest's launcher activity, lets the splash delay pass, prints the activity in front and its
 * texts, and saves a screenshot to target/screens/start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Same ANDROID_ID as AppFlow.launch, set before the launcher activity is created.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The launcher activity is read from the manifest rather than named, so this test follows
        // whatever the manifest declares.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launcher).setup().get();
        AppFlow.pass(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If the splash started nothing, it stays in front and is what gets reported.
        Activity front = next == null ? splash
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Another 500 ms lets the front screen's posted work run before its texts are read and
        // drawn.
        AppFlow.pass(500);
        System.out.println("In front: " + front.getClass().getName());
        System.out.println("Texts: " + AppFlow.visibleTexts(front.getWindow().getDecorView()));
        System.out.println("Screenshot: " + AppFlow.screenshot(front, "start").getAbsolutePath());
    }
}
