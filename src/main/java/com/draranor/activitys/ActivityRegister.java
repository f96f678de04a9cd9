/*
 * Registration screen: it collects a user's name, area, school or university, birth date, phone
 * number and password, then registers the user and verifies the phone with a code sent by the
 * server. On start it fetches the area list. Choosing an area fetches the schools or universities
 * for it, depending on BuildConfig.flag. The register button validates every field in turn before
 * posting. Every request goes through callVolley with a string tag, and each reply comes back to
 * onVolleyResponse, which routes it by that tag to a reload method. The fields areaId, schoolId,
 * dob, countryCode and phoneNumber carry the user's choices from the pickers into the
 * registration, verification and resend requests. A successful verification stores the returned
 * profile in the "login_detail" preferences and opens the congratulations screen.
 */
package com.draranor.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.BuildConfig;
import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.globals.Utils;
import com.draranor.webservice.IVolleyResponse;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the network callback, the single click handler for every tappable view, and the
 * listener for the material date picker.
 */
public class ActivityRegister extends BaseFragmentActivity implements IVolleyResponse, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Assigned to the running instance in initializeObjects; it stays null until that runs.
     */
    public static Activity register = null;
    private TextView btnRegister, tvArea, tvSchool, tvBDate, btnCancelAlert, btnSendAlert, tvChBox, btnDone, btnCancel;
    private ImageView imgCalIcon, imgReset;

    private EditText etFName, etLName, etPhone, etPass;
    private View bview, underlineTelephone, alerView;
    private Context context;
    private TextInputLayout hintFname, hintLname, hintetPass, hintetPhone, hinttvBDate, hinttvSchool, hintTvArea;
    private SharedPreferences prefs;
    private LinearLayout llRegister;
    private Typeface tf;
    /**
     * Created from the current time in initializeObjects and passed along when the birth date
     * picker is opened.
     */
    public Calendar cal;
    /**
     * Each entry holds areaId, areaName, createdDate and modifiedDate strings, parsed from the
     * getarea reply; the area chooser shows areaName.
     */
    private ArrayList<HashMap<String, String>> area = new ArrayList<>();
    /**
     * Holds schoolId and schoolName for every entry, even in university builds, so the chooser and
     * selection code need only one key set.
     */
    private ArrayList<HashMap<String, String>> school = new ArrayList<>();

    /**
     * Start empty and are filled by the area and school choosers, the date picker and
     * callRegister; dob is kept in yyyy-MM-dd form for the server, while tvBDate shows dd/MM/yyyy.
     */
    public String areaId = "", schoolId = "", dob = "", countryCode = "", phoneNumber = "";
    private EditText etAlertVeri;
    public static CheckBox checkBox;
    /**
     * alertVeri wraps the inflated verification-code layout and is shown once the server accepts
     * the registration.
     */
    CustomDialog alertVeri, customAlert;
    boolean alertFlag = false;
    private DatePicker dpBirth;
    private TextView tvTitleRegi;
    /**
     * Seeded with today's date and overwritten by onDateSet, so reopening the picker starts at the
     * last chosen date; month is zero-based as in Calendar (January is 0).
     */
    private int month = 0, day = 0, year = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setToolBar(true, false, R.drawable.back_icon, 0);
        // Must run before setAllClickListener, because the listeners are attached to views that
        // initializeObjects looks up and inflates.
        initializeObjects();
        Utils.HideSoftKeyboard(llRegister, this);
        setAllClickListener();


        // Without a connection only a toast is shown and the area list stays empty; tapping the
        // area field then does nothing, because the chooser opens only when area has entries.
        if (!isOnline(context)) {
            Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        } else {
            callArea();
        }

    }

    /**
     * Both toolbar buttons, when visible, just finish the activity; a false flag hides the
     * matching image instead of giving it an icon.
     */
    private void setToolBar(boolean leftBtnVisible, boolean rightBtnVisible, int leftIcon, int rightIcon) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
        TextView toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolBarTitle.setText(R.string.register_title);
        ImageView toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        ImageView toolbarRightImg = (ImageView) findViewById(R.id.toolbarRightImg);
        if (leftBtnVisible) {
            toolbarLeftImg.setImageResource(leftIcon);
            toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            toolbarLeftImg.setVisibility(View.GONE);
        }
        if (rightBtnVisible) {
            toolbarRightImg.setImageResource(rightIcon);
            toolbarRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            toolbarRightImg.setVisibility(View.GONE);
        }
    }

    private void initializeObjects() {
        context = this;
        // The same preference file is filled by reloadVerification and blanked by setEmptyPrefs.
        prefs = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        register = this;
        // Today's date is the first position offered by the birth date picker.
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        llRegister = (LinearLayout) findViewById(R.id.llRegister);
        btnRegister = (TextView) findViewById(R.id.btnRegister);
        tvArea = (TextView) findViewById(R.id.tvArea);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvBDate = (TextView) findViewById(R.id.tvBDate);
        tvChBox = (TextView) findViewById(R.id.tvChBox);
        etFName = (EditText) findViewById(R.id.etFName);
        etLName = (EditText) findViewById(R.id.etLName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPass = (EditText) findViewById(R.id.etPass);
        hintFname = (TextInputLayout) findViewById(R.id.hintFname);
        hintLname = (TextInputLayout) findViewById(R.id.hintLname);
        hintTvArea = (TextInputLayout) findViewById(R.id.hintTvArea);
        hinttvSchool = (TextInputLayout) findViewById(R.id.hinttvSchool);
        hinttvBDate = (TextInputLayout) findViewById(R.id.hinttvBDate);

        hintetPass = (TextInputLayout) findViewById(R.id.hintetPass);
        hintetPhone = (TextInputLayout) findViewById(R.id.hintetPhone);

        //Alert for verification code
        bview = View.inflate(this, R.layout.birthdate_alert, null);
        alerView = View.inflate(this, R.layout.alert_verification, null);
        etAlertVeri = (EditText) alerView.findViewById(R.id.etAlertVeri);
        btnCancelAlert = (TextView) alerView.findViewById(R.id.btnCancelAlert);
        btnSendAlert = (TextView) alerView.findViewById(R.id.btnSendAlert);
        imgReset = (ImageView) alerView.findViewById(R.id.imgReset);
        // The reset icon in the verification dialog asks the server to send the code again (see
        // callResetCall).
        imgReset.setVisibility(View.VISIBLE);

        btnDone = (TextView) bview.findViewById(R.id.btnDone);
        btnCancel = (TextView) bview.findViewById(R.id.btnCancel);
        dpBirth = (DatePicker) bview.findViewById(R.id.dpBirth);

        underlineTelephone = findViewById(R.id.underlineTelephone);
        hintFname = (TextInputLayout) findViewById(R.id.hintFname);
        checkBox = (CheckBox) findViewById(R.id.chBox);

        // Keeps the soft keyboard closed when the form first appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFName.getWindowToken(), 0);

        // The dialog is built once here and reused each time verification is needed.
        alertVeri = new CustomDialog(this, alerView);

        // Every pair below uses the light font for the floating hint label and the regular font
        // for the typed text.
        hintFname.setTypeface(Utils.setFontLight(context));
        etFName.setTypeface(Utils.setFontReguler(context));

        hintLname.setTypeface(Utils.setFontLight(context));
        etLName.setTypeface(Utils.setFontReguler(context));

        hintTvArea.setTypeface(Utils.setFontLight(context));
        tvArea.setTypeface(Utils.setFontReguler(context));

        hinttvSchool.setTypeface(Utils.setFontLight(context));
        tvSchool.setTypeface(Utils.setFontReguler(context));

        hintetPhone.setTypeface(Utils.setFontLight(context));
        etPhone.setTypeface(Utils.setFontReguler(context));

        hinttvBDate.setTypeface(Utils.setFontLight(context));
        tvBDate.setTypeface(Utils.setFontReguler(context));

        hintetPass.setTypeface(Utils.setFontLight(context));
        etPass.setTypeface(Utils.setFontReguler(context));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

//      Webservice Call and Response
    /* Start*/
    private void callArea() {
        // The getarea call needs no real parameters, so the map carries a single empty key and
        // value.
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("", "");
        // The third argument is the tag that onVolleyResponse matches to route the reply back to
        // reloadArea.
        callVolley(context, Constant.POST_TYPE, "getarea", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * Rebuilds the area list from the "data" array of a status "1" reply, then empties the school
     * list and field, because any school chosen earlier belongs to the old area list. Status "101"
     * shows the server message and logs out when OK is pressed. Any other status shows the message
     * and clears the lists when dismissed. Parse errors are only printed.
     */
    private void reloadArea(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                JSONArray jArr = json.getJSONArray("data");
                // Cleared before refilling, so repeated replies replace the list instead of
                // appending duplicates.
                area.clear();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jobj = jArr.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("areaId", jobj.getString("areaId"));
                    hashMap.put("areaName", jobj.getString("areaName"));
                    hashMap.put("createdDate", jobj.getString("createdDate"));
                    hashMap.put("modifiedDate", jobj.getString("modifiedDate"));
                    area.add(hashMap);
                }
                school.clear();
                tvSchool.setText("");
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(this).setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callLogouts(ActivityRegister.this);

                            }
                        }).show();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        area.clear();
                        tvSchool.setText("");
                    }
                });
                alert.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callSchool() {
        HashMap<String, String> hmap = new HashMap<>();
        // The server filters schools by the area picked in the area chooser; areaId must be set
        // before this is called.
        hmap.put("areaid", areaId);
        callVolley(context, Constant.POST_TYPE, "getschool", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * Same request shape as callSchool, but the "getuniversity" tag makes the reply also land in
     * reloadSchool through onVolleyResponse.
     */
    private void callUnivercity() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("areaid", areaId);
        callVolley(context, Constant.POST_TYPE, "getuniversity", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * Turns either a school or a university reply into the shared schoolId and schoolName keys, so
     * the school chooser and schoolId work the same in both build types. Error statuses follow the
     * same pattern as reloadArea.
     */
    private void reloadSchool(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                JSONArray jArr = json.getJSONArray("data");
                school.clear();

                // This branch must agree with the choice made in the area chooser: flag "0"
                // requests schools and reads schoolId and schoolName, any other value requests
                // universities and reads universityId and universityName.
                if (BuildConfig.flag.equals("0")) {
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jobj = jArr.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("schoolId", jobj.getString("schoolId"));
                        hashMap.put("schoolName", jobj.getString("schoolName"));
                        school.add(hashMap);
                    }
                } else {
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jobj = jArr.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("schoolId", jobj.getString("universityId"));
                        hashMap.put("schoolName", jobj.getString("universityName"));
                        school.add(hashMap);
                    }
                }
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(this).setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callLogouts(ActivityRegister.this);
                            }
                        }).show();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        school.clear();
                        tvSchool.setText("");
                    }
                });
                alert.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void callRegister() {
        // The country code is fixed here, and the phone number is copied into a field, because the
        // verification and resend requests later reuse these exact values rather than rereading
        // the input.
        countryCode = "+47";
        phoneNumber = etPhone.getText().toString();
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("areaid", areaId);
        hmap.put("schoolid", schoolId);
        hmap.put("firstName", etFName.getText().toString());
        hmap.put("lastName", etLName.getText().toString());
        // dob holds the yyyy-MM-dd string set by onDateSet or the Done button; it is still empty
        // if no date was picked, but the validation in onClick rejects an empty date field first.
        hmap.put("dob", dob);
        hmap.put("phoneNo", phoneNumber);
        hmap.put("password", etPass.getText().toString());
        hmap.put("countrycode", countryCode);
        // The "sted" parameter is always sent empty from this screen.
        hmap.put("sted", "");
        callVolley(context, Constant.POST_TYPE, "setregistration_new", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * On status "1", a confirmation alert appears; OK opens the code entry dialog, while Avbryt
     * clears the stored profile and closes the screen. Status "101" logs out. Any other status
     * shows a toast built from the "data" field rather than from "message".
     */
    private void reloadRegister(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("Bekreftelseskoden er sendt til telefonnummeret ditt.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                alertVeri.show();
                            }
                        })
                        .setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setEmptyPrefs();
                                finish();
                            }
                        })
                        .show();
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(this).setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callLogouts(ActivityRegister.this);
                            }
                        }).show();
            } else {
                Toast.makeText(this, json.getString("data"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes an empty string to every profile key that reloadVerification fills. commit writes
     * synchronously, so the cleared values are already stored when the screen finishes right
     * after.
     */
    private void setEmptyPrefs() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("userId", "");
        edit.putString("areaId", "");
        edit.putString("schoolId", "");
        edit.putString("area", "");
        edit.putString("firstname", "");
        edit.putString("lastName", "");
        edit.putString("dateOfBirth", "");
        edit.putString("countryCode", "");
        edit.putString("sted", "");
        edit.putString("phoneNo", "");
        edit.putString("schoolName", "");
        edit.putString("address", "");
        edit.putString("postalCode", "");
        edit.commit();
    }

    /*End*/
    /////////////////////////////////////////////////////////////////////// Alert Verification Code Dialog ///////////////////////////////////////////////////

    private void callGetVerification() {
        // Uses countryCode and phoneNumber as captured by callRegister, so editing the phone field
        // after submitting does not change which number is verified.
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("country_code", countryCode);
        hmap.put("phoneno", phoneNumber);
        // The entered code is sent as typed; onClick has already refused an empty code.
        hmap.put("code", etAlertVeri.getText().toString());
        hmap.put("flag", "0");
        callVolley(context, Constant.POST_TYPE, "verifycode_new", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * On status "1", takes the first object of the "data" array as the new user's profile, stores
     * it in the preferences and moves on to the congratulations screen. Status "101" logs out, and
     * any other status shows the server message. Only JSONException is caught here, so a missing
     * key ends the method with just a stack trace.
     */
    private void reloadVerification(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equals("1")) {

                SharedPreferences.Editor edit = prefs.edit();
                // Only the first element is read; a status "1" reply with an empty array throws
                // JSONException and nothing is saved.
                JSONObject jobj = json.getJSONArray("data").getJSONObject(0);
                edit.putString("userId", jobj.getString("customerId"));
                edit.putString("areaId", jobj.getString("areaId"));
                edit.putString("schoolId", jobj.getString("schoolId"));
                edit.putString("area", jobj.getString("areaName"));
                edit.putString("firstname", jobj.getString("firstName"));
                edit.putString("lastName", jobj.getString("lastName"));
                edit.putString("dateOfBirth", jobj.getString("dateOfBirth"));
                edit.putString("countryCode", jobj.getString("countryCode"));
                edit.putString("sted", jobj.getString("sted"));
                edit.putString("phoneNo", jobj.getString("phoneNo"));
                // The school name comes from a different key depending on the build type,
                // mirroring the choice made in reloadSchool.
                if (BuildConfig.flag.equals("0")) {
                    edit.putString("schoolName", jobj.getString("schoolName"));
                } else {
                    edit.putString("schoolName", jobj.getString("universityName"));
                }
                // The address fields are not in the verification reply, so they are reset to empty
                // strings.
                edit.putString("address", "");
                edit.putString("postalCode", "");
                edit.commit();

                // Drops any request still pending under the "VerifyNumber" tag on the request
                // queue before leaving the screen.
                queue.cancelAll("VerifyNumber");
                Toast.makeText(context, "Congrats", Toast.LENGTH_LONG).show();
                // The activity finishes right after starting the next screen, so going back does
                // not return to the registration form.
                startActivity(new Intent(ActivityRegister.this, ActivityCongrats.class));
                finish();
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(this).setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callLogouts(ActivityRegister.this);
                            }
                        }).show();
            } else {
                Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts digits and letters, ignoring any other characters, and accepts when there are at
     * least four letters and two digits. For example, "abcd12" gives four letters and two digits,
     * so it is accepted; "abc123" has only three letters, so it is rejected; "ab!cd12" is accepted
     * because the "!" is ignored. Character.isLetter also counts letters outside the Latin
     * alphabet.
     */
    private boolean isValidePass(String pass) {
        int cntDigit = 0, letterCnt = 0;
        for (int i = 0; i < pass.length(); i++) {
            if (Character.isDigit(pass.charAt(i))) {
                cntDigit++;
            } else if (Character.isLetter(pass.charAt(i))) {
                letterCnt++;
            }
        }
        if (letterCnt >= 4 && cntDigit >= 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A dialog with no title bar whose content is the given view; the window background is made
     * transparent, so only the layout's own background shows.
     */
    public class CustomDialog extends Dialog {

        public CustomDialog(Context context, View view) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(view);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * After the normal back handling, the stored profile is blanked and the keyboard is hidden;
     * leaving this way therefore also clears any user data already held in "login_detail".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setEmptyPrefs();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFName.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        Calendar pickedDate = Calendar.getInstance();
        // Calendar.set keeps the current time of day; only the date part is used by the formats
        // below.
        pickedDate.set(year, monthOfYear, dayOfMonth);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat secDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        tvBDate.setText(simpleDateFormat.format(new Date(pickedDate.getTimeInMillis())));
        dob = secDateFormat.format(new Date(pickedDate.getTimeInMillis()));

    }

    /**
     * Opens the material date picker at the given year, month and day. The calendar built first
     * sets the lower bound; because Calendar months are zero-based, month 1 there is February, so
     * the earliest date is 1 February 1900.
     */
    private void showDateDialog(int year, int month, int day, Calendar cal) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        DatePickerDialog dpd = DatePickerDialog.newInstance(ActivityRegister.this, year, month, day);
        dpd.setThemeDark(false);
        dpd.setMinDate(Calendar.getInstance());
        dpd.vibrate(true);

        // This call comes after the setMinDate call above and passes the 1900 calendar as the
        // lower bound.
        dpd.setMinDate(calendar);
        // Closes the picker if the activity pauses, instead of keeping it across the pause.
        dpd.dismissOnPause(true);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
        dpd.setTitle("");
        dpd.setOkText(getResources().getString(R.string.done));
        dpd.setCancelText(getResources().getString(R.string.cancel));
        // The picker reports the chosen date back through onDateSet, because this activity was
        // passed as its listener.
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    //////////////////////////////////////////////////////// Click Listener ////////////////////////////////////////////////////////////////

    private void setAllClickListener() {
        btnSendAlert.setOnClickListener(this);
        btnCancelAlert.setOnClickListener(this);
        tvChBox.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        tvSchool.setOnClickListener(this);
        tvBDate.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        imgReset.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendAlert:
                // An empty code is refused with a toast and the dialog stays open; otherwise the
                // dialog closes before the request, so the reply's alerts are not hidden behind
                // it.
                if (!etAlertVeri.getText().toString().equals("")) {
                    alertVeri.dismiss();
                    callGetVerification();
                } else {
                    Toast.makeText(this, R.string.Alert_title_verification, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btnCancelAlert:
                // Cancelling the code entry closes the whole registration screen, not just the
                // dialog.
                alertVeri.dismiss();
                finish();
                break;

            case R.id.imgReset:
                callResetCall();
                break;

            case R.id.tvChBox:
                startActivity(new Intent(ActivityRegister.this, ActivityTOS.class));
                break;

            case R.id.btnRegister:
                // The checks run in form order and stop at the first failure, showing only that
                // message; callRegister runs only when every check passes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etFName.getWindowToken(), 0);
                if (etFName.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.please_enter_first_name, Toast.LENGTH_LONG).show();
                } else if (etLName.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.please_enter_last_name, Toast.LENGTH_LONG).show();
                } else if (tvArea.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.please_select_country, Toast.LENGTH_LONG).show();
                } else if (tvSchool.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.please_select_school, Toast.LENGTH_LONG).show();
                } else if (tvBDate.getText().toString().equals("")) {
                    Toast.makeText(this, getResources().getString(R.string.birthdate_alert), Toast.LENGTH_LONG).show();
                } else if (etPhone.getText().toString().equals("") || etPhone.getText().length() > 8 || etPhone.getText().toString().startsWith("0")) {
                    Toast.makeText(this, R.string.please_enter_phone_number, Toast.LENGTH_LONG).show();
                } else if (etPass.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_LONG).show();
                } else if (!isValidePass(etPass.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.password_alert), Toast.LENGTH_LONG).show();
                } else if (!checkBox.isChecked()) {
                    Toast.makeText(this, getResources().getString(R.string.tos_error_msg), Toast.LENGTH_LONG).show();
                } else {
                    callRegister();
                }

                break;
            case R.id.tvArea:
                // The chooser lists area names; picking one sets areaId, blanks the school text
                // and fetches the matching schools or universities. schoolId keeps its old value
                // until a new school is picked, but the empty school text blocks registration
                // until then.
                if (area.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(this, area, android.R.layout.simple_dropdown_item_1line, new String[]{"areaName"}, new int[]{android.R.id.text1});
                    new AlertDialog.Builder(this)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    areaId = area.get(which).get("areaId");
                                    tvArea.setText(area.get(which).get("areaName"));
                                    tvSchool.setText("");
                                    dialog.dismiss();
                                    if (BuildConfig.flag.equals("0")) {
                                        callSchool();
                                    } else {
                                        callUnivercity();
                                    }
                                }
                            }).show();
                }
                break;

            case R.id.tvSchool:
                // The chooser opens only after a school or university list has loaded for the
                // current area.
                if (school.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(this, school, android.R.layout.simple_dropdown_item_1line, new String[]{"schoolName"}, new int[]{android.R.id.text1});
                    new AlertDialog.Builder(this)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    schoolId = school.get(which).get("schoolId");
                                    tvSchool.setText(school.get(which).get("schoolName"));
                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;
            case R.id.tvBDate:
                showDateDialog(year, month, day, cal);
                break;
            // Reads the inline DatePicker and stores the date in the same two formats as
            // onDateSet.
            case R.id.btnDone:
                Calendar cal = Calendar.getInstance();
                cal.set(dpBirth.getYear(), dpBirth.getMonth(), dpBirth.getDayOfMonth());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat secDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tvBDate.setText(simpleDateFormat.format(new Date(cal.getTimeInMillis())));
                dob = secDateFormat.format(new Date(cal.getTimeInMillis()));
                customAlert.dismiss();
                break;
            case R.id.btnCancel:
                customAlert.dismiss();
                break;
        }
    }

    private void callResetCall() {
        HashMap<String, String> hmap = new HashMap<>();
        // Resends the code to the number saved by callRegister; it stays empty if registration was
        // never submitted.
        hmap.put("contact_number", phoneNumber);
        Log.d("XYZ", "No: " + phoneNumber);
        hmap.put("flag", "0");
        callVolley(context, Constant.POST_TYPE, "resendCode", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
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
            try {
                JSONObject jsonObject = new JSONObject(mResponse);
                if (responseTag.equals("getarea")) {
                    if (jsonObject.getString("status").equals("1")) {
                        reloadArea(mResponse);
                    } else if (jsonObject.getString("status").equals("101")) {
                        new AlertDialog.Builder(this).setMessage(jsonObject.getString("message"))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogouts(ActivityRegister.this);
                                    }
                                }).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } else if (responseTag.equals("getschool")) {
                    if (jsonObject.getString("status").equals("1")) {
                        reloadSchool(mResponse);
                    } else if (jsonObject.getString("status").equals("101")) {
                        new AlertDialog.Builder(this).setMessage(jsonObject.getString("message"))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogouts(ActivityRegister.this);
                                    }
                                }).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } else if (responseTag.equals("getuniversity")) {
                    if (jsonObject.getString("status").equals("1")) {
                        reloadSchool(mResponse);
                    } else if (jsonObject.getString("status").equals("101")) {
                        new AlertDialog.Builder(this).setMessage(jsonObject.getString("message"))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogouts(ActivityRegister.this);
                                    }
                                }).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } else if (responseTag.equals("setregistration_new")) {
                    if (jsonObject.getString("status").equals("1")) {
                        reloadRegister(mResponse);
                    } else if (jsonObject.getString("status").equals("101")) {
                        new AlertDialog.Builder(this).setMessage(jsonObject.getString("message"))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogouts(ActivityRegister.this);
                                    }
                                }).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } else if (responseTag.equals("verifycode_new")) {
                    if (jsonObject.getString("status").equals("1")) {
                        reloadVerification(mResponse);
                    } else if (jsonObject.getString("status").equals("101")) {
                        new AlertDialog.Builder(this).setMessage(jsonObject.getString("message"))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogouts(ActivityRegister.this);
                                    }
                                }).show();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }




            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }
}
