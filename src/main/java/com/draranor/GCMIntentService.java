/*
 * Receives push messages through the GCM client library, stores the registration token and badge
 * count in the "login_detail" preferences, and posts a notification whose tap target depends on
 * the message's type code. onMessage reads price as the text, forprize as the type code, badge and
 * Id, then passes them to generateNotification. That method picks ActivityPriceView for "1",
 * DialogTransperent for "2" to "6", MenuActivity for any other code, and ActivitySplash only for a
 * null code. Every notification uses id 0 and pending-intent request code 0 with
 * FLAG_UPDATE_CURRENT, so each new one replaces the last one along with its extras.
 */
package com.draranor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draranor.activitys.ActivityPriceView;
import com.draranor.activitys.ActivitySplash;
import com.draranor.activitys.MenuActivity;
import com.draranor.globals.Constant;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The project id is handed to the base class as the sender id to register with.
	 */
	public GCMIntentService() {
		super(Constant.GOOGLE_PROJECT_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The token is saved under "deviceToken" in the same preferences file that holds the badge
		// count.
		SharedPreferences prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("deviceToken", registrationId);
		edit.commit();
		
		Log.i("onRegistered", "Device token = " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("onUnregistered", "Device token = " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras != null && !extras.isEmpty()) {

			// Completes the wakeful intent through GcmBroadcastReceiver before the payload is
			// processed.
			GcmBroadcastReceiver.completeWakefulIntent(intent);

			Log.i("Notification ext string", extras.toString());

			// String concatenation makes msg non-null even when "price" is missing; it becomes
			// "null " in that case. Messages from here therefore always take the builder path in
			// generateNotification.
			String msg = "" + extras.getString("price") + " " ;
			String forPrice = extras.getString("forprize");
		    String badge = extras.getString("badge");
		    // The badge is stored only when the payload carries a non-empty value; otherwise the
		    // previous count stays for DialogTransperent to decrement.
		    if(badge!=null&&badge.length()>0) {
			    SharedPreferences preferences = getSharedPreferences("login_detail", MODE_PRIVATE);
			    preferences.edit().putString("msg_badge", "" + badge).commit();
		    }
			String questionId = extras.getString("Id");
			
			if (msg != null)
				Log.i("Notification", "Message is " + msg);
			
			if (forPrice != null)
				Log.i("Notification", "For Price is " + forPrice);

			if (questionId != null)
				Log.i("Notification", "For QuestionId is "+questionId);
			else
				Log.i("Notification", "For QuestionId is "+ null);
			
			// Prefixing "" turns a missing type code into the text "null", which matches none of
			// "1" to "6" and so routes to MenuActivity.
			generateNotification(context, msg, "" + forPrice, questionId);
			
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		String message = "Deleted";
		// A deleted-messages event posts a notification with code "0", which routes to
		// MenuActivity.
		generateNotification(context, message, "0", "");
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	private static void generateNotification(Context context, String message,
			String forPrice, String questionId) {
		int icon = R.drawable.app_icon_new;
		long when = System.currentTimeMillis();

		String title = context.getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent =null;
		// Example: code "4" falls into the second branch and opens DialogTransperent, which then
		// forwards to the vote screen.
		if(forPrice!=null) {

			if (forPrice.equals("1")) {
				notificationIntent = new Intent(context,
						ActivityPriceView.class);
				notificationIntent.putExtra("from", "Notification");
				notificationIntent.putExtra("questionId", questionId);
			} else if(forPrice.equals("2") || forPrice.equals("3") || forPrice.equals("4") || forPrice.equals("5") || forPrice.equals("6")) {
				notificationIntent = new Intent(context,DialogTransperent.class);
				notificationIntent.putExtra("questionId", questionId);
				notificationIntent.putExtra("forPrice", "" + forPrice);
				notificationIntent.putExtra("message", message);
			} else {
				notificationIntent = new Intent(context, MenuActivity.class);
				notificationIntent.putExtra("GCMnotification","GCMnotification");
			}

		}else{
			notificationIntent = new Intent(context, ActivitySplash.class);
		}
		Log.d("forPrice-> in gcm", forPrice);
		// Added after the branch, so every target activity receives the "title" extra.
		notificationIntent.putExtra("title", "Messages");

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras with the latest message's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long[] vibrate;
		vibrate = new long[] { 500, 500, 500, 500, 500, 500, 500, 500, 500 };
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(icon)
				.setContentIntent(pendingIntent)
		        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
		        .setVisibility(2)
				.setContentTitle(title).setAutoCancel(true)
				.setContentText(message);

		Notification notification;

		// A null message gets a bare Notification with no content intent or text. Otherwise the
		// builder's notification is used, with sound, auto-cancel and the tap target.
		if (message != null) {
			notification = mBuilder.getNotification();

		} else {
				notification = new Notification(icon, "", when);
		}

		// Fixed id 0 means at most one of these notifications is shown; each new one replaces the
		// previous one.
		notificationManager.notify(0, notification);

	}

}
