/*
 * Turns each incoming data message into a system notification and also plays the default
 * notification sound directly. Fields come from the data map: "title", "text" and "type" go into
 * instance fields, and "price" and "forprize" decide the displayed text and the target screen.
 * "badge" is saved to the "login_detail" preferences, and "Id" and "questionId" are forwarded as
 * extras. Every notification uses id 0, so each new one replaces the previous. An exception in
 * either try block is printed and ends only that block.
 */
package com.draranor.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draranor.DialogTransperent;
import com.draranor.R;
import com.draranor.activitys.ActivityPriceView;
import com.draranor.activitys.ActivitySplash;
import com.draranor.activitys.MenuActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Context context;
    SharedPreferences prefs;
    String titleText = "", description = "", notiType = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the PendingIntent and notification builder can use the service as their context.
        context = this;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Reloaded on each message; the same file holds the device token written by the instance
        // ID service.
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);


        try {
            Log.d("onMessageReceived-->","getData" + " ->" + remoteMessage.getData() );
            Log.d("onMessageReceived-->","getFrom"+ " ->" + remoteMessage.getFrom() );
            Log.d("onMessageReceived-->","getNotification"+ " ->" + remoteMessage.getNotification() );
            titleText = remoteMessage.getData().get("title");
            description = remoteMessage.getData().get("text");
            notiType = remoteMessage.getData().get("type");

        }catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Log.i("Notification ext string", "" + remoteMessage.getData().toString());
            // A message without a price (a plain message) shows its own title and text.
            String price = remoteMessage.getData().get("price");
            // With a price, the price plus a trailing space is used as both title and text;
            // without one, the title comes from "title" and the text from "text". For example,
            // price "50" gives title and text "50 ", and no price with text "Hi" gives text "Hi ".
            String message = (price != null ? price : description) + " ";
            String title = price != null ? message : titleText;
            final String forPrice = remoteMessage.getData().get("forprize");
            String badge = remoteMessage.getData().get("badge");
            // The badge is stored only when present and non-empty, so an empty value leaves the
            // previous count in place.
            if (badge != null && badge.length() > 0) {
                prefs.edit().putString("msg_badge", "" + badge).commit();
            }
            String questionId = remoteMessage.getData().get("Id");
            if (message != null) {
                Log.i("Notification", "Message is " + message);
            }

            if (forPrice != null) {
                Log.i("Notification", "For Price is " + forPrice);
            }

            if (questionId != null) {
                Log.i("Notification", "For QuestionId is " + questionId);
            } else {
                Log.i("Notification", "For QuestionId is null");
            }

            Intent intent = null;

            // forprize chooses the target. "1" opens the price view, "2" to "6" open the dialog,
            // any other value opens the menu, and absent opens the splash screen. Note that the
            // price view reads "questionId", while the dialog uses "Id".
            if (forPrice != null) {
                if((forPrice.equals("1"))){
                    intent = new Intent(this, ActivityPriceView.class);
                    intent.putExtra("from","Notification");
                    intent.putExtra("questionId",remoteMessage.getData().get("questionId"));
                }else if (forPrice.equals("2") || forPrice.equals("3") || forPrice.equals("4") || forPrice.equals("5") || forPrice.equals("6")){
                        intent = new Intent(this, DialogTransperent.class);
                        intent.putExtra("questionId", questionId);
                        intent.putExtra("forPrice", "" + forPrice);
                        intent.putExtra("message", message);
                }else {
                intent = new Intent(this, MenuActivity.class);
                intent.putExtra("GCMnotification", "GCMnotification");
            }
            } else {
                intent = new Intent(this, ActivitySplash.class);
            }
            Log.d("forPrice-> in gcm", "" + forPrice);
            // Every target receives the title extra "Messages", including the splash screen, which
            // gets no other extra.
            intent.putExtra("title", "Messages");
            // Request code 0 is shared by every notification, and FLAG_UPDATE_CURRENT replaces the
            // extras of a pending intent already held for the same target, so the newest message's
            // data is what reaches that screen; FLAG_ONE_SHOT lets it fire once.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.BigTextStyle bigTextStyle = null;
            // If building the style fails, null is passed to setStyle and the notification uses
            // the plain one-line layout.
            try {
                bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(title);
                bigTextStyle.bigText("" + message);
            } catch (Exception a) {
                a.printStackTrace();
            }

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            int icon = R.drawable.app_icon_new;
            // Auto-cancel removes the notification when tapped, and the light flashes red for 3000
            // ms on and 3000 ms off.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(icon)
                    .setContentTitle("" + title)
                    .setContentText("" + message)
                    .setStyle(bigTextStyle)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setLights(Color.RED, 3000, 3000)
                    .setSound(defaultSoundUri);

            mNotifyMgr.notify(0, mBuilder.build());
            // Plays the sound through a Ringtone separately from the one set on the builder; any
            // failure there is printed and ignored.
            playNotification(defaultSoundUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    private void playNotification(Uri notification) {
        try {
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the current time as day of month, hour, minute and second, so day 31 at 23:59:59
     * gives 31235959, which stays below the int limit; values repeat every month and within the
     * same second.
     */
    public int createID() {
        Date now = new Date();
        int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.getDefault()).format(now));
        return id;
    }

}
