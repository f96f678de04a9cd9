package com.draranor.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.MenuActivity;
import com.draranor.webservice.IVolleyResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: the web service calls, the network check and the forced logout.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    /** Requests of this screen; each is tagged with its API method name. */
    public RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = Volley.newRequestQueue(this);
    }

    /**
     * Posts the params as a form, plus "method_name" = tag, to url. The reply reaches
     * listener.onVolleyResponse with the same tag; a failure or timeout reaches onVolleyError and
     * then onVolleyResponse with a null response.
     */
    public void callVolley(Context context, int method, final String tag, String url, final HashMap<String, String> params,
                           int timeOut, boolean shouldCache, int retryCount, boolean showProgress, boolean progressCancelable,
                           final IVolleyResponse listener) {
        final ProgressDialog progressDialog = showProgress ? ProgressDialog.show(context, null, "Vennligst vent ...", true, progressCancelable) : null;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(progressDialog);
                listener.onVolleyResponse(200, response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(progressDialog);
                int code = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
                listener.onVolleyError(code, String.valueOf(error), tag);
                listener.onVolleyResponse(code, null, tag);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> form = new HashMap<>(params);
                // A form has no null: a field the caller has no value for (a coupon opened from a
                // badge or a message has no company) is left out, where Volley would refuse the request.
                form.values().removeAll(Collections.singleton(null));
                form.put("method_name", tag);
                return form;
            }
        };
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy(timeOut, retryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The forced logout: forgets the stored profile (the photo and the push token stay), closes the
     * menu and the given screen, and opens the log-in.
     */
    public void callLogouts(Activity activity) {
        SharedPreferences.Editor edit = getSharedPreferences("login_detail", MODE_PRIVATE).edit();
        for (String key : new String[]{"userId", "areaId", "schoolId", "area", "firstname", "lastName", "dateOfBirth",
                "countryCode", "emailId", "sted", "phoneNo", "schoolName", "address", "postalCode"}) {
            edit.putString(key, "");
        }
        edit.commit();
        if (MenuActivity.menuActivity != null) {
            MenuActivity.menuActivity.finish();
        }
        startActivity(new Intent(activity, ActivityLogin.class));
        activity.finish();
    }

    /** A message with OK. */
    public void showsDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
