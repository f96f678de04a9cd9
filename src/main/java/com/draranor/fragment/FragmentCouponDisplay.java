/*
 * Shows a swipeable pager of coupons fetched from a web service and lets the user use, call about
 * or open each one. onCreateView sets up views, the page listener and click handlers, then
 * callWebservice sends one request chosen by the "from" argument (1 to 7) and, for modes 5 to 7,
 * by the whichTab string. Replies come back through onVolleyResponse: every list endpoint goes to
 * reloadCoupon, which rebuilds the static couponList, the adapter and the button labels, and
 * "purchase" goes to reloadCouponUseCup. couponList and couponDisplay are static, so every
 * instance of this fragment shares them. onResume fetches again on each resume after the first.
 */
package com.draranor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.activitys.ActivityMap;
import com.draranor.activitys.ActivitySmsForm;
import com.draranor.activitys.ActivityWebView;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.TestFragmentAdapter;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.viewpageindi.CirclePageIndicator;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the response handler in every callVolley call, so request results return through
 * onVolleyResponse and onVolleyError; it also handles clicks for the buttons registered in
 * setAllClickListener.
 */
public class FragmentCouponDisplay extends BaseFragment implements IVolleyResponse, View.OnClickListener {
    private MenuActivity activity = null;
    private View view;

    private RelativeLayout rlMainCoupon;
    private LinearLayout lvPager;
    public ViewPager mPager;
    public CirclePageIndicator mIndicator;
    /**
     * Static, so it is shared across instances. initObj replaces it with a new list, reloadCoupon
     * clears and refills it, and the pager's current item is used as an index into it.
     */
    public static ArrayList<HashMap<String, String>> couponList;
    public TestFragmentAdapter mAdapter;
    private ProgressBar loadingCoupon;
    private static DisplayImageOptions options;
    /**
     * Static; initObj only ever sets it to true, on small screens, and it is then passed to every
     * adapter built in reloadCoupon.
     */
    private static boolean displaySmall = false;
    /**
     * Holds the host activity, set in initObj; the purchase-failure dialog finishes it.
     */
    public static Activity couponDisplay = null;
    private LinearLayout llbtn, llbtnUseCup;
    private CardView cardbtnRing, cardbtnUseCoupon;
    private ImageView imgMap;
    public String str_whichTab = "";
    public String companyId = "", companyName = "";
    /**
     * Mode from the "from" argument, default 1. It selects the endpoint in callCouponDisc and
     * decides which fields reloadCoupon reads: modes 5, 6 and 7 have the webstore shape.
     */
    private int from = 1;
    private TextView btnUseCoupon, btnRing, btnConfirm, btnAbort;
    /**
     * Copied from the current coupon when the confirm row is shown, then read by btnConfirm,
     * callUseCoupon and the purchase reply.
     */
    private String couponIdClickCoupon = "", couponId = "", couponName = "", isPurchased = "",
            couponImage = "", couponQRCode = "", couponCode = "", couponType = "", barcodeImage = "";

    private SharedPreferences prefs;
    /**
     * isWebServiceCallOncse stays false until the first onResume, so the fetch already made in
     * onCreateView is not repeated when the fragment first appears.
     */
    private Boolean isFromUseCoupon = false, isWebServiceCallOncse = false;
    /**
     * The last page picked by the user. reloadCoupon moves the pager back to it when setBAckFlag
     * is set.
     */
    public int prePagePos = 0;
    private int pos;
    /**
     * Set in every onResume and cleared by the next successful reloadCoupon.
     */
    boolean setBAckFlag = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a MenuActivity, otherwise this cast throws ClassCastException.
        activity = (MenuActivity) getActivity();
        activity.toolbarLeftImg.setImageResource(R.drawable.back_icon);
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_coupon_display, container, false);
        // initObj must run first: it finds the views and loads prefs, and pageChangeList,
        // setAllClickListener and callCouponDisc all use them.
        initObj();
        pageChangeList();
        setAllClickListener();

        callWebservice();

        return view;
    }

    /**
     * Reads "from" from the arguments again. When offline, only a toast is shown and no request is
     * sent.
     */
    public void callWebservice() {
        if (isOnline())
            callCouponDisc(getArguments().getInt("from", 1));
        else
            Toast.makeText(activity, Constant.NetWork_Error, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the progress bar and posts one request for the given mode. Key casing differs by
     * endpoint: mode 1 sends "companyid"/"userid", while the other modes send
     * "companyId"/"userId".
     */
    public void callCouponDisc(int from) {
        loadingCoupon.setVisibility(View.VISIBLE);
        // Whole seconds since the epoch, used only as the fallback "time" for modes 3 and 6. For
        // example, 1234567 ms becomes 1234 and is sent as "1234".
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        String userId = prefs.getString("userId", "");
        if (from == 2) {
            // A missing key falls back to 1, so latitude becomes "1.0" and mileval becomes "1".
            String lat = String.valueOf(getArguments().getDouble("latitude", 1));
            String lng = String.valueOf(getArguments().getDouble("longitude", 1));
            String mileval = String.valueOf(getArguments().getInt("mileval", 1));
            String storeId = String.valueOf(getArguments().getInt("storeId", 1));

            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("companyId", companyId);
            hmap.put("userId", userId);
            hmap.put("flag", "0");
            hmap.put("latitude", lat);
            hmap.put("longitude", lng);
            hmap.put("mileval", mileval);
            hmap.put("storeId", storeId);
            Log.d("Hmap", "getAllcouponByCompany==" + hmap);
            activity.callVolley(activity, Constant.POST_TYPE, "getAllcouponByCompany", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else if (from == 1) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("companyid", companyId);
            hmap.put("userid", userId);
            hmap.put("flag", "0");
            activity.callVolley(activity, Constant.POST_TYPE, "getcouponbycompany", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else if (from == 3) {

            HashMap<String, String> hmap = new HashMap<>();
            // Sends the time saved by reloadCoupon after earlier mode 1 or 3 replies, or the
            // current seconds if none has been saved.
            hmap.put("time", prefs.getString("lastCoupanSeen", ts));
            hmap.put("userId", userId);
            hmap.put("flag", "0");
            activity.callVolley(activity, Constant.POST_TYPE, "getTheCoupon", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else if (from == 4) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("userId", userId);
            // Mode 4 fetches one coupon by id, so companyId is not sent here.
            hmap.put("couponId", getArguments().getString("couponId", ""));
            activity.callVolley(activity, Constant.POST_TYPE, "getCouponById", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else if (from == 5) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("companyId", companyId);
            hmap.put("userId", userId);
            hmap.put("flag", "0");
            // For modes 5, 6 and 7, whichTab picks between two endpoints, and any value other than
            // "CoupenOnline" or "MoreData" sends nothing.
            if (str_whichTab != null && str_whichTab.equals("CoupenOnline")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getWebstoreCoupon", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
            } else if (str_whichTab != null && str_whichTab.equals("MoreData")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getStoreWebstoreCoupon", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
            }

        } else if (from == 6) {
            HashMap<String, String> hmap = new HashMap<>();
            // Sends the time saved after mode 6 or 7 replies, or the current seconds if none has
            // been saved.
            hmap.put("time", prefs.getString("lastOnlinecouponSeen", ts));
            hmap.put("userId", userId);
            hmap.put("flag", "0");
            if (str_whichTab != null && str_whichTab.equals("CoupenOnline")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getTheCouponWebstore", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
            } else if (str_whichTab != null && str_whichTab.equals("MoreData")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getTheCouponStoreWebstore", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
            }
        } else if (from == 7) {
            HashMap<String, String> hmap = new HashMap<>();
            hmap.put("userId", userId);
            hmap.put("couponId", getArguments().getString("couponId", ""));
            if (str_whichTab != null && str_whichTab.equals("CoupenOnline")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getCouponWebstoreById", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
            } else if (str_whichTab != null && str_whichTab.equals("MoreData")) {
                activity.callVolley(activity, Constant.POST_TYPE, "getCouponStoreWebstoreById", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
            }
        }
    }

    /**
     * Records a click for the coupon on the current page. The caller must make sure couponList is
     * not empty, or get() throws. No branch of onVolleyResponse handles the "couponClick" tag, so
     * its reply is ignored.
     */
    public void callClickCoupon() {
        String userId = prefs.getString("userId", "");
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("userId", userId);
        hmap.put("couponId", couponList.get(mPager.getCurrentItem()).get("couponId"));
        activity.callVolley(activity, Constant.POST_TYPE, "couponClick", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, false, false, this);
    }

    /**
     * Parses a list reply and acts on "status": 1 rebuilds the list, 2 and 101 show the message
     * and log out, 0 shows the message and goes back, and any other value gives a toast. Any
     * exception, such as a missing key, is caught and printed, which stops the rebuild partway.
     */
    public void reloadCoupon(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            if (json.getString("status").equals("1")) {
                Log.d("SSS", "HERE-1");
                JSONArray jarr = json.getJSONArray("data");
                // The list is cleared before the loop, so an exception partway leaves only the
                // coupons parsed so far.
                couponList.clear();
                Log.d("CouponId", "at clear lIST");
                for (int i = 0; i < jarr.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    JSONObject jobj = jarr.getJSONObject(i);
                    // Entries without couponId are skipped. Every other entry must have all the
                    // keys read below, or getString throws and no further entries are parsed.
                    if (jobj.has("couponId")) {
                        hashMap.put("couponId", jobj.getString("couponId"));
                        hashMap.put("companyId", jobj.getString("companyId"));
                        hashMap.put("couponImageFile", jobj.getString("couponImageFile"));
                        hashMap.put("couponStartDate", jobj.getString("couponStartDate"));
                        hashMap.put("couponEndDate", jobj.getString("couponEndDate"));
                        hashMap.put("couponType", jobj.getString("couponType"));
                        hashMap.put("couponName", jobj.getString("couponName"));
                        hashMap.put("couponCode", jobj.getString("couponCode"));
                        hashMap.put("couponAreaId", jobj.getString("couponAreaId"));
                        hashMap.put("couponUAreaId", jobj.getString("couponUAreaId"));
                        hashMap.put("couponFor", jobj.getString("couponFor"));
                        hashMap.put("createdDate", jobj.getString("createdDate"));
                        hashMap.put("modifiedDate", jobj.getString("modifiedDate"));
                        // Webstore modes get placeholder values for the store-only keys so later
                        // reads find a value. isredeem "0" is neither "yes" nor "no", so the use
                        // button stays visible.
                        if (from != 5 && from != 6 && from != 7) {
                            hashMap.put("couponQRCode", jobj.getString("couponQRCode"));
                            hashMap.put("noOfcpnPerCustomer", jobj.getString("noOfcpnPerCustomer"));
                            hashMap.put("couponSms", jobj.getString("couponSms"));
                            hashMap.put("couponEmail", jobj.getString("couponEmail"));
                            hashMap.put("barcodeImage", jobj.getString("barcodeImage"));
                            hashMap.put("isredeem", jobj.getString("isredeem"));
                        } else {
                            // phoneNumber is stored only for mode 5 with "MoreData", the same case
                            // in which initObj shows the ring card. btnRing reads it.
                            if (from == 5 && str_whichTab.equals("MoreData")) {
                                hashMap.put("phoneNumber", jobj.getString("phoneNumber"));
                            }

                            hashMap.put("couponWebsite", jobj.getString("couponWebsite"));
                            hashMap.put("couponQRCode", "0");
                            hashMap.put("noOfcpnPerCustomer", "0");
                            hashMap.put("couponSms", "");
                            hashMap.put("couponEmail", "");
                            hashMap.put("barcodeImage", "");
                            hashMap.put("isredeem", "0");
                        }

                        couponList.add(hashMap);
                    }
                }

                // The pager starts at page 0, so the first coupon sets the initial button state.
                // onPageSelected applies the same rule on later page changes.
                if (couponList.size() > 0 && couponList.get(0).get("isredeem").equals("yes")) {
                    cardbtnUseCoupon.setVisibility(View.INVISIBLE);
                } else
                    cardbtnUseCoupon.setVisibility(View.VISIBLE);
                cardbtnUseCoupon.setEnabled(true);
                // A new adapter is built from the refilled list on every successful reply.
                mAdapter = new TestFragmentAdapter(activity, couponList, loadingCoupon, displaySmall);
                mPager.setAdapter(mAdapter);
                mIndicator.setViewPager(mPager);
                // Restores the page after a reload. Example: the user is on page 2, opens the SMS
                // form and comes back; onResume sets the flag and fetches, and this line returns
                // the pager to page 2. On the first resume prePagePos is still 0.
                if (setBAckFlag) {
                    mPager.setCurrentItem(prePagePos);
                    setBAckFlag = false;
                }
                // An empty "data" array with status "1" keeps the plain text, and the timestamps
                // below are still saved.
                if (couponList.size() > 0 && (couponList.get(0).get("couponType").equals("4") || couponList.get(0).get("couponType").equals("5"))) {
                    btnUseCoupon.setText(getResources().getString(R.string.send_in_order));
                } else {
                    btnUseCoupon.setText(getResources().getString(R.string.use_coupon));
                }

                // remember the time coupons were last seen
                if (from == 3 || from == 1) {
                    if (prefs != null && json.has("time"))
                        prefs.edit().putString("lastCoupanSeen", "" + json.getString("time")).commit();
                }
                if (from == 6 || from == 7) {
                    // As above, the time is saved only when present, so a reply without it still
                    // reaches the button-text step below.
                    if (prefs != null && json.has("time"))
                        prefs.edit().putString("lastOnlinecouponSeen", "" + json.getString("time")).commit();
                }
                // Runs after the coupon-type label, so webstore modes always end up with the
                // till_nett text.
                if (from == 5 || from == 6 || from == 7) {
                    btnUseCoupon.setText(getResources().getString(R.string.till_nett));
                }
            } else if (json.getString("status").equals("2")) {

                // Status 2 and status 101 both log out when OK is pressed.
                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();

            } else if (json.getString("status").equals("101")) {

                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();

            } else if (json.getString("status").equals("0")) {

                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sets the title before handing back, so the previous screen shows
                                // the message title.
                                activity.toolBarTitle.setText(R.string.message_title);
                                activity.backFromFragment(FragmentCouponDisplay.this);
                            }
                        })
                        .show();

            } else {

                Toast.makeText(activity, json.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the mode, whichTab and prefs, finds every view and sets the starting button states and
     * title. It also gives couponList a fresh empty list.
     */
    private void initObj() {
        couponDisplay = activity;
        from = getArguments().getInt("from", 1);
        str_whichTab = getArguments().getString("whichTab", "");
        Log.d("str_whichTab", "tab from ---" + str_whichTab);
        prefs = activity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        lvPager = (LinearLayout) view.findViewById(R.id.lvPager);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        rlMainCoupon = (RelativeLayout) view.findViewById(R.id.rlMainCoupon);
        loadingCoupon = (ProgressBar) view.findViewById(R.id.loadingCoupon);
        llbtn = (LinearLayout) view.findViewById(R.id.llbtn);
        llbtnUseCup = (LinearLayout) view.findViewById(R.id.llbtnUseCup);
        cardbtnRing = (CardView) view.findViewById(R.id.cardbtnRing);
        cardbtnUseCoupon = (CardView) view.findViewById(R.id.cardbtnUseCoupon);
        btnRing = (TextView) view.findViewById(R.id.btnRing);
        // The ring card is shown only for "MoreData", matching the only case in which reloadCoupon
        // stores phoneNumber.
        if (str_whichTab.equals("MoreData")) {
            Log.d("str_whichTab", "tab from ---" + str_whichTab);
            cardbtnRing.setVisibility(View.VISIBLE);
        } else
            cardbtnRing.setVisibility(View.GONE);

        btnUseCoupon = (TextView) view.findViewById(R.id.btnUseCoupon);
        btnConfirm = (TextView) view.findViewById(R.id.btnConfirm);
        btnAbort = (TextView) view.findViewById(R.id.btnAbort);
        couponList = new ArrayList<>();

        // get display dimensions
        Display curDisplay = activity.getWindowManager().getDefaultDisplay();

        lvPager.setAnimationCacheEnabled(false);
        // Both limits must hold: a 320x480 display counts as small, but 480x800 does not.
        if (curDisplay.getWidth() < 480 && curDisplay.getHeight() < 800) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(310, 450);
            lvPager.setLayoutParams(layoutParams);
            displaySmall = true;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rlMainCoupon.updateViewLayout(lvPager, params);
            Log.i("Small display", "true");
        }
        cardbtnUseCoupon.setVisibility(View.VISIBLE);
        if (getArguments() != null) {
            // Mode 4 looks a coupon up by id, so companyId keeps its empty starting value.
            if (from != 4) {
                companyId = getArguments().getString("companyId");
                Log.d("Find", "companyId===" + companyId);
            }
            Log.d("Find", "companyId===" + companyId);
            companyName = getArguments().getString("companyName", "");
            // A blank or empty name is replaced by a fixed default title.
            if (companyName == null || companyName.trim().length() <= 0)
                companyName = "Nye kuponger";
            activity.toolBarTitle.setText(companyName);
        }
        // Sets the webstore label before the first reply so it is right while loading.
        if (from == 5 || from == 6 || from == 7) {
            btnUseCoupon.setText(getString(R.string.till_nett));
        }
        cardbtnUseCoupon.setEnabled(true);
        cardbtnRing.setEnabled(true);
    }

    /**
     * The listener is registered on the indicator, which reloadCoupon binds to the pager.
     */
    public void pageChangeList() {
        ViewPager.OnPageChangeListener mPageListenr = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                prePagePos = arg0;
                // Changing the page closes any open confirm row, so a confirm cannot act on a
                // coupon stashed from a different page.
                hideAbortShoeUseCup();
                HashMap<String, String> map = couponList.get(arg0);
                // Uses the same label and visibility rules as reloadCoupon, but for the newly
                // selected coupon.
                if (map.get("couponType").equals("4") || map.get("couponType").equals("5")) {
                    btnUseCoupon.setText(getResources().getString(R.string.send_in_order));
                } else {
                    btnUseCoupon.setText(getResources().getString(R.string.use_coupon));
                }
                if (map.get("isredeem").equals("yes")) {
                    cardbtnUseCoupon.setVisibility(View.INVISIBLE);
                } else
                    cardbtnUseCoupon.setVisibility(View.VISIBLE);
                if (from == 5 || from == 6 || from == 7) {
                    btnUseCoupon.setText(getString(R.string.till_nett));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        mIndicator.setOnPageChangeListener(mPageListenr);
    }

    /**
     * Records a click on a webstore coupon. Both click tags are routed to reloadCoupon in
     * onVolleyResponse, so their reply also rebuilds the list. Any whichTab other than the two
     * handled values sends nothing.
     */
    public void callForClick(String companyIds, String CouponId) {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("couponId", CouponId);
        hmap.put("companyId", companyIds);
        hmap.put("userId", prefs.getString("userId", ""));
        hmap.put("flag", "0");
        if (str_whichTab != null && str_whichTab.equals("CoupenOnline")) {
            activity.callVolley(activity, Constant.POST_TYPE, "getTheCouponWebstoreClick", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        } else if (str_whichTab != null && str_whichTab.equals("MoreData")) {
            activity.callVolley(activity, Constant.POST_TYPE, "getTheCouponStoreWebstoreClick", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
        }

    }

    /**
     * The toolbar's right image gets its own listener, which always opens ActivityMap.
     */
    private void setAllClickListener() {
        btnRing.setOnClickListener(this);
        btnUseCoupon.setOnClickListener(this);
        llbtnUseCup.setOnClickListener(this);
        btnAbort.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        activity.toolbarRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActivityMap.class);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUseCoupon:
                if (couponList.size() != 0) {
                    // The click record is sent on every tap of the use button, before the
                    // mode-specific action runs.
                    callClickCoupon();
                    int pos = mPager.getCurrentItem();
                    HashMap<String, String> map = couponList.get(pos);
                    // Webstore modes also record the click through callForClick and then open the
                    // coupon's couponWebsite in ActivityWebView.
                    if (from == 5 || from == 6 || from == 7) {
                        callForClick(companyId, map.get("couponId"));
                        Intent i = new Intent(activity, ActivityWebView.class);
                        i.putExtra("url", map.get("couponWebsite"));
                        startActivity(i);
                    } else {
                        // Only isredeem "no" leads to an action here; "yes" hides the button, and
                        // any other value does nothing.
                        if (map.get("isredeem").equals("no")) {
                            // Coupon types 4 and 5 open the SMS form with the coupon's fields and
                            // its pager position. Other types show the confirm/abort row and stash
                            // the fields for btnConfirm.
                            if (map.get("couponType").equals("4") || map.get("couponType").equals("5")) {
                                Intent intent = new Intent(activity, ActivitySmsForm.class);
                                intent.putExtra("activity", "CouponDisplay");
                                intent.putExtra("couponId", map.get("couponId"));
                                intent.putExtra("couponName", map.get("couponName"));
                                intent.putExtra("isredeem", map.get("isredeem"));
                                intent.putExtra("couponImageFile", map.get("couponImageFile"));
                                intent.putExtra("couponQRCode", map.get("couponQRCode"));
                                intent.putExtra("couponSms", map.get("couponSms"));
                                intent.putExtra("companyName", companyName);
                                intent.putExtra("couponType", map.get("couponType"));
                                intent.putExtra("couponCode", map.get("couponCode"));
                                intent.putExtra("couponEmail", map.get("couponEmail"));
                                intent.putExtra("position", pos);
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                            } else {
                                llbtn.setVisibility(View.GONE);
                                llbtnUseCup.setVisibility(View.VISIBLE);
                                couponId = map.get("couponId");
                                couponIdClickCoupon = couponId;
                                Log.d("CouponId", "====" + couponId);
                                isPurchased = map.get("isredeem");
                                couponImage = map.get("couponImageFile");
                                couponQRCode = map.get("couponQRCode");
                                couponCode = map.get("couponCode");
                                couponType = map.get("couponType");
                                barcodeImage = map.get("barcodeImage");
                                couponName = map.get("couponName");
                            }
                        }
                    }
                } else
                    Toast.makeText(activity, R.string.there_is_no_Coupon, Toast.LENGTH_LONG).show();
                break;
            case R.id.btnRing:
                if (couponList.size() != 0) {
                    int posRing = mPager.getCurrentItem();
                    Log.d("1dec", "posRing --  " + posRing);
                    Log.d("1dec", "CouponList Size --  " + couponList.size());
                    // phoneNumber exists only for mode 5 with "MoreData", so other modes always
                    // reach the no-phone toast.
                    String phoneNumber = couponList.get(posRing).get("phoneNumber");
                    if (phoneNumber != null && !phoneNumber.trim().equals("")) {
                        // From API 23, CALL_PHONE must be granted at runtime. Without it, the
                        // permission is requested with code 12 and this tap places no call; a
                        // later tap after the grant places it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 12);
                                return;
                            } else {
                                Intent intentcall = new Intent(Intent.ACTION_CALL);
                                intentcall.setData(Uri.parse("tel:" + phoneNumber));
                                startActivity(intentcall);
                            }
                        } else {
                            Intent intentcall = new Intent(Intent.ACTION_CALL);
                            intentcall.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(intentcall);
                        }
                    } else
                        Toast.makeText(activity, R.string.there_is_no_phone_number_for_call, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(activity, R.string.there_is_no_Coupon, Toast.LENGTH_LONG).show();

                break;
            case R.id.toolbarRightImg:
                if (from == 2) {
                    activity.toolBarTitle.setText(R.string.coupon);
                    activity.setReplaceFragment(new FragmentCoupon(), R.id.frmMainContainer);
                } else if (from == 3) {
                    if (mPager.getCurrentItem() + 1 < couponList.size())
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else if (from == 1) {
                    Intent intent = new Intent(activity, ActivityMap.class);
                    startActivity(intent);
                }

                break;
            case R.id.btnConfirm:
                // isPurchased holds the stashed isredeem. "no" sends the purchase request, and any
                // other value goes straight to the used-coupon screen.
                if (isPurchased.equals("no")) {
                    if (isOnline())
                        callUseCoupon();
                    else
                        Toast.makeText(activity.getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
                } else {
                    // Adds the stashed image, QR code and code to this fragment's own argument
                    // bundle, then removes this fragment before showing FragmentUsedCoupon.
                    Bundle bundle = getArguments();
                    bundle.putString("couponImage", couponImage);
                    bundle.putString("couponQRCode", couponQRCode);
                    bundle.putString("couponCode", couponCode);
                    FragmentUsedCoupon fragmentUsedCoupon = new FragmentUsedCoupon();
                    fragmentUsedCoupon.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                    activity.setReplaceFragment(fragmentUsedCoupon, R.id.frmMainContainer);
                }
                break;
            case R.id.btnAbort:
                llbtnUseCup.setVisibility(View.GONE);
                llbtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Buys the coupon stashed by the last use tap. These keys are all lowercase, unlike the other
     * requests.
     */
    public void callUseCoupon() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("puserid", prefs.getString("userId", ""));
        hmap.put("couponid", couponId);
        activity.callVolley(activity, Constant.POST_TYPE, "purchase", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, true, false, this);
    }

    /**
     * Handles the purchase reply. Status 1 sets Constant.call_coupon and opens FragmentUsedCoupon
     * with the stashed fields, status 101 logs out, and any other status shows the message and
     * then closes the host activity. Parse errors are caught and printed.
     */
    public void reloadCouponUseCup(String vResponse) {

        try {
            JSONObject json = new JSONObject(vResponse);

            if (json.getString("status").equals("1")) {
                Constant.call_coupon = true;
                Bundle bundle = getArguments();
                bundle.putString("couponImage", couponImage);
                bundle.putString("couponQRCode", couponQRCode);
                bundle.putString("couponCode", couponCode);
                FragmentUsedCoupon fragmentUsedCoupon = new FragmentUsedCoupon();
                fragmentUsedCoupon.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
                activity.setReplaceFragment(fragmentUsedCoupon, R.id.frmMainContainer);

            } else if (json.getString("status").equals("101")) {

                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.callLogouts(activity);
                            }
                        })
                        .show();

            } else {

                new AlertDialog.Builder(activity)
                        .setMessage(json.getString("message"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // couponDisplay is the host activity, so finishing it closes the
                                // screen holding this fragment. The confirm row is hidden in both
                                // branches.
                                if (couponDisplay != null) {
                                    hideAbortShoeUseCup();
                                    couponDisplay.finish();
                                } else
                                    hideAbortShoeUseCup();
                            }
                        })
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the main button row again and hides the confirm/abort row.
     */
    public void hideAbortShoeUseCup() {
        llbtn.setVisibility(View.VISIBLE);
        llbtnUseCup.setVisibility(View.GONE);
    }

    /**
     * Restores the company title and sets setBAckFlag so the next reload returns to prePagePos. It
     * fetches again only from the second resume on.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!companyName.equals(""))
            activity.toolBarTitle.setText(companyName);

        setBAckFlag = true;
        if (isWebServiceCallOncse)
            callWebservice();
        isWebServiceCallOncse = true;
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        if (responseTag.equals("getTheCouponWebstoreClick")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getTheCouponStoreWebstoreClick")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getAllcouponByCompany")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getcouponbycompany")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getTheCoupon")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getCouponById")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getWebstoreCoupon")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getStoreWebstoreCoupon")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getTheCouponWebstore")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getTheCouponStoreWebstore")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getCouponWebstoreById")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("getCouponStoreWebstoreById")) {
            reloadCoupon(mResponse);
        } else if (responseTag.equals("purchase")) {
            reloadCouponUseCup(mResponse);
        }
    }

    /**
     * A failed request stops the progress bar and tells the user.
     */
    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {
        loadingCoupon.setVisibility(View.GONE);
        // The same Constant.TimeOut message is shown whatever the error code or tag.
        Toast.makeText(activity, Constant.TimeOut, Toast.LENGTH_LONG).show();
    }
}
