/*
 * Starts the instance ID service through an explicit intent on every broadcast it receives,
 * whatever the action.
 */
package com.draranor.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context _context, Intent _intent) {
        Intent i = new Intent(_context, MyFirebaseInstanceIDService.class);
        _context.startService(i);
    }
}
