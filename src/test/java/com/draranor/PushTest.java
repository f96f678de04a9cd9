package com.draranor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;


import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.MenuActivity;
import com.draranor.fcm.MyFirebaseInstanceIDService;
import com.draranor.fcm.MyFirebaseMessagingService;
import com.draranor.fragment.FragmentMessages;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.draranor.AppFlow.*;
import static com.draranor.MessagesTest.describe;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pushes (Firebase and the old GCM), the dialog they open, and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A new server process per test, so counts and votes from one test never reach another.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void firebasePushShowsANotificationWhoseDialogOpensTheTargetOrCloses() {
        logInAsOla();
        // The returned intent is kept and reused at two later points. Pairs read as key then
        // value: "price" is the message text, "forprize" the type, "Id" the target id and "badge"
        // the count to store.
        Intent tap = firebase("price", "Ny kupong til deg", "forprize", "3", "Id", "1", "badge", "2");
        Notification shown = shadowOf(manager()).getNotification(0);
        // The message becomes the title with one trailing space, so it is compared exactly as
        // posted.
        assertEquals("Ny kupong til deg ", shadowOf(shown).getContentTitle().toString());
        // The pushed badge value is stored as the string "2".
        assertEquals("2", prefs().getString("msg_badge", ""));
        // A push with title and text instead of price; it takes id 0, so the next read sees it and
        // not the coupon.
        firebase("title", "Nyhet", "text", "Skolen er stengt i morgen");
        Notification plain = shadowOf(manager()).getNotification(0);
        assertEquals(asList("Nyhet", "Skolen er stengt i morgen "),
                asList(shadowOf(plain).getContentTitle().toString(), shadowOf(plain).getContentText().toString()));

        // Built from the first push's saved intent, so the dialog still shows the coupon message
        // rather than the later plain one.
        DialogTransperent dialog = Robolectric.buildActivity(DialogTransperent.class, tap).setup().get();
        assertEquals(asList("Ny melding", "Ny kupong til deg ", "Lukk", "Videre"), visibleTexts(dialog.getWindow().getDecorView()));
        // Tapping btnCancelAlert leads on to the target; the other button only closes (checked at
        // the end of this test).
        dialog.findViewById(R.id.btnCancelAlert).performClick();
        assertEquals("ActivityCouponDisplay {companyName=Nye kuponger, couponId=1, forPrice=3, from=4, message=Ny kupong til deg }",
                describe(shadowOf(dialog).getNextStartedActivity()));
        assertTrue(dialog.isFinishing());
        // Opening the target lowers the stored badge by one, from 2 to 1.
        assertEquals("1", prefs().getString("msg_badge", ""));

        // A known starting count, so the next check shows what a push with an empty badge does to
        // it.
        prefs().edit().putString("msg_badge", "0").commit();
        // Type "4" sends the same button to the vote screen instead of the coupon screen.
        dialog = Robolectric.buildActivity(DialogTransperent.class, firebase("price", "Stem nå", "forprize", "4", "Id", "1", "badge", "")).setup().get();
        dialog.findViewById(R.id.btnCancelAlert).performClick();
        assertEquals("ActivityVoteSecond {from=0, message=Stem nå , questionVoteId=1}", describe(shadowOf(dialog).getNextStartedActivity()));
        assertEquals("0", prefs().getString("msg_badge", "")); // an empty badge keeps the count, which stays at 0
        // Rebuilt from the first push to check the other button.
        dialog = Robolectric.buildActivity(DialogTransperent.class, tap).setup().get();
        dialog.findViewById(R.id.btnSendAlert).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    @Test
    public void gcmPushGoesThroughTheReceiverToTheSameScreens() {
        logInAsOla();
        // A registration intent with no notification; the token reaches preferences later, hence
        // the wait.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-42"));
        waitUntil(() -> "gcm-42".equals(prefs().getString("deviceToken", "")));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "Flere tilbud").putExtra("forprize", "6")
                .putExtra("Id", "201").putExtra("badge", "5");
        // gcm(push) runs first as the argument and returns 0, so the notification read is the one
        // this push posted.
        Notification shown = shadowOf(manager()).getNotification(gcm(push));
        // On this path the app name is the title and the message is the text, the reverse of the
        // Firebase layout above.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("Flere tilbud ", shadowOf(shown).getContentText().toString());
        assertEquals("5", prefs().getString("msg_badge", ""));
        DialogTransperent dialog = Robolectric.buildActivity(DialogTransperent.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        dialog.findViewById(R.id.btnCancelAlert).performClick();
        // Unlike the Firebase coupon, this intent also carries whichTab=MoreData, and from differs
        // (7 against 4).
        assertEquals("ActivityCouponDisplay {companyName=Nye kuponger, couponId=201, forPrice=6, from=7, message=Flere tilbud , whichTab=MoreData}",
                describe(shadowOf(dialog).getNextStartedActivity()));
        // The badge of 5 drops to 4 when the target opens.
        assertEquals("4", prefs().getString("msg_badge", ""));
    }

    @Test
    public void pushesRouteByType() {
        List<String> routes = new ArrayList<>();
        // The final null leaves out the "forprize" key altogether, because firebase skips null
        // values.
        for (String type : new String[]{"1", "2", "3", "4", "5", "6", "0", null}) {
            routes.add(describe(firebase("price", "P", "forprize", type, "Id", "7", "questionId", "4")));
        }
        // Type "1" takes its id from "questionId" (4), while types 2 to 6 take it from "Id" (7).
        // "0" opens the menu on messages and a missing type opens the splash.
        assertEquals(asList(
                "ActivityPriceView {from=Notification, questionId=4, title=Messages}",
                "DialogTransperent {forPrice=2, message=P , questionId=7, title=Messages}",
                "DialogTransperent {forPrice=3, message=P , questionId=7, title=Messages}",
                "DialogTransperent {forPrice=4, message=P , questionId=7, title=Messages}",
                "DialogTransperent {forPrice=5, message=P , questionId=7, title=Messages}",
                "DialogTransperent {forPrice=6, message=P , questionId=7, title=Messages}",
                "MenuActivity {GCMnotification=GCMnotification, title=Messages}",
                "ActivitySplash {title=Messages}"), routes);

        // The same type "1" push sent through GCM must open the same price screen.
        Intent prize = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "P").putExtra("forprize", "1").putExtra("Id", "4");
        assertEquals("ActivityPriceView {from=Notification, questionId=4, title=Messages}",
                describe(shadowOf(shadowOf(manager()).getNotification(gcm(prize)).contentIntent).getSavedIntent()));

        // A deleted-messages notice carries no message text. Its notification still opens the
        // menu.
        Intent messages = shadowOf(shadowOf(manager()).getNotification(gcm(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"))).contentIntent).getSavedIntent();
        // A stored user id is set before the menu is built from that intent; the check is that the
        // messages fragment fills the main container.
        prefs().edit().putString("userId", "1").commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, messages).setup().get();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frmMainContainer) instanceof FragmentMessages);
    }

    @Test
    public void bootStartsTheTokenServiceAndLogInSendsItsToken() {
        Application app = RuntimeEnvironment.getApplication();
        // Boot should start the token service. pass(0) runs before the started service is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        pass(0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseInstanceIDService.class.getName(), start.getComponent().getClassName());
        // Running the service must store the current Firebase token as "deviceToken".
        Robolectric.buildService(MyFirebaseInstanceIDService.class, start).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("deviceToken", ""));

        ActivityLogin login = startToLogin();
        List<String> sent = new ArrayList<>();
        // Each finished request's form body is collected. getBody declares a checked exception, so
        // it is rethrown unchecked inside the lambda.
        login.queue.addRequestFinishedListener(request -> {
            try {
                sent.add(new String(request.getBody()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ((EditText) login.findViewById(R.id.etUName)).setText(OLA_PHONE);
        ((EditText) login.findViewById(R.id.etPass)).setText(PASSWORD);
        login.findViewById(R.id.btnLoginAct).performClick();
        // Logging in must send some request holding both setDevice and the token stored above.
        waitUntil(() -> sent.stream().anyMatch(body -> body.contains("method_name=setDevice") && body.contains("deviceToken=" + token)));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /** Delivers a Firebase message (key, value, ...; a null value is left out); returns what a tap on its notification opens. */
    private static Intent firebase(String... data) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        // data holds key/value pairs, so an odd length fails at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            if (data[i + 1] != null) {
                push.putExtra(data[i], data[i + 1]);
            }
        }
        // The service is started directly, without the broadcast the GCM path goes through.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The intent a tap on notification id 0 would fire, as the tests build activities from it.
        return shadowOf(shadowOf(manager()).getNotification(0).contentIntent).getSavedIntent();
    }

    /** Broadcasts a GCM intent as the push host does and runs the service it reaches; returns the notification id 0. */
    private static int gcm(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        // Clears old notifications so the wait below can only end on this push's own.
        manager().cancelAll();
        // Empties the started-service list so the next read is the service this broadcast caused.
        shadowOf(app).clearStartedServices();
        // The category is added to the caller's intent itself and matches the app package.
        app.sendBroadcast(push.addCategory("com.draranor"));
        pass(0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, start).create().startCommand(0, 1);
        // Only RECEIVE posts a notification; a REGISTRATION intent would leave this wait unable to
        // end.
        if (push.getAction().endsWith("RECEIVE")) {
            waitUntil(() -> shadowOf(manager()).getNotification(0) != null);
        }
        // Always 0, the id every push here is read under.
        return 0;
    }
}
