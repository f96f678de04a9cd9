package com.draranor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes the GCM intents (a message, a registration) and hands each to GCMIntentService while
 * holding a wake lock; GCMIntentService lets it go with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, extras included, goes on to GCMIntentService, and the wake lock is held
        // until that service completes it.
        startWakefulService(context, intent.setComponent(new ComponentName(context, GCMIntentService.class)));
        setResultCode(Activity.RESULT_OK);
    }
}
