/*
 * Shows the splash layout, starts the token service and, if a user id other than "0" is stored in
 * "login_detail", posts that user's device id and stored device token to the "setDevice" endpoint.
 * One second later it opens the menu when a user id is stored, or the login screen otherwise, and
 * closes itself. The "setDevice" reply comes back through onVolleyResponse. Status "101" asks the
 * user to confirm and then logs out, and any other status except "1" shows the server message.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.fcm.MyFirebaseInstanceIDService;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivitySplash extends BaseFragmentActivity implements IVolleyResponse {
    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy.
     */
    public static ActivitySplash splash;
    private Context context;
    private String deviceId = "";
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context=this;

        // Start token service
        startService(new Intent(ActivitySplash.this, MyFirebaseInstanceIDService.class));
        splash=this;

        // prefs and deviceId must be set before registerDevice, which reads both.
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
       registerDevice();

        // The routing runs on the main thread 1000 ms after onCreate, whether or not the setDevice
        // reply has arrived.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
              if (isFinishing()) {     // the user has left with back
                  return;
              }
              if(!prefs.getString("userId","").equals("")){     //check the user's login status
                  startActivity(new Intent(ActivitySplash.this, MenuActivity.class));
                  overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
            }
            else {
                Intent loginActivityIntent = new Intent(ActivitySplash.this, ActivityLogin.class);
                startActivity(loginActivityIntent);
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
            }
                // Finishing takes the splash off the back stack, so back from the next screen does
                // not return here.
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points to this instance, so a newer splash keeps its
        // own reference.
        if (splash == this) {
            splash = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }


    @Override
    public void onVolleyResponse(int responseCode, String vResponse, String API) {

        // Only setDevice replies are handled, and onVolleyError does nothing, so a failed
        // registration is silent.
        if (API.equals("setDevice")){
            reloadSetDevice(vResponse);
        }
    }

    @Override
    public void onVolleyError(int erroCode, String mMessage, String API) {

    }

private void registerDevice() {
    HashMap<String, String> hmap = new HashMap<String, String>();
    // An empty or "0" user id means nobody is logged in, so no request is made.
    if(!prefs.getString("userId","").equals("") && !prefs.getString("userId","").equals("0")) {
        hmap.put("userid", "" + prefs.getString("userId", ""));
        Log.d("NewTest"," :"+prefs.getString("userId",""));
        hmap.put("deviceId", deviceId);
        hmap.put("deviceToken", prefs.getString("deviceToken", ""));
        hmap.put("deviceType", "0");
        hmap.put("userFlag", "0");
        // Passes false in the position where the terms screen passes
        // Constant.IS_PROGRESSDAILOG_SHOW.
        callVolley(context, Constant.POST_TYPE, "setDevice", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, false, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }
}


    private void reloadSetDevice(String vResponse) {
        try {



            JSONObject json = new JSONObject(vResponse);

            // Status "1" needs nothing. "101" opens a dialog whose OK button calls callLogouts,
            // and any other status shows the server message as a toast. A reply that is not JSON
            // or lacks these keys is caught and only printed.
            if (!json.getString("status").equals("1")) {
                if (json.getString("status").equals("101")){
                    new AlertDialog.Builder(this).setMessage(json.getString("message"))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callLogouts(ActivitySplash.this);
                                }
                            }).show();
                }else{
                    Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
