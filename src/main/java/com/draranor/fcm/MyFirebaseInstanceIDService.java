/*
 * Receives token refresh callbacks and stores the current token under "deviceToken" in the private
 * "login_detail" preferences. The messaging service writes its badge count to the same file. Any
 * exception during lookup or storage is printed, and the previously stored value stays.
 */
package com.draranor.fcm;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    @SuppressLint("LongLogTag")
    @Override
    public void onTokenRefresh() {
        try {
            // The stored value is whatever getToken returns at this moment.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // Saving reg id to shared preferences
            Log.d(TAG, "Token refreshed");
            SharedPreferences prefs = getSharedPreferences("login_detail",MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("deviceToken", refreshedToken);
            // commit writes synchronously on the calling thread before the success log line runs.
            edit.commit();
            Log.i("onRegistered", "Device token saved");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate FireBase service");
    }
}
