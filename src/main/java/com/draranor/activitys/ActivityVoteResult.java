/*
 * Shows the outcome of a poll question: the question text, its image, and one row per answer
 * option with a vote percentage and a colour. The "from" extra picks how the data arrive. A value
 * of 1, which is also the default, posts the vote request with the question id and an empty answer
 * id, and the reply travels through onVolleyResponse and sendDataToResultActivity into
 * setDataToList. Any other value passes a JSON string under "data" straight to setDataToList. The
 * image loader is configured in initView before either path, so the question image can be
 * displayed.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.draranor.R;
import com.draranor.adapters.VoteResultAdapter;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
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

public class ActivityVoteResult extends BaseFragmentActivity implements IVolleyResponse, View.OnClickListener {

    private RecyclerView lstStemType;
    /**
     * Rows handed to VoteResultAdapter; setDataToList reuses this list and clears it on each
     * parse, so a repeated response replaces the rows rather than adding to them.
     */
    ArrayList<HashMap<String, String>> arraType;
    RequestQueue queue;
    private SharedPreferences prefs;
    private Context context;
    private TextView toolBarTitle, tvVoteText;
    private ImageView toolbarLeftImg, imgVote, btnMenu;

    private ImageLoader imageLoader;

    /**
     * Vote total from the last parsed response, used as the divisor for every option's percentage.
     */
    private int totalVote = 0;

    /*For color*/
    private int[] progressColorArray = new int[]{
            R.color.progress_green,
            R.color.progress_blue,
            R.color.progress_red,
            R.color.progress_purple,
            R.color.progress_yellow

    };

    private int voteId;
    private String questionVoteImage, questiontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_result);
        Log.d("xyz","xyz check");
        // initView must run before setAllClickListener, because the listener is attached to
        // toolbarLeftImg, which initView looks up.
        initView();
        setAllClickListener();
    }

    private void initView() {
        // The same preferences file that setVote reads userId from when building the request.
        prefs = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        context = this;
        tvVoteText = (TextView) findViewById(R.id.tvVoteText);

        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolBarTitle.setText(R.string.tem_menu);
        toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        lstStemType = (RecyclerView) findViewById(R.id.lstStemType);
        lstStemType.setLayoutManager(new LinearLayoutManager(this));

        // Reuses the request queue held by BaseFragmentActivity instead of creating a new one for
        // this screen.
        queue = super.queue;

        Bundle bundle = getIntent().getExtras();

        imgVote = (ImageView) findViewById(R.id.ivProfilePic);
        // Configured before the branch below because both paths end in setDataToList, which calls
        // imageLoader.displayImage.
        imageLoderConfiguration();
        if(bundle!=null){
            // With from=1 only the question id is known, so the vote request is sent with an empty
            // answer id, and the data field of the reply is rendered as the results.
            if(bundle.getInt("from", 1) == 1){
                setVote(bundle.getInt("questionVoteId"), "");
            }else{
                String data = bundle.getString("data");
                setDataToList(data);
            }

        }


    }


    //region Image loader Configuration
    private void imageLoderConfiguration() {

        // Initialises the shared ImageLoader singleton with a FIFO task queue, slightly lowered
        // thread priority, one cached size per image in memory and simple default display options.
        imageLoader = ImageLoader.getInstance();
        // UNIVERSAL IMAGE LOADER SETUP
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);
    }


    private void setupListData(){
        arraType = new ArrayList<>();
        for(int i=1;i<6;i++){
            HashMap<String, String> hashMap=new HashMap<>();
            hashMap.put("rate", "" + i * 20);
            hashMap.put("type","Item tyep " + i);
            arraType.add(hashMap);
        }
        VoteResultAdapter voteResultAdapter=new VoteResultAdapter(arraType, this);
        lstStemType.setAdapter(voteResultAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request code 6 is acted on: this screen then reports RESULT_OK to
        // its own caller and closes with the right-to-left slide.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {

                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so that the closing transition uses the slide
        // animation instead of the default one.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }


    private void setDataToList(String json){
        try {
            Log.d("questionText--->"," --" +json);
            // Expects an object with questionText, questionVoteImage, totalVote and an optionList
            // array; a missing key throws JSONException, which is caught below and stops parsing
            // at that point.
            JSONObject jsonObject = new JSONObject(json);
            questiontext = jsonObject.getString("questionText");
            tvVoteText.setText("" + questiontext);
            questionVoteImage = jsonObject.getString("questionVoteImage");
            // The stored image name is appended to Constant.Image_Url to form the address that is
            // loaded into imgVote.
            imageLoader.displayImage(Constant.Image_Url +questionVoteImage, imgVote);
            totalVote = jsonObject.getInt("totalVote");
            JSONArray jsonArray = jsonObject.getJSONArray("optionList");

            if(arraType == null)
                arraType = new ArrayList<>();
            arraType.clear();

            int countColor = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjects = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("largeAnswerText", jsonObjects.getString("largeAnswerText"));
                hashMap.put("smallAnswerText",jsonObjects.getString("smallAnswerText"));

                // Cycles through the five colours: with seven options the rows get green, blue,
                // red, purple and yellow, then green and blue again.
                if(countColor > progressColorArray.length - 1){
                    countColor = 0;
                }
                // Stores the colour resource id as a string, since every value in the row map is a
                // string.
                hashMap.put("colorcode", String.valueOf(progressColorArray[countColor]));
                countColor++;

                // cnt arrives as a string and is parsed to an int before the percentage is worked
                // out.
                int count = Integer.parseInt(jsonObjects.getString("cnt"));
                if(count==0) {
                    hashMap.put("percent", "0");
                }else{
                    // The division is integer division, so the result is truncated: 3 votes out of
                    // 8 gives 3 * 100 / 8 = 37.
                    hashMap.put("percent", "" + "0" + count * 100 / totalVote);
                }
                hashMap.put("questionVoteAnswerId",jsonObjects.getString("questionVoteAnswerId"));
                arraType.add(hashMap);
            }
            // A new adapter is built and set on every parse, rather than an existing adapter being
            // notified of the change.
            VoteResultAdapter voteResultAdapter = new VoteResultAdapter(arraType, this);
            lstStemType.setAdapter(voteResultAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //region Apicall function
    //<editor-fold desc="Api Call This function used for calling set Vote web service.">
    private void setVote(int questionVoteId, String questionVoteAnswerId) {

        HashMap<String, String> hmap = new HashMap<>();
        // userId comes from the login preferences and falls back to an empty string when none is
        // stored.
        hmap.put("userId", prefs.getString("userId", ""));
        hmap.put("questionVoteId", String.valueOf(questionVoteId));
        hmap.put("questionVoteAnswerId", questionVoteAnswerId);

        // Posts with the tag toAddtheVoteQuestAnswer; onVolleyResponse uses that tag to route the
        // reply to sendDataToResultActivity.
        callVolley(context, Constant.POST_TYPE, "toAddtheVoteQuestAnswer", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

    }
    //</editor-fold>

    private void sendDataToResultActivity(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A status of 1 renders the data payload. A status of 101 shows the server message and
            // logs the user out once OK is tapped. Any other status only shows the message.
            if (jsonObject.getInt("status") == 1 || jsonObject.getString("status").equals("1")) {

                // The data value is turned into its string form and then parsed again by
                // setDataToList.
                setDataToList("" + jsonObject.getString("data"));


            } else if (jsonObject.getString("status").equals("101")) {
                new AlertDialog.Builder(ActivityVoteResult.this).setMessage(jsonObject.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityVoteResult.this);
                    }
                }).show();
            } else {
                showsDialog(ActivityVoteResult.this, "" + jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //endregion

    private void setAllClickListener() {
        toolbarLeftImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbarLeftImg:
                // Closes with the same slide animation that the back button uses.
                finish();
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag",responseTag+" "+responseCode);
// Check null
        if (mResponse == null) {
            // A null body is treated as a timeout: a dialog shows Constant.TimeOut, and its OK
            // button only dismisses it.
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
            // Check call webservices
            if (responseTag.equals("toAddtheVoteQuestAnswer")) {
                // Only the vote tag is handled; replies carrying any other tag are ignored.
                sendDataToResultActivity(mResponse);

            }
        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

}
