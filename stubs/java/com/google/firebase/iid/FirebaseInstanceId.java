/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the push token of this install, made
 * once and kept in the app's private storage.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    static Context context;
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's token, or null while none has been issued. */
    public String getToken() {
        return context == null ? null : prefs().getString("token", null);
    }

    void issueToken() {
        prefs().edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }
}
