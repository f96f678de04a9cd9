/*
 * Fetches the user's homework planner with the "gethwplanner" call, splits the items by their
 * isDone value into an open list and a done list, and shows each in its own ListView. The open
 * list's adapter reports a tap on "done" through InterfaceGetHomework, which posts "hwdone". Every
 * reply comes back to onVolleyResponse, which tells the calls apart by their tag. The static
 * callService flag decides whether onResume fetches again; onCreate sets it, so the first resume
 * always fetches.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.adapters.AdapterGetHomeWork;
import com.draranor.adapters.AdapterHomeworkComp;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.interfaces.InterfaceGetHomework;
import com.draranor.webservice.IVolleyResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's homework: the open items, each with its "done" button, and the done ones below.
 */
public class ActivityHomeWorkList extends BaseFragmentActivity implements IVolleyResponse, InterfaceGetHomework {

    /** True when the list shown may differ from the server's, so it is fetched again. "Done" sets it. */
    public static boolean callService = false;
    /**
     * Each adapter keeps a reference to its list, so these lists are refilled in place; assigning
     * new lists would leave the adapters drawing the old ones.
     */
    private ArrayList<HashMap<String, String>> openList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> doneList = new ArrayList<>();
    private AdapterGetHomeWork adapterOpen;
    private AdapterHomeworkComp adapterDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_list);
        ((TextView) findViewById(R.id.toolBarTitle)).setText(R.string.my_homework);
        findViewById(R.id.toolbarLeftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The activity is passed a second time as the InterfaceGetHomework, which is how a "done"
        // tap in a row reaches clickOnDoneHomeWork.
        adapterOpen = new AdapterGetHomeWork(this, openList, this);
        adapterDone = new AdapterHomeworkComp(this, doneList);
        ListView lvHomeWork = (ListView) findViewById(R.id.lvHomeWork);
        ListView lvHomeWorkDone = (ListView) findViewById(R.id.lvHomeWorkDone);
        lvHomeWork.setAdapter(adapterOpen);
        // Only the open list gets an empty view; an empty done list simply shows no rows.
        lvHomeWork.setEmptyView(findViewById(R.id.tvNoHomeWork));
        lvHomeWorkDone.setAdapter(adapterDone);
        // Setting the flag here makes the onResume that follows onCreate fetch the list.
        callService = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen, but it fetches only while
        // callService is true.
        refresh();
    }

    private void refresh() {
        if (!callService) {
            return;
        }
        // The flag is cleared only when a request actually goes out; offline it stays true, so the
        // next resume tries again.
        if (isOnline(this)) {
            callService = false;
            HashMap<String, String> hashMap = new HashMap<>();
            // An empty user id is sent when none is stored.
            hashMap.put("userid", getSharedPreferences("login_detail", MODE_PRIVATE).getString("userId", ""));
            // The two booleans show a progress dialog that cannot be cancelled; the tag comes back
            // with the reply and picks the branch in onVolleyResponse.
            callVolley(this, Constant.POST_TYPE, "gethwplanner", Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT,
                    Constant.SHOULD_CACHE, Constant.RETRY, true, false, this);
        } else {
            Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void clickOnDoneHomeWork(String hwplanId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userid", getSharedPreferences("login_detail", MODE_PRIVATE).getString("userId", ""));
        hashMap.put("hwplanId", hwplanId);
        callVolley(this, Constant.POST_TYPE, "hwdone", Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT,
                Constant.SHOULD_CACHE, Constant.RETRY, true, false, this);
    }

    /** Splits the server's list into the open and the done items. */
    private void reloadHomework(JSONObject json) throws JSONException {
        openList.clear();
        doneList.clear();
        // The reply must hold a "data" array, and each item all six keys; getString throws
        // JSONException for a missing key, and onVolleyResponse catches it.
        JSONArray jarr = json.getJSONArray("data");
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject jobj = jarr.getJSONObject(i);
            HashMap<String, String> hashMap = new HashMap<>();
            for (String key : new String[]{"hwplanId", "courseName", "homeworkText", "completionDate", "completionTime", "isDone"}) {
                hashMap.put(key, jobj.getString(key));
            }
            (hashMap.get("isDone").equals("0") ? openList : doneList).add(hashMap);
        }
        // Both adapters are told only after both lists are refilled, so neither list redraws
        // half-built.
        adapterOpen.notifyDataSetChanged();
        adapterDone.notifyDataSetChanged();
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        // A null body means no reply arrived, so the timeout dialog is shown and nothing else
        // changes.
        if (mResponse == null) {
            showsDialog(this, Constant.TimeOut);
            return;
        }
        try {
            JSONObject json = new JSONObject(mResponse);
            // Status "101" ends the session: the server's message is shown, and OK logs the user
            // out.
            if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(this).setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callLogouts(ActivityHomeWorkList.this);
                            }
                        }).show();
            } else if (!json.getString("status").equals("1")) {
                Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show();
                // A "done" the server refused: the fetch below puts the item back among the open ones.
                refresh();
            } else if (responseTag.equals("gethwplanner")) {
                // A successful "gethwplanner" reply replaces both lists.
                reloadHomework(json);
            } else {
                // A successful "hwdone" reply goes through refresh, which fetches again only if
                // callService has been set since the last fetch.
                refresh();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON, or lacks "status" or "message", is only logged, and
            // the lists stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public void onVolleyError(int code, String mError, String responseTag) {
    }
}
