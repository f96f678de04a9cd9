/*
 * Lists vote questions from the server and routes a tapped row to either the result screen or the
 * voting screen. onCreateView waits 150 ms and then calls getData, which posts a request named by
 * the "from" argument. onVolleyResponse passes the reply to setupList, which rebuilds the rows or
 * shows the server message. The static flag Constant.isCallGetDataVote lets onResume either drop
 * the last tapped row or fetch again. A RESULT_OK result for request code 6 replaces this screen
 * with FragmentCoupon.
 */
package com.draranor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.activitys.ActivityVoteResult;
import com.draranor.activitys.ActivityVoteSecond;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.StemListAdapter;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.model.VoteModel;
import com.draranor.webservice.IVolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVote extends BaseFragment implements IVolleyResponse, View.OnClickListener {

    private MenuActivity activity = null;
    /**
     * The "login_detail" preferences supply userId and hold previousStemTime between requests.
     */
    private SharedPreferences prefs;
    private View view;
    private TextView tvVoteText;

    private ListView lvStem;

    private ArrayList<VoteModel> arrayStem;
    private StemListAdapter stemListAdapter;
    /**
     * from is 1 for the question vote list and any other value for the stem request; lastSelPos is
     * the index of the last tapped row, which onResume may remove.
     */
    private int from, lastSelPos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MenuActivity) getActivity();
        activity.toolbarRightImg.setVisibility(View.GONE);
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_stem, container, false);
        initObj();
        setAllClickListener();
        Constant.isCallGetDataVote = false; // a new list loads its rows; a vote cast elsewhere (a message, a push) removes none

        // The Handler is created on the main thread, so getData runs there 150 ms after the view
        // has been returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 150);

        return view;
    }

    private void initObj() {
        lvStem = (ListView) view.findViewById(R.id.lvStem);
        Bundle arg = getArguments();
        // Defaults to 1 when the key is absent, but getArguments itself must not be null.
        from = arg.getInt("from", 1);
        prefs = activity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult is reached only for RESULT_OK, so other results are passed to
        // neither branch.
        if (resultCode == Activity.RESULT_OK) {
            // Both launches in setAllClickListener use request code 6.
            if (requestCode == 6) {
                activity.toolBarTitle.setText(R.string.coupon);
                activity.setReplaceFragment(new FragmentCoupon(), R.id.frmMainContainer);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getData() {
        HashMap<String, String> hashMap = new HashMap<>();
        // userId falls back to "" and time to "0" when they are not stored; flag is always "0".
        hashMap.put("userId", prefs.getString("userId", ""));
        hashMap.put("flag", "0");
        hashMap.put("time", prefs.getString("previousStemTime", "0"));

        // Both requests send the same parameters; the request name is also the responseTag that
        // onVolleyResponse receives.
        if (from == 1) {
            activity.callVolley(activity, Constant.POST_TYPE, "getQuestionVoteList", Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else {
            activity.callVolley(activity, Constant.POST_TYPE, "getTheStem", Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        }
    }

    private void setupList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // org.json's getInt accepts either the number 1 or a numeric string such as "1"; the
            // string comparison tests the same value as text.
            if (jsonObject.getInt("status") == 1 || jsonObject.getString("status").equals("1")) {
                JSONArray datas = jsonObject.getJSONArray("data");
                if (arrayStem == null) {
                    arrayStem = new ArrayList<>();
                }
                // The list is reused and cleared, so each successful response replaces the rows
                // instead of appending, and a new adapter is bound every time.
                arrayStem.clear();
                for (int j = 0; j < datas.length(); j++) {
                    JSONObject jsonObject1 = datas.getJSONObject(j);
                    // Every row must carry all eight keys; a missing key throws into the catch
                    // block, which skips the adapter setup and the time save.
                    VoteModel voteModel = new VoteModel(jsonObject1.getInt("questionVoteId"), jsonObject1.getString("questionText"), jsonObject1.getString("expiryDate"), jsonObject1.getString("createdDate"), jsonObject1.getString("modifiedDate"), jsonObject1.getString("optionList"),jsonObject1.getString("questionVoteImage"),jsonObject1.getInt("hasVoted"));
                    arrayStem.add(voteModel);
                }
                stemListAdapter = new StemListAdapter(arrayStem, activity);
                lvStem.setAdapter(stemListAdapter);

            }else if(jsonObject.getString("status").equals("101")) {

                // Status "101": the server message is shown, and pressing OK calls the activity's
                // logout routine.
                new AlertDialog.Builder(activity)
                            .setMessage(jsonObject.getString("message"))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.callLogouts(activity);
                                }
                            })
                            .show();
            } else {
                // Any other status only shows the server message, and OK cancels the dialog.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(jsonObject.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();

                    }
                });
                alert.create();
                alert.show();
            }

            // In stem mode, the response's "time" is stored and sent back by the next getData, so
            // a time of "1500" becomes time=1500 on the next request. This runs after every status
            // branch.
            if (from != 1) {
                prefs.edit().putString("previousStemTime", "" + jsonObject.getString("time")).commit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constant.isCallGetDataVote) {
            // Cleared before acting so that one set of the flag triggers only one refresh.
            Constant.isCallGetDataVote = false;
            // Only from == 2 removes the tapped row locally without a request; every other value,
            // including 1, fetches the list again.
            if (from == 2) {
                arrayStem.remove(lastSelPos);
                stemListAdapter.notifyDataSetChanged();
            } else {
                getData();
            }
        }
    }

    private void setAllClickListener() {
        lvStem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored so that onResume knows which row to remove after voting.
                lastSelPos = i;

                // hasVoted == 1 opens ActivityVoteResult; otherwise ActivityVoteSecond receives
                // the option list as a string. Both launches pass from=1 and use request code 6.
                if (arrayStem.get(i).getHasVoted() == 1) {
                    Intent intentResult = new Intent(activity, ActivityVoteResult.class);
                    intentResult.putExtra("from", 1);
                    intentResult.putExtra("questionVoteId", arrayStem.get(i).getQuestionVoteId());
                    intentResult.putExtra("questiontext",""+arrayStem.get(i).getQuestionText());
                    intentResult.putExtra("questionVoteImage",""+arrayStem.get(i).getQuestionVoteImage());
                    startActivityForResult(intentResult, 6);
                    activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                } else {
                    Intent intentSecond = new Intent(activity, ActivityVoteSecond.class);
                    intentSecond.putExtra("from", 1);
                    intentSecond.putExtra("answers", "" + arrayStem.get(i).getOptionList());
                    intentSecond.putExtra("voteId", arrayStem.get(i).getQuestionVoteId());
                    intentSecond.putExtra("questiontext",""+arrayStem.get(i).getQuestionText());
                    intentSecond.putExtra("questionVoteImage",""+arrayStem.get(i).getQuestionVoteImage());
                    startActivityForResult(intentSecond, 6);
                    activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {}}

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        // A null response shows the Constant.TimeOut text in a dialog that OK simply cancels.
        if (mResponse == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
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
            // Both request names are parsed by the same setupList, because the two replies share
            // one format.
            if (responseTag.equals("getQuestionVoteList")) {
                setupList(mResponse);
            } else if (responseTag.equals("getTheStem")) {
                setupList(mResponse);
            }
        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {
    }
}
