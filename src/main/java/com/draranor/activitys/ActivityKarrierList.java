/*
 * Shows a list of companies for the education type passed in the "eduTypeId" and "eduTypeName"
 * intent extras, and opens one when it is tapped. onCreate sets up the views and the image loader,
 * then asks the server for the list. The reply reaches onVolleyResponse, which stops the refresh
 * spinner and hands the JSON to reloadKarriereList to build the rows and a new adapter.
 * Pull-to-refresh sends the same request again. A tap reads the row from karriList by position,
 * reports the click to the server, then opens either a web view or a detail screen depending on
 * the row's "wheretoredirect" value.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.adapters.AdapterCompany;
import com.draranor.baseclass.BaseFragmentActivity;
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

public class ActivityKarrierList extends BaseFragmentActivity implements IVolleyResponse, OnItemClickListener {
	private SwipeRefreshLayout swipRefKarr;
	private RecyclerView recKarrie;
	/**
	 * Rows as string maps keyed by the JSON field names. The whole list is replaced on each
	 * successful load and passed to the adapter, so an adapter position indexes the same rows in
	 * onItemClick.
	 */
	ArrayList<HashMap<String, String>> karriList;
	private AdapterCompany adapter;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private String TAG = getClass().getSimpleName();

	/**
	 * initObj must run first because it sets context, which isOnline uses. When offline, only a
	 * toast is shown and the list stays empty until the user pulls to refresh.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_karrier_list);
		initObj();
		setToolBar();
		if (!isOnline(context)) {
			Toast.makeText(getApplicationContext(), Constant.NetWork_Error, Toast.LENGTH_LONG).show();
		} else {
			// getStringExtra returns null when the extra is absent, and that null is then sent as
			// "karriereId".
			callKarriereList(getIntent().getStringExtra("eduTypeId"));
		}
	};


	private void initObj() {
		context = this;
		recKarrie = (RecyclerView) findViewById(R.id.recKarrie);
		recKarrie.setLayoutManager(new LinearLayoutManager(context));
		swipRefKarr = (SwipeRefreshLayout) findViewById(R.id.swipRefKarr);
		karriList = new ArrayList<HashMap<String, String>>();
		// Configures the app-wide ImageLoader singleton: decoded images in the memory cache are
		// capped at 480x800, there are three loader threads just below normal priority, and tasks
		// run in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();
		// Refresh repeats the list request without the online check. The spinner is cleared by
		// swipeRefreshFinish when a response arrives.
		swipRefKarr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				callKarriereList(getIntent().getStringExtra("eduTypeId"));
			}
		});
	}

	/**
	 * Called for every response, whatever its tag, so a click report's reply also clears the
	 * spinner.
	 */
	public void swipeRefreshFinish() {
		swipRefKarr.setRefreshing(false);
	}

	private void setToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
		TextView toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
		toolBarTitle.setText(getIntent().getStringExtra("eduTypeName"));
		final ImageView toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
		toolbarLeftImg.setImageResource(R.drawable.back_icon);
		toolbarLeftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The transition is overridden right after finish so this screen's exit uses the
				// custom animations.
				finish();
				overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
			}
		});
	}

	/**
	 * Posts flag "0" and the type id under the tag "getkarrierebyType". The reply comes back
	 * through onVolleyResponse or onVolleyError with that same tag, which routes it here.
	 */
	public void callKarriereList(String karriereId) {
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("flag", "0");
		hmap.put("karriereId", karriereId);
		callVolley(context, Constant.POST_TYPE, "getkarrierebyType", Constant.WEBSERVICE_URL, hmap,
				Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
				Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
	}

	/**
	 * Parses a reply shaped like {"status":"1","data":[{...}]}. Status "1" rebuilds the list,
	 * "101" shows the server message and logs out on OK, and any other status only shows the
	 * message. Any JSON error, such as a missing "status", is caught and printed, and the screen
	 * is left unchanged.
	 */
	public void reloadKarriereList(String vResponse) {
		try {
			JSONObject json = new JSONObject(vResponse);
			String status = json.getString("status");
			// Status is compared as a string, so a reply that carries it as the number 1 still
			// matches through getString.
			if (status.equals("1")) {
				JSONArray jarr = json.getJSONArray("data");
				// Filled apart from the shown list, so a failed or malformed reply (a row without
				// one of these keys too) keeps the previous rows on screen.
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < jarr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject obj = jarr.getJSONObject(i);
					map.put("companyId", obj.getString("companyId"));
					map.put("companyName", obj.getString("companyName"));
					map.put("companyAddress", obj.getString("companyAddress"));
					map.put("companyPostCode", obj.getString("companyPostCode"));
					map.put("companyCity", obj.getString("companyCity"));
					map.put("companyAdAreaId", obj.getString("companyAdAreaId"));
					map.put("companyEmail", obj.getString("companyEmail"));
					map.put("companyPhoneNo", obj.getString("companyPhoneNo"));
					map.put("companyWebPage", obj.getString("companyWebPage"));
					map.put("companyLogo", obj.getString("companyLogo"));
					map.put("companyQRCode", obj.getString("companyQRCode"));
					map.put("couponType_old", obj.getString("couponType_old"));
					map.put("priority", obj.getString("priority"));
					map.put("karriereId", obj.getString("karriereId"));
					map.put("is_included", obj.getString("is_included"));
					map.put("companyDesc", obj.getString("companyDesc"));
					map.put("createdDate", obj.getString("createdDate"));
					map.put("modifiedDate", obj.getString("modifiedDate"));
					map.put("wheretoredirect", obj.getString("wheretoredirect"));
					rows.add(map);
				}
				// Swapped in only after every row has parsed.
				karriList = rows;
				// A new adapter is built on each successful load rather than notifying the old
				// one, so rows are always bound to the new karriList.
				adapter = new AdapterCompany(this, karriList, 10, this);
				recKarrie.setAdapter(adapter);
			} else if (status.equals("101")) {
				AlertDialog.Builder alert;
				alert = new AlertDialog.Builder(this);
				alert.setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The logout runs only when OK is pressed, not when the dialog is shown.
						callLogouts(ActivityKarrierList.this);
					};
				}).show();
			} else {
				// Any other status, for example "0", gets a plain dismissible dialog with the
				// server's message.
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(json.getString("message"));
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.create();
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
		swipeRefreshFinish();
		if (responseTag.equals("getkarrierebyType")) {
			reloadKarriereList(mResponse);
		}
	}

	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {
		// A failed list request (timeout, network or server error) is told; a failed click report
		// is not.
		if (responseTag.equals("getkarrierebyType")) {
			showsDialog(this, Constant.TimeOut);
		}
	}

	/**
	 * userId comes from the "login_detail" preferences and is "" when none is stored. The
	 * company's id is sent under "karrierId", not the "karriereId" key that the list request uses.
	 * Its reply is not parsed.
	 */
	private void callCompanyClick(String companyId, String karrierId) {
		SharedPreferences pref = getSharedPreferences("login_detail", MODE_PRIVATE);
		String userId = pref.getString("userId", "");
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("flag", "0");
		hmap.put("userId", userId);
		hmap.put("companyId", companyId);
		hmap.put("karrierId", karrierId);
		callVolley(context, Constant.POST_TYPE, "clicktheCompany", Constant.WEBSERVICE_URL, hmap,
				Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT,
				Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
	}


	@Override
	public void onItemClick(View view, int position) {
		// position is the adapter position, and the adapter holds this same list.
		HashMap<String, String> map = karriList.get(position);
		// The click report goes out first, and navigation does not wait for its reply.
		callCompanyClick(map.get("companyId"), map.get("karriereId"));
		// Throws a NullPointerException if the row has no "wheretoredirect" key; every row built
		// by reloadKarriereList puts one, so this holds only while position indexes karriList.
		if (map.get("wheretoredirect").equals("1")) {
			String companyWebPage = map.get("companyWebPage");
			// With no web page stored, nothing opens, although the click has already been
			// reported.
			if (companyWebPage == null || companyWebPage.equals("")) {

			} else {
				// Prefix a scheme when the address has none
				if (companyWebPage.length() > 7) {
					if (companyWebPage.substring(0, 7).equals("http://") || companyWebPage.substring(0, 8).equals("https://")) {

					} else {
						companyWebPage = "http://" + companyWebPage;
					}
				} else {
					companyWebPage = "http://" + companyWebPage;
				}
				// ActivityWebView gets the address in the "url" extra.
				Intent i = new Intent(this, ActivityWebView.class);
				i.putExtra("url", companyWebPage);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_top);
			}
		} else {
			// Any "wheretoredirect" value other than "1" opens the detail screen with six of the
			// row's fields as extras.
			Intent intent = new Intent(this, ActivityUniDetail.class);
			intent.putExtra("companyId", map.get("companyId"));
			intent.putExtra("companyName", map.get("companyName"));
			intent.putExtra("companyEmail", map.get("companyEmail"));
			intent.putExtra("companyLogo", map.get("companyLogo"));
			intent.putExtra("companyDesc", map.get("companyDesc"));
			intent.putExtra("companyWebPage", map.get("companyWebPage"));
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
		}
	};
}
