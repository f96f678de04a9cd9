/*
 * Lets a signed-in user write a homework task, pick or add a subject, and choose a completion date
 * and time, then posts the task to the web service. Every start rebuilds the views and dialogs,
 * wires the listeners and, after 200 ms, asks for the user's course list. Each request goes
 * through the host activity's callVolley with a tag, and onVolleyResponse routes the reply by that
 * tag to the matching reload method. The fields courceId, dof and tof carry the chosen subject id
 * and the service-format date and time from the pickers to callHomeWork, and a status of 101 in
 * any reply shows the server message and logs the user out.
 */
package com.draranor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.activitys.ActivityHomeWorkList;
import com.draranor.activitys.MenuActivity;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.globals.Utils;
import com.draranor.webservice.IVolleyResponse;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley callback, as the click listener for every button and tappable field, and
 * as the date-set listener of the picker dialog.
 */
public class FragmentHomeWork extends BaseFragment implements IVolleyResponse,View.OnClickListener,DatePickerDialog.OnDateSetListener {
    private View view;
    private TextView  btnFinishHM,btnDtViseHM,tvTitleVerAlert;
    private TextView btnCancel,btnDone;
    private MenuActivity activity = null;
    public static Activity homeWork = null;

    private CustomDialog customAlert,customTimeAlert;
    private View alerView,viewTime;
    private TextView btnCancelAlert,btnSendAlert,btnDoneTime,btnCancelTime;
    private EditText tvFlag,tvDof,tvTof,etAlertVeri,etInsHW;
    private ScrollView scHw;
    private RelativeLayout rlDateFinish, rlTimeFinish, rlScroll;
    private DatePicker dpBirth;
    private TimePicker tp;
    private LinearLayout rlTop, lvFlag, lvDateFinish, lvTimeFinish;
    private TextInputLayout hintTvInsHW, hinttvFlag, hinttvDof, hinttvTof;
    private SharedPreferences prefs;
    private Calendar cal;
    private ArrayList<HashMap<String, String>> courseList;
    /**
     * courceId stays empty until a subject is chosen or matched. dof is built as year-month-day in
     * onDateSet, and tof defaults to midnight in hours:minutes:seconds, so a submit without a
     * picked time sends 00:00:00.
     */
    private String courceId = "",dof="",tof="00:00:00";
    /**
     * Hint text that is reapplied to the subject field whenever a subject is chosen, kept in step
     * with the hint that reloadCources picks.
     */
    private String tvflagTemp = "";
    private CustomDialog alertVeri;
    private boolean alertFlag = false;
    /**
     * Records whether customTimeAlert has been built since the last initObj run, which resets it
     * to false.
     */
    private boolean flagTime = false;
    /**
     * Zero-based month, as Calendar uses. Together with day and year it holds the last picked
     * date, so the date dialog reopens there.
     */
    private int month = 0;
    private int day = 0;
    private int year = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The cast requires the host to be MenuActivity, whose toolbar image, title and Volley
        // helper are used throughout.
        activity = (MenuActivity) getActivity();
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_home_work, container, false);
        activity.toolbarRightImg.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initObj runs on every start, so views, lists and dialogs are rebuilt each time the
        // fragment becomes visible. It must come before setAllClickListener, because the listeners
        // attach to the objects it creates.
        initObj();
        setAllClickListener();
        if (isOnline()) {
            // The course request is posted 200 ms later on a Handler of the thread running
            // onStart, which is the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callCources();
                }
            }, 200);

        } else
            Toast.makeText(activity.getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart, so etAlertVeri already exists here. Its text is cleared on
        // every resume.
        Utils.HideSoftKeyboard(rlTop, activity);
        etAlertVeri.setText("");
        activity.toolBarTitle.setText(getResources().getString(R.string.home_work_planner));

    }

    private void initObj() {

        // userId from the login_detail preferences is sent as the user id in every request, or an
        // empty string if it was never stored.
        prefs = activity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        scHw = (ScrollView) view.findViewById(R.id.scHw);
        // The date fields start at today, so the first date dialog opens on the current day.
        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        rlScroll = (RelativeLayout) view.findViewById(R.id.rlScroll);
        rlTop = (LinearLayout) view.findViewById(R.id.rlTop);
        etInsHW = (EditText) view.findViewById(R.id.etInsHW);
        tvFlag = (EditText) view.findViewById(R.id.tvFlag);
        tvDof = (EditText) view.findViewById(R.id.tvDof);
        tvTof = (EditText) view.findViewById(R.id.tvTof);
        btnFinishHM = (TextView) view.findViewById(R.id.btnFinishHM);
        btnDtViseHM = (TextView) view.findViewById(R.id.btnDtViseHM);
        hintTvInsHW = (TextInputLayout) view.findViewById(R.id.hintTvInsHW);
        hinttvFlag = (TextInputLayout) view.findViewById(R.id.hinttvFlag);
        hinttvDof = (TextInputLayout) view.findViewById(R.id.hinttvDof);
        hinttvTof = (TextInputLayout) view.findViewById(R.id.hinttvTof);

        // The time picker layout is inflated anew on each start but wrapped in a dialog only on
        // the first tap of tvTof.
        viewTime = View.inflate(activity, R.layout.timepicker_dailog, null);
        btnDoneTime = (TextView) viewTime.findViewById(R.id.btnDoneTime);
        btnCancelTime = (TextView) viewTime.findViewById(R.id.btnCancelTime);
        tp = (TimePicker) viewTime.findViewById(R.id.tmp);
        flagTime = false;

        // A new empty list on each start means the courses fetched right after replace, rather
        // than add to, those of an earlier start.
        courseList = new ArrayList<HashMap<String, String>>();

        alerView = View.inflate(activity, R.layout.alert_verification, null);
        etAlertVeri = (EditText) alerView.findViewById(R.id.etAlertVeri);
        btnCancelAlert = (TextView) alerView.findViewById(R.id.btnCancelAlert);
        btnSendAlert = (TextView) alerView.findViewById(R.id.btnSendAlert);
        tvTitleVerAlert = (TextView) alerView.findViewById(R.id.tvTitleVerAlert);
        // One dialog around alert_verification serves as the add-subject prompt. It opens from the
        // subject field's drawable or from a tap when no courses exist.
        alertVeri = new CustomDialog(activity, alerView);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInsHW.getWindowToken(), 0);

        // The hint starts as add-topic and changes only if reloadCources learns that the user has
        // courses.
        tvFlag.setHint(R.string.add_topic);
        tvflagTemp = getString(R.string.add_topic);
        btnSendAlert.setText(getResources().getString(R.string.add_dialog));
        tvTitleVerAlert.setText(getResources().getString(R.string.post_subject));
        etAlertVeri.setHint(getResources().getString(R.string.post_subject));

        hintTvInsHW.setTypeface(Utils.setFontLight(getContext()));
        etInsHW.setTypeface(Utils.setFontReguler(getContext()));
        hinttvFlag.setTypeface(Utils.setFontLight(getContext()));
        tvFlag.setTypeface(Utils.setFontReguler(getContext()));
        hinttvDof.setTypeface(Utils.setFontLight(getContext()));
        tvDof.setTypeface(Utils.setFontReguler(getContext()));
        hinttvTof.setTypeface(Utils.setFontLight(getContext()));
        tvTof.setTypeface(Utils.setFontReguler(getContext()));
        hinttvTof.setTypeface(Utils.setFontLight(getContext()));
        tvTof.setTypeface(Utils.setFontReguler(getContext()));
    }

    public void callCources() {

        // Sends only the user id under tag getcourse1. The reply reaches reloadCources through
        // onVolleyResponse.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", prefs.getString("userId", ""));
        activity.callVolley(activity, Constant.POST_TYPE, "getcourse1" ,
                Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * On status 1, appends each entry of data as a courseId/courseName map and picks the hint by
     * list size. For example, two entries give a size of 2, the hint becomes select_subject, and a
     * tap on the subject field then opens a chooser instead of the add dialog.
     */
    public void reloadCources(String vResponse)
    {
        try
        {
            JSONObject json=new JSONObject(vResponse);

            if (json.getString("status").equals("1"))
            {
                JSONArray jarr = json.getJSONArray("data");
                for (int i = 0; i < jarr.length(); i++) {
                    HashMap<String, String> hashMap=new HashMap<>();
                    JSONObject jobj = jarr.getJSONObject(i);
                    hashMap.put("courseId",jobj.getString("courseId"));
                    hashMap.put("courseName", jobj.getString("courseName"));
                    courseList.add(hashMap);
                }

                if (courseList.size() == 0)
                {
                    tvflagTemp = getString(R.string.add_topic);
                    tvFlag.setHint(R.string.add_topic);

                } else
                {
                    tvflagTemp = getString(R.string.select_subject);
                    tvFlag.setHint(R.string.select_subject);
                }

            }
            else if (json.getString("status").equals("101"))
            {
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();

            }
            else if (json.getString("message").equals("No Course Found")) {
                tvFlag.setHint(R.string.add_topic);
                tvflagTemp = getString(R.string.add_topic);
            } else {
                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            // Any exception, including a missing key, is printed and ignored, leaving the list and
            // the hint as they were.
            e.printStackTrace();
        }
    }

    public void callHomeWork() {

        // Posts the homework text, the subject id and the service-format date and time under tag
        // hwplanner. courceId, dof and tof are whatever the pickers last set.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("hwuserid", prefs.getString("userId", ""));
        hashMap.put("hwtext", etInsHW.getText().toString());
        hashMap.put("coursedetail", courceId);
        hashMap.put("completiondate", dof);
        hashMap.put("completiontime", tof);
        activity.callVolley(activity, Constant.POST_TYPE, "hwplanner" ,
                Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * On status 1, re-enables the submit button and shows a confirmation whose OK clears the form.
     * Any status other than 1 or 101 re-enables the button and toasts a failure message.
     */
    public void reloadHomeWork(String vResponse)
    {
        try {
            JSONObject json=new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {

                btnFinishHM.setEnabled(true);
                new AlertDialog.Builder(activity)
                        .setMessage("Lekse er lagret.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // After a successful save the fields are cleared and tof is back
                                // at midnight, but courceId and dof keep their old values. Since
                                // the text checks fail first, a new submit still needs a newly
                                // picked subject and date.
                                dialog.dismiss();
                                tof = "00:00:00";
                                etInsHW.setText("");
                                tvFlag.setHint(R.string.select_subject);
                                tvflagTemp = getString(R.string.select_subject);
                                tvFlag.setText("");
                                tvDof.setText("");
                                tvTof.setText("");
                            }
                        }).show();
            }
            else if (json.getString("status").equals("101"))
            {
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();
            }

            else
            {
                btnFinishHM.setEnabled(true);
                Toast.makeText(activity, R.string.homework_is_not_performed, Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void callAddSubject() {

        // Sends the typed subject name as updatevals, with empty id lists, under tag updtsub. The
        // reply carries the user's whole updated course list.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("updateids", "");
        hashMap.put("updatevals", etAlertVeri.getText().toString());
        hashMap.put("addids", "");
        hashMap.put("deleteids", "");
        hashMap.put("userid", prefs.getString("userId", ""));
        activity.callVolley(activity, Constant.POST_TYPE, "updtsub" ,
                Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * Clears the add-subject text first. On status 1 it replaces courseList with the returned list
     * and sets courceId to the id whose name equals tvFlag's text, which onClick has just set to
     * the new name. For example, adding a name N when the reply lists [1, English] and [7, N] sets
     * courceId to 7. With no exact match, courceId keeps its old value. A status other than 1 or
     * 101 changes nothing beyond the cleared text.
     */
    public void reloadAddSubject(String response) {
        etAlertVeri.setText("");
        try {
            JSONObject jobj = new JSONObject(response);
            if (jobj.getString("status").equals("1"))
            {
                JSONArray jarr = jobj.getJSONArray("data");
                courseList.clear();
                for (int i = 0; i < jarr.length(); i++)
                {
                    JSONObject jsonObj = jarr.getJSONObject(i);
                    HashMap<String, String> hashMap=new HashMap<>();
                    hashMap.put("courseId", jsonObj.getString("courseId"));
                    hashMap.put("courseName", jsonObj.getString("courseName"));
                    if (tvFlag.getText().toString().equals(jsonObj.getString("courseName")))
                    {
                        courceId = jsonObj.getString("courseId");
                    }
                    courseList.add(hashMap);
                }
            }
            else if (jobj.getString("status").equals("101"))
            {
                new AlertDialog.Builder(activity)
                        .setMessage(jobj.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();

            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void showDateDialog(int year, int month, int day, Calendar cal)
    {
        // The lower bound is built here: month 01 in zero-based Calendar is February, so the bound
        // is the 1st of February 1900, at the current time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.MONTH, 01);
        calendar.set(Calendar.DATE, 01);
        // The picker opens at the year, month and day passed in, which are the last picked values
        // or today.
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, year, month, day);
        dpd.setThemeDark(false);
        dpd.setMinDate(Calendar.getInstance());
        dpd.vibrate(true);
        // This second setMinDate call replaces the bound set by the first, so 1900 is the earliest
        // selectable date.
        dpd.setMinDate(calendar);
        // The picker is closed if the activity pauses, rather than kept across the pause.
        dpd.dismissOnPause(true);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));
        dpd.setTitle("");
        dpd.setOkText(getResources().getString(R.string.done));
        dpd.setCancelText(getResources().getString(R.string.cancel));
        dpd.show(activity.getFragmentManager(), "Datepickerdialog");

    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
        int dbMonth = monthOfYear + 1;
        String bDate = null;
        if (dbMonth >= 1 && dbMonth <= 9 && dayOfMonth >= 1 && dayOfMonth <= 9)
        {
            bDate = "0" + dayOfMonth + "/" + "0" + dbMonth + "/" + year;
            dof = year + "-" + "0" + dbMonth + "-" + "0" + dayOfMonth;

        } else if (dbMonth >= 1 && dbMonth <= 9)
        {
            bDate = dayOfMonth + "/" + "0" + dbMonth + "/" + year;
            dof = year + "-" + "0" + dbMonth + "-" + dayOfMonth;
        } else if (dayOfMonth >= 1 && dayOfMonth <= 9)
        {
            bDate = "0" + dayOfMonth + "/" + dbMonth + "/" + year;
            dof = year + "-" + dbMonth + "-" + "0" + dayOfMonth;

        } else
        {
            bDate = dayOfMonth + "/" + dbMonth + "/" + year;
            dof = year + "-" + dbMonth + "-" + dayOfMonth;

        }

        Log.i("date for service", dof);
        tvDof.setText(bDate);
    }


    private void setAllClickListener()
    {
        // Hides the keyboard as soon as the homework field loses focus.
        etInsHW.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etInsHW.getWindowToken(), 0);
                }
            }
        });

        etInsHW.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // While a finger is down on the multi-line homework field, the parent stops
                // intercepting touches, so the field scrolls its own text instead of the
                // surrounding ScrollView. ACTION_UP hands control back to the parent.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    default:
                        break;
                }

                // Returning false lets the EditText handle every event normally.
                return false;
            }
        });

        btnFinishHM.setOnClickListener(this);
        btnDtViseHM.setOnClickListener(this);
        btnSendAlert.setOnClickListener(this);
        btnCancelAlert.setOnClickListener(this);
        tvFlag.setOnClickListener(this);
        tvDof.setOnClickListener(this);
        tvTof.setOnClickListener(this);
        btnDoneTime.setOnClickListener(this);
        btnCancelTime.setOnClickListener(this);

        // A tap on the right-hand drawable of the subject field opens the add-subject dialog
        tvFlag.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A release whose
                    // raw X lies within that drawable's width of the field's right edge is
                    // consumed, so the click that would open the chooser does not also fire. Any
                    // other release, or any other action, falls through with false.
                    if (motionEvent.getRawX() >= tvFlag.getRight() - tvFlag.getCompoundDrawables()[2].getBounds().width())
                    {
                        alertVeri.show();
                        return true;
                    }
                }
                else
                {
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the id of the view that was clicked.
        switch (view.getId())
        {

            case R.id.btnSendAlert:
                // An empty name only shows a toast. Otherwise the name is written into tvFlag
                // before the request, so reloadAddSubject can match it to the id the server
                // assigns.
                if (etAlertVeri.getText().toString().equals("")) {
                    Toast.makeText(activity, getResources().getString(R.string.alert_please_enter_subject), Toast.LENGTH_LONG).show();
                } else
                {
                    tvFlag.setHint(tvflagTemp);
                    hinttvFlag.setHint(tvflagTemp);
                    tvFlag.setText(etAlertVeri.getText().toString());
                    alertVeri.dismiss();
                    callAddSubject();
                }
                break;
            case R.id.btnCancelAlert:
                alertVeri.dismiss();
                break;
            // With no courses, the subject field opens the add dialog. Otherwise it opens a list
            // of course names, and picking position which takes both the displayed name and
            // courceId from that same index of courseList.
            case R.id.tvFlag:
                if (courseList.size() == 0) {
                    alertVeri.show();
                } else {


                    // The adapter reads courseList itself, so the list dialog's positions line up
                    // with the list's indexes. Only courseName is bound, into text1 of each row.
                    SimpleAdapter adapter = new SimpleAdapter(activity,courseList, R.layout.row_simple_dropdown ,
                            new String[]{"courseName"},
                            new int[]{android.R.id.text1});
                    new AlertDialog.Builder(activity)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    tvFlag.setHint(tvflagTemp);
                                    hinttvFlag.setHint(tvflagTemp);
                                    tvFlag.setText(courseList.get(which).get("courseName"));
                                    courceId = courseList.get(which).get("courseId");
                                }
                            })
                            .show();

                }
                break;
            case R.id.tvDof:
                showDateDialog(year, month, day, cal);
                break;
            case R.id.tvTof:
                // The time dialog is built lazily on the first tap after each start, around that
                // start's viewTime, and reused until the next start. btnDoneTime reads the picker
                // of the dialog shown, which may be one built before a restart.
                if (flagTime == false) {

                    customTimeAlert = new CustomDialog(activity, viewTime);
                    customTimeAlert.show();
                    flagTime = true;
                }

                else
                {
                    customTimeAlert.show();
                }
                break;
            case R.id.btnFinishHM:

                // Checks run in order: homework text, then subject id, then subject text, then
                // date. The first failure shows its toast and stops. A time is not required,
                // because tof already holds a default.
                String flag = tvFlag.getText().toString();
                String insHW = etInsHW.getText().toString();
                // dtFinish is only the displayed date; the value sent to the service is dof.
                String dtFinish = tvDof.getText().toString();

                if (insHW.equals("")) {
                    Toast.makeText(activity, getResources().getString(R.string.alert_please_add_homework), Toast.LENGTH_LONG).show();
                }
                else if (courceId.equals("")) {
                    Toast.makeText(activity, R.string.alert_please_enter_subject, Toast.LENGTH_LONG).show();
                }
                else if (flag.equals(""))
                {
                    Toast.makeText(activity, R.string.alert_please_enter_subject, Toast.LENGTH_LONG).show();
                }
                else if (dtFinish.equals(""))
                {
                    Toast.makeText(activity, R.string.please_enter_date_lesson, Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (isOnline())
                    {
                        // The button stays disabled until the hwplanner response comes back, which
                        // blocks double submits. Both the success and the failure branches of
                        // reloadHomeWork re-enable it. A status 101, a parse exception or a null
                        // (timeout) response leaves it disabled.
                        btnFinishHM.setEnabled(false);
                        callHomeWork();
                    } else
                    {
                        Toast.makeText(activity.getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.btnDtViseHM:
                // Opens the homework list screen with a slide-in animation.
                Intent homreWorkList = new Intent(activity, ActivityHomeWorkList.class);
                activity.startActivity(homreWorkList);
                activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                break;
            case R.id.btnDoneTime:
                // Reads hour and minute from the picker inside the dialog being shown, pads each
                // to two digits and appends ":00". For example, 7 and 5 give "07:05:00" both on
                // screen and in tof, while 14 and 30 give "14:30:00".
                tp = (TimePicker) customTimeAlert.findViewById(R.id.tmp);
                int fHoure = tp.getCurrentHour();
                int fminute = tp.getCurrentMinute();
                String fTime;
                if ((fHoure >= 0 && fHoure <= 9) && (fminute >= 0 && fminute <= 9)) {
                    fTime = "0" + fHoure + ":" + "0" + fminute;
                    tof = "0" + fHoure + ":" + "0" + fminute;
                }
                else if (fHoure >= 0 && fHoure <= 9) {
                    fTime = "0" + fHoure + ":" + fminute;
                    tof = "0" + fHoure + ":" + fminute;
                } else if (fminute >= 0 && fminute <= 9) {
                    fTime = fHoure + ":" + "0" + fminute;
                    tof = fHoure + ":" + "0" + fminute;
                } else {
                    fTime = fHoure + ":" + fminute;
                    tof = fHoure + ":" + fminute;
                }

                fTime = fTime + ":00";
                tof=tof+":00";
                Log.i("time for service", tof);
                tvTof.setText(fTime);
                customTimeAlert.dismiss();
                break;
            case R.id.btnCancelTime:
                // Cancel closes the time dialog and leaves tof and the field unchanged.
                customTimeAlert.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Untitled dialog around an inflated layout, with a transparent window background so the
     * layout's own background is what shows. As an inner class, it holds a reference to the
     * fragment.
     */
    public class CustomDialog extends Dialog
    {
        public CustomDialog(Context context, View view) {
            super(context);
            // The no-title feature has to be requested before setContentView, because the
            // framework rejects window features once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(view);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse,String responseTag)
    {
        Log.d("ResponseTag",responseTag+" "+responseCode);
        if (mResponse == null)

        {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(Constant.TimeOut);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.create();
            alert.show();
        }
        else if (mResponse != null)
        {
            if (responseTag.equals("updtsub"))
            {
                reloadAddSubject(mResponse);
            }
            else if (responseTag.equals("hwplanner"))
            {
                reloadHomeWork(mResponse);
            }
            else if (responseTag.equals("getcourse1"))
            {
                reloadCources(mResponse);
            }
        }
    }

    @Override
    public void onVolleyError(int Code, String mError,String responseTag)
    {

    }
}
