/*
 * Shows and edits the signed-in user's profile inside a MenuActivity host. The form is filled from
 * the "login_detail" shared preferences, and the area and school choices are loaded from the web
 * service. A save sends the form as a plain Volley POST, or, when a new photo was picked, as a
 * JSON body that a worker thread uploads together with the image file. Volley replies arrive in
 * onVolleyResponse and are routed by tag to one reload method; the area, school and save handlers
 * treat status "1" as success and "101" as a forced logout through the host's callLogouts. The
 * temp strings hold a snapshot of the form, taken after loading and after each successful save,
 * which the toolbar's left image compares against to offer saving before leaving. Photos come from
 * the camera or the gallery through a context menu and are scaled and written as a JPEG into a
 * directory named after the package.
 */
package com.draranor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.BuildConfig;
import com.draranor.R;
import com.draranor.activitys.ActivityLogin;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.InternalStorageContentProvider;
import com.draranor.activitys.MenuActivity;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.globals.Utils;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley callback, click listener and date-picker listener, so every request, tap
 * and picked date in this screen returns to a method of this class.
 */
public class FragmentProfile extends BaseFragment implements IVolleyResponse, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Calendar taken when the view is built; it is handed to showDateDialog on each birth-date
     * tap.
     */
    public Calendar cal;
    /**
     * The "login_detail" preferences: they fill the form when the view is built, reloadRegister
     * writes the server's copy into them after a save, and reloadLogout blanks them.
     */
    SharedPreferences prefs;
    private View view;
    private Context context;
    private ImageView toolbarLeftImg, toolbarRightImg,
            bgLargImg,btnLogout, imgCalIconEdit, imgProfile,imgClickCam;
    private MenuActivity activity = null;
    private LinearLayout llProfile;
    private Button btnBackEdit;
    private TextView btnRegister, tvAreaEdit, tvDispAreaEdit, tvSchoolEdit, tvDispSchoolEdit, tvBDateEdit,
            tvDispBDateEdit, toolBarTitle, tvDispFNameEdit, tvDispLNameEdit, tvDispPhEdit, tvDispEmailEdit, tvDispPassEdit,
            tvDispCityEdit, tvDispAddressEdit, tvDispZipCodeEdit, btnDone, btnCancel;
    private EditText etFNameEdit, etLNameEdit, etPhEdit, etPassEdit, etEmailEdit, etCityEdit, etAddressEdit, etZipCodeEdit;
    private ArrayList<HashMap<String, String>> area, school;
    private boolean alertFlag = false;
    /**
     * The values callRegister sends for area, school and birth date. They start from the stored
     * profile and change only through the area and school pickers and onDateSet, never by reading
     * the text shown.
     */
    private String areaId = "", schoolId = "", dob = "";
    /**
     * Where the camera is told to write its picture: a file URI in Constant.CAMERA_DIR when
     * external storage is mounted, otherwise the provider's URI. On API 23 and above it stays null
     * until the storage permission is granted.
     */
    private Uri camCaptureUri;
    private TextView phCode;
    /**
     * The "<seconds>.jpg" name chosen when the capture URI is set up; both the camera result and
     * the gallery copy are saved under this name in the package directory.
     */
    private String tempFileName="";
    /**
     * Path of the photo to upload. Empty means no new photo, which makes callRegister take the
     * plain POST path.
     */
    private String imagePath = "";
    /**
     * JSON body built on the UI thread in callRegister and read by the upload thread that it
     * starts right after.
     */
    private String strRequest = "";
    private DatePicker dpBirth;
    /**
     * Set from the host's "fromQuestion" intent extra; when true, leaving or saving finishes the
     * host and sets ActivityQuestion.isSetAnswer instead of returning to the drawer.
     */
    private boolean fromQuestion =false;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private View viewDOB;
    private ScrollView scrollpro;
    /**
     * Date the picker opens on. month is zero-based, as Calendar and the picker use it. These
     * start at today and are replaced by the stored birth date and by each pick.
     */
    private int month=0,day=0,year=0;
    /**
     * Snapshot of the form that the back handler compares against. Each value stays empty until
     * fillDataToTempStr first runs.
     */
    private String tempFName="",tempLName="",tempArea="",tempScool="",tempProfilePic="",tempBdate="",tempAdd="",tempCity="",tempZipCode="",tempPhoneNo="";
    private String tempEmail="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a MenuActivity, or this cast throws. Its toolbar is hidden because this
        // layout carries its own toolbar images and title; onDetach shows it again.
        activity = (MenuActivity) getActivity();
        activity.toolbar.setVisibility(View.GONE);
        context = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_profile, container, false);
        // initializeUiObjects must run first, because setAllClickListener attaches listeners to
        // the views it looks up.
        initializeUiObjects();
        setAllClickListener();
        Utils.HideSoftKeyboard(llProfile, activity);
        // Offline, neither the area list nor the snapshot is loaded. The pickers then stay closed,
        // since their lists are empty, and the temp strings stay empty, so any filled field counts
        // as a change on back.
        if (!isOnline()) {
            Toast.makeText(activity,Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // callArea only sends the request; the reply reaches reloadArea through
                    // onVolleyResponse.
                    callArea();

                    // Taken after initializeUiObjects has filled the fields from preferences, so
                    // the back check starts with no differences.
                    fillDataToTempStr();

                }
            }, 150);

        }
        return view;
    }

    /**
     * Copies the current text of each compared field, plus imagePath, into the temp strings. It
     * runs once after loading and again at the start of a successful save, so the back handler
     * measures changes since the last saved state.
     */
    private void fillDataToTempStr(){

        tempFName = etFNameEdit.getText().toString();
        tempLName = etLNameEdit.getText().toString();
        tempEmail = etEmailEdit.getText().toString();
        tempPhoneNo = etPhEdit.getText().toString();
        tempBdate = tvBDateEdit.getText().toString();
        tempScool = tvSchoolEdit.getText().toString();
        tempAdd = etAddressEdit.getText().toString();
        tempArea = tvAreaEdit.getText().toString();
        tempCity = etCityEdit.getText().toString();
        tempZipCode = etZipCodeEdit.getText().toString();
        tempProfilePic = imagePath;
    }

    /**
     * Sets up the capture file URI, the image loader and every view reference, then fills the form
     * from preferences. Views must be found before their text is set. year, month and day start at
     * today, so the picker has a date when no birth date is stored.
     */
    private void initializeUiObjects() {
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        // From API 23 the storage permission is requested at run time with code 78.
        // onRequestPermissionsResult repeats the capture-file setup once the permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 78);
            }else{
                File cameraDir = new File(Constant.CAMERA_DIR);
                // mkdir creates only the last path element and returns false when it already
                // exists; the return value is not needed here.
                cameraDir.mkdir();
                // Seconds since the epoch; for example, 12345678 milliseconds gives "12345.jpg".
                tempFileName = getTimeStamp() + ".jpg";
                File camTempFIle = new File(Constant.CAMERA_DIR, tempFileName);
                String state = Environment.getExternalStorageState();
                // A file URI works only when external storage is mounted; otherwise the camera is
                // pointed at the internal provider, and onActivityResult reads back from that
                // provider's file.
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    camCaptureUri = Uri.fromFile(camTempFIle);
                } else {

                    camCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }
        }else{

            File cameraDir = new File(Constant.CAMERA_DIR);
            cameraDir.mkdir();
            tempFileName = getTimeStamp() + ".jpg";
            File camTempFIle = new File(Constant.CAMERA_DIR, tempFileName);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                camCaptureUri = Uri.fromFile(camTempFIle);
            } else {

                camCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
        }
        area = new ArrayList<HashMap<String, String>>();
        school = new ArrayList<HashMap<String, String>>();

        // Same preferences file that reloadRegister and reloadLogout write, opened private to the
        // app.
        prefs = activity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);

        // Initialize ImageLoader with configuration.
        // memoryCacheExtraOptions: max width, max height of cached images
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        // ImageLoader.getInstance returns a process-wide singleton, so this configuration is
        // shared by every user of the loader.
        imageLoader.init(config);

        // Caches each profile image in memory and on disk, decodes it as RGB_565, and draws it
        // with a corner radius of 0, so the corners stay square.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();


        scrollpro = (ScrollView) view.findViewById(R.id.scrollpro);
        bgLargImg = (ImageView) view.findViewById(R.id.bgLargImg);
        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgClickCam = (ImageView) view.findViewById(R.id.imgClickCam);
        toolbarLeftImg = (ImageView) view.findViewById(R.id.toolbarLeftImg);
        toolbarRightImg = (ImageView) view.findViewById(R.id.toolbarRightImg);
        btnBackEdit = (Button) view.findViewById(R.id.btnBackEdit);
        btnRegister = (TextView) view.findViewById(R.id.btnRegister);
        toolBarTitle = (TextView) view.findViewById(R.id.toolBarTitle);
        imgCalIconEdit = (ImageView) view.findViewById(R.id.imgCalIconEdit);
        tvDispAreaEdit = (TextView) view.findViewById(R.id.tvDispAreaEdit);
        llProfile = (LinearLayout) view.findViewById(R.id.llProfile);
        tvAreaEdit = (TextView) view.findViewById(R.id.tvAreaEdit);
        tvDispSchoolEdit = (TextView) view.findViewById(R.id.tvDispSchoolEdit);
        tvSchoolEdit = (TextView) view.findViewById(R.id.tvSchoolEdit);
        tvDispBDateEdit = (TextView) view.findViewById(R.id.tvDispBDateEdit);
        tvBDateEdit = (TextView) view.findViewById(R.id.tvBDateEdit);
        tvDispFNameEdit = (TextView) view.findViewById(R.id.tvDispFNameEdit);
        tvDispLNameEdit = (TextView) view.findViewById(R.id.tvDispLNameEdit);
        tvDispPhEdit = (TextView) view.findViewById(R.id.tvDispPhEdit);
        phCode = (TextView) view.findViewById(R.id.phCode);
        tvDispPassEdit = (TextView) view.findViewById(R.id.tvDispPassEdit);
        tvDispEmailEdit = (TextView) view.findViewById(R.id.tvDispEmailEdit);
        tvDispCityEdit = (TextView) view.findViewById(R.id.tvDispCityEdit);
        tvDispAddressEdit = (TextView) view.findViewById(R.id.tvDispAddressEdit);
        tvDispZipCodeEdit = (TextView) view.findViewById(R.id.tvDispZipCodeEdit);

        etFNameEdit = (EditText) view.findViewById(R.id.etFNameEdit);
        etLNameEdit = (EditText) view.findViewById(R.id.etLNameEdit);
        etPhEdit = (EditText) view.findViewById(R.id.etPhEdit);
        etPassEdit = (EditText) view.findViewById(R.id.etPassEdit);
        etEmailEdit = (EditText) view.findViewById(R.id.etEmailEdit);
        etCityEdit = (EditText) view.findViewById(R.id.etCityEdit);
        etAddressEdit = (EditText) view.findViewById(R.id.etAddressEdit);
        etZipCodeEdit = (EditText) view.findViewById(R.id.etZipCodeEdit);
        // The preference keys mix cases ("firstname", "lastName") and must match exactly the keys
        // reloadRegister and reloadLogout write.
        etFNameEdit.setText(prefs.getString("firstname", ""));
        etLNameEdit.setText(prefs.getString("lastName", ""));
        etPhEdit.setText(prefs.getString("phoneNo",""));
        tvAreaEdit.setText(prefs.getString("area", ""));
        tvSchoolEdit.setText(prefs.getString("schoolName",""));
        Log.d("ImageXX", Constant.Image_Url+prefs.getString("userPic",""));
        // The stored userPic is appended to Constant.Image_Url; with none stored, the request goes
        // to the base URL alone.
        imageLoader.displayImage(Constant.Image_Url+prefs.getString("userPic",""), imgProfile, options, null);
        try {
            SimpleDateFormat toformat = new SimpleDateFormat("yyyy-MM-dd");
            // An empty or unparsable stored value throws ParseException here, before year, month
            // and day are overwritten. The picker then keeps today's date and the birth-date text
            // stays as laid out.
            Date date = toformat.parse(prefs.getString("dateOfBirth", ""));
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            // The stored value is yyyy-MM-dd, so split on "-" gives year, month and day parts in
            // that order.
            year = Integer.valueOf(prefs.getString("dateOfBirth", "").split("-")[0]);
            // stored month is 1-based, the date picker expects 0-based
            month = Integer.valueOf(prefs.getString("dateOfBirth", "").split("-")[1]) - 1;
            day = Integer.valueOf(prefs.getString("dateOfBirth", "").split("-")[2]);
            // Shown as dd/MM/yyyy. For example, a stored month part of "03" displays as "03" and
            // becomes picker month 2.
            tvBDateEdit.setText(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        etEmailEdit.setText(prefs.getString("emailId",""));
        // City is stored under the "sted" key and sent under the same name.
        etCityEdit.setText(prefs.getString("sted",""));
        etAddressEdit.setText(prefs.getString("address",""));
        etZipCodeEdit.setText(prefs.getString("postalCode",""));

        // Starting from the stored IDs lets a save succeed without reopening the pickers.
        areaId = prefs.getString("areaId", "");
        schoolId = prefs.getString("schoolId", "");
        dob = prefs.getString("dateOfBirth", "");



        toolBarTitle.setText(R.string.profile);

        // The phone number cannot be edited here. It is shown from preferences, callRegister sends
        // no phone key, and clickOnBtnRegister still requires the field to be non-empty.
        etPhEdit.setEnabled(false);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFNameEdit.getWindowToken(), 0);

        fromQuestion = activity.getIntent().getBooleanExtra("fromQuestion",false);

        // In the question flow the left toolbar image becomes a back icon, and its tap finishes
        // the host instead of opening the drawer.
        if (fromQuestion){

            toolbarLeftImg.setImageResource(R.drawable.back_icon);
        }

    }



    /**
     * Asks the server to log out this user ID and device token; the reply reaches reloadLogout
     * under the "logoutuser" tag.
     */
    private void callLogot() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("userid", prefs.getString("userId", ""));
        hmap.put("deviceToken", prefs.getString("deviceToken",""));
        activity.callVolley(activity, Constant.POST_TYPE, "logoutuser",
                Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
                false, Constant.RETRY, true, false, this);
    }

    /**
     * On status "1", blanks the stored profile keys and leaves for the login screen; any other
     * status shows the server message. Parse and key errors are only printed, so a malformed reply
     * leaves the screen as it is.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void reloadLogout(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                // Only these keys are blanked; userPic and deviceToken keep their stored values.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("userId","");
                edit.putString("areaId","");
                edit.putString("schoolId","");
                edit.putString("area","");
                edit.putString("firstname","");
                edit.putString("lastName","");
                edit.putString("dateOfBirth","");
                edit.putString("countryCode","");
                edit.putString("emailId","");
                edit.putString("sted","");
                edit.putString("phoneNo","");
                edit.putString("schoolName","");
                edit.putString("address","");
                edit.putString("postalCode","");
                // commit writes synchronously, so the blanked values are stored before any
                // activity is started below.
                edit.commit();
                // From the question flow, a login screen is started and an intent with action
                // "fromQuestion" and no extras is broadcast.
                if (fromQuestion){
                    Intent intent = new Intent(activity, ActivityLogin.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                    Intent intentBR = new Intent();
                    intentBR.setAction("fromQuestion");
                    activity.sendBroadcast(intentBR);
                }else {
                    // In the other flow this host always finishes first; the branches below only
                    // decide which remaining activities finish and whether a new login screen is
                    // started.
                    if (activity!=null){
                        activity.finish();
                    }
                    // The branches depend on which of the static login and menu activity
                    // references are still alive. Whenever it is alive, the menu activity is
                    // finished.
                    if (ActivityLogin.login != null && MenuActivity.menuActivity != null) {
                        // Pending requests tagged "RegisterDevice" are dropped before the
                        // activities that queued them finish.
                        activity.queue.cancelAll("RegisterDevice");
                        MenuActivity.menuActivity.finish();
                        ActivityLogin.login.finish();
                        Log.d("Logout", "LogOut 1");
                        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                    } else {
                        if (MenuActivity.menuActivity != null) {
                            activity.queue.cancelAll("RegisterDevice");
                            MenuActivity.menuActivity.finish();
                            Intent intent = new Intent(activity, ActivityLogin.class);
                            startActivity(intent);
                            Log.d("Logout", "LogOut 2");
                            activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                        } else {
                            // A login activity still exists, so no new one is started here.
                            if (ActivityLogin.login != null) {
                                activity.queue.cancelAll("RegisterDevice");
                                Log.d("Logout", "LogOut 3");
                                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                            } else {
                                // With neither static reference set, a fresh login screen is the
                                // only way back in.
                                Intent intent = new Intent(activity, ActivityLogin.class);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                                activity.finish();
                                Log.d("Logout", "LogOut 4");
                            }
                        }
                    }
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Emptying the area list keeps the area picker closed until areas are
                        // loaded again.
                        area.clear();

                    }
                });
                alert.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callArea() {
        HashMap<String, String> hmap = new HashMap<>();
        // The area list takes no parameters; the map carries one entry whose key and value are
        // both empty.
        hmap.put("", "");
        activity.callVolley(activity, Constant.POST_TYPE, "getarea",
                Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * Rebuilds the area list from "data", keeping areaId, areaName and the two date strings for
     * each entry; the picker shows areaName and stores areaId. A key missing from any entry throws
     * a JSONException, which is caught after the earlier entries have been added.
     */
    private void reloadArea(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                JSONArray jArr = json.getJSONArray("data");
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


                // The school list belongs to the previous area, so it is emptied before a new one
                // is requested.
                school.clear();

                // With a stored area, its schools are fetched right away, so the school picker
                // works without choosing the area again.
                if (!areaId.equals("")) {
                    // BuildConfig.flag is "0" in this build, so the school list is the one requested.
                    // getuniversity is never sent from here.
                    if (BuildConfig.flag.equals("0")) {
                        callSchool();
                    } else {
                        callUnivercity();
                    }
                }

            } else if (json.getString("status").equals("101")) {
                // Status "101" lets the user read the message; tapping OK starts the host's own
                // logout.
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        }).show();

            }  else {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // A failed load leaves the area list empty, so the area picker will not
                        // open.
                        area.clear();

                    }
                });
                alert.create();
                alert.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the schools of the current areaId; the reply is parsed by reloadSchool under the
     * "getschool" tag.
     */
    private void callSchool() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("areaid", areaId);

        activity.callVolley(activity, Constant.POST_TYPE, "getschool",
                Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * Same request as callSchool under the "getuniversity" method name; its reply is parsed by
     * reloadSchool as well.
     */
    private void callUnivercity() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("areaid", areaId);

        activity.callVolley(activity, Constant.POST_TYPE, "getuniversity",
                Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * Both school tags arrive here. BuildConfig.flag, not the tag, decides whether entries carry
     * schoolId/schoolName or universityId/universityName. Either way they are stored under
     * schoolId and schoolName, so the picker and callRegister read one shape.
     */
    private void reloadSchool(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                JSONArray jArr = json.getJSONArray("data");
                school.clear();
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
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        }).show();

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // After a failed load the school picker stays closed until another area is
                        // chosen.
                        school.clear();

                    }
                });
                alert.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps paired keys and values into {"method_name": name, "body": {...}}. They are matched by
     * index, so values must have at least as many entries as keys, and a repeated key keeps its
     * last value. For example, keys {"a","b"} with values {"1","2"} and name "m" give a body of
     * {"a":"1","b":"2"} under method_name "m".
     */
    public String prepareWebserviceRequest(String methodName, String[] keys, String[] values) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keys.length; i++) {
            json.put(keys[i], values[i]);
        }

        JSONObject fJson = new JSONObject();
        fJson.put("method_name", methodName);
        fJson.put("body", json);
        return fJson.toString();
    }

    /**
     * Sends the edited profile. With no new photo, a plain POST goes through Volley and the reply
     * returns through onVolleyResponse. With a photo, the same fields plus currentAppVersion are
     * wrapped as JSON, and Utils.uploadFile sends them with the file at imagePath on a new thread.
     * Either way the reply ends in reloadRegister on the UI thread.
     */
    private void callRegister() {
        if (imagePath.length() == 0) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("userid", prefs.getString("userId", ""));
            hmap.put("areaid", areaId);
            hmap.put("schoolid", schoolId);
            // dob is the yyyy-MM-dd value from onDateSet or preferences, not the dd/MM/yyyy text
            // shown.
            hmap.put("dob", dob);
            hmap.put("firstName", etFNameEdit.getText().toString());
            hmap.put("lastName", etLNameEdit.getText().toString());
            // The password is always sent empty from this screen.
            hmap.put("password", "");
            hmap.put("address", etAddressEdit.getText().toString());
            hmap.put("emailId", etEmailEdit.getText().toString());
            hmap.put("sted", etCityEdit.getText().toString());
            hmap.put("imagePath", imagePath);
            hmap.put("flag","0");
            hmap.put("postalCode",etZipCodeEdit.getText().toString());
            activity.callVolley(activity, Constant.POST_TYPE,
                    "updateProfile", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else {

            // keys and values must keep the same length and order. The imagePath key, at index 10,
            // carries the literal "pi_uploaded_image" rather than the path, because the file is
            // passed to Utils.uploadFile separately.
            String keys[] = {"userid", "areaid", "schoolid", "dob", "firstName", "lastName", "password", "address", "emailId", "sted", "imagePath", "flag","postalCode","currentAppVersion"};
            String values[] = {prefs.getString("userId",""), areaId, schoolId, dob, etFNameEdit.getText().toString(), etLNameEdit.getText().toString(),
                    "", etAddressEdit.getText().toString(), etEmailEdit.getText().toString(), etCityEdit.getText().toString(), "pi_uploaded_image", "0",
                   etZipCodeEdit.getText().toString(), "1.5"};
            try {
                strRequest = prepareWebserviceRequest("updateProfile", keys, values);
                Log.i("strRequest", "N=" + strRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("imagePath==", "image=" + imagePath);
            // Utils.uploadFile returns the reply only when it finishes, so it runs off the UI
            // thread. reloadRegister touches views, so it is handed back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String response = Utils.uploadFile(strRequest, imagePath);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("imagePath==", "reqimg" + response);
                            reloadRegister(response);
                        }
                    });
                }
            }).start();

        }

    }

    /**
     * On status "1", takes a new snapshot, stores the server's copy of the profile, shows the new
     * picture and, in the question flow, finishes the host. Status "101" leads to the host's
     * logout, and any other status shows a toast.
     */
    private void reloadRegister(String vResponse) {
        SharedPreferences.Editor edit = prefs.edit();
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                // The snapshot is taken before anything changes, so the form as submitted becomes
                // the baseline for the back check.
                fillDataToTempStr();

                // Only the first element of "data" is read; an empty array throws and is caught
                // below, leaving preferences unchanged.
                JSONObject jobj = json.getJSONArray("data").getJSONObject(0);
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
                // The school name key follows the same flag that chose schools or universities in
                // reloadSchool.
                if (BuildConfig.flag.equals("0")) {
                    edit.putString("schoolName", jobj.getString("schoolName"));
                } else {
                    edit.putString("schoolName", jobj.getString("universityName"));
                }

                edit.putString("address", jobj.getString("address"));
                edit.putString("postalCode", jobj.getString("postalCode"));
                edit.putString("userPic",jobj.getString("userPic"));
                edit.commit();
                // Cleared after the snapshot copied imagePath into it, so a saved photo no longer
                // counts as a change. imagePath itself stays set, so a later save in this session
                // takes the upload path again.
                tempProfilePic = "";
                imageLoader.displayImage(Constant.Image_Url+jobj.getString("userPic"), imgProfile, options, null);
                activity.queue.cancelAll("Area");
                activity.queue.cancelAll("School");
                activity.queue.cancelAll("UpdateProfile");
                Toast.makeText(activity, getResources().getString(R.string.profile_updated), Toast.LENGTH_LONG).show();

                if (fromQuestion){
                    // isSetAnswer is 1 after a saved profile here and 2 when the user leaves
                    // without saving.
                    ActivityQuestion.isSetAnswer = 1;
                    activity.queue.cancelAll("Area");
                    activity.queue.cancelAll("School");
                    activity.queue.cancelAll("UpdateProfile");

                    activity.finish();
                }

            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        }).show();

            }

            else {
                // Failure text is read from "data" here, not from "message" as in the other
                // handlers.
                Toast.makeText(context, json.getString("data"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        // Calendar.getInstance keeps the current time of day; only the date fields are set, and
        // both formats drop the time.
        Calendar pickedDate = Calendar.getInstance();
        pickedDate.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat secDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        tvBDateEdit.setText(simpleDateFormat.format(new Date(pickedDate.getTimeInMillis())));
        dob = secDateFormat.format(new Date(pickedDate.getTimeInMillis())); //custom format
    }

    private void setAllClickListener() {

        // Each listed view routes to onClick, which switches on the view id.
        btnRegister.setOnClickListener(this);

        toolbarLeftImg.setOnClickListener(this);
        imgClickCam.setOnClickListener(this);
        toolbarRightImg.setOnClickListener(this);
        tvAreaEdit.setOnClickListener(this);
        tvSchoolEdit.setOnClickListener(this);
        tvBDateEdit.setOnClickListener(this);
    }


    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        if (mResponse == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(Constant.TimeOut);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create();
            alert.show();
        } else if (mResponse != null) {

            if (responseTag.equals("logoutuser")) {
                reloadLogout(mResponse);
            } else if (responseTag.equals("getarea")) {
                reloadArea(mResponse);
            } else if (responseTag.equals("getschool")) {
                reloadSchool(mResponse);
            } else if (responseTag.equals("getuniversity")) {
                reloadSchool(mResponse);
            } else if (responseTag.equals("updateProfile")) {
                reloadRegister(mResponse);
            }

        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

    /**
     * Opens the picker on the given date. calendar is built as 1 February 1900, because Calendar
     * months are zero-based and MONTH 1 is February, and it is set as the minimum date after the
     * first setMinDate call.
     */
    private void showDateDialog(int year, int month, int day,Calendar cal) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.MONTH,1);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                FragmentProfile.this,
                year,
                month,
                day
        );
        dpd.setThemeDark(false);
        dpd.setMinDate(Calendar.getInstance());
        dpd.vibrate(true);
        dpd.setMinDate(calendar);
        // Closing the dialog when the screen pauses avoids restoring a picker whose listener may
        // no longer be live.
        dpd.dismissOnPause(true);

        dpd.setAccentColor(getResources().getColor(R.color.colorPrimaryDark)); // custom accent color
        dpd.setTitle("");
        dpd.setOkText(getResources().getString(R.string.done));
        dpd.setCancelText(getResources().getString(R.string.cancel));
        // The picked date comes back through onDateSet, because this fragment was passed as the
        // listener.
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBackEdit:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etFNameEdit.getWindowToken(), 0);
                if (fromQuestion){
                    ActivityQuestion.isSetAnswer = 2;
                }
                activity.toolBarTitle.setText(R.string.coupon);
                activity.setReplaceFragment(new FragmentCoupon(), R.id.frmMainContainer);
                break;
            case R.id.tvAreaEdit:
                // The picker opens only after reloadArea has filled the list; until then the tap
                // does nothing.
                if (area.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(activity, area, android.R.layout.simple_dropdown_item_1line,
                            new String[]{"areaName"}, new int[]{android.R.id.text1});
                    new AlertDialog.Builder(activity)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The position in the dialog matches the list index, because
                                    // the adapter is built straight from area.
                                    areaId = area.get(which).get("areaId");
                                    tvAreaEdit.setText(area.get(which).get("areaName"));
                                    // schoolId keeps its old value, but the blank school text
                                    // makes clickOnBtnRegister refuse to save until a school is
                                    // picked, which sets schoolId anew.
                                    tvSchoolEdit.setText("");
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
            case R.id.tvSchoolEdit:
                // Empty until the schools of the chosen or stored area have loaded.
                if (school.size() > 0) {
                    SimpleAdapter adapter = new SimpleAdapter(activity, school, android.R.layout.simple_dropdown_item_1line,
                            new String[]{"schoolName"}, new int[]{android.R.id.text1});
                    new AlertDialog.Builder(activity)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    schoolId = school.get(which).get("schoolId");
                                    tvSchoolEdit.setText(school.get(which).get("schoolName"));
                                    dialog.dismiss();
                                }
                            }).show();
                }
                break;
            case R.id.tvBDateEdit:
                showDateDialog(year, month, day,cal);
                break;
            case R.id.btnRegister:
                clickOnBtnRegister();
                break;
            // From the question flow the host finishes at once with isSetAnswer 2. Otherwise the
            // back stack is popped and the form is compared field by field with the snapshot.
            case R.id.toolbarLeftImg:
                InputMethodManager imm2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(etFNameEdit.getWindowToken(), 0);
                if (fromQuestion){
                    ActivityQuestion.isSetAnswer = 2;
                    activity.finish();
                }else {
                    Boolean isChange = false;
                    // popBackStack runs asynchronously, so the views read below are still the ones
                    // this fragment holds.
                    getActivity().getFragmentManager().popBackStack();
                    // The first differing field ends the chain. A non-empty tempProfilePic means a
                    // photo was picked since the last save.
                    if (!tempArea.equals(tvAreaEdit.getText().toString())){
                        isChange = true;
                    }else if (!tempScool.equals(tvSchoolEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempFName.equals(etFNameEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempLName.equals(etLNameEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempBdate.equals(tvBDateEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempAdd.equals(etAddressEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempCity.equals(etCityEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempZipCode.equals(etZipCodeEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempPhoneNo.equals(etPhEdit.getText().toString())){
                        isChange = true;

                    }else if (!tempEmail.equals(etEmailEdit.getText().toString())){
                        isChange = true;

                    }else if (tempProfilePic.length() > 0){
                        isChange = true;

                    }

                    if (isChange) {
                        Boolean isProfileChange = false;
                        // "Ja" saves through clickOnBtnRegister, which may still stop on a
                        // validation toast; "Nei" opens the drawer without saving.
                        AlertDialog alertProfile = new AlertDialog.Builder(activity)
                                .setMessage(getResources().getString(R.string.ALERT_DO_YOU_WANT_TO_SAVE_PROFILE_CHANGE))
                                .setPositiveButton("Ja",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();

                                                clickOnBtnRegister();
                                            }
                                        })


                                .setNegativeButton("Nei",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                activity.drawerLayout.openDrawer(Gravity.START);

                                            }
                                        }).create();
                        alertProfile.show();
                    }else {
                        activity.drawerLayout.openDrawer(Gravity.START);
                    }

                    activity.toolBarTitle.setText(R.string.coupon);
                }


                break;
            case R.id.toolbarRightImg:
                // The logout request is sent only when online, and the host's result is set to
                // RESULT_OK just before it.
                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setMessage(getResources().getString(R.string.logout_msg))
                        .setPositiveButton("Ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        if (isOnline()) {
                                            activity.setResult(Activity.RESULT_OK);
                                            callLogot();
                                        } else {
                                            Toast.makeText(
                                                    activity.getApplicationContext(),
                                                    Constant.NetWork_Error,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                })


                        .setNegativeButton("Nei",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).create();
                alert.show();
                break;
            case R.id.imgClickCam:
                // The camera image opens a context menu on itself; onCreateContextMenu fills it
                // and onContextItemSelected acts on the choice.
                registerForContextMenu(view);
                view.showContextMenu();
                break;
        }


    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast; only a form
     * that passes every check reaches callRegister. Area and school are checked by their displayed
     * text, so choosing a new area, which blanks the school text, forces a school choice.
     */
    private void clickOnBtnRegister() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etFNameEdit.getWindowToken(), 0);
        if (tvAreaEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst velg fylke.", Toast.LENGTH_LONG).show();
        } else if (tvSchoolEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst velg Skole.", Toast.LENGTH_LONG).show();
        } else if (etFNameEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst legg inn fornavn.", Toast.LENGTH_LONG).show();
        } else if (etLNameEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst legg inn etternavn.", Toast.LENGTH_LONG).show();
        } else if (tvBDateEdit.getText().toString().equals("")) {
            Toast.makeText(context, getResources().getString(R.string.birthdate_alert), Toast.LENGTH_LONG).show();
        } else if (etAddressEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst legg inn adressen.", Toast.LENGTH_LONG).show();
        } else if (etCityEdit.getText().toString().equals("")) {
            Toast.makeText(context, getResources().getString(R.string.city_alert), Toast.LENGTH_LONG).show();
        } else if (etZipCodeEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst legg inn Postnr.", Toast.LENGTH_LONG).show();

        } else if (etPhEdit.getText().toString().equals("")) {
            Toast.makeText(context, "Vennligst legg inn telefonnummer.", Toast.LENGTH_LONG).show();

        } else if (etEmailEdit.getText().toString().equals("")) {
            Toast.makeText(context, getResources().getString(R.string.email_alert), Toast.LENGTH_LONG).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmailEdit.getText().toString()).matches()) {
            Toast.makeText(context, getResources().getString(R.string.please_enter_valid_email_profile), Toast.LENGTH_LONG).show();
        } else {
            callRegister();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        menu.add(0, 0, 1, getResources().getString(R.string.capture_from_camera));

        menu.add(0, 0, 1, getResources().getString(R.string.photo_gallery));


        menu.setHeaderTitle(R.string.upload_photo_from);

    }

    public boolean checkPermission(String strPermission) {
        int result = ContextCompat.checkSelfPermission(activity, strPermission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<String> getCameraFuncitonsPermitions() {
        ArrayList<String> perArray = new ArrayList<>();

        if (!checkPermission(Manifest.permission.CAMERA)) {
            perArray.add(Manifest.permission.CAMERA);
        }

        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            perArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            perArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return perArray;
    }

    public String getTimeStamp() {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        return timeStamp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 50 comes from the camera choice in onContextItemSelected; once granted, the camera
        // starts with the same extras as there. grantResults[0] is the only permission requested
        // under either code.
        if ((requestCode == 50)&& grantResults[0]==PackageManager.PERMISSION_GRANTED){

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, camCaptureUri);
                cameraIntent.putExtra("return-data", true);
                startActivityForResult(cameraIntent, 1);
        } else if ((requestCode == 78)&& grantResults[0]==PackageManager.PERMISSION_GRANTED){
            File cameraDir = new File(Constant.CAMERA_DIR);
            cameraDir.mkdir();
            tempFileName = getTimeStamp() + ".jpg";
            File camTempFIle = new File(Constant.CAMERA_DIR, tempFileName);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                camCaptureUri = Uri.fromFile(camTempFIle);
            } else {

                camCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("Place", "onContextSelMethod");
        Log.d("Place", "Gallry str" + getResources().getString(R.string.photo_gallery));
        String menuTitle = (String) item.getTitle();

        Log.d("Place", "Menu titlemenuTitle");
        if (menuTitle.equals(getResources().getString(R.string.photo_gallery))) {
            try {
                Log.d("Place", "Gallary");
                Intent galleryIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (menuTitle.equals(getResources().getString(R.string.capture_from_camera))) {
            Log.d("Place", "");
            try {
                // On API 23 and above, a missing camera permission is requested with code 50, and
                // onRequestPermissionsResult starts the camera once it is granted; otherwise the
                // camera starts now.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 50);
                    } else {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the full picture to camCaptureUri,
                        // which case 1 of onActivityResult reads back.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, camCaptureUri);
                        cameraIntent.putExtra("return-data", true);
                        startActivityForResult(cameraIntent, 1);
                    }
                }else {

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, camCaptureUri);
                    cameraIntent.putExtra("return-data", true);
                    startActivityForResult(cameraIntent, 1);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Decodes a file at reduced size and turns it upright from its EXIF orientation; a null path
     * or any exception gives null. The first pass reads only the bounds. scale counts how many
     * times both sides can be halved while each half stays at least 50: 400x300 halves to 200x150
     * and then 100x75, and 50x37 fails, so scale is 2.
     */
    public Bitmap decodeFile(String f) {
        Bitmap bm = null;
        if (f == null) {
            return bm;
        }

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 0;
            while (true) {
                if (width_tmp / 2 < 50 || height_tmp / 2 < 50) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }
            // decode resized image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeFile(f, options);

            int orientation = 0;


            //INITIALIZIMG EXIFINTERFACE
            ExifInterface mExifInterface = new ExifInterface(f);

            // Orientations other than the three rotations handled below leave the bitmap as
            // decoded.
            orientation = mExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

            Log.e("ExifInteface .........", "rotation =" + orientation);
            Log.e("orientation", "" + orientation);
            Matrix m = new Matrix();

            if ((orientation == ExifInterface.ORIENTATION_ROTATE_180)) {
                m.postRotate(180);
                Log.e("in orientation", "" + orientation);
                try {
                    // createBitmap with the rotation matrix returns a new bitmap; for 90 and 270
                    // degrees its width and height are swapped.
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            m, true);
                } catch (OutOfMemoryError e) {
                    bm.recycle();
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            m, true);
                }
            } else if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)) {
                m.postRotate(90);
                Log.e("in orientation", "" + orientation);
                try {
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            m, true);
                } catch (OutOfMemoryError e) {
                    bm.recycle();
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            m, true);
                }
            } else if ((orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
                m.postRotate(270);
                Log.e("in orientation", "" + orientation);
                try {
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            m, true);
                } catch (OutOfMemoryError e) {
                    bm.recycle();
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                            m, true);
                }
            }

        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }

    /**
     * Builds "<external storage>/<package name>" and creates it if missing; for example, storage
     * at /sdcard and package p give /sdcard/p. Any exception is printed and an empty string is
     * returned.
     */
    public String getDirectoryPath() {
        String path = "";
        try {

            File fileDir = new File(Environment.getExternalStorageDirectory()
                    .toString()
                    + "/"
                    + activity
                    .getPackageName());
            fileDir.mkdirs();
            path = fileDir.getPath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Writes bitmap as a JPEG at quality 100 to ImageDirPath/imageName, creating the directories
     * first. A null bitmap still leaves an empty file, because opening the FileOutputStream
     * creates or truncates it.
     */
    public void createFileFromBitmap(Bitmap bitmap, String ImageDirPath,
                                     String imageName) {
        try {
            File fileRootPath = new File(ImageDirPath);
            fileRootPath.mkdirs();
            File fileImage = new File(ImageDirPath, imageName);
            OutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream(fileImage);
                if (bitmap != null) {

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                } else {
                    Log.d("bitmap", "bitmap is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally, so the file handle is released even when
                // compress throws.
                if (null != fileOut)
                    fileOut.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputStream stream = null;
        try {
            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera wrote its output to the file named by tempFileName in
                        // Constant.CAMERA_DIR, because camCaptureUri was built from that same
                        // name (or, without external storage, to the provider's file). So
                        // tempFileName must not be regenerated between launching the camera and
                        // this result.
                        Bitmap bm = decodeFile(camCaptureUri == InternalStorageContentProvider.CONTENT_URI
                                ? InternalStorageContentProvider.photoFile(activity).getPath() : Constant.CAMERA_DIR + tempFileName);
                        // Scaled to fit within Constant.IMAGE_WIDTH by Constant.IMAGE_HEIGHT with
                        // the aspect ratio kept; see getAspectRationBitmap.
                        bm = getAspectRationBitmap(bm, Constant.IMAGE_WIDTH, Constant.IMAGE_HEIGHT);
                        String filename = tempFileName;
                        String directoryPath = getDirectoryPath();
                        // The scaled copy, not the camera's original file, is what callRegister
                        // uploads. Setting tempProfilePic marks the photo as an unsaved change for
                        // the back check.
                        imagePath = directoryPath + "/" + filename;
                        tempProfilePic = imagePath;
                        createFileFromBitmap(bm, directoryPath, filename);
                        Log.d("ImageUrl",""+directoryPath+filename);
                        imgProfile.setImageBitmap(bm);
                    }
                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri selImgUri = data.getData();
                        if (selImgUri != null) {
                            // imagePath is the gallery's own file path taken from the media store.
                            // When the query finds no row or no path, it is null here and the
                            // rescaled copy written below is the one that gets uploaded.
                            imagePath = getPathFromUri(selImgUri);
                            tempProfilePic = imagePath;
                        }
                        // The gallery copy reuses tempFileName as its name in the package
                        // directory. A later camera or gallery pick in the same session overwrites
                        // that file.
                        String filename = tempFileName;
                        String directoryPath = getDirectoryPath();
                        // The picked URI is opened again to decode the full image through the
                        // content resolver, independent of whether a file path was found.
                        stream = activity.getContentResolver().openInputStream(data.getData());
                        Bitmap photo = BitmapFactory.decodeStream(stream);
                        photo = getAspectRationBitmap(photo, Constant.IMAGE_WIDTH, Constant.IMAGE_HEIGHT);
                        createFileFromBitmap(photo, directoryPath, filename);
                        if (imagePath == null) {
                            imagePath = directoryPath + "/" + filename;
                            tempProfilePic = imagePath;
                        }
                        imgProfile.setImageBitmap(photo);
                        if (stream != null) {
                            stream.close();
                        }


                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super is called even after a handled result, so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Queries the media store for the DATA column of the picked URI and returns its value from the
     * first row, or null when no row comes back.
     */
    private String getPathFromUri(Uri imageUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = activity.getContentResolver();

        Cursor cursor = contentResolver.query(imageUri, proj,
                null, null, null);
        if (cursor.moveToFirst()) {
            int column_index;
            column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();

        return res;
    }




    /**
     * Scales to fit within maxWidth by maxHeight, keeping the aspect ratio, using the smaller of
     * the two factors. For example, 2000x1000 into 800x800 gives factors 0.4 and 0.8, so 800x400,
     * then 1% less: 792x396. A null bitmap, or a target side that truncates to 0, throws and
     * returns null.
     */
    public Bitmap getAspectRationBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

        Bitmap scaledBitmap = null;

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float widthFactor = (float) maxWidth / width;
            float heightFactor = (float) maxHeight / height;
            float scaleFactor;
            if (widthFactor < heightFactor) {
                scaleFactor = widthFactor;
            } else {
                scaleFactor = heightFactor;
            }

            float scaledWidth = width * scaleFactor;
            float scaledHeight = height * scaleFactor;

            int targetHeigth = (int) scaledHeight;
            int targetWidth = (int) scaledWidth;

            // Integer division drops whole hundredths only: a side of 99 loses nothing, and 800
            // loses 8.
            targetWidth = targetWidth - ((targetWidth / 100));    // subtract one percent
            targetHeigth = targetHeigth - (targetHeigth / 100);  // subtract one percent

            //createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter)
            //The target dimensions. Must be > 0.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeigth, true);

            //Take out compression here if you do nt need any compression
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);//Here 100% quality

        } catch (Exception e) {
            scaledBitmap = null;
        }
        return scaledBitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on resume, because another screen may have shown the host's toolbar while
        // this one was paused.
        activity.toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching gives the host back its toolbar for whichever fragment follows.
        activity.toolbar.setVisibility(View.VISIBLE);
    }


    public class CustomDialog extends Dialog {

        public CustomDialog(Context context,View view) {

            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(view);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
    }
}
