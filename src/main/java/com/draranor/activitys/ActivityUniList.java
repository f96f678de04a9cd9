/*
 * Shows a list of universities or companies fetched from a web service and opens the chosen entry,
 * picking the mode from BuildConfig.flag ("0" means universities, anything else means companies).
 * onCreate runs initializeUiObjects first, because it sets context and intent, which setToolBar
 * and callUniList read. callUniList sends a request tagged with its endpoint name, with this
 * activity as listener. onVolleyResponse routes the body by tag to reloadUniList or
 * reloadKarriereList, which parse it into uniList and bind a new adapter. onItemClick reads the
 * same flag to pick the matching click handler, which reports the click to the server and then
 * opens a web page or a detail screen.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.BuildConfig;
import com.draranor.R;
import com.draranor.adapters.AdapterUniList;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.interfaces.OnItemClickListener;
import com.draranor.webservice.IVolleyResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityUniList extends BaseFragmentActivity implements IVolleyResponse, View.OnClickListener, OnItemClickListener {

    private ListView lvUniList;
    private RecyclerView recUniList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to this activity in initializeUiObjects and passed to isOnline and every callVolley; it
     * is null until that method has run.
     */
    private Context context;

    private Intent intent;
    /**
     * Rows shown by the adapter, one string map per server item; the keys depend on the mode.
     * Click handlers index it by adapter position, so it is replaced only together with a new
     * adapter.
     */
    private ArrayList<HashMap<String, String>> uniList;
    private Button btnBackUniList;
    private AdapterUniList adapter;
    /**
     * One flag per request tag, passed to callVolley as its first-time argument: true for the
     * first call of that tag in this activity instance, then set to false right after the call.
     */
    private Boolean isWSCallFirstTime_getuniversitybyType=true;
    private Boolean isWSCallFirstTime_getkarrierebyType=true;
    private Boolean isWSCallFirstTime__clicktheUniversity=true;
    private Boolean isWSCallFirstTime_clicktheCompany=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before the views are looked up, and
        // initializeUiObjects must run before setToolBar, which reads the intent it stores.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_list);
        initializeUiObjects();
        setAllClickListener();
        setToolBar(true, false, R.drawable.back_icon, 0);
        // When offline, no request is made and the list stays empty until a swipe refresh, which
        // does not check connectivity.
        if (!isOnline(context)) {
            Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        } else {
            //show progress and request calls
            callUniList(intent.getStringExtra("eduTypeId"));
        }
    }

    /**
     * Sets the activity toolbar title and its two image buttons; a button that is not requested is
     * hidden with GONE rather than left blank. onCreate requests only the left button, so the
     * right one is always hidden here.
     */
    private void setToolBar(boolean leftBtnVisible, boolean rightBtnVisible, int leftIcon, int rightIcon) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
        setSupportActionBar(toolbar);
        TextView toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);

        // The title comes from the eduTypeName extra of the launching intent, with the activity
        // title used only when no intent is stored.
        if (intent != null) {
            toolBarTitle.setText(intent.getStringExtra("eduTypeName"));
        } else {
            toolBarTitle.setText(getTitle());
        }
        ImageView toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        ImageView toolbarRightImg = (ImageView) findViewById(R.id.toolbarRightImg);

        //check for left button visibility
        if (leftBtnVisible) {
            toolbarLeftImg.setImageResource(leftIcon);
            // The left button finishes the activity with the same slide-out animation as
            // onBackPressed.
            toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                }
            });
        } else {
            toolbarLeftImg.setVisibility(View.GONE);
        }

        //check for right button visibility

        if (rightBtnVisible) {
            toolbarRightImg.setImageResource(rightIcon);
            toolbarRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        } else {
            toolbarRightImg.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the launching intent before registering the refresh listener, because that listener
     * reads the eduTypeId extra from it each time the user pulls to refresh.
     */
    public void initializeUiObjects() {
        context = this;
        recUniList = (RecyclerView) findViewById(R.id.recUniList);
        // A RecyclerView shows nothing without a layout manager, so one is set before any adapter
        // is bound.
        recUniList.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipRefCoupon);
        uniList = new ArrayList<>();
        intent = getIntent();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                callUniList(intent.getStringExtra("eduTypeId"));
            }
        });
    }

    /**
     * Called at the start of every onVolleyResponse, for click reports too, so any response stops
     * the pull-to-refresh spinner.
     */
    public void swipeRefreshFinish() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reports a university tap to the server with the stored userId, which is an empty string when
     * login_detail holds none. The response only stops the spinner; onVolleyResponse does nothing
     * else for this tag.
     */
    private void callClickUniversity(String universityId,String eduTypeId){
        HashMap<String, String> hmap = new HashMap<>();
        SharedPreferences sp= getSharedPreferences("login_detail", MODE_PRIVATE);
        hmap.put("userId", sp.getString("userId",""));
        hmap.put("universityId", universityId);
        hmap.put("eduTypeId", eduTypeId);
        //show progress and request calls
        callVolley(context, Constant.POST_TYPE, "clicktheUniversity", Constant.WEBSERVICE_URL, hmap,
                Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, isWSCallFirstTime__clicktheUniversity,
                Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
        isWSCallFirstTime__clicktheUniversity=false;
    }


    /**
     * Company counterpart of callClickUniversity; the id is sent under the key karrierId while the
     * list request uses karriereId.
     */
    private void callClickCompany(String companyId,String karriereId){
        HashMap<String, String> hmap = new HashMap<>();
        SharedPreferences sp= getSharedPreferences("login_detail", MODE_PRIVATE);
        hmap.put("userId", sp.getString("userId",""));
        hmap.put("companyId", companyId);
        hmap.put("karrierId", karriereId);
        //show progress and request calls
        callVolley(context, Constant.POST_TYPE, "clicktheCompany", Constant.WEBSERVICE_URL, hmap,
                Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, isWSCallFirstTime_clicktheCompany,
                Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
        isWSCallFirstTime_clicktheCompany=false;
    }


    /**
     * Requests the list for the given id. In university mode it goes as eduTypeId to
     * getuniversitybyType, otherwise as karriereId to getkarrierebyType. The tag chosen here is
     * what onVolleyResponse later routes on.
     */
    public void callUniList(String eduTypeId) {
        if(BuildConfig.flag.equals("0")) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("eduTypeId", eduTypeId);
            //show progress and request calls
            callVolley(context, Constant.POST_TYPE, "getuniversitybyType", Constant.WEBSERVICE_URL, hmap,
                    Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, isWSCallFirstTime_getuniversitybyType,
                    Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
            isWSCallFirstTime_getuniversitybyType=false;

        }else{
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("karriereId", eduTypeId);
            //show progress and request calls
            callVolley(context, Constant.POST_TYPE, "getkarrierebyType", Constant.WEBSERVICE_URL, hmap,
                    Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, isWSCallFirstTime_getkarrierebyType,
                    Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
            isWSCallFirstTime_getkarrierebyType=false;
        }
    }

    /**
     * Parses a getuniversitybyType body. Status "1" fills the list, "101" shows the server message
     * and logs out on OK, and any other status shows the message in a plain dialog. A body that is
     * not JSON, or that lacks status, message or data, ends in the catch and shows a toast.
     */
    public void reloadUniList(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                // On success the raw body replaces the previous UniversityList.txt in the app
                // cache directory. Write errors are only printed, so parsing and display go on
                // even if caching fails.
                File file = new File(getCacheDir(), "UniversityList.txt");
                if (file.exists())
                    file.delete();
                File f = new File(getCacheDir(), "UniversityList.txt");
                try (FileOutputStream fout = new FileOutputStream(f)) {
                    fout.write(vResponse.getBytes());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }


                JSONArray jarr = json.getJSONArray("data");
                // Filled apart from the shown list. Every listed key is required per item, so a
                // single missing key throws, jumps to the outer catch, and the shown list stays.
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < jarr.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject obj = jarr.getJSONObject(i);
                    map.put("universityId", obj.getString("universityId"));
                    map.put("universityName", obj.getString("universityName"));
                    map.put("universityLocAreaId", obj.getString("universityLocAreaId"));
                    map.put("universityemailId", obj.getString("universityemailId"));
                    map.put("universityLogo", obj.getString("universityLogo"));
                    map.put("universityfeatures", obj.getString("universityfeatures"));
                    map.put("universityLink", obj.getString("universityLink"));
                    map.put("eduCategoryId", obj.getString("eduCategoryId"));
                    map.put("in_future_edu", obj.getString("in_future_edu"));
                    map.put("createdDate", obj.getString("createdDate"));
                    map.put("modifiedDate", obj.getString("modifiedDate"));
                    map.put("wheretoredirect",obj.getString("wheretoredirect"));
                    rows.add(map);
                }
                // The list and adapter change only after every row parsed. Example: with three
                // items where the third lacks wheretoredirect, the third getString throws, and the
                // rows already on screen stay.
                uniList = rows;
                adapter = new AdapterUniList(this, uniList,this);
                recUniList.setAdapter(adapter);
            } else if (json.getString("status").equals("101")) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(json.getString("message")).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logout runs only when the user confirms the dialog, so the
                                // session-ended message is read before leaving.
                                callLogouts(ActivityUniList.this);
                            }
                        }).show();

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.create();
                alert.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Company version of reloadUniList with the same status handling; it reads the company keys
     * and does not write a cache file.
     */
    private void reloadKarriereList(String mResponse){
        try{

            JSONObject json = new JSONObject(mResponse);
            if (json.getString("status").equals("1")) {

                JSONArray jarr=json.getJSONArray("data");
                // As in reloadUniList, rows are built apart, so a missing key leaves the shown
                // list as it was.
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                for(int i=0;i<jarr.length();i++){
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject obj=jarr.getJSONObject(i);
                    map.put("companyId",obj.getString("companyId"));
                    map.put("companyName",obj.getString("companyName"));
                    map.put("companyAddress",obj.getString("companyAddress"));
                    map.put("companyPostCode",obj.getString("companyPostCode"));
                    map.put("companyCity",obj.getString("companyCity"));
                    map.put("companyAdAreaId",obj.getString("companyAdAreaId"));
                    map.put("companyEmail",obj.getString("companyEmail"));
                    map.put("companyPhoneNo",obj.getString("companyPhoneNo"));
                    map.put("companyWebPage",obj.getString("companyWebPage"));
                    map.put("companyLogo",obj.getString("companyLogo"));
                    map.put("companyQRCode",obj.getString("companyQRCode"));
                    map.put("couponType_old",obj.getString("couponType_old"));
                    map.put("priority",obj.getString("priority"));
                    map.put("karriereId",obj.getString("karriereId"));
                    map.put("is_included",obj.getString("is_included"));
                    map.put("companyDesc",obj.getString("companyDesc"));
                    map.put("createdDate",obj.getString("createdDate"));
                    map.put("modifiedDate",obj.getString("modifiedDate"));
                    map.put("wheretoredirect",obj.getString("wheretoredirect"));
                    rows.add(map);
                }
                uniList = rows;
                // A fresh adapter is bound on the new list, so positions passed to onItemClick
                // index this same list.
                adapter=new AdapterUniList(this,uniList,this);
                recUniList.setAdapter(adapter);

            }else if (json.getString("status").equals("101"))
            {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(json.getString("message")).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callLogouts(ActivityUniList.this);

                            }
                        }).show();

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(json.getString("message"));
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.create();
                alert.show();
            }


        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same slide animation as the toolbar back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    private void setAllClickListener() {
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackUniList:

                break;
        }

    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        swipeRefreshFinish();
        // Logs tag and code for every response, including click reports.
        Log.d("ResponseTag",""+responseTag+" "+responseCode);
        // A null body comes after onVolleyError, which tells the user of a failed list request.
        if (mResponse != null) {
            if(responseTag.equals("clicktheUniversity")){}
            else if (responseTag.equals("getuniversitybyType")) {

                reloadUniList(mResponse);

            }else if(responseTag.equals("getkarrierebyType")){
                reloadKarriereList(mResponse);
            }
        }

    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {
        // A failed list request (timeout, network or server error) is told; a failed click report
        // is not.
        if (!responseTag.startsWith("clickthe")) {
            showsDialog(this, Constant.TimeOut);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if(BuildConfig.flag.equals("0")){
            lvUniListFromUniList(position);
        }else{
            lvUniListFromKarriere(position);
        }
    }


    /**
     * Reports the tap, then either opens the university link in ActivityWebView when
     * wheretoredirect is "1", or stores the row in uni_detail and opens ActivityUniDetail. The
     * report is sent in both cases, before navigation.
     */
    private void lvUniListFromUniList(int position){
        HashMap<String, String>map=uniList.get(position);
        callClickUniversity(map.get("universityId"),intent.getStringExtra("eduTypeId"));
        // Every parsed row holds wheretoredirect, since the parser requires it, so this get is
        // never null for rows built by reloadUniList.
        if(map.get("wheretoredirect").equals("1")){

            String universityLink=map.get("universityLink");
            // An empty or missing link opens nothing, yet the click report above is still sent.
            if(universityLink!=null && !universityLink.equals("")){
                if(universityLink.length()>7) {
                    if (!((universityLink.substring(0, 7).equals("http://") || (universityLink.substring(0, 8).equals("https://"))))) {
                        universityLink = "http://" + universityLink;
                    }
                }else{
                    universityLink = "http://" + universityLink;
                }
                Intent i=new Intent(ActivityUniList.this,ActivityWebView.class);
                i.putExtra("url",universityLink);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_top);
            }


        } else{

            // The detail screen gets its data through the uni_detail preferences rather than
            // intent extras.
            SharedPreferences prefs = getSharedPreferences("uni_detail", MODE_PRIVATE);
            SharedPreferences.Editor edit=prefs.edit();
            edit.putString("universityId",map.get("universityId"));
            edit.putString("universityName",map.get("universityName"));
            edit.putString("universityemailId",map.get("universityemailId"));
            edit.putString("universityLogo",map.get("universityLogo"));
            edit.putString("universityfeatures",map.get("universityfeatures"));
            edit.putString("universityLink",map.get("universityLink"));
            // commit writes synchronously, so the values are saved before ActivityUniDetail starts
            // and reads them.
            edit.commit();
            final Intent intent=new Intent(ActivityUniList.this, ActivityUniDetail.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);

        }
    }


    /**
     * Company counterpart of lvUniListFromUniList: it reports the tap with the row's own
     * karriereId rather than the intent extra, opens companyWebPage when wheretoredirect is "1",
     * and otherwise opens ActivityUniDetail.
     */
    private void lvUniListFromKarriere(int position){
        HashMap<String, String>map=uniList.get(position);
        callClickCompany(map.get("companyId"),map.get("karriereId"));
        if(map.get("wheretoredirect").equals("1")){

            String companyWebPage=map.get("companyWebPage");
            if(companyWebPage!=null && !companyWebPage.equals("")){
                // Same scheme prefixing as for university links; the length test keeps
                // substring(0, 8) in range.
                if(companyWebPage.length()>7) {
                    if (!((companyWebPage.substring(0, 7).equals("http://") || (companyWebPage.substring(0, 8).equals("https://"))))) {
                        companyWebPage = "http://" + companyWebPage;
                    }
                }else{
                    companyWebPage = "http://" + companyWebPage;
                }
                Intent i=new Intent(ActivityUniList.this,ActivityWebView.class);
                i.putExtra("url",companyWebPage);
                startActivity(i);
                overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_top);
            }


        } else{

            // Unlike the university path, company details go to ActivityUniDetail as intent
            // extras, and the preferences are left untouched.
            final Intent intent=new Intent(ActivityUniList.this, ActivityUniDetail.class);
            intent.putExtra("companyId",map.get("companyId"));
            intent.putExtra("companyName",map.get("companyName"));
            intent.putExtra("companyEmail",map.get("companyEmail"));
            intent.putExtra("companyLogo",map.get("companyLogo"));
            intent.putExtra("companyDesc",map.get("companyDesc"));
            intent.putExtra("companyWebPage",map.get("companyWebPage"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);

        }
    }


}
