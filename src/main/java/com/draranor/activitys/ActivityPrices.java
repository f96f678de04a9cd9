/*
 * Lists the prizes of the logged-in user. onCreate, and onResume when the static callPrice flag is
 * set, post a "prizeList" request with the stored user id; onVolleyResponse routes the reply to
 * reloadGetPrices, which builds one string map per item and hands the list to a new AdapterPrices
 * on lvPrices. callPrice is public and static so other code can ask for a refresh the next time
 * this screen resumes. A status of "101" logs out after OK, and any other non-success status shows
 * the no-prize message and closes the screen.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.draranor.R;
import com.draranor.adapters.AdapterPrices;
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

public class ActivityPrices extends BaseFragmentActivity implements IVolleyResponse, View.OnClickListener {
    /**
     * Read and cleared in onResume, so each setting to true causes one refresh.
     */
    public static boolean callPrice = false;
    static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Static and assigned in initObj, so options stays null until an ActivityPrices has been
     * created.
     */
    static DisplayImageOptions options;
    private SharedPreferences prefs;
    private Context context;
    private ListView lvPrices;
    private TextView tvDispQuesTxt;
    private ArrayList<HashMap<String, String>> prices;
    private AdapterPrices adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prices);
        initObj();
        setAllClickListener();
        setToolBar(true, false, R.drawable.back_icon, 0);
        // onResume also runs right after onCreate, so if callPrice is already true at creation the
        // prize list is requested twice.
        if (isOnline(context)) {
            getPrices();
        } else {
            Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        }
    }

    private void setToolBar(boolean isLeftBtnVisible, boolean isRightBtnVisible, int leftIcon, int rightIcon) {
        Toolbar toolbar = findViewById(R.id.toolbarM);
        setSupportActionBar(toolbar);
        TextView toolBarTitle = findViewById(R.id.toolBarTitle);
        // The toolbar title is replaced only when the activity title is non-empty.
        if (!getTitle().equals("")) {
            toolBarTitle.setText(getTitle());
        }

        ImageView toolbarLeftImg = findViewById(R.id.toolbarLeftImg);
        ImageView toolbarRightImg = findViewById(R.id.toolbarRightImg);

        if (isLeftBtnVisible) {
            toolbarLeftImg.setImageResource(leftIcon);
            toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                }
            });
        } else
            toolbarLeftImg.setVisibility(View.GONE);

        if (isRightBtnVisible) {
            toolbarRightImg.setImageResource(rightIcon);
            toolbarRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else
            toolbarRightImg.setVisibility(View.GONE);
    }

    private void initObj() {
        this.context = this;
        prefs = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        queue = Volley.newRequestQueue(this);
        prices = new ArrayList<>();
        tvDispQuesTxt = findViewById(R.id.tvDispQuesTxt);
        lvPrices = findViewById(R.id.lvPrices);

        // Smaller than in ActivityPriceView: memory entries up to 240x400, a memory cache of 2 *
        // 1024 * 1024 = 2,097,152 bytes, and disk copies saved as JPEG at quality 25.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(240, 400).memoryCacheSize(2 * 1024 * 1024).discCacheExtraOptions(240, 400, Bitmap.CompressFormat.JPEG, 25, null).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (callPrice) {
            // Cleared before the online check, so an offline resume shows the network error once
            // and does not retry on the next resume.
            callPrice = false;
            if (isOnline(context)) {
                getPrices();
            } else {
                Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish after super.onBackPressed adds the same slide animation the toolbar back button
        // uses.
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    /*
    Function to get the prices from the system.
     */
    private void getPrices() {
        HashMap<String, String> hmap = new HashMap<>();
        // The user id comes from the "login_detail" preferences and is "" when absent.
        hmap.put("userid", prefs.getString("userId", ""));
        callVolley(context, Constant.POST_TYPE, "prizeList", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /*
    Function to reload the price result.
     */
    private void reloadGetPrices(String response) {
        try {
            final JSONObject jobj = new JSONObject(response);

            if (jobj.getString("status").equals("1")) {
                JSONArray jarr = jobj.getJSONArray("data");
                // A new list, so a reload replaces the rows rather than appending duplicates, and
                // the shown adapter keeps its own rows until the new ones are complete.
                prices = new ArrayList<>();
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject json = jarr.getJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Each row copies 15 string fields; getString throws if any key is missing,
                    // e.g. a third item without "isAddressSet" aborts the loop after two rows and
                    // the adapter is never replaced.
                    hashMap.put("userAnsRelId", json.getString("userAnsRelId"));
                    hashMap.put("userId", json.getString("userId"));
                    hashMap.put("questionId", json.getString("questionId"));
                    hashMap.put("answerId", json.getString("answerId"));
                    hashMap.put("createdDate", json.getString("createdDate"));
                    hashMap.put("modifiedDate", json.getString("modifiedDate"));
                    hashMap.put("questionText", json.getString("questionText"));
                    hashMap.put("questionFor", json.getString("questionFor"));
                    hashMap.put("questionPic", json.getString("questionPic"));
                    hashMap.put("hasWinner", json.getString("hasWinner"));
                    hashMap.put("endAt", json.getString("endAt"));
                    hashMap.put("prizeId", json.getString("prizeId"));
                    hashMap.put("prizeText", json.getString("prizeText"));
                    hashMap.put("prizeImage", json.getString("prizeImage"));
                    hashMap.put("isAddressSet", json.getString("isAddressSet"));

                    prices.add(hashMap);
                }
                // A fresh adapter is built on every successful reload instead of updating the
                // previous one.
                adapter = new AdapterPrices(this, prices);
                lvPrices.setAdapter(adapter);
            } else if (jobj.getString("status").equals("101")) {
                new AlertDialog.Builder(context).setMessage(jobj.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityPrices.this);
                    }
                }).show();
            } else {
                // Every status other than "1" and "101" is read as having no prizes; pressing OK
                // closes this screen.
                new AlertDialog.Builder(context).setMessage(getResources().getString(R.string.no_price)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        queue.cancelAll("Prices");
                        finish();
                    }
                }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAllClickListener() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    //Response From Volley Api
    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        // A null response is treated as a timeout and shown as a dialog with Constant.TimeOut.
        if (mResponse == null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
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
            // Only replies tagged "prizeList", the tag getPrices uses, are handled; others are
            // ignored.
            if (responseTag.equals("prizeList")) {
                reloadGetPrices(mResponse);
            }
        }
    }

    //Response From Volley Error Api
    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {
    }
}
