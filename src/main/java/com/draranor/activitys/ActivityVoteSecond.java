/*
 * Lets the user answer a poll question by picking one lettered option and sending it, then hands
 * off to ActivityVoteResult. When "from" is absent or 0, getStemById requests the question by id.
 * From that reply the screen either lists the options or, if the user has already voted, opens the
 * result screen with from=1. Any other "from" value takes the options JSON, question id, text and
 * image straight from the extras. Tapping a list row sets selOptCall through onItemClick, and the
 * send button posts that option with setVote. onVolleyResponse routes both kinds of reply by their
 * request tag.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.draranor.R;
import com.draranor.adapters.VoteTypeListAdapter;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.interfaces.OnItemClickListener;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoteSecond extends BaseFragmentActivity implements IVolleyResponse, View.OnClickListener, OnItemClickListener {

    private RecyclerView lstStemType;
    /**
     * One map per option, keyed alphabaticOptions, largeAnswerText, smallAnswerText and
     * questionVoteAnswerId; btnSend reads the answer id from the selected row.
     */
    private ArrayList<HashMap<String, String>> arraType;
    private SharedPreferences prefs;
    private Context context;
    private TextView toolBarTitle, btnSend, tvVoteText;
    private ImageView toolbarLeftImg, imgVote , ivProfilePic;
    private RelativeLayout relVoteSec;
    private Toolbar toolbarStem;
    private AppBarLayout app_bar_layout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private String questionVoteId;
    private View headerView;

    private VoteTypeListAdapter voteTypeListAdapter;

    /**
     * Question id sent with the vote; it comes from the voteId extra or from questionVoteId in the
     * getStemById reply.
     */
    private int  voteId = 0;
    ProgressDialog progressDialog;

    /**
     * optionList holds the options as JSON array text, whether taken from the extras or
     * re-serialised from the server reply; setDataToList parses it.
     */
    private String optionList = "", questionVoteImage, questiontext;
    /**
     * Index of the chosen option row, or -1 while nothing is selected; btnSend will not send a
     * vote until this changes.
     */
    private int selOptCall = -1;

    private ImageLoader imageLoader;

    /**
     * Letter labels given to options by position, so the first option is A and the fourth is D.
     */
    private final String[] AlphabaticOptions = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_second);
        // initView runs first because setAllClickListener attaches listeners to buttons that
        // initView looks up.
        initView();
        setAllClickListener();
    }

    private void initView() {
        context = this;
        prefs = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        tvVoteText = (TextView) findViewById(R.id.tvVoteText);
        btnSend = (TextView) findViewById(R.id.btnSend);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        imgVote = (ImageView) findViewById(R.id.imgVote);
        ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
        toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        lstStemType = (RecyclerView) findViewById(R.id.lstStemType);
        lstStemType.setLayoutManager(new LinearLayoutManager(this));
        relVoteSec = (RelativeLayout) findViewById(R.id.relVoteSec);
        toolbarStem = (Toolbar) findViewById(R.id.toolbarStem);
        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);

        Bundle bundle = getIntent().getExtras();
        // The image loader must be ready before either branch below, since both lead to
        // displayImage calls.
        imageLoderConfiguration();

        // Assigns the request queue field inherited from the base class, using a queue created for
        // this activity.
        queue = Volley.newRequestQueue(this);
        if(bundle!=null){
            // A default of 0 means only the question id is known, and the rest must be fetched
            // from the server.
            if(bundle.getInt("from", 0) == 0){
                getStemById(bundle.getString("questionVoteId"));
            }else{
                // The options arrive as JSON array text under answers, together with the
                // question's id, text and image.
                optionList = bundle.getString("answers");
                voteId = bundle.getInt("voteId");
                questiontext = bundle.getString("questiontext");
                questionVoteImage = bundle.getString("questionVoteImage");
                tvVoteText.setText("" + questiontext);
                imageLoader.displayImage(Constant.Image_Url + questionVoteImage, ivProfilePic);

                setDataToList(optionList);
            }

        }

        // Clears the Toolbar's own title; the heading that is shown is the text set on
        // toolBarTitle just below.
        toolbarStem.setTitle("");

        toolBarTitle.setText(R.string.tem_menu);


    }

    //region Image loader Configuration
    private void imageLoderConfiguration() {

        // Sets up the ImageLoader singleton in the same way as the result screen: FIFO queue,
        // lowered thread priority, one cached size per image and simple display options.
        imageLoader = ImageLoader.getInstance();
        // UNIVERSAL IMAGE LOADER SETUP
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);


    }

    private void setDataToList(String json){

        try {
            if(arraType == null)
                arraType = new ArrayList<>();
            // Cleared before each parse so that a repeated call replaces the rows; if the text is
            // not a JSON array, the exception is caught and the list stays empty.
            arraType.clear();

            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                // Option i takes its letter from AlphabaticOptions, so each label depends only on
                // the option's order in the array.
                hashMap.put("alphabaticOptions", AlphabaticOptions[i]);
                hashMap.put("largeAnswerText",jsonObject.getString("largeAnswerText"));
                hashMap.put("smallAnswerText",jsonObject.getString("smallAnswerText"));
                hashMap.put("questionVoteAnswerId",jsonObject.getString("questionVoteAnswerId"));
                arraType.add(hashMap);
            }

            // set data in adapter and display in list
            voteTypeListAdapter = new VoteTypeListAdapter(arraType, this, this);
            lstStemType.setAdapter(voteTypeListAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK from request code 6 is acted on: this screen reports RESULT_OK
            // upward and closes with the slide animation.
            if (requestCode == 6) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setVote(int questionVoteId, String questionVoteAnswerId) {

        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("userId", prefs.getString("userId", ""));
        hmap.put("questionVoteId", ""+questionVoteId);
        hmap.put("questionVoteAnswerId", questionVoteAnswerId);

        // Tagged toAddtheVoteQuestAnswer so that onVolleyResponse sends the reply to
        // sendDataToResultActivity.
        callVolley(context, Constant.POST_TYPE, "toAddtheVoteQuestAnswer", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

    }

    private void sendDataToResultActivity(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A status of 1 moves on to the results, 101 shows the message and logs out after OK,
            // and anything else only shows the message.
            if (jsonObject.getInt("status") == 1 || jsonObject.getString("status").equals("1")) {
                // Raises a global flag once a vote succeeds, which FragmentVote reads to reload its
                // list; this class never clears it.
                Constant.isCallGetDataVote = true;

                Intent intent = new Intent(ActivityVoteSecond.this, ActivityVoteResult.class);
                // from=2 makes ActivityVoteResult parse the passed data directly instead of
                // requesting it again.
                intent.putExtra("from", 2);
                intent.putExtra("data", "" + jsonObject.getString("data"));
                startActivityForResult(intent, 6);
                // Calling finish right after starting the result screen removes this screen from
                // the back stack, so pressing back from the results skips the selection page.
                finish();

            } else if (jsonObject.getString("status").equals("101")) {
                new AlertDialog.Builder(ActivityVoteSecond.this).setMessage(jsonObject.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityVoteSecond.this);
                    }
                }).show();
            } else {
                showsDialog(ActivityVoteSecond.this, "" + jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void getStemById(String questionVoteId) {
        // Kept in a field; the vote itself uses voteId, which is refreshed from the reply.
        this.questionVoteId=questionVoteId;
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("userId", prefs.getString("userId", ""));
        hmap.put("questionVoteId", ""+questionVoteId);
        // flag is always sent as 0 by this screen's fetch.
        hmap.put("flag", "0");
        callVolley(context, Constant.POST_TYPE, "getStemById", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

    }

    private void setDataToQuestion(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a numeric status of 1 counts as success here; any other status, including 101,
            // only shows the server message.
            if (jsonObject.getInt("status") == 1 ) {
                // Reads only the first entry of the data array.
                JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                // Concatenating with an empty string stores the option array as JSON text, which
                // setDataToList parses again.
                optionList = "" + jsonObject1.getJSONArray("optionList");
                voteId = jsonObject1.getInt("questionVoteId");
                questiontext = jsonObject1.getString("questionText");
                questionVoteImage = jsonObject1.getString("questionVoteImage");

                tvVoteText.setText("" + questiontext);
                imageLoader.displayImage(Constant.Image_Url + questionVoteImage, ivProfilePic);

                // hasVoted equal to 1 skips the options: the result screen opens with from=1 and
                // this screen closes. Otherwise the options are listed for choosing.
                if(jsonObject1.getInt("hasVoted")==1){
                    Log.d("xyz","inVoteSecond");
                    Intent intent = new Intent(ActivityVoteSecond.this, ActivityVoteResult.class);
                    // from=1 makes ActivityVoteResult send the vote request with an empty answer
                    // id and display whatever comes back.
                    intent.putExtra("from", 1);
                    intent.putExtra("questionVoteId", voteId);
                    intent.putExtra("questiontext", "" + questiontext);
                    intent.putExtra("questionVoteImage", "" + questionVoteImage);
                    startActivityForResult(intent, 6);
                    // Set right after starting the result screen so that it slides in from the
                    // left.
                    overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                    finish();
                }else {
                    setDataToList(optionList);

                }

            }else{
                showsDialog(ActivityVoteSecond.this, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setAllClickListener() {
        btnSend.setOnClickListener(this);
        toolbarLeftImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbarLeftImg:
                finish();
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                break;
            case R.id.btnSend:
                // Guards against sending with no option chosen; selOptCall indexes arraType, so it
                // must be a row position recorded by onItemClick.
                if(selOptCall!=-1) {
                    setVote(voteId, arraType.get(selOptCall).get("questionVoteAnswerId"));
                }else{
                    // Shows the please-select-an-answer message; its OK button only dismisses the
                    // dialog.
                    new AlertDialog.Builder(context).setMessage(R.string.ALERT_PLEASE_SELECT_ANSWER).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag",responseTag+" "+responseCode);
// Check null
        if (mResponse == null) {
            // A null body is shown as a timeout dialog containing Constant.TimeOut.
            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityVoteSecond.this);
            alert.setMessage(Constant.TimeOut);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            alert.create();
            alert.show();
        } else if (mResponse != null) {
            // Check call webservices
            if (responseTag.equals("toAddtheVoteQuestAnswer")) {
                // Replies are routed by the tag given to callVolley; tags other than these two are
                // ignored.
                sendDataToResultActivity(mResponse);

            }else if (responseTag.equals("getStemById")) {
                setDataToQuestion(mResponse);
            }
        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Records the tapped row for btnSend and passes the position to the adapter through
        // setPosId.
        selOptCall = position;
        voteTypeListAdapter.setPosId(position);
    }


}
