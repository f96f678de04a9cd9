/*
 * Lists companies with coupons, or web stores, in a RecyclerView inside MenuActivity, and opens a
 * web page or the coupon screen for a tapped row. The "from" and "whichTab" arguments choose the
 * service: from 5 with tab "CoupenOnline" calls "getWebstoreCompany", from 5 with "MoreData" calls
 * "getStoreWebstoreCompany", and any other from calls "getcoupon". callCoupon runs 150 ms after
 * the view is made when online, on swipe-to-refresh, and on resume when Constant.call_coupon is
 * set. Every reply goes through reloadCoupon, which swaps in a new row list and adapter. The
 * toolbar location icon is shown only when from is 1 and opens the map.
 */
package com.draranor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.activitys.ActivityCouponDisplay;
import com.draranor.activitys.ActivityMap;
import com.draranor.activitys.ActivityWebView;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.AdapterCompany;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.interfaces.OnItemClickListener;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class FragmentCoupon extends BaseFragment implements IVolleyResponse, View.OnClickListener
        ,OnItemClickListener {
    private MenuActivity activity = null;
    private View view;
    // Set from the "from" argument. 1 is the coupon list with the map icon, 5 is the web-store
    // mode, and any other value uses the coupon service without the map icon.
    public int from = 1;
    private ListView lstTrusteeContDet = null;
    private RelativeLayout rvMapOffer;
    private RelativeLayout rlSubTitleCoupon;
    private TextView tvTitleCoupon;
    private ImageView imgRegTitleLogo;
    private RecyclerView recCoupon;
    private SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<HashMap<String, String>> couponList;
    private SharedPreferences prefs;
    private AdapterCompany adapter;
    private RelativeLayout rlABCoupon;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    // Read from the "whichTab" argument; Bundle.getString with a default never returns null, so
    // onResume can call equals on it.
    private String str_whichTab = "";
    private Boolean CallCouponOnce = false;

    // Each flag is passed to callVolley for its own service and set to false 150 ms after that
    // service's first call, so refreshes and resumes pass false.
    private Boolean isWSCallFirstTime_getWebstoreCompany = true;
    private Boolean isWSCallFirstTime_getcoupon = true;
    private Boolean isWSCallFirstTime_getStoreWebstoreCompany = true;

    // Reference to the activity hosting the coupon list
    public static Activity coupon = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        activity = (MenuActivity) getActivity();
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_coupon, container, false);
        activity.toolbarRightImg.setImageResource(R.drawable.location_icon);
        activity.toolbarRightImg.setVisibility(View.VISIBLE);
        // Without arguments, from stays 1 and the tab stays "", so the coupon service is used.
        if (getArguments() != null) {
            from = getArguments().getInt("from", 1);
            // The map icon was made visible above and is hidden again for any mode other than 1.
            if (from != 1) {
                activity.toolbarRightImg.setVisibility(View.GONE);
            }
            str_whichTab = getArguments().getString("whichTab", "");
        }

        findViews();
        setAllClickListener();

        // Offline, only a toast is shown; a later swipe or resume can still request the list.
        if (isOnline()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callCoupon();
                }
            }, 150);
        } else {
            Toast.makeText(activity.getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Initialize All View Object
     */
    private void findViews() {
        // The static field is set to the host activity here and cleared in onDestroy.
        coupon = activity;
        recCoupon = (RecyclerView) view.findViewById(R.id.recCoupon);
        // The row list starts empty, so onItemClick finds no rows until the first reply has been
        // parsed.
        recCoupon.setLayoutManager(new LinearLayoutManager(activity));
        couponList = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipRefCoupon);
        prefs = getActivity().getSharedPreferences("login_detail", Context.MODE_PRIVATE);

        // The shared ImageLoader singleton is configured with a 480x800 memory cache size limit,
        // three worker threads below normal priority and first-in-first-out loading.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        imageLoader.init(config);

        // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4; a corner radius of 0 keeps corners square.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // Pulling down requests the list again; swipeRefreshFinish stops the spinner when the
        // reply arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callCoupon();
            }
        });
    }

    /**
     * To get company list from server
     */
    public void callCoupon() {

        // In mode 5 the tab picks the service; a tab other than the two checked here sends no
        // request at all.
        if (from == 5) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", prefs.getString("userId", ""));
            hashMap.put("flag", "0");
            if (str_whichTab != null && str_whichTab.equals("CoupenOnline")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getWebstoreCompany", Constant.WEBSERVICE_URL,
                        hashMap, Constant.CALL_TIME_OUT, false,
                        Constant.RETRY, isWSCallFirstTime_getWebstoreCompany, false, this);
                // The flag is cleared 150 ms after the call, so only the first request for this
                // service passes true.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isWSCallFirstTime_getWebstoreCompany = false;
                    }
                }, 150);
            } else if (str_whichTab != null && str_whichTab.equals("MoreData")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getStoreWebstoreCompany", Constant.WEBSERVICE_URL,
                        hashMap, Constant.CALL_TIME_OUT, false, Constant.RETRY, isWSCallFirstTime_getStoreWebstoreCompany, false, this);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isWSCallFirstTime_getStoreWebstoreCompany = false;
                    }
                }, 150);
            }

        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            // The coupon service takes the user id under "userid", while the web-store services
            // take "userId".
            hashMap.put("userid", prefs.getString("userId", ""));
            hashMap.put("flag", "0");
            activity.callVolley(activity, Constant.POST_TYPE, "getcoupon", Constant.WEBSERVICE_URL,
                    hashMap, Constant.CALL_TIME_OUT, false,
                    Constant.RETRY, isWSCallFirstTime_getcoupon, false, this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWSCallFirstTime_getcoupon = false;
                }
            }, 150);
        }
    }


    private void reloadCoupon(String vResponse) {
        try {

            JSONObject json = new JSONObject(vResponse);
            // The spinner is stopped once the reply has parsed as JSON, whatever its status.
            swipeRefreshFinish();

            // Status "1" replaces the rows, "101" shows the message and logs out on OK, and any
            // other status shows the message as a toast.
            if (json.getString("status").equals("1")) {
                JSONArray jarr = json.getJSONArray("data");
                Log.d("Clear", "Before clear");
                // The rows are read into a new list, so a reload never adds duplicates. If
                // parsing fails partway, the shown list and its adapter stay as they were.
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

                // An empty "data" array shows the no-business alert, and the empty row list below
                // still replaces the old one, so the list is emptied.
                if (jarr.length() > 0) {
                    for (int i = 0; i < jarr.length(); i++) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        JSONObject jobj = jarr.getJSONObject(i);
                        hashMap.put("companyId", jobj.getString("companyId"));
                        hashMap.put("companyName", jobj.getString("companyName"));
                        hashMap.put("companyAddress", jobj.getString("companyAddress"));
                        hashMap.put("companyCity", jobj.getString("companyCity"));
                        hashMap.put("companyLogo", jobj.getString("companyLogo"));

                        // Mode 5 rows keep the redirect flag and web page; other modes keep the
                        // two coupon counts. A missing key throws and ends in the catch below.
                        if (from == 5) {
                            hashMap.put("wheretoredirect", jobj.getString("wheretoredirect"));
                            hashMap.put("companyWebPage", jobj.getString("companyWebPage"));
                        } else {
                            hashMap.put("noCoupontouse", jobj.getString("noCoupontouse"));
                            hashMap.put("noCoupontouseCust", jobj.getString("noCoupontouseCust"));
                        }
                        rows.add(hashMap);
                        Log.d("ListData", "couponList====" + rows);
                    }
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(getResources().getString(R.string.nobusiness_alert))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                // The field is replaced, not filled in place, so onItemClick and the new adapter
                // read the same fresh list.
                couponList = rows;
                // This fragment is passed as the adapter's item click listener, so row taps come
                // back to onItemClick with their position.
                adapter = new AdapterCompany(activity, couponList, from, this);
                recCoupon.setAdapter(adapter);
            } else if (json.getString("status").equals("101")) {

                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        }).show();
            } else {
                // Statuses other than "1" and "101" leave the shown list as it was.
                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG)
                        .show();
            }

        } catch (Exception e) {
            // Any exception while parsing, including a null reply, shows the invalid-selection
            // toast.
            e.printStackTrace();
            Toast.makeText(activity, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference would keep the destroyed activity and its views in memory.
        coupon = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title follows the mode and tab; a mode other than 1 with an unknown tab leaves the
        // toolbar title unchanged.
        if (from == 1) {
            activity.toolBarTitle.setText(getResources().getString(R.string.coupon));
        } else if (str_whichTab.equals("CoupenOnline")) {
            activity.toolBarTitle.setText(getResources().getString(R.string.onlineCoupon));
        } else if (str_whichTab.equals("MoreData")) {
            activity.toolBarTitle.setText(getResources().getString(R.string.moreData));
        }

        // The static flag is cleared before the call, so one set of the flag causes one reload.
        if (Constant.call_coupon) {
            Constant.call_coupon = false;
            Log.d("Check", "Test onResume");
            callCoupon();

        } 
        else{
            // Otherwise the current adapter is set again; before the first reply it is null, which
            // leaves the list empty.
            recCoupon.setAdapter(adapter);
        }
    }

    public void swipeRefreshFinish() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void callForMap() {
        Intent intent = new Intent(activity, ActivityMap.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the current row list, for example from a list that has just been
        // replaced, are ignored.
        if (couponList.size() > 0 && position >= 0 && position < couponList.size()) {
            HashMap<String, String> hashMap = couponList.get(position);

            // A web-store row with "wheretoredirect" "1" opens its web page; every other row opens
            // the coupon screen with the mode, company and tab.
            if (from == 5 && hashMap.get("wheretoredirect").equals("1")) {
                Intent i = new Intent(activity, ActivityWebView.class);
                i.putExtra("url", hashMap.get("companyWebPage"));
                startActivity(i);
            } else {
                Intent intent = new Intent(
                        activity,
                        ActivityCouponDisplay.class);
                intent.putExtra("from", from);
                intent.putExtra("companyId", hashMap.get("companyId"));
                intent.putExtra("companyName", hashMap.get("companyName"));
                intent.putExtra("whichTab", str_whichTab);
                intent.putExtra("FromMap", hashMap.get("Coupon"));
                startActivity(intent);
            }
            // The transition is applied after either screen is started.
            activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
        }
    }

    /**
     * Set Click Event on All Views
     */
    private void setAllClickListener() {

        activity.toolbarRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callForMap();
            }
        });

    }

    @Override
    public boolean onBackFromFragment() {
        return super.onBackFromFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse,
                                 String responseTag) {
        // The spinner is stopped for every reply, including tags this fragment does not handle.
        swipeRefreshFinish();
        Log.d("ResponseTag", "" + responseTag + " " + responseCode);
        // All three tags are parsed by reloadCoupon; the mode field decides which extra keys each
        // row reads.
        switch (responseTag) {
            case "getWebstoreCompany":
                reloadCoupon(mResponse);
                break;

            case "getcoupon":
                reloadCoupon(mResponse);
                break;

            case "getStoreWebstoreCompany":
                reloadCoupon(mResponse);
                break;
        }
    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

        // Pending requests with the failed tag are cancelled. The onVolleyResponse call with a
        // null reply that follows stops the refresh spinner and tells the user.
        try {
            activity.queue.cancelAll(responseTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
