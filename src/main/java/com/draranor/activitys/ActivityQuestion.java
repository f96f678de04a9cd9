/*
 * Shows one multiple-choice competition question with up to three option rows, an optional
 * question picture and a prize picture and text, and sends the chosen answer to a web service.
 * Questions come either from a getCompetitionById request (intent extra from = 1, the default) or
 * as a serialized list with a start position (from = 2), and both paths end in setQuestions, which
 * fills the views from one map in questions. Tapping a row stores its answerId key in
 * currentOption. Submit resolves that key to an id and calls setAnswer, whose reply in
 * reloadAnswer either closes the screen with RESULT_OK or rewrites the stored profile and opens
 * the profile screen. Replies reach onVolleyResponse, which routes them by request tag, and the
 * static isSetAnswer lets other code make onResume replay setAnswer.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.BuildConfig;
import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the option views and Submit, and as the callback for each web
 * request it starts, so both kinds of event land in this class.
 */
public class ActivityQuestion extends BaseFragmentActivity implements
        IVolleyResponse, View.OnClickListener {

    /**
     * tvOpstionA to C and tvOptA to C are two views per option row; tapping either view of a row
     * selects the same option.
     */
    private TextView tvOpstionA, tvOpstionB, tvOpstionC, btnSubmitAns,
            tvDispQues, tvPriceTxtQue, tvOptA, tvOptB, tvOptC;
    private ImageView imgQuestion, imgPriceQue;
    private LinearLayout lvOpationA, lvOpationB, lvOpationC, llMainOpt;
    private CardView cardLLOpt;
    /**
     * Index into questions of the question on screen; reset to 0 on every reload, or taken from
     * the "postion" extra when the list comes with the intent.
     */
    private int currentQuestion = 0;
    /**
     * Each map holds questiontext, questionId, questionPic, prizeText and prizeImage, plus
     * answerIdN, optionN and isAnswerN for each option, with N counted from 1.
     */
    private ArrayList<HashMap<String, String>> questions;
    private Context context;
    private SharedPreferences prefs;
    /**
     * currentOption holds the key of the selected row (answerId1 to answerId3), or "" when none is
     * selected. anserId and questionId keep the values resolved at the last Submit, and setAnswer
     * sends them, also when onResume replays it.
     */
    private String currentOption = "", anserId = "", questionId = "";
    private TextView tvQuestion;
    /**
     * Publicly writable request for onResume: 0 means nothing is pending, 2 makes setAnswer only
     * set RESULT_OK, and any other non-zero value makes it send the stored answer again. setAnswer
     * resets it to 0 in both cases.
     */
    public static int isSetAnswer = 0;

    /**
     * Set to the live instance in onCreate so that other code can reach this screen.
     */
    public static ActivityQuestion activityQuestion;
    /** Image Loader object. */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in initObj and used for both image loads; it caches in memory and on disc and
     * decodes as RGB_565, two bytes per pixel.
     */
    private DisplayImageOptions options;
    /**
     * When isClose is true, setAnswer finishes the screen. Submit leaves it false: the answer's
     * reply (reloadAnswer) closes the screen, so its RESULT_OK reaches the caller.
     */
    private Boolean isgoneProfile = false, isClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // Stored before any request starts, so the static reference is already set when a reply
        // arrives.
        activityQuestion = this;
        // initObj must run before setAllClickListener and setQuestions, because it looks up every
        // view they touch and creates the questions list.
        initObj();
        setAllClickListener();
        setToolBar(true, false, R.drawable.back_icon, 0);

        // A missing "from" extra counts as 1, so by default the question is loaded from the
        // server; any value other than 1 or 2 leaves the screen without a question.
        if (getIntent().getIntExtra("from", 1) == 1) {
            // If else for the Checking Internet Connection

            if (isOnline(context)) {
                // The reply comes back through onVolleyResponse to reloadQuestions.
                getQuestions();
            } else {
                // Offline, no request is sent and nothing retries it later.
                Toast.makeText(getApplicationContext(), Constant.NetWork_Error,
                        Toast.LENGTH_LONG).show();
            }
        } else if (getIntent().getIntExtra("from", 1) == 2) {
            // The passed list replaces the empty one from initObj; if the extra is absent,
            // questions becomes null and nothing is shown.
            questions = (ArrayList<HashMap<String, String>>) getIntent()
                    .getSerializableExtra("question_list");
            // The extra key is spelled "postion" and callers must use that spelling. Example: a
            // list of 5 with postion 3 shows the fourth question.
            currentQuestion = getIntent().getExtras().getInt("postion", 0);
            if (questions != null)
                setQuestions(currentQuestion);
        }
        // The option card slides in from the right on every creation, whichever source the
        // questions come from.
        Animation slideAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_right);
        cardLLOpt.startAnimation(slideAnim);
    }

    /**
     * The left image gets leftIcon and the right image gets rightIcon. A hidden button is set to GONE, so
     * it takes no toolbar space.
     */
    private void setToolBar(boolean lbtnVisibility, boolean rbuttonVisibility,
                            int leftIcon, int rightIcon) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
        setSupportActionBar(toolbar);
        TextView tvToolTitle = (TextView) findViewById(R.id.toolBarTitle);

        // The activity title replaces the toolbar text only when it is not empty; otherwise the
        // layout text stays.
        if (!getTitle().equals("")) {
            tvToolTitle.setText(getTitle());
        }

        ImageView leftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        ImageView rightImg = (ImageView) findViewById(R.id.toolbarRightImg);

        // onCreate passes true and false, so only the left back button shows.
        if (lbtnVisibility) {
            leftImg.setImageResource(leftIcon);
            leftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same exit as onBackPressed; no result is set, so the caller gets whatever
                    // was set before, or RESULT_CANCELED.
                    finish();
                    overridePendingTransition(R.anim.enter_from_right,
                            R.anim.exit_in_left);
                }
            });
        } else {
            // GONE instead of INVISIBLE lets the rest of the toolbar use that space.
            leftImg.setVisibility(View.GONE);
        }
        if (rbuttonVisibility) {
            rightImg.setImageResource(rightIcon);
            rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button closes without any transition.
                    finish();
                }
            });
        } else {
            rightImg.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Leaves with the same slide transition as the toolbar back button, and sets no result
        // here.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    /**
     * initialization obj.
     */
    private void initObj() {
        context = this;
        // The same "login_detail" preferences that reloadAnswer rewrites with the profile; the
        // userId from here goes into both requests, or "" when none is stored.
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        // Starts empty, so a Submit before data arrives is ignored by the size check in onClick.
        questions = new ArrayList<HashMap<String, String>>();
        // Initialize ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // The loader is the library's shared singleton; this configuration sets a three-thread
        // FIFO pool and keeps only one size per image in the memory cache.
        imageLoader.init(config);
        // Set Display option
        options = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();

        // These lookups depend on setContentView having run first.
        lvOpationA = (LinearLayout) findViewById(R.id.lvOpationA);
        lvOpationB = (LinearLayout) findViewById(R.id.lvOpationB);
        lvOpationC = (LinearLayout) findViewById(R.id.lvOpationC);
        llMainOpt = (LinearLayout) findViewById(R.id.llMainOpt);
        cardLLOpt = (CardView) findViewById(R.id.cardLLOpt);
        btnSubmitAns = (TextView) findViewById(R.id.btnSubmitAns);
        imgQuestion = (ImageView) findViewById(R.id.imgQuestion);
        imgPriceQue = (ImageView) findViewById(R.id.imgPriceQue);
        tvDispQues = (TextView) findViewById(R.id.tvDispQues);
        tvOpstionA = (TextView) findViewById(R.id.tvOpstionA);
        tvOptA = (TextView) findViewById(R.id.tvOptA);
        tvOpstionB = (TextView) findViewById(R.id.tvOpstionB);
        tvOptB = (TextView) findViewById(R.id.tvOptB);
        tvOpstionC = (TextView) findViewById(R.id.tvOpstionC);
        tvOptC = (TextView) findViewById(R.id.tvOptC);
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        tvPriceTxtQue = (TextView) findViewById(R.id.tvPriceTxtQue);
        // Starts every option unselected; setQuestions repeats this each time a question is shown.
        tvOpstionA.setBackgroundResource(R.drawable.unsel_answer);
        tvOpstionA.setTextColor(Color.BLACK);
        tvOpstionB.setBackgroundResource(R.drawable.unsel_answer);
        tvOpstionB.setTextColor(Color.BLACK);
        tvOpstionC.setBackgroundResource(R.drawable.unsel_answer);
        tvOpstionC.setTextColor(Color.BLACK);
    }

    /**
     * set currently selected questions details in view.
     *
     * @param pos
     */
    private void setQuestions(int pos) {
        // Clears the previous choice, so after each question change Submit asks for a new pick.
        currentOption = "";
        tvOpstionA.setBackgroundResource(R.drawable.unsel_answer);
        tvOpstionA.setTextColor(Color.BLACK);
        tvOpstionB.setBackgroundResource(R.drawable.unsel_answer);
        tvOpstionB.setTextColor(Color.BLACK);
        tvOpstionC.setBackgroundResource(R.drawable.unsel_answer);
        tvOpstionC.setTextColor(Color.BLACK);
        tvOptA.setTextColor(Color.BLACK);
        tvOptB.setTextColor(Color.BLACK);
        tvOptC.setTextColor(Color.BLACK);

        // pos must be a valid index into questions; both callers pass currentQuestion.
        HashMap<String, String> question = questions.get(pos);
        tvDispQues.setText(question.get("questiontext"));
        // A row shows only if its option key exists. Example: a question with two options has
        // option1 and option2, so row C becomes INVISIBLE and still keeps its space in the layout.
        if (question.containsKey("option1")) {
            lvOpationA.setVisibility(View.VISIBLE);
            tvOptA.setText(question.get("option1"));
        } else {
            lvOpationA.setVisibility(View.INVISIBLE);
        }
        if (question.containsKey("option2")) {
            lvOpationB.setVisibility(View.VISIBLE);
            tvOptB.setText(question.get("option2"));
        } else {
            lvOpationB.setVisibility(View.INVISIBLE);
        }
        if (question.containsKey("option3")) {
            lvOpationC.setVisibility(View.VISIBLE);
            tvOptC.setText(question.get("option3"));
        } else {
            lvOpationC.setVisibility(View.INVISIBLE);
        }
        // Both questionPic and prizeImage must be present in the map, and reloadQuestions always
        // adds them. An empty name hides the image with GONE; otherwise the name is appended to
        // Constant.Image_Url and loaded asynchronously.
        if (question.get("questionPic").equals("")) {
            imgQuestion.setVisibility(View.GONE);
        } else {
            imgQuestion.setVisibility(View.VISIBLE);
            imageLoader.displayImage(
                    Constant.Image_Url + question.get("questionPic"),
                    imgQuestion, options, null);
        }

        if (question.get("prizeImage").equals("")) {
            imgPriceQue.setVisibility(View.GONE);
        } else {
            imgPriceQue.setVisibility(View.VISIBLE);
            imageLoader.displayImage(
                    Constant.Image_Url + question.get("prizeImage"),
                    imgPriceQue, options, null);
        }

        // The prize text is shown as stored; a missing key shows empty text.
        tvPriceTxtQue.setText(question.get("prizeText"));
    }

    /**
     * Call webservice for get All questions by given id.
     */
    private void getQuestions() {
        HashMap<String, String> hmap = new HashMap<String, String>();
        // Falls back to "" when no user is stored.
        hmap.put("userId", prefs.getString("userId", ""));
        // Needs the starting intent to carry a questionId extra.
        hmap.put("questionId", getIntent().getExtras().getString("questionId"));
        // onVolleyResponse matches the tag getCompetitionById to send the reply to
        // reloadQuestions; the timeout, cache, retry and progress-dialog settings come from
        // Constant.
        callVolley(context, Constant.POST_TYPE, "getCompetitionById",
                Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
                Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
                Constant.IS_PROGRESSDAILOG_SHOW,
                Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * onResponse for Get All Questions.
     *
     * @param response
     */
    private void reloadQuestions(String response) {
        // Status "1" rebuilds the list and shows its first entry, if any. Status "101" shows the
        // message and logs the user out on OK. Any other status shows the message, hides the
        // options and closes with RESULT_OK on OK. Malformed JSON is only printed, and the screen
        // stays as it was.
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equals("1")) {
                JSONArray jarr = json.getJSONArray("data");
                // Clearing the list and resetting the index first means a reload replaces what was
                // shown instead of adding to it.
                questions.clear();
                currentQuestion = 0;
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<String, String>();

                    // Any missing field throws JSONException, which ends the loop with the list
                    // partly rebuilt and nothing redrawn.
                    hashMap.put("questiontext", jobj.getString("questiontext"));
                    hashMap.put("questionId", jobj.getString("questionId"));
                    hashMap.put("questionPic", jobj.getString("questionPic"));
                    hashMap.put("prizeText", jobj.getString("prizeText"));
                    hashMap.put("prizeImage", jobj.getString("prizeImage"));

                    // Options are flattened into numbered keys starting at 1. Example: an options
                    // array of two entries yields answerId1, option1, isAnswer1, answerId2,
                    // option2 and isAnswer2, and onClick's keys answerId1 to answerId3 point at
                    // these.
                    JSONArray jAns = jobj.getJSONArray("options");
                    for (int j = 0; j < jAns.length(); j++) {
                        hashMap.put("answerId" + (j + 1), jAns.getJSONObject(j)
                                .getString("answerId"));
                        hashMap.put("option" + (j + 1), jAns.getJSONObject(j)
                                .getString("option"));
                        hashMap.put("isAnswer" + (j + 1), jAns.getJSONObject(j)
                                .getString("isAnswer"));
                    }
                    questions.add(hashMap);
                }
                // An empty data array leaves the list empty, so Submit does nothing.
                if (questions.size() > 0)
                    setQuestions(currentQuestion);
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(context)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        callLogouts(ActivityQuestion.this);
                                    }
                                }).show();
            } else {
                new AlertDialog.Builder(context)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Pending requests tagged Questions and Answer are
                                        // cancelled on the inherited queue before the screen
                                        // leaves.
                                        queue.cancelAll("Questions");
                                        queue.cancelAll("Answer");
                                        // The caller receives RESULT_OK here too, the same code as
                                        // after a successful answer.
                                        setResult(RESULT_OK);
                                        finish();
                                        overridePendingTransition(
                                                R.anim.enter_from_right,
                                                R.anim.exit_in_left);
                                    }
                                }).show();
                // These run at once while the dialog is still showing, so the rows are hidden
                // before OK is tapped.
                lvOpationA.setVisibility(View.INVISIBLE);
                lvOpationB.setVisibility(View.INVISIBLE);
                lvOpationC.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // A malformed reply, or one without status or message, only prints the trace.
            e.printStackTrace();
        }

    }

    /**
     * Call webservice for set answer to question.
     */
    void setAnswer() {
        // Case 2 sends nothing and only records RESULT_OK for when the screen closes.
        if (ActivityQuestion.isSetAnswer == 2) {
            ActivityQuestion.isSetAnswer = 0;
            setResult(RESULT_OK);
        } else {
            // Reset before sending so that a later onResume does not send again. The key here is
            // lowercase "userid", unlike the one in getQuestions.
            ActivityQuestion.isSetAnswer = 0;
            HashMap<String, String> hmap = new HashMap<String, String>();
            hmap.put("userid", prefs.getString("userId", ""));
            // These are the values stored at the last Submit; before any Submit both are "".
            hmap.put("questionId", questionId);
            hmap.put("answerId", anserId);
            // The setAnswer tag routes the reply to reloadAnswer.
            callVolley(context, Constant.POST_TYPE, "setAnswer",
                    Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
                    Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
                    Constant.IS_PROGRESSDAILOG_SHOW,
                    Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
        }
        // The flag is cleared before finishing, so it cannot cause a second close.
        if (isClose) {
            isClose = false;
            finish();
            overridePendingTransition(R.anim.enter_from_right,
                    R.anim.exit_in_left);
        }
    }

    /**
     * onResponse for set answer Questions.
     */
    void reloadAnswer(String response) {
        try {
            JSONObject json = new JSONObject(response);

            if (json.getString("status").equals("1")) {

                Intent intentBr = new Intent();
                // Sent first on every success, so listeners for ACTION_Competition_reload refresh
                // whether or not the profile screen follows.
                intentBr.setAction(Constant.ACTION_Competition_reload);
                sendBroadcast(intentBr);

                // With status 1, data and its showProfile field must exist; otherwise a
                // JSONException skips the rest after the broadcast has already gone out.
                if (json.getJSONObject("data").getString("showProfile")
                        .equals("1")) {
                    SharedPreferences.Editor edit = prefs.edit();
                    // Only the first userProfile entry is read. Every listed field must be
                    // present, or the exception comes before commit and nothing is saved.
                    JSONObject jobj = json.getJSONObject("data")
                            .getJSONArray("userProfile").getJSONObject(0);

                    // Overwrites the login details, including the userId that both requests read.
                    edit.putString("userId", jobj.getString("customerId"));
                    edit.putString("areaId", jobj.getString("areaId"));
                    edit.putString("schoolId", jobj.getString("schoolId"));
                    edit.putString("area", jobj.getString("areaName"));
                    // School build: the university name branch is never taken
                    if (BuildConfig.flag.equals("0"))
                        edit.putString("schoolName",
                                jobj.getString("schoolName"));
                    else
                        edit.putString("schoolName",
                                jobj.getString("universityName"));
                    // The first name is stored under "firstname" with a lowercase n, unlike the
                    // field it comes from.
                    edit.putString("firstname", jobj.getString("firstName"));
                    edit.putString("lastName", jobj.getString("lastName"));
                    edit.putString("dateOfBirth", jobj.getString("dateOfBirth"));
                    edit.putString("countryCode", jobj.getString("countryCode"));
                    edit.putString("emailId", jobj.getString("emailId"));
                    edit.putString("sted", jobj.getString("sted"));
                    edit.putString("phoneNo", jobj.getString("phoneNo"));
                    edit.putString("address", jobj.getString("address"));
                    edit.putString("postalCode", jobj.getString("postalCode"));
                    // commit writes synchronously, so the values are stored before the profile
                    // screen starts.
                    edit.commit();
                    Log.d("ProCheck", "In Response");
                    // This screen stays open under the profile screen and sets no result here.
                    isgoneProfile = true;
                    isClose = false;
                    Intent intent = new Intent(this, MenuActivity.class);
                    intent.putExtra("FragName", "FragmentProfileFromQuestion");
                    intent.putExtra("fromQuestion", true);
                    // When the user comes back, onResume runs and replays setAnswer only if
                    // isSetAnswer was set in the meantime.
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right,
                            R.anim.exit_in_left);
                } else {
                    // Without a profile step, the screen closes with RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(context)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        callLogouts(ActivityQuestion.this);
                                    }
                                }).show();
            } else {
                // Any other status shows the server message and keeps the screen open with the
                // choice still selected, so the user can submit again.
                Toast.makeText(context, json.getString("message"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A parse failure is only printed and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first start; while the flag is 0
        // nothing happens.
        if (isSetAnswer != 0) {
            setAnswer();
        }
    }

    /**
     * Assign click event to the view.
     */
    private void setAllClickListener() {
        // Both views of each row are clickable and share onClick.
        tvOpstionA.setOnClickListener(this);
        tvOptA.setOnClickListener(this);
        tvOptB.setOnClickListener(this);
        tvOptC.setOnClickListener(this);
        tvOpstionB.setOnClickListener(this);
        tvOpstionC.setOnClickListener(this);
        btnSubmitAns.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option has two cases, one per view of its row, with the same effect.
        switch (v.getId()) {
            case R.id.tvOpstionA:

                // Stores the map key, not the id; Submit resolves it against the current question.
                currentOption = "answerId1";
                // The chosen row gets the sel_answer background, white badge text and green option
                // text; the other two rows go back to unselected.
                tvOpstionA.setBackgroundResource(R.drawable.sel_answer);
                tvOpstionA.setTextColor(Color.WHITE);
                tvOptA.setTextColor(getResources().getColor(R.color.green_btn));
                tvOpstionB.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionB.setTextColor(Color.BLACK);
                tvOptB.setTextColor(Color.BLACK);
                tvOpstionC.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionC.setTextColor(Color.BLACK);
                tvOptC.setTextColor(Color.BLACK);
                break;
            case R.id.tvOptA:

                currentOption = "answerId1";
                tvOpstionA.setBackgroundResource(R.drawable.sel_answer);
                tvOpstionA.setTextColor(Color.WHITE);
                tvOpstionB.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionB.setTextColor(Color.BLACK);
                tvOpstionC.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionC.setTextColor(Color.BLACK);
                tvOptA.setTextColor(getResources().getColor(R.color.green_btn));
                tvOptB.setTextColor(Color.BLACK);
                tvOptC.setTextColor(Color.BLACK);
                break;
            case R.id.tvOpstionB:

                currentOption = "answerId2";
                tvOpstionA.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionA.setTextColor(Color.BLACK);
                tvOpstionB.setBackgroundResource(R.drawable.sel_answer);
                tvOpstionB.setTextColor(Color.WHITE);
                tvOpstionC.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionC.setTextColor(Color.BLACK);
                tvOptA.setTextColor(Color.BLACK);
                tvOptB.setTextColor(getResources().getColor(R.color.green_btn));
                tvOptC.setTextColor(Color.BLACK);
                break;
            case R.id.tvOptB:

                currentOption = "answerId2";
                tvOpstionA.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionA.setTextColor(Color.BLACK);
                tvOpstionB.setBackgroundResource(R.drawable.sel_answer);
                tvOpstionB.setTextColor(Color.WHITE);
                tvOpstionC.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionC.setTextColor(Color.BLACK);
                tvOptA.setTextColor(Color.BLACK);
                tvOptB.setTextColor(getResources().getColor(R.color.green_btn));
                tvOptC.setTextColor(Color.BLACK);
                break;
            case R.id.tvOpstionC:

                currentOption = "answerId3";
                tvOpstionA.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionA.setTextColor(Color.BLACK);
                tvOpstionB.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionB.setTextColor(Color.BLACK);
                tvOpstionC.setBackgroundResource(R.drawable.sel_answer);
                tvOpstionC.setTextColor(Color.WHITE);
                tvOptA.setTextColor(Color.BLACK);
                tvOptB.setTextColor(Color.BLACK);
                tvOptC.setTextColor(getResources().getColor(R.color.green_btn));
                break;
            case R.id.tvOptC:

                currentOption = "answerId3";
                tvOpstionA.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionA.setTextColor(Color.BLACK);
                tvOpstionB.setBackgroundResource(R.drawable.unsel_answer);
                tvOpstionB.setTextColor(Color.BLACK);
                tvOpstionC.setBackgroundResource(R.drawable.sel_answer);
                tvOpstionC.setTextColor(Color.WHITE);
                tvOptA.setTextColor(Color.BLACK);
                tvOptB.setTextColor(Color.BLACK);
                tvOptC.setTextColor(getResources().getColor(R.color.green_btn));
                break;
            case R.id.btnSubmitAns:
                // With no questions loaded, Submit does nothing.
                if (questions.size() > 0) {
                    // No row picked yet: a prompt is shown and nothing is sent.
                    if (currentOption.equals("")) {
                        Toast.makeText(context,
                                getResources().getString(R.string.answer_error_msg),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Example: tapping row B stores "answerId2", which reads the answerId of
                        // the second entry in that question's options array.
                        anserId = questions.get(currentQuestion).get(
                                currentOption);
                        questionId = questions.get(currentQuestion).get(
                                "questionId");
                        // The screen stays open until the answer's reply: reloadAnswer closes it
                        // with RESULT_OK or opens the profile.
                        setAnswer();
                    }
                }
                break;
        }

    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse,
                                 String responseTag) {
        // Logs the tag and code of every reply.
        Log.d("ResponseTag", responseTag + " " + responseCode);
        // A null body is dropped without any message to the user.
        if (mResponse != null) {
            // Tags other than the two started here are ignored.
            if (responseTag.equals("getCompetitionById")) {
                reloadQuestions(mResponse);
            } else if (responseTag.equals("setAnswer")) {
                reloadAnswer(mResponse);
            }
        }
    }

    /**
     * A failed request leaves the screen unchanged and shows nothing.
     */
    @Override
    public void onVolleyError(int errorCode, String message, String reqTag) {
    }

}
