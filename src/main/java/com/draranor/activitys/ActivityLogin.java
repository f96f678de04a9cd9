/*
 * Runs the login screen. It sends the typed phone number and password as "login_new" through
 * callVolley, and onVolleyResponse passes each reply to a parser chosen by its tag. A status "1"
 * reply stores the profile in the "login_detail" preferences and registers the device with
 * "setDevice". It then opens MenuActivity, or shows the verification dialog when isVerified is
 * "0"; a status "2" reply goes straight to that dialog. The typed code is sent as
 * "verifycode_new". Status "101" in any reply calls callLogouts once OK is pressed, and the cancel
 * paths blank the stored profile and close the screen.
 */
package com.draranor.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.customviews.EditCustomGeneric;
import com.draranor.globals.Constant;
import com.draranor.globals.Utils;
import com.draranor.webservice.IVolleyResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends BaseFragmentActivity implements View.OnClickListener, IVolleyResponse {

    public Context context;
    public static Activity login = null;
    private RelativeLayout activity_login;
    private ScrollView llbg;
    private EditText etUName, etPass;
    private TextView btnLoginAct, btnSendAlert, btnCancelAlert, tvRegister;
    private TextInputLayout hintMobNo, hintpass;
    private View alerView;
    private EditCustomGeneric etAlertVeri;
    /**
     * Built once in findViews around alerView. The OK buttons in reloadLogin show it, and the Send
     * and Cancel buttons dismiss it.
     */
    private CustomDialog alertVeri;
    private View underlineReg;
    /**
     * Holds the editor created once in findViews. Both reply parsers put their values through it,
     * and other readers of prefs see them only after commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    /**
     * Both start empty and are filled from the login reply before the verification dialog can
     * open. callGetVerification sends them.
     */
    private String phoneNumber = "", countryCode = "";
    /**
     * Filled in findViews from Settings.Secure.ANDROID_ID and sent by registerDevice.
     */
    private String deviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // context must be set before findViews, which inflates the dialog layout with it.
        context = this;
        prefs = getSharedPreferences("login_detail", Activity.MODE_PRIVATE);

        // findViews must run first, because the keyboard helper and setAllClickListener use the
        // views it looks up.
        findViews();
        Utils.HideSoftKeyboard(activity_login, ActivityLogin.this);
        setAllClickListener();
    }

    private void findViews() {
        prefs = getSharedPreferences("login_detail", Activity.MODE_PRIVATE);
        edit = prefs.edit();
        activity_login = findViewById(R.id.activity_login);
        llbg = findViewById(R.id.llbg);
        etUName = findViewById(R.id.etUName);
        etPass = findViewById(R.id.etPass);
        etPass = findViewById(R.id.etPass);
        btnLoginAct = findViewById(R.id.btnLoginAct);
        tvRegister = findViewById(R.id.tvRegister);
        hintMobNo = findViewById(R.id.hintMobNo);
        hintpass = findViewById(R.id.hintpass);
        // The verification layout is inflated now, though it is shown only later. Its fields come
        // from alerView and not the activity because they live in the dialog's layout.
        alerView = View.inflate(context, R.layout.alert_verification, null);
        etAlertVeri = alerView.findViewById(R.id.etAlertVeri);
        btnCancelAlert = alerView.findViewById(R.id.btnCancelAlert);
        btnSendAlert = alerView.findViewById(R.id.btnSendAlert);
        alertVeri = new CustomDialog(ActivityLogin.this, alerView);
        underlineReg = findViewById(R.id.underlineReg);
        // measure(0, 0) passes an UNSPECIFIED spec, so the text gets its natural width before
        // layout. The underline below is then given that same width.
        tvRegister.measure(0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tvRegister.getMeasuredWidth(), 1);
        underlineReg.getLayoutParams().width = tvRegister.getMeasuredWidth();

        hintpass.setTypeface(Utils.setFontLight(context));
        hintMobNo.setTypeface(Utils.setFontLight(context));
        etUName.setTypeface(Utils.setFontReguler(context));
        etPass.setTypeface(Utils.setFontReguler(context));

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Blanks the stored profile using its own editor. Only the keys listed here are set to "".
     * Keys such as "area" and "emailId", written by the reply parsers, keep their values.
     */
    private void setEmptyPrefs() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("userId", "");
        edit.putString("areaId", "");
        edit.putString("schoolId", "");
        edit.putString("firstname", "");
        edit.putString("lastName", "");
        edit.putString("dateOfBirth", "");
        edit.putString("countryCode", "");
        edit.putString("sted", "");
        edit.putString("phoneNo", "");
        edit.putString("schoolName", "");
        edit.putString("address", "");
        edit.putString("postalCode", "");
        edit.putString("userPic", "");

        // commit writes synchronously, so the blank values are stored before the callers go on to
        // finish().
        edit.commit();
    }

    /**
     * Sends the fields as typed, with no trimming. onClick has already rejected empty ones. The
     * reply comes back to onVolleyResponse under the tag "login_new".
     */
    private void callLogin() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("phoneno", etUName.getText().toString());
        hmap.put("password", etPass.getText().toString());
        hmap.put("flag", "0");
        callVolley(context, Constant.POST_TYPE, "login_new", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * Branches on the reply's "status". For example,
     * {"status":"2","message":"m","data":[{"countryCode":"47","phoneNo":"12345678"}]} sets
     * countryCode to "47" and phoneNumber to "12345678", then shows "m" with OK, which opens the
     * code dialog, and Avbryt.
     */
    private void reloadLogin(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                JSONArray jarr = json.getJSONArray("data");
                // Only the first element of "data" is read. An empty array or a missing key
                // throws, which the catch below turns into a toast.
                JSONObject jobj = jarr.getJSONObject(0);
                edit.putString("userId", jobj.getString("customerId"));
                edit.putString("areaId", jobj.getString("areaId"));
                edit.putString("schoolId", jobj.getString("schoolId"));
                edit.putString("area", jobj.getString("areaName"));
                edit.putString("firstname", jobj.getString("firstName"));
                edit.putString("lastName", jobj.getString("lastName"));
                edit.putString("dateOfBirth", jobj.getString("dateOfBirth"));
                edit.putString("countryCode", jobj.getString("countryCode"));
                edit.putString("emailId", jobj.getString("emailId"));
                edit.putString("sted", jobj.getString("sted"));
                edit.putString("phoneNo", jobj.getString("phoneNo"));
                edit.putString("userPic", jobj.getString("userPic"));
                // The same resource string serves as both the preference key and the JSON key.
                edit.putString(getResources().getString(R.string.school_uni_name), jobj.getString(getResources().getString(R.string.school_uni_name)));
                edit.putString("address", jobj.getString("address"));
                edit.putString("postalCode", jobj.getString("postalCode"));
                // The commit must come before registerDevice, which reads "userId" back from
                // prefs. Uncommitted edits would not be visible to that read.
                edit.commit();

                registerDevice();
                // Even with the profile stored and the device registered, an unverified account
                // must still enter a code before reaching the menu.
                if (jarr.getJSONObject(0).getString("isVerified").equals("0")) {
                    countryCode = jobj.getString("countryCode");
                    phoneNumber = jobj.getString("phoneNo");
                    new AlertDialog.Builder(ActivityLogin.this).setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertVeri.show();
                        }
                    }).setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dropping the verification step cancels queued requests tagged
                            // "Login" and closes the screen. The profile already stored is left in
                            // place on this path.
                            queue.cancelAll("Login");
                            finish();
                        }
                    }).show();
                } else {
                    startActivity(new Intent(ActivityLogin.this, MenuActivity.class));
                    finish();
                }
            } else if (json.getString("status").equals("2")) {
                JSONArray jarr = json.getJSONArray("data");
                JSONObject jobj = jarr.getJSONObject(0);
                countryCode = jobj.getString("countryCode");
                phoneNumber = jobj.getString("phoneNo");
                new AlertDialog.Builder(ActivityLogin.this).setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertVeri.show();
                    }
                }).setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blanks the profile before closing, as the other cancel paths do.
                        setEmptyPrefs();
                        queue.cancelAll("Login");
                        finish();
                    }
                }).show();
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(ActivityLogin.this).setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityLogin.this);
                    }
                }).show();
            } else {
                Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A titleless dialog whose whole content is the given view. The transparent decor background
     * leaves only the inflated layout's own background visible.
     */
    public class CustomDialog extends Dialog {
        public CustomDialog(Context context, View v) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(v);
            this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * The phone number and country code are the ones from the login reply (status "2", or status
     * "1" with isVerified "0").
     */
    private void callGetVerification() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("country_code", countryCode);
        hmap.put("phoneno", phoneNumber);
        hmap.put("flag", "0");
        hmap.put("code", etAlertVeri.getText().toString());
        // The reply is routed to reloadVerification by the tag "verifycode_new".
        callVolley(context, Constant.POST_TYPE, "verifycode_new", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * Status "1" stores the profile and opens the menu. Unlike reloadLogin, it does not call
     * registerDevice, and it reads a literal "schoolName" key. Other statuses follow the same
     * handling as in reloadLogin, except that only JSONException is caught here.
     */
    private void reloadVerification(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equals("1")) {
                JSONArray jarr = json.getJSONArray("data");
                JSONObject jobj = jarr.getJSONObject(0);
                edit.putString("userId", jobj.getString("customerId"));
                // prefs reads committed data, so this logs the "userId" from before this reply;
                // the new value is still pending in edit.
                Log.d("NewTest", " reloadveri :" + prefs.getString("userId", ""));
                edit.putString("areaId", jobj.getString("areaId"));
                edit.putString("schoolId", jobj.getString("schoolId"));
                edit.putString("area", jobj.getString("areaName"));
                edit.putString("firstname", jobj.getString("firstName"));
                edit.putString("lastName", jobj.getString("lastName"));
                edit.putString("dateOfBirth", jobj.getString("dateOfBirth"));
                edit.putString("countryCode", jobj.getString("countryCode"));
                edit.putString("emailId", jobj.getString("emailId"));
                edit.putString("sted", jobj.getString("sted"));
                edit.putString("phoneNo", jobj.getString("phoneNo"));
                edit.putString("schoolName", jobj.getString("schoolName"));
                edit.putString("address", jobj.getString("address"));
                edit.putString("postalCode", jobj.getString("postalCode"));
                edit.commit();
                // Pending requests under both tags are cancelled before leaving for the menu.
                queue.cancelAll("Login");
                queue.cancelAll("VerifyNumber");
                startActivity(new Intent(ActivityLogin.this, MenuActivity.class));
                finish();
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(ActivityLogin.this).setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityLogin.this);
                    }
                }).show();
            } else {
                Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After the default back handling, the profile is blanked, the keyboard hidden and the screen
     * closed with a custom slide transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setEmptyPrefs();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etUName.getWindowToken(), 0);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    private void setAllClickListener() {
        btnLoginAct.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnSendAlert.setOnClickListener(this);
        btnCancelAlert.setOnClickListener(this);
        etPass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable; the order is left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;
                Log.d("DRAWABLE_RIGHT", "HERE OnTouch");

                // A tap on the right-hand drawable of the password field opens "forgot password"
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Requires the layout to give etPass a right drawable. With a right edge of
                    // 1000 and a drawable 64 wide, any release at raw x 936 or more counts.
                    if (motionEvent.getRawX() >= (etPass.getRight() - etPass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Log.d("DRAWABLE_RIGHT", "HERE DRAWABLE_RIGHT");
                        startActivity(new Intent(ActivityLogin.this, ActivityForgotPassword.class));
                        // Returning true consumes the release, so the field's own tap handling is
                        // skipped.
                        return true;
                    }
                }
                // Every other touch falls through, so normal editing still works.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLoginAct:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etUName.getWindowToken(), 0);
                // The phone number is checked before the password, and only an exactly empty
                // string is rejected. A field holding spaces passes.
                if (etUName.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.please_enter_phone_number, Toast.LENGTH_LONG).show();
                } else if (etPass.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.please_enter_password, Toast.LENGTH_LONG).show();
                } else {
                    // Offline, no request is made and a network error toast is shown.
                    if (isOnline(context)) {
                        callLogin();
                    } else {
                        Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.tvRegister:
                startActivity(new Intent(ActivityLogin.this, ActivityRegister.class));
                break;
            case R.id.btnSendAlert:
                // The dialog is dismissed before the request goes out. A failed verification reply
                // only shows a toast and does not reopen it.
                if (!etAlertVeri.getText().toString().equals("")) {
                    alertVeri.dismiss();
                    callGetVerification();
                } else {
                    Toast.makeText(context, R.string.Alert_title_verification, Toast.LENGTH_LONG).show();
                }
                break;
            // Cancelling verification blanks the profile, cancels "Login" requests and closes the
            // screen.
            case R.id.btnCancelAlert:
                setEmptyPrefs();
                alertVeri.dismiss();
                queue.cancelAll("Login");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {

        Log.d("ResponseTag", responseTag + " " + responseCode);
        if (mResponse == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(Constant.TimeOut);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create();
            alert.show();
        } else if (mResponse != null) {
            if (responseTag.equals("login_new")) {
                reloadLogin(mResponse);
            } else if (responseTag.equals("verifycode_new")) {
                reloadVerification(mResponse);
            } else if (responseTag.equals("setDevice")) {
                reloadSetDevice(mResponse);
            }
        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

    /**
     * Reads "userId" and "deviceToken" back from prefs, so the login reply must be committed
     * first. A missing token is sent as "". The request uses the same progress settings as the
     * login call.
     */
    private void registerDevice() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("userid", "" + prefs.getString("userId", ""));
        Log.d("NewTest", " :" + prefs.getString("userId", ""));
        hmap.put("deviceId", deviceId);
        hmap.put("deviceToken", prefs.getString("deviceToken", ""));
        hmap.put("deviceType", "0");
        hmap.put("userFlag", "0");
        callVolley(context, Constant.POST_TYPE, "setDevice", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * Status "1" needs no action. Parse failures are only logged, so the user is never shown an
     * error from this call.
     */
    private void reloadSetDevice(String _response) {
        try {
            JSONObject mJsonObject = new JSONObject(_response);
            if (mJsonObject.getString("status").equals("1")) {
                // Device registered; nothing further to do
            } else if (mJsonObject.getString("status").equals("101")) {
                new AlertDialog.Builder(ActivityLogin.this).setMessage(mJsonObject.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityLogin.this);
                    }
                }).show();
            } else {
                Toast.makeText(ActivityLogin.this, mJsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
