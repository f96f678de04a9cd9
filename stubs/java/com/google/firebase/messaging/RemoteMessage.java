/*
 * Stand-in for Firebase's RemoteMessage (firebase-messaging), which needs Google Play services
 * that no machine here has: one delivered message, its sender and its data, read from the
 * delivery intent's extras.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    /** The shown part of a notification message; the data messages delivered here carry none. */
    public static class Notification {
    }

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from") && extras.get(key) != null) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        // Always null; Firebase returns one for notification messages.
        return null;
    }
}
