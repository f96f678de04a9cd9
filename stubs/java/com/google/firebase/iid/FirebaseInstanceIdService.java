/*
 * Stand-in for Firebase's instance-id service (firebase-iid), which needs Google Play services
 * that no machine here has. Started like the real one; the first time it runs on an install it
 * issues the install's token and calls onTokenRefresh, as the real service does when a token is
 * created.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the install's token has been created or changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseInstanceId.context = getApplicationContext();
        // Only a missing token is reported; Firebase also reports rotations.
        if (FirebaseInstanceId.getInstance().getToken() == null) {
            FirebaseInstanceId.getInstance().issueToken();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
