/*
 * Shows a list of education types loaded from the web service and opens a university list for the
 * tapped type. onCreateView binds the list view, creates an empty row list with its adapter and
 * attaches the item click handler. If the device is online, it schedules a request through the
 * host MenuActivity's callVolley and passes itself as the listener. onVolleyResponse passes the
 * reply to reloadGetEducationList, which refills the shared row list and binds the adapter, and
 * the click handler reads rows from that same list by position.
 */
package com.draranor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draranor.BuildConfig;
import com.draranor.R;
import com.draranor.activitys.ActivityUniList;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.AdapterEducationLIst;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentEducationList extends BaseFragment implements IVolleyResponse,View.OnClickListener {


    private View view;
    private MenuActivity activity=null;
    private ListView lvEduList;
    /**
     * Each row maps the five JSON field names to their string values; this exact instance is
     * handed to the adapter, so refilling it changes what the adapter shows.
     */
    private ArrayList<HashMap<String,String>> eduList;
    private AdapterEducationLIst adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a MenuActivity, or this cast throws; the toolbar fields and callVolley
        // used below come from it.
        activity = (MenuActivity) getActivity();
        view= LayoutInflater.from(activity).inflate(R.layout.fragment_education_list,container,false);
        activity.toolbarRightImg.setVisibility(View.INVISIBLE);
        // Must run before setAllClickListener, because lvEduList stays null until initObj looks it
        // up.
        initObj();
        setAllClickListener();
        if (isOnline())
        {
            Handler mHandler =new Handler();
            Runnable mRunnable=new Runnable()
            {
                @Override
                public void run() {
                    callGetEducationList();
                }
            };
            // The request fires 150 ms later on the thread that created the view; when offline
            // only the toast appears and the list stays empty.
            mHandler.postDelayed(mRunnable, 150);
        }
        else {
            Toast.makeText(activity.getApplicationContext(),Constant.NetWork_Error,Toast.LENGTH_LONG).show();

        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard is hidden and the shared toolbar title is set
        // again when the user comes back to this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        activity.toolBarTitle.setText(getResources().getString(R.string.Karriere_Fremtding_menu_name));

    }

    private void initObj()
    {
        lvEduList=(ListView) view.findViewById(R.id.lvEduList);
        eduList=new ArrayList<>();
        adapter=new AdapterEducationLIst(activity,eduList);
    }

    public void callGetEducationList()
    {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("","");

        // BuildConfig.flag is "0" in this build, so the education types are always requested
        if (BuildConfig.flag.equals("0")) {
            // The tag given here comes back as responseTag in onVolleyResponse and must match a
            // string checked there, or the reply is dropped.
            activity.callVolley(activity, Constant.POST_TYPE, "getEduType", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true,false, this);
        } else {
            activity.callVolley(activity, Constant.POST_TYPE, "getkarriere", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        }

    }


    /**
     * Status "1" replaces the rows with the "data" array, "101" shows the server message and logs
     * out on OK, and any other status only shows the message. For example, a "data" array of three
     * objects gives three rows. An object that lacks one of the five keys throws inside the loop,
     * so setAdapter is skipped and the catch shows the error toast.
     */
    public void reloadGetEducationList(String vResponse)
    {
        try
        {
            JSONObject json=new JSONObject(vResponse);

            if(json.getString("status").equals("1"))
            {
                JSONArray jarr=json.getJSONArray("data");
                // Clearing first keeps a repeated response from appending duplicate rows.
                eduList.clear();
                for(int i=0; i<jarr.length();i++)
                {
                    HashMap<String,String> map=new HashMap<>();
                    JSONObject obj=jarr.getJSONObject(i);
                    map.put("eduTypeId",obj.getString("eduTypeId"));
                    map.put("colorCode",obj.getString("colorCode"));
                    map.put("eduTypeName",obj.getString("eduTypeName"));
                    map.put("createdDate",obj.getString("createdDate"));
                    map.put("modifiedDate",obj.getString("modifiedDate"));
                    eduList.add(map);
                }
                // Binding the adapter after the loop makes the list show the refilled rows.
                lvEduList.setAdapter(adapter);

            }
            else if(json.getString("status").equals("101"))
            {
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();
            }
            else
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.create();
                alert.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }



    private void setAllClickListener()
    {
        lvEduList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes eduList directly, which relies on the adapter showing rows
                // in list order.
                HashMap<String,String> map=eduList.get(position);
                Intent intent=new Intent(activity, ActivityUniList.class);
                intent.putExtra("eduTypeId",map.get("eduTypeId"));
                intent.putExtra("eduTypeName",map.get("eduTypeName"));
                startActivity(intent);
                // The transition override is called after startActivity so it applies to the
                // screen that was just launched.
                activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        // Null replies and unknown tags are ignored; both known tags share one parser because they
        // return the same row format.
        if (mResponse != null) {
            if (responseTag.equals("getEduType")) {
                reloadGetEducationList(mResponse);
            } else if (responseTag.equals("getkarriere")) {
                reloadGetEducationList(mResponse);

            }

        }
    }

    @Override
    public void onVolleyError(int responseCode, String mError, String responseTag) {

    }
}
