/*
 * Shows a swipeable pager of coupons loaded from a web service, choosing the request from the
 * integer "from" extra and the "whichTab" extra of the launching intent. onCreate sets up the
 * toolbar, views, page listener and click listeners, then calls callWebservice, and onResume calls
 * it again on every resume after the first. Every tag handled in onVolleyResponse feeds
 * reloadCoupon, which parses the JSON into the static couponList, rebuilds the adapter and
 * indicator, and sets the action button's label and visibility. The use-coupon button opens a web
 * view for sources 5 to 7, or a form or use screen otherwise, and the ring button dials the
 * current coupon's phone number. The static couponDisplay and couponList expose the current
 * instance and its list outside the class.
 */
package com.draranor.activitys;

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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.adapters.TestFragmentAdapter;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.viewpageindi.CirclePageIndicator;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for btnRing and btnUseCoupon, which onClick tells apart by view id,
 * and as the IVolleyResponse receiver for every request this screen sends.
 */
public class ActivityCouponDisplay extends BaseFragmentActivity implements View.OnClickListener, IVolleyResponse {

	// Declare Variable
	public ViewPager mPager;
	/**
	 * Page changes are registered on this indicator in pageChangeList, not on mPager directly.
	 */
	public CirclePageIndicator mIndicator;
	public TestFragmentAdapter mAdapter;
	private ImageView toolbarLeftImg, toolbarRightImg;
	private Context context;
	private SharedPreferences prefs;
	private TextView btnUseCoupon, toolBarTitle;
	private ImageView imgMap;
	private ProgressBar loadingCoupon;
	private static DisplayImageOptions options;
	private RelativeLayout rlMainCoupon;
	private LinearLayout lvPager;
	/**
	 * Static and only ever set to true in this class, so once a small screen is detected it stays
	 * true for later instances in the same process; it is passed to each new adapter.
	 */
	private static boolean displaySmall = false;
	private MenuActivity activity = null;
	private LinearLayout llbtn;
	private CardView cardbtnUseCoupon, cardbtnRing;
	private TextView btnRing;
	/**
	 * Holds the most recently created instance, assigned in initObj.
	 */
	public static Activity couponDisplay = null;
	/**
	 * Source code that picks the request in callCouponDisc and the button labels; it starts at 1,
	 * is read from the intent in initObj, then re-read in checkFrom, where Bundle.getInt gives 0
	 * if the extras lack "from".
	 */
	private int from = 1;
	public String str_whichTab = "";
	public String companyId = "";
	public String companyName = "";

	/**
	 * Static list whose indices match the pager pages; it is replaced in initObj and cleared and
	 * refilled by each successful reloadCoupon, with every value stored as a string.
	 */
	public static ArrayList<HashMap<String, String>> couponList;

	private String couponIdClickCoupon = "", couponId = "", couponName = "",
			isPurchased = "", couponImage = "", couponQRCode = "",
			couponCode = "", couponType = "", barcodeImage = "";

	private Boolean isFromUseCoupon = false;
	/**
	 * Index of the last selected page, restored after a reload when setBAckFlag is set.
	 */
	public int prePagePos = 0;
	/**
	 * Set by onResume and consumed once by reloadCoupon, so only the first reload after a resume
	 * jumps back to prePagePos.
	 */
	boolean setBAckFlag = false;
	
	/**
	 * Stays false through the first onResume, which follows onCreate's own request, so that resume
	 * does not send a second one.
	 */
	private Boolean isWebServiceCallOncse=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_online);
		
		Constant.call_coupon=false;
		
		// Order matters: initObj writes the title and checkFrom toggles toolbarRightImg, so the
		// toolbar views must exist first; pageChangeList and setAllClickListener use views found
		// in initObj; and callWebservice needs prefs and companyId set there.
		setToolBar();
		initObj();
		pageChangeList();
		setAllClickListener();
		callWebservice();
	}

	private void setToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
		toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
		// This title is later replaced by companyName in initObj.
		toolBarTitle.setText(R.string.register_title);
		toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
		toolbarRightImg = (ImageView) findViewById(R.id.toolbarRightImg);

		toolbarRightImg.setImageResource(R.drawable.location_icon);
		toolbarLeftImg.setImageResource(R.drawable.back_icon);

		toolbarLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back icon closes the screen with the same slide animation as onBackPressed.
				ActivityCouponDisplay.this.finish();
				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_in_left);
			}
		});
		toolbarRightImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the map screen and finishes this one, so going back from the map does not
				// return here.
				Intent intent = new Intent(ActivityCouponDisplay.this,
						ActivityMap.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.enter_from_left,
						R.anim.hold_top);
			}
		});
	}

	private void initObj() {

		couponDisplay = this;
		context = this;
		from = getIntent().getIntExtra("from", 1);

		
		// The tab is replaced only when the extra exists, so str_whichTab stays "" rather than
		// null when it is absent.
		if (getIntent().getStringExtra("whichTab") != null) {
			str_whichTab = getIntent().getStringExtra("whichTab");
		}

		Log.d("str_whichTab", "tab from ---" + str_whichTab);

		prefs = getSharedPreferences("login_detail", MODE_PRIVATE);

		lvPager = (LinearLayout) findViewById(R.id.lvPager);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		rlMainCoupon = (RelativeLayout) findViewById(R.id.rlMainCoupon);
		loadingCoupon = (ProgressBar) findViewById(R.id.loadingCoupon);

		llbtn = (LinearLayout) findViewById(R.id.llbtn);
		cardbtnRing = (CardView) findViewById(R.id.cardbtnRing);
		cardbtnUseCoupon = (CardView) findViewById(R.id.cardbtnUseCoupon);

		btnRing = (TextView) findViewById(R.id.btnRing);

		// Only the "MoreData" tab shows the ring card; checkFrom may also make btnRing itself
		// visible for sources 5 and 6.
		if (str_whichTab.equals("MoreData")) {
			Log.d("str_whichTab", "tab from ---" + str_whichTab);
			cardbtnRing.setVisibility(View.VISIBLE);

		} else {
			cardbtnRing.setVisibility(View.GONE);
		}

		btnUseCoupon = (TextView) findViewById(R.id.btnUseCoupon);

		// Assigns a fresh list to the static field, so anything reading couponList from here on
		// sees this instance's list.
		couponList = new ArrayList<HashMap<String, String>>();

		Display curDisplay = getWindowManager().getDefaultDisplay();

		lvPager.setAnimationCacheEnabled(false);

		// Use a fixed pager size on small screens
		if (curDisplay.getWidth() < 480 && curDisplay.getHeight() < 800) {
			// Sizes are in pixels; a 320x480 display passes both checks (320 < 480 and 480 < 800),
			// while a 480x800 one fails both.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					310, 450);
			lvPager.setLayoutParams(layoutParams);
			displaySmall = true;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			rlMainCoupon.updateViewLayout(lvPager, params);
			Log.i("Small display", "true");
		}

		
		cardbtnUseCoupon.setVisibility(View.VISIBLE);
		
		
		if(getIntent() != null){
			// Source 4 loads a single coupon by couponId, so companyId keeps its initial "" there.
			if(from != 4) {
				companyId = getIntent().getStringExtra("companyId");
				Log.d("Find", "companyId===" + companyId);
			}
			
			Log.d("Find", "companyId===" + companyId);
			companyName = getIntent().getStringExtra("companyName");
			// Falls back to a fixed title when the name is null, empty or only whitespace.
			if(companyName == null || companyName.trim().length() <= 0){
				companyName = "Nye kuponger";
			}
			toolBarTitle.setText(companyName);
		}
		
		// Web-store sources 5, 6 and 7 use the till_nett label; onPageSelected and reloadCoupon
		// set it again because they overwrite the label per coupon type.
		if(from == 5 || from == 6 || from == 7){
			btnUseCoupon.setText(getString(R.string.till_nett));
		}
		
		
		
		cardbtnUseCoupon.setEnabled(true);
		cardbtnRing.setEnabled(true);
		checkFrom();

	}

	/**
	 * Decides whether the toolbar map icon shows, and for sources 5 and 6 on the "MoreData" tab
	 * also shows btnRing. For sources 1 and 2 the icon is hidden on the "CoupenOnline" and
	 * "MoreData" tabs and shown for any other value, including ""; for sources 3 to 7 it is always
	 * hidden.
	 */
	private void checkFrom() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when "from" is missing, and 0 matches none of the branches
			// below or in callCouponDisc.
			from = bundle.getInt("from");
			
			if (bundle.getString("whichTab") != null) {
				str_whichTab = bundle.getString("whichTab");
			}
		}

		if (from == 1) {

			if (!str_whichTab.equals("")) {

				if (str_whichTab.equals("CoupenOnline")) {

					toolbarRightImg.setVisibility(View.GONE);

				} else if (str_whichTab.equals("MoreData")) {

					toolbarRightImg.setVisibility(View.GONE);

				} else {

					toolbarRightImg.setVisibility(View.VISIBLE);

				}

			} else {

				toolbarRightImg.setVisibility(View.VISIBLE);

			}

		} else if (from == 2) {

			if (!str_whichTab.equals("")) {

				if (str_whichTab.equals("CoupenOnline")) {

					toolbarRightImg.setVisibility(View.GONE);

				} else if (str_whichTab.equals("MoreData")) {

					toolbarRightImg.setVisibility(View.GONE);

				} else {

					toolbarRightImg.setVisibility(View.VISIBLE);

				}

			} else {

				toolbarRightImg.setVisibility(View.VISIBLE);

			}

		} else if (from == 3) {

			toolbarRightImg.setVisibility(View.GONE);

		} else if (from == 4 || from == 5 || from == 6 || from == 7) {

			toolbarRightImg.setVisibility(View.GONE);

			if (from == 5 || from == 6) {

				if (str_whichTab != null) {

					if (str_whichTab.equals("MoreData")) {

						btnRing.setVisibility(View.VISIBLE);

					}
				}

			}

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setBAckFlag = true;
		// Reload coupons when returning to this screen, not on the first resume
		if(isWebServiceCallOncse){
			callWebservice();
		}
		
		isWebServiceCallOncse=true;
		
	}

	private void setAllClickListener() {
		btnRing.setOnClickListener(this);
		btnUseCoupon.setOnClickListener(this);
	}

	/**
	 * Shows a network-error toast and sends nothing when offline. It passes the intent's "from"
	 * extra, not the field, so a value changed in checkFrom does not affect which request is
	 * chosen.
	 */
	public void callWebservice() {
		if (isOnline(context)) {
			callCouponDisc(getIntent().getIntExtra("from", 1));
		} else {
			Toast.makeText(ActivityCouponDisplay.this,
					Constant.NetWork_Error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The parameter shadows the field, and each value picks an endpoint and a parameter set. The
	 * same method name passed to callVolley is the tag matched in onVolleyResponse, which routes
	 * the reply to reloadCoupon. Any other value sends nothing after the loading bar is shown.
	 */
	public void callCouponDisc(int from) {
		
		loadingCoupon.setVisibility(View.VISIBLE);
		// Current time in whole seconds, used only as the default "time" when no last-seen value
		// is stored.
		Long tsLong = System.currentTimeMillis() / 1000;
		String ts = tsLong.toString();
		
		String userId = prefs.getString("userId", "");
		if (from == 2) {
			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("companyId", companyId);
			hmap.put("userId", userId);
			hmap.put("flag", "0");
			// These extras may be absent, in which case null values go into the map.
			hmap.put("latitude", getIntent().getStringExtra("latitude"));
			hmap.put("longitude", getIntent().getStringExtra("longitude"));
			hmap.put("mileval", getIntent().getStringExtra("mileval"));
			hmap.put("storeId", getIntent().getStringExtra("storeId"));

			Log.d("Hmap", "getAllcouponByCompany==" + hmap);

			callVolley(context, Constant.POST_TYPE, "getAllcouponByCompany",
					Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
					Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
					Constant.IS_PROGRESSDAILOG_SHOW,
					Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

		}
		else if (from == 1) {
			HashMap<String, String> hmap = new HashMap<String, String>();
			// This request uses lowercase "companyid" and "userid" keys, unlike the other coupon
			// requests.
			hmap.put("companyid", companyId);
			hmap.put("userid", userId);
			hmap.put("flag", "0");

			callVolley(context, Constant.POST_TYPE, "getcouponbycompany",
					Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
					Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
					Constant.IS_PROGRESSDAILOG_SHOW,
					Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
		} else if (from == 3) {
			HashMap<String, String> hmap = new HashMap<String, String>();
			// Sends the server time saved by an earlier from 1 or 3 reload, or now in seconds on
			// the first call.
			hmap.put("time", prefs.getString("lastCoupanSeen", ts));
			hmap.put("userId", userId);
			hmap.put("flag", "0");

			callVolley(context, Constant.POST_TYPE, "getTheCoupon",
					Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
					Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
					Constant.IS_PROGRESSDAILOG_SHOW,
					Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
		} else if (from == 4) {
			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("userId", userId);
			hmap.put("couponId", getIntent().getStringExtra("couponId"));

			callVolley(context, Constant.POST_TYPE, "getCouponById",
					Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
					Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
					Constant.IS_PROGRESSDAILOG_SHOW,
					Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

		}
		
		else if (from == 5) {
			
			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("companyId", companyId);
			hmap.put("userId", userId);
			hmap.put("flag", "0");

			// For sources 5, 6 and 7 only the "CoupenOnline" and "MoreData" tabs send a request;
			// any other tab sends none.
			if(str_whichTab != null){
				if(str_whichTab.equals("CoupenOnline")){

					callVolley(context, Constant.POST_TYPE, "getWebstoreCoupon",
							Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
							Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
							Constant.IS_PROGRESSDAILOG_SHOW,
							Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
					
				
				}else if(str_whichTab != null){
					if(str_whichTab.equals("MoreData")){
						
						callVolley(context, Constant.POST_TYPE, "getStoreWebstoreCoupon",
								Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
								Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
								Constant.IS_PROGRESSDAILOG_SHOW,
								Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
						
					}
				}
			}

		}
		
		else if (from == 6) {
			
			HashMap<String, String> hmap = new HashMap<String, String>();
			// Uses the time saved after from 6 or 7 reloads, defaulting to now in seconds.
			hmap.put("time", prefs.getString("lastOnlinecouponSeen", ts));
			hmap.put("userId", userId);
			hmap.put("flag", "0");

			
			
			if(str_whichTab != null){
				if(str_whichTab.equals("CoupenOnline")){
					
					callVolley(context, Constant.POST_TYPE, "getTheCouponWebstore",
							Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
							Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
							Constant.IS_PROGRESSDAILOG_SHOW,
							Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
					
					
				}else if(str_whichTab != null){
					if(str_whichTab.equals("MoreData")){
						
				
						
						callVolley(context, Constant.POST_TYPE, "getTheCouponStoreWebstore",
								Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
								Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
								Constant.IS_PROGRESSDAILOG_SHOW,
								Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
						
					}
				}
			}

		} else if (from == 7) {
			
			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("userId", userId);
			// couponId comes from the intent; the tab chooses between the web-store and
			// store-web-store endpoint.
			hmap.put("couponId", getIntent().getStringExtra("couponId"));

			if(str_whichTab != null){
				if(str_whichTab.equals("CoupenOnline")){
					
					callVolley(context, Constant.POST_TYPE, "getCouponWebstoreById",
							Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
							Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
							Constant.IS_PROGRESSDAILOG_SHOW,
							Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
					
					
					
				}else if(str_whichTab != null){
					if(str_whichTab.equals("MoreData")){
						
						
						
						callVolley(context, Constant.POST_TYPE, "getCouponStoreWebstoreById",
								Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
								Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
								Constant.IS_PROGRESSDAILOG_SHOW,
								Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
						
						
					}
				}
			}

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.enter_from_right,
				R.anim.exit_in_left);

	}

	/**
	 * Keeps the action button in step with the visible coupon. Types "4" and "5" get the
	 * send_in_order label and the rest use_coupon, a redeemed coupon ("yes") hides the button, and
	 * sources 5 to 7 always end on till_nett.
	 */
	public void pageChangeList() {
		ViewPager.OnPageChangeListener mPageListenr = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Stored so that a reload after a resume can return to this page.
				prePagePos = arg0;

				HashMap<String, String> map = couponList.get(arg0);
				if (map.get("couponType").equals("4")
						|| map.get("couponType").equals("5")) {
					btnUseCoupon.setText(getResources().getString(
							R.string.send_in_order));
				} else {
					btnUseCoupon.setText(getResources().getString(
							R.string.use_coupon));
				}

				if (map.get("isredeem").equals("yes")) {
					cardbtnUseCoupon.setVisibility(View.INVISIBLE);
				} else {
					cardbtnUseCoupon.setVisibility(View.VISIBLE);
				}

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
	 * Handles every coupon reply by its "status". "1" rebuilds the list and pager, "2" and "101"
	 * show the message and call callLogouts on OK, "0" shows the message and closes the screen on
	 * OK, and any other status shows the message as a toast.
	 */
	public void reloadCoupon(String vResponse) {
		try {
			JSONObject json = new JSONObject(vResponse);
			if (json.getString("status").equals("1")) {
				Log.d("SSS", "HERE-1");
				JSONArray jarr = json.getJSONArray("data");
				// The list is cleared before parsing, so a reload replaces the coupons instead of
				// appending.
				couponList.clear();
				Log.d("CouponId", "at clear lIST");

				for (int i = 0; i < jarr.length(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					JSONObject jobj = jarr.getJSONObject(i);
					// Entries without "couponId" are skipped, so a list index can be lower than
					// the JSON index; for example, if entry 0 lacks it, JSON entry 1 becomes page
					// 0.
					if (jobj.has("couponId")) {

						hashMap.put("couponId", jobj.getString("couponId"));
						hashMap.put("companyId", jobj.getString("companyId"));
						hashMap.put("couponImageFile",
								jobj.getString("couponImageFile"));
						hashMap.put("couponStartDate",
								jobj.getString("couponStartDate"));
						hashMap.put("couponEndDate",
								jobj.getString("couponEndDate"));
						hashMap.put("couponType", jobj.getString("couponType"));
						hashMap.put("couponName", jobj.getString("couponName"));
						hashMap.put("couponCode", jobj.getString("couponCode"));
						hashMap.put("couponAreaId",
								jobj.getString("couponAreaId"));
						hashMap.put("couponUAreaId",
								jobj.getString("couponUAreaId"));
						hashMap.put("couponFor", jobj.getString("couponFor"));
						hashMap.put("createdDate",
								jobj.getString("createdDate"));
						hashMap.put("modifiedDate",
								jobj.getString("modifiedDate"));
						// For web-store sources, fields not read from the JSON get fixed values;
						// isredeem "0" never equals "yes", so the button stays visible on those
						// pages.
						if (from == 5 || from == 6 || from == 7) {
							
							// Only source 5 on the "MoreData" tab stores phoneNumber; for other
							// sources the map has no such key and the ring handler shows the
							// no-phone-number toast.
							if(from == 5 && str_whichTab.equals("MoreData")) {
								hashMap.put("phoneNumber",
										jobj.getString("phoneNumber"));
							}
							
							hashMap.put("couponWebsite",
									jobj.getString("couponWebsite"));

							hashMap.put("couponQRCode", "0");
							hashMap.put("noOfcpnPerCustomer", "0");
							hashMap.put("couponSms", "");
							hashMap.put("couponEmail", "");
							hashMap.put("barcodeImage", "");
							hashMap.put("isredeem", "0");
						} else {
							hashMap.put("couponQRCode",
									jobj.getString("couponQRCode"));
							hashMap.put("noOfcpnPerCustomer",
									jobj.getString("noOfcpnPerCustomer"));
							hashMap.put("couponSms",
									jobj.getString("couponSms"));
							hashMap.put("couponEmail",
									jobj.getString("couponEmail"));
							hashMap.put("barcodeImage",
									jobj.getString("barcodeImage"));
							hashMap.put("isredeem", jobj.getString("isredeem"));
						}
						couponList.add(hashMap);
					}
				}

				// Sets the first page's button visibility the same way onPageSelected does for the
				// pages that follow; an empty list leaves the button visible.
				if (couponList.size() > 0
						&& couponList.get(0).get("isredeem").equals("yes")) {
					cardbtnUseCoupon.setVisibility(View.INVISIBLE);
				} else {
					cardbtnUseCoupon.setVisibility(View.VISIBLE);
				}
				cardbtnUseCoupon.setEnabled(true);
				// A new adapter is built on every reload, sharing the same couponList instance.
				mAdapter = new TestFragmentAdapter(ActivityCouponDisplay.this,
						couponList, loadingCoupon, displaySmall);
				mPager.setAdapter(mAdapter);
				mIndicator.setViewPager(mPager);

				// For example, if the user was on page 2, opened a coupon and came back, onResume
				// sets the flag and this puts the pager back on page 2, then clears the flag.
				if (setBAckFlag) {
					mPager.setCurrentItem(prePagePos);
					setBAckFlag = false;
				}

				// Sets the first page's label; the size check keeps an empty list from being
				// indexed.
				if (couponList.size() > 0 && (couponList.get(0).get("couponType").equals("4")
						|| couponList.get(0).get("couponType").equals("5"))) {
					btnUseCoupon.setText(getResources().getString(
							R.string.send_in_order));
				} else {
					btnUseCoupon.setText(getResources().getString(
							R.string.use_coupon));
				}

				// Saves the server's "time" for from 1 and 3 replies; from 3 requests send it back
				// later as the "time" parameter.
				if (from == 3 || from == 1) {
					if (prefs != null) {

						if (json.has("time")) {
							prefs.edit()
									.putString("lastCoupanSeen",
											"" + json.getString("time"))
									.commit();
						}
					}
				}

				// The time saved here is the value that from 6 requests send later.
				if (from==6 ||from == 7) {
					if (prefs != null) {

						prefs.edit()
								.putString("lastOnlinecouponSeen",
										"" + json.getString("time"))
								.commit();
					}
				}

				// Runs last, so web-store sources always show till_nett whatever the first
				// coupon's type.
				if (from == 5 || from == 6 || from == 7) {

				
					btnUseCoupon.setText(getResources().getString(
							R.string.till_nett));
				}
				
			} else if (json.getString("status").equals("2")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityCouponDisplay.this);
				builder.setMessage(json.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										callLogouts(ActivityCouponDisplay.this);
									}
								}).show();
			} else if (json.getString("status").equals("101")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityCouponDisplay.this);
				builder.setMessage(json.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										callLogouts(ActivityCouponDisplay.this);
									}
								}).show();
			} else if (json.getString("status").equals("0")) {

				// Status "0" hides the loading bar and closes the screen once the dialog is
				// confirmed.
				loadingCoupon.setVisibility(View.GONE);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(json.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										finish();
										overridePendingTransition(R.anim.enter_from_right,
												R.anim.exit_in_left);
									}
								}).show();

			} else {
				loadingCoupon.setVisibility(View.GONE);
				Toast.makeText(ActivityCouponDisplay.this,
						json.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingCoupon.setVisibility(View.GONE);
			Toast.makeText(context, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reports a click on the coupon of the current page. onVolleyResponse has no branch for
	 * "couponClick", so its reply is not processed.
	 */
	public void callClickCoupon() {
		String userId = prefs.getString("userId", "");
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("userId", userId);
		hmap.put("couponId", couponList.get(mPager.getCurrentItem()).get(
				"couponId"));

		callVolley(context, Constant.POST_TYPE, "couponClick",
				Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
				Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
				Constant.IS_PROGRESSDAILOG_SHOW,
				Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
	}

	/**
	 * Reports a click on a web-store coupon. Both of its reply tags go to reloadCoupon, so the
	 * reply rebuilds the list and pager; any tab other than "CoupenOnline" or "MoreData" sends
	 * nothing.
	 */
	public void callForClick(String companyIds, String CouponId) {
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("couponId", CouponId);
		hmap.put("companyId", companyIds);
		hmap.put("userId", prefs.getString("userId", ""));
		hmap.put("flag", "0");

		if (str_whichTab != null) {
			if (str_whichTab.equals("CoupenOnline")) {

				callVolley(context, Constant.POST_TYPE,
						"getTheCouponWebstoreClick", Constant.WEBSERVICE_URL,
						hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
						Constant.VOLLEY_RETRY_COUNT,
						Constant.IS_PROGRESSDAILOG_SHOW,
						Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

			} else if (str_whichTab != null) {
				if (str_whichTab.equals("MoreData")) {

					callVolley(context, Constant.POST_TYPE,
							"getTheCouponStoreWebstoreClick",
							Constant.WEBSERVICE_URL, hmap,
							Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
							Constant.VOLLEY_RETRY_COUNT,
							Constant.IS_PROGRESSDAILOG_SHOW,
							Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons show the no-coupon toast when the list is empty, before couponList is
		// indexed.
		switch (v.getId()) {
		case R.id.btnUseCoupon:
			
			if(couponList.size() != 0){

				// Sent on every press before branching, so a web-store press sends this and
				// callForClick as well.
				callClickCoupon();
				Intent intent;
				int pos = mPager.getCurrentItem();
				HashMap<String, String> map = couponList.get(pos);

				if (from == 5 || from == 6 || from == 7) {
					
					callForClick(companyId, map.get("couponId"));

					Intent i = new Intent(ActivityCouponDisplay.this,
							ActivityWebView.class);
					i.putExtra("url", map.get("couponWebsite"));
					startActivity(i);
					overridePendingTransition(R.anim.enter_from_bottom,
							R.anim.hold_top);

				}else{

					// Only isredeem "no" opens a screen; for any other value the press does
					// nothing beyond the click report.
					if (map.get("isredeem").equals("no")) {

						// Types "4" and "5" go to ActivitySmsForm, which also receives the page
						// position; all other types go to ActivityUseCoupon, which receives
						// barcodeImage.
						if (map.get("couponType").equals("4")
								|| map.get("couponType").equals("5")) {
							intent = new Intent(ActivityCouponDisplay.this,
									ActivitySmsForm.class);
							intent.putExtra("activity", "CouponDisplay");
							intent.putExtra("couponId", map.get("couponId"));
							intent.putExtra("couponName", map.get("couponName"));
							intent.putExtra("isredeem", map.get("isredeem"));
							intent.putExtra("couponImageFile",
									map.get("couponImageFile"));
							intent.putExtra("couponQRCode",
									map.get("couponQRCode"));
							intent.putExtra("couponSms", map.get("couponSms"));
							intent.putExtra("companyName", companyName);
							intent.putExtra("couponType",
									map.get("couponType"));
							intent.putExtra("couponCode", map.get("couponCode"));
							intent.putExtra("couponEmail",
									map.get("couponEmail"));

							intent.putExtra("position", pos);
							startActivity(intent);
							overridePendingTransition(R.anim.enter_from_left,
									R.anim.hold_top);
						} else {
							intent = new Intent(ActivityCouponDisplay.this,
									ActivityUseCoupon.class);
							intent.putExtra("couponId", map.get("couponId"));
							intent.putExtra("couponName", map.get("couponName"));
							intent.putExtra("isredeem", map.get("isredeem"));
							intent.putExtra("couponImageFile",
									map.get("couponImageFile"));
							intent.putExtra("couponQRCode",
									map.get("couponQRCode"));
							intent.putExtra("couponCode", map.get("couponCode"));
							intent.putExtra("companyName", companyName);
							intent.putExtra("couponType",
									map.get("couponType"));
							intent.putExtra("barcodeImage",
									map.get("barcodeImage"));
							startActivity(intent);
							overridePendingTransition(R.anim.enter_from_left,
									R.anim.hold_top);
						}

					}

				}

			}else{
				Toast.makeText(this, R.string.there_is_no_Coupon, Toast.LENGTH_LONG).show();
			}
			
			
			break;

		case R.id.btnRing:
			
			if(couponList.size() != 0){
			
				int posRing = mPager.getCurrentItem();
	
				Log.d("1dec", "posRing --  " + posRing);
				Log.d("1dec", "CouponList Size --  " + couponList.size());
	
				
				// Is null unless the list came from source 5 on the "MoreData" tab.
				String phoneNumber = couponList.get(posRing).get("phoneNumber");
				
				if (phoneNumber == null || phoneNumber.trim().equals("")) {
	
					Toast.makeText(this, R.string.there_is_no_phone_number_for_call,
							Toast.LENGTH_LONG).show();
				} else {
					// From Android M on, CALL_PHONE must be granted at runtime. When it is
					// missing, the permission is requested with code 12 and the call is not placed
					// on this tap; after it is granted, the next tap reaches ACTION_CALL.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	
						if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	
							String[] PERMISSIONS = { android.Manifest.permission.CALL_PHONE };
							requestPermissions(PERMISSIONS, 12);
	
							return;
						}
	
					}
	
					Intent intentcall = new Intent(Intent.ACTION_CALL);
					intentcall.setData(Uri.parse("tel:" + phoneNumber));
					startActivity(intentcall);
	
				}
			
			}else{
				Toast.makeText(this, R.string.there_is_no_Coupon, Toast.LENGTH_LONG).show();
			}

			
			break;

		default:
			break;
		}
	}

	/**
	 * Every tag listed here, from list loads and web-store click reports alike, goes to
	 * reloadCoupon; responseCode is ignored, and tags not listed, such as "couponClick", are
	 * dropped.
	 */
	@Override
	public void onVolleyResponse(int responseCode, String mResponse,
			String responseTag) {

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

		}
	}

	/**
	 * Request errors are not handled here, so a failed request changes nothing on screen.
	 */
	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {

	}

}
