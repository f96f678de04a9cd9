/*
 * Lists competition questions fetched from the web service inside MenuActivity and opens the
 * question screen for a tapped row. About 150 ms after the view is made, getData picks the request
 * by the "from" argument: 2 asks "getTheCompetition" with the saved time, and any other value asks
 * "getAllQuestions". Both replies go through setListOfCompetation, which refills the shared
 * questions list, sets a new adapter and saves the reply's time under "lastCompSeen". A reload
 * broadcast, received while the view exists, and an OK result from the question screen both call
 * getData again.
 */
package com.draranor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.activitys.ActivityPrices;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.CompetitionAdapter;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCompetitionList extends BaseFragment implements IVolleyResponse , View.OnClickListener {
    private View view;

    private ListView lvStem = null;
    private CompetitionAdapter competitionAdapter;
    private ArrayList<HashMap<String, String>> questions;
    BroadcastReceiver broadcastReceiverCompListReload;
    private SharedPreferences prefs;
    private IntentFilter intentFilterComListReload;
    private ProgressDialog progressDialog;
    /**
     * This holds the server "time" of the last visit's load, read from prefs key "lastCompSeen"
     * when the view is made. It is sent with "getTheCompetition" requests, so a reload during this
     * visit (a broadcast or a return from the question screen) still lists the questions that were
     * new when the visit began. This visit's time is saved to prefs for the next visit.
     */
    private String timePrevious = "";
    private static final int REQUEST_CODE_COMPLET_RESULT = 11;

    private MenuActivity activity = null;
    private ImageView imgDine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MenuActivity) getActivity();
        // The toolbar's right image belongs to the activity; initObj sets it to the trophy icon
        // and setAllClickListener makes it open the prices screen.
        activity.toolbarRightImg.setVisibility(View.VISIBLE);

        view = LayoutInflater.from(activity).inflate(R.layout.fragment_stem, container, false);
        // Each ACTION_Competition_reload broadcast requests the list again through getData.
        broadcastReceiverCompListReload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getData();
            }
        };

        initObj();
        setAllClickListener();

        Handler handler = new Handler();
        // The first request waits 150 ms, so it runs after onCreateView has returned. getData
        // reads getArguments(), so this fragment must be created with an arguments Bundle.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 150);

        intentFilterComListReload = new IntentFilter();
        intentFilterComListReload.addAction(Constant.ACTION_Competition_reload);
        // The receiver is registered on the activity here and unregistered in onDestroyView, so
        // a view made again (back from the back stack) has one receiver only.
        activity.registerReceiver(broadcastReceiverCompListReload, intentFilterComListReload);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same activity field that registered the receiver unregisters it, so both calls act
        // on one context.
        activity.unregisterReceiver(broadcastReceiverCompListReload);
    }

    private void initObj() {
        activity.toolbarRightImg.setImageResource(R.drawable.trophy_icon);

        // The "login_detail" prefs hold the "userId" sent with every request and the
        // "lastCompSeen" time.
        prefs = activity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // With no earlier load the saved time is "", and that empty value is what the first
        // "getTheCompetition" request sends.
        timePrevious = prefs.getString("lastCompSeen", "");

        lvStem = (ListView) view.findViewById(R.id.lvStem);
    }

    /**
     * To get competition list from server
     * @param from
     */

    private void callgetCompetation(int from) {
        Log.d("AtHere", "InFrom1CallgetComptition===-=-" + from);
        // Only a "from" of 2 sends the time; the two services also take the user id under
        // different keys, "userId" and "userid".
        if (from == 2) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", prefs.getString("userId", ""));
            hashMap.put("flag", "0");
            hashMap.put("time", timePrevious);
            // The reply comes back to onVolleyResponse under the tag given here, which is how the
            // two requests are told apart.
            activity.callVolley(activity, Constant.POST_TYPE, "getTheCompetition", Constant.WEBSERVICE_URL,
                    hashMap, Constant.CALL_TIME_OUT, false,
                    Constant.RETRY, true, false, this);

        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userid", prefs.getString("userId", ""));
            hashMap.put("flag", "0");
            activity.callVolley(activity, Constant.POST_TYPE, "getAllQuestions", Constant.WEBSERVICE_URL,
                    hashMap, Constant.CALL_TIME_OUT, false,
                    Constant.RETRY, true, false, this);
        }
    }

    /***
     *To set data From server to CompeAdapter for showing on list
     * @param response
     */

    private void setListOfCompetation(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Status "1" fills the list, "101" shows the message and logs out on OK, and any other
            // status shows the message in a dialog.
            if (json.getString("status").equals("1")) {
                JSONArray jarr = json.getJSONArray("data");
                if (questions == null)
                    questions = new ArrayList<>();
                // The list object is reused and cleared, so the item click listener always passes
                // the current rows to the question screen.
                questions.clear();
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject jobj = jarr.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("questiontext", jobj.getString("questiontext"));
                    hashMap.put("questionId", jobj.getString("questionId"));
                    hashMap.put("questionPic", jobj.getString("questionPic"));
                    hashMap.put("prizeText", jobj.getString("prizeText"));
                    hashMap.put("prizeImage", jobj.getString("prizeImage"));
                    JSONArray jAns = jobj.getJSONArray("options");
                    // Options are flattened into numbered keys starting at 1; a question with
                    // three options gets answerId1 to answerId3, option1 to option3 and isAnswer1
                    // to isAnswer3.
                    for (int j = 0; j < jAns.length(); j++) {
                        hashMap.put("answerId" + (j + 1), jAns.getJSONObject(j).getString("answerId"));
                        hashMap.put("option" + (j + 1), jAns.getJSONObject(j).getString("option"));
                        hashMap.put("isAnswer" + (j + 1), jAns.getJSONObject(j).getString("isAnswer"));
                    }

                    // Each row is added before the adapter is rebuilt, so the list view shows all
                    // rows read so far.
                    questions.add(hashMap);
                    competitionAdapter = new CompetitionAdapter(activity, questions);
                    competitionAdapter = new CompetitionAdapter(activity, questions);
                    lvStem.setAdapter(competitionAdapter);
                }

                // The reply's "time" is saved only after every row has parsed; a JSONException
                // earlier leaves the saved time as it was.
                if (prefs != null)
                    prefs.edit().putString("lastCompSeen", "" + json.getString("time")).commit();

            } else if (json.getString("status").equals("101")) {

                // On status "101" the logout runs only when the user taps OK.
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        }).show();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught here, so a missing key or wrong type ends with a toast
            // and the rows read so far.
            Toast.makeText(activity, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * @return current time stamp as string....
     */
    private String getCuurentTimeStamp() {

        // Milliseconds are divided by 1000 and truncated to whole seconds; 12345678 ms gives
        // "12345".
        Long tsLong = System.currentTimeMillis() / 1000L;
        String ts = tsLong.toString()+"";
        return ts;
    }


    /**
     * To check Internet Connection and if Internet is connected then requesting the competition list
     */
    private void getData() {
        // isOnline comes from BaseFragment; offline, no request is made and the list keeps its
        // rows.
        if (isOnline()) {
            callgetCompetation(getArguments().getInt("from", 1));
        } else {
            Toast.makeText(activity.getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the question screen, started with request code 11, triggers a
        // reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_COMPLET_RESULT) {
                if (questions != null){
                    // The rows are cleared and the adapter told first, so stale questions
                    // disappear while the new request is pending.
                    questions.clear();
                    if (competitionAdapter != null)
                        competitionAdapter.notifyDataSetChanged();
                }
                getData();
            }
        }
    }

    /**
     * Set Click Event on All Views
     */
    private void setAllClickListener() {

        activity.toolbarRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prices screen opens with the same slide-in transition as the question
                // screen.
                activity.startActivity(new Intent(activity, ActivityPrices.class));
                activity.overridePendingTransition(R.anim.enter_from_left,R.anim.hold_top);
            }
        });
        lvStem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ActivityQuestion.class);
                // The question screen gets "from" 2, the tapped position and the whole question
                // list; the list is an ArrayList of HashMaps, so it goes into the Intent as a
                // Serializable.
                intent.putExtra("from",2);
                intent.putExtra("postion", position);
                intent.putExtra("question_list", questions);
                // It is started from the fragment, not the activity, so this fragment's
                // onActivityResult receives the result for request code 11.
                startActivityForResult(intent, REQUEST_CODE_COMPLET_RESULT);
                activity.overridePendingTransition(R.anim.enter_from_left,R.anim.hold_top);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {

        Log.d("ResponseTag", "" + responseTag + " " + responseCode);
        // A null reply is ignored; both tags are parsed by the same method, so the two services
        // must reply in the same format.
        if (mResponse != null) {
            if (responseTag.equals("getTheCompetition")) {
                setListOfCompetation(mResponse);
            } else if (responseTag.equals("getAllQuestions")) {
                setListOfCompetation(mResponse);
            }
        }
    }

    /**
     * Errors are not handled, so the list keeps whatever it showed before.
     */
    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {
    }

}
