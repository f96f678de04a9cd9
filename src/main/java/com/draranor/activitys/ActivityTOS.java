/*
 * Displays the terms and conditions fetched from the "termsncondition" endpoint in a text view.
 * onCreate binds the views, sets up the toolbar and, when online, posts the request. The reply
 * arrives in onVolleyResponse, which reports a null body as a timeout and otherwise hands it to
 * reloadTOS. reloadTOS shows the text, starts the logout flow on status "101", or toasts the
 * message. The left toolbar button ticks the register screen's static checkbox before closing, the
 * right one only closes, and back cancels the pending request by its name.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTOS extends BaseFragmentActivity implements IVolleyResponse,View.OnClickListener{
    private RequestQueue queue;
    private Context context;
    private TextView tvTos;

    private Button btnDoneTos,btnCancelTos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);
        // Must come first: it sets context, which isOnline reads, and queue, which onBackPressed
        // uses.
        initializeUiObjects();
        setAllClickListener();
        // Both flags are true, so both buttons get listeners and stay visible.
        setToolBar(true,true,R.drawable.back_icon, R.drawable.back_icon);
        if (isOnline(context)) {
            getTOS();
        } else {
            Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        }
    }

    /* setting tool bar with title and left right images*/
    private void setToolBar(boolean leftBtnVisible, boolean rightBtnVisible, int leftIcon, int rightIcon) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
        TextView toolBarTitle=(TextView)findViewById(R.id.toolBarTitle);
        toolBarTitle.setText(R.string.tos_title);
        btnDoneTos=(Button)findViewById(R.id.toolbarLeftImg);
        btnCancelTos=(Button)findViewById(R.id.toolbarRightImg);
        if (leftBtnVisible){
            // Done accepts the terms: it ticks ActivityRegister's static checkbox when that screen
            // has set one, then closes.
            btnDoneTos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityRegister.checkBox!=null){
                        ActivityRegister.checkBox.setChecked(true);
                    }
                    finish();
                }
            });
        } else {
            btnDoneTos.setVisibility(View.GONE);
        }

        if (rightBtnVisible) {
            btnCancelTos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            btnCancelTos.setVisibility(View.GONE);
        }
    }



    /** binding the ui  components with java objects */
    private void initializeUiObjects() {
        context = this;
        queue = super.queue;
        tvTos = (TextView) findViewById(R.id.tvTos);

    }


    private void getTOS() {
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("flag","0");
        // The name "termsncondition" is what onVolleyResponse matches and what onBackPressed
        // cancels.
        callVolley(context, Constant.POST_TYPE,"termsncondition", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }
    private void reloadTOS(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // On status "1" the text is the "termsncondition" field of the first element of
            // "data", and only that element is read. An empty array throws JSONException, which is
            // caught and printed, leaving the view blank.
            if (jsonObject.getString("status").equals("1")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                tvTos.setText(dataArray.getJSONObject(0).getString("termsncondition"));

            }else if(jsonObject.getString("status").equals("101")){
                new AlertDialog.Builder(this).setMessage(jsonObject.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callLogouts(ActivityTOS.this);
                            }
                        }).show();
            } else {
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /** override method it controll the action of back button of device*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling drops a request still in flight, so Volley does not deliver its reply to this
        // closing screen.
        queue.cancelAll("termsncondition");
        finish();
    }

    private void setAllClickListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onVolleyResponse(int rCode, String vResponce, String API) {
        Log.d("ResponseTag",API+" "+rCode);
        // A null body is reported as a timeout with Constant.TimeOut, and OK only dismisses the
        // dialog.
        if (vResponce == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(Constant.TimeOut);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create();
            alert.show();

        } else if (vResponce != null) {
            // Replies for any other API name are ignored.
            if(API.equals("termsncondition")) {
               reloadTOS(vResponce);
            }
        }
    }


    @Override
    public void onVolleyError(int httpStatusCode, String networkTimeoutErrorMsg, String urlType) {

    }


}
