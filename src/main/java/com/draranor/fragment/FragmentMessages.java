/*
 * Shows the user's notifications in a swipeable, paged list and opens a screen chosen by each
 * row's notifyType when it is tapped. onCreateView builds the views, clears the stored badge and
 * requests page 1. Every request goes through the host MenuActivity's callVolley with this
 * fragment as listener, and onVolleyResponse passes each reply to a handler chosen by its tag. A
 * successful page fills msgList, which backs AdapterMessage, then reports the first row's
 * createdDate as read. Paging, pull-to-refresh and timeouts share pagecnt, isMessageLoad and
 * isMessageListCall, while swipe-delete and vote lookups keep their target row or stem in fields
 * until the reply arrives.
 */
package com.draranor.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draranor.R;
import com.draranor.activitys.ActivityCouponDisplay;
import com.draranor.activitys.ActivityPriceView;
import com.draranor.activitys.ActivityQuestion;
import com.draranor.activitys.ActivityVoteResult;
import com.draranor.activitys.ActivityVoteSecond;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.AdapterMessage;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessages extends BaseFragment implements IVolleyResponse, View.OnClickListener {

	private View view;
	/**
	 * Host activity. The cast in onCreateView throws ClassCastException under any other activity,
	 * and the toolbar, callVolley, showsDialog and logout helpers are all taken from MenuActivity.
	 */
	private MenuActivity activity = null;
	private SharedPreferences prefs;
	private TextView tvTitleMsgDisp, tvDispMsgTxt;
	private SwipeMenuListView lvMsg;
	private AdapterMessage adapter;
	private SwipeRefreshLayout swipeRefreshMsg;
	/**
	 * Rows keyed by the server's field names plus a derived "timeStamp". This is the list handed
	 * to AdapterMessage, so each change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> msgList;
	private ProgressDialog progressDialog;
	/**
	 * pagecnt is the 1-based page sent with getNotificationList_new. Scrolling raises it, refresh
	 * resets it to 1, and a timed-out append lowers it again. noOfMsg holds the server's
	 * "pageCount" from the last successful page and gates further paging.
	 */
	private int pagecnt = 1,noOfMsg=0;
	/**
	 * isMessageListCall gates paging: it is set after a successful page or a page that timed out,
	 * and cleared when a request goes out or fails, so one scroll can't fire overlapping
	 * requests. isMessageLoad marks an append, as opposed to a replace.
	 */
	private Boolean isScrollup = false, isMessageListCall = false,isMessageLoad=false,isunreadNotifyCall=false;
	/**
	 * Loading row, attached once as the list footer. It is shown while a further page is in flight
	 * and hidden on page replies and timeouts.
	 */
	private View footerView;
	/**
	 * Row chosen by the swipe delete; reloadDeleteMessage removes this row, if the list still
	 * holds it, when the server confirms. A second delete before the reply overwrites it.
	 */
	private HashMap<String, String> delRow;
	/**
	 * Message and id of the last tapped type-4 row. They are kept for setDataToQuestion, which
	 * passes them to the voting screen when the reply says the user has not voted.
	 */
	private String stemMessage="",stemId="";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		activity = (MenuActivity) getActivity();
		view = LayoutInflater.from(activity).inflate(
				R.layout.fragment_messages, container, false);
		activity.toolbarRightImg.setVisibility(View.GONE);
		initObj();
		setAllClickListener();
		// Clears the stored badge count as soon as the screen opens, before any page has loaded.
		eraseBadge();
		setUpSwipeMenuList();
		// Only the first page is requested here, posted 150 ms later instead of called inline.
		// When offline the list stays empty and only a toast is shown.
		if (isOnline()) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMessage();
				}
			}, 150);
		} else {
			Toast.makeText(activity.getApplicationContext(),
					Constant.NetWork_Error, Toast.LENGTH_LONG).show();
		}
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set on the host's toolbar on every resume, not once at creation.
		activity.toolBarTitle.setText(getResources().getString(
				R.string.message_title));
	}
	
	
	/**
	 * swipe menu function initialize
	 */
	private void setUpSwipeMenuList() {

		// Every row gets a single 90 dp delete item, so index 0 in the click listener below is
		// always the delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(235, 236,
						238)));
				// set a icon
				deleteItem.setIcon(R.drawable.delete_icon);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		// set creator
		lvMsg.setMenuCreator(creator);

		lvMsg.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					Log.d("CliCkDEL", "Index = " + position);
					// The row is kept so that reloadDeleteMessage can remove it after the server
					// confirms; msgList is not changed before then.
					delRow = msgList.get(position);
					deleteMessage(
							msgList.get(position).get("notify_user_rel_Id"));
					break;
				}
				return false;
			}
		});
		
		lvMsg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position,
					long id) {
			}
		});
		
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				 int index = position;
				// The loading footer sits at msgList.size() and opens nothing.
				if (index >= msgList.size()) {
					return;
				}
				
				HashMap<String, String>hmap = msgList.get(index);
				// Dispatch on notifyType. Type 1 opens the price view with questionId, 2 the
				// question screen with Id, 3 the coupon screen with the message, 4 waits for a
				// vote lookup, and 5 and 6 open the coupon screen on a given tab. Any other value
				// does nothing.
				if (hmap.get("notifyType").equals("1")) {
					Intent intent = new Intent(activity,
							ActivityPriceView.class);
					intent.putExtra("from", "Notification");
					intent.putExtra("questionId", hmap.get("questionId"));
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.enter_from_left,
							R.anim.hold_top);
				} else if (hmap.get("notifyType").equals("2")) {
					Intent intent = new Intent(activity,
							ActivityQuestion.class);
					intent.putExtra("questionId", hmap.get("Id"));
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.enter_from_left,
							R.anim.hold_top);
				} else if (hmap.get("notifyType").equals("3")) {
					Intent intent = new Intent(activity,
							ActivityCouponDisplay.class);
					intent.putExtra("from", 4);
					intent.putExtra("companyName", "Nye kuponger");
					intent.putExtra("message",""+ hmap.get("message"));
					intent.putExtra("couponId",""+ hmap.get("Id"));
					startActivity(intent);
					activity.overridePendingTransition(R.anim.enter_from_left,
							R.anim.hold_top);
				}else if(hmap.get("notifyType").equals("4")){
					// The request is sent first; the stem fields set below are read only when its
					// reply reaches setDataToQuestion.
					getStemById(hmap.get("Id"));
					stemMessage = hmap.get("message");
					stemId = hmap.get("Id");
				}else if(hmap.get("notifyType").equals("5") || hmap.get("notifyType").equals("6")){
					Intent intent = new Intent(activity,
							ActivityCouponDisplay.class);
					// Types 5 and 6 share this intent and differ only in whichTab.
					intent.putExtra("from", 7);
					
					if (hmap.get("notifyType").equals("5")) {
						intent.putExtra("whichTab", "CoupenOnline");
					} else if (hmap.get("notifyType").equals("6")) {
						intent.putExtra("whichTab", "MoreData");
					}
					
					
					intent.putExtra("companyName", "Nye kuponger");
					intent.putExtra("couponId",""+ hmap.get("Id"));
					startActivity(intent);
					activity.overridePendingTransition(R.anim.enter_from_left,
							R.anim.hold_top);
				}

			}

		});
		
		lvMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the last row is fully visible
				if(lvMsg.getAdapter()!=null && lvMsg.getLastVisiblePosition() == lvMsg.getAdapter().getCount() -1 && lvMsg.getChildAt(0) != null && lvMsg.getChildAt(lvMsg.getChildCount() - 1).getBottom() <= lvMsg.getHeight() && isMessageListCall ){
					// Example: with pageCount 10 and 10 rows held, 10 > 9, so the next page is
					// requested; with 9 rows, 9 > 9 fails and nothing is sent. isMessageListCall
					// is cleared before the call, so further scroll events during the request are
					// ignored, and isMessageLoad makes the reply append.
					if(lvMsg.getAdapter()!=null && msgList.size()>noOfMsg -1){
					footerView.setVisibility(View.VISIBLE);
					isMessageListCall = false;
					isMessageLoad =true;
					pagecnt++;
					getMessage();
					}
				}
				
			}
		});

	}

	/**
	 * Asks the server for the vote question behind a type-4 row. The reply, tagged getStemById, is
	 * handled by setDataToQuestion.
	 */
	private void getStemById(String questionVoteId) {
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("userId", prefs.getString("userId", ""));
		hmap.put("questionVoteId", ""+questionVoteId);
		hmap.put("flag", "0");
		activity.callVolley(activity, Constant.POST_TYPE, "getStemById",
				Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false,
				Constant.RETRY, false, false, this);
		
	}
	

	/**
	 * Converts dp to whole pixels for this screen's density, truncating the fraction; for example,
	 * 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Initialize all object of this fragment
	 */
	private void initObj() {
		// Reads userId from the same "login_detail" preferences file that eraseBadge writes to.
		prefs = activity.getSharedPreferences("login_detail",
				Context.MODE_PRIVATE);
		tvTitleMsgDisp = (TextView) view.findViewById(R.id.tvTitleMsgDisp);
		tvDispMsgTxt = (TextView) view.findViewById(R.id.tvDispMsgTxt);
		lvMsg = (SwipeMenuListView) view.findViewById(R.id.lvMsg);
		swipeRefreshMsg = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshMsg);
		// The footer is inflated here but attached to the list only when the first successful page
		// arrives, in reloadGetMessage.
		footerView = LayoutInflater.from(activity).inflate(
				R.layout.listview_footer, null);
		msgList = new ArrayList<HashMap<String, String>>();

		tvDispMsgTxt.setVisibility(View.GONE);

		swipeRefreshMsg
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						// Pull-to-refresh restarts at page 1 and clears isMessageLoad, so the
						// reply replaces the list instead of appending to it.
						swipeRefreshMsg.setRefreshing(true);
						pagecnt = 1;
						isMessageLoad=false;
						getMessage();
					}
				});


	}

	/**
	 * set all click listener of this fragment
	 */
	private void setAllClickListener() {


	}

	/**
	 * Resets the saved msg_badge count to '0'.
	 */
	private void eraseBadge() {
		SharedPreferences prefs = activity.getSharedPreferences("login_detail",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the zero is stored before loading starts.
		prefs.edit().putString("msg_badge", "0").commit();
	}

	/**
	 * Requests page pagecnt for the stored userId; reloadGetMessage handles the reply. First load,
	 * refresh and the scroll listener each set pagecnt and isMessageLoad before calling this.
	 */
	private void getMessage() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userid", prefs.getString("userId", ""));
		hashMap.put("pagecnt", String.valueOf(pagecnt));

		activity.callVolley(activity, Constant.POST_TYPE, "getNotificationList_new",
				Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT,
				false, Constant.RETRY, false, false, this);
	}

	/**
	 * Parses a page reply. A replace clears msgList before the status is checked, so a failed
	 * first page leaves the list empty. An append keeps the rows and records the old size as
	 * selection.
	 */
	private void reloadGetMessage(String response) {
		try {

			JSONObject jobj = new JSONObject(response);
			int selection=0;
			

			if (!isMessageLoad) {
				msgList.clear();
				isMessageLoad = false;
			}else{
				selection=msgList.size();
			}

			// Status 1 stores pageCount for the scroll gate, stops the refresh spinner and reopens
			// paging before the rows are parsed.
			if (jobj.getString("status").equals("1")) {
				noOfMsg = Integer.valueOf(jobj.getString("pageCount"));
				swipeRefreshMsg.setRefreshing(false);
				isMessageListCall = true;
				JSONArray jarr = jobj.getJSONArray("data");
				String timeStampReadMsg = "";
				for (int i = 0; i < jarr.length(); i++) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					JSONObject json = jarr.getJSONObject(i);
					// The first row's createdDate is sent to readMessages after the loop as the
					// read mark. An empty data array sends no row date.
					if (i == 0) {
						timeStampReadMsg = json.getString("createdDate");
					}
					String timeStamp = json.getString("createdDate");
					
					hashMap.put("notify_user_rel_Id",
							json.getString("notify_user_rel_Id"));
					hashMap.put("notifyId", json.getString("notifyId"));
					hashMap.put("userId", json.getString("userId"));
					hashMap.put("isRead", json.getString("isRead"));
					hashMap.put("notifyType", json.getString("notifyType"));
					hashMap.put("createdDate", json.getString("createdDate"));
					hashMap.put("modifiedDate", json.getString("modifiedDate"));
					hashMap.put("notifyText", json.getString("notifyText"));
					hashMap.put("notifyTo", json.getString("notifyTo"));
					hashMap.put("questionId", json.getString("questionId"));
					// createdDate is in Unix seconds and is shown as relative text; for example,
					// 300 s before now gives "5 minutes ago".
					hashMap.put("timeStamp", DateUtils.getRelativeTimeSpanString(getDateInMillis(timeStamp), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS) + "");
					
					hashMap.put("Id", json.getString("Id"));

					msgList.add(hashMap);
				}

				// The first success attaches the footer before setAdapter and creates the adapter.
				// Later replies only notify the existing adapter, so selection is applied only on
				// that first creation.
				if (lvMsg.getAdapter() != null) {
					adapter.notifyDataSetChanged();
					footerView.setVisibility(View.GONE);
				} else {
					lvMsg.addFooterView(footerView);
					adapter = new AdapterMessage(activity, msgList);
					lvMsg.setAdapter(adapter);
					lvMsg.setSelection(selection);
					// Opens the swipe menu of row 0 once the list is first shown.
					lvMsg.smoothOpenMenu(0);
					footerView.setVisibility(View.GONE);
				}

				readMessages(timeStampReadMsg);

			} else if (jobj.getString("status").equals("101")) {
				isMessageListCall = false;
				swipeRefreshMsg.setRefreshing(false);
				footerView.setVisibility(View.GONE);
				new AlertDialog.Builder(activity)
						.setMessage(jobj.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										activity.callLogouts(activity);
									}
								}).show();
			} else {
				isMessageListCall = false;
				swipeRefreshMsg.setRefreshing(false);
				footerView.setVisibility(View.GONE);
				// Any other status empties the list only for page 1, so a failed later page keeps
				// the loaded rows. In both cases paging closes and a no-notification alert
				// appears.
				if (pagecnt == 1) {
					msgList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				new AlertDialog.Builder(activity)
						.setMessage(
								getResources().getString(
										R.string.no_notification_alert))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		} catch (JSONException e) {

			// A reply that is not valid JSON dismisses any progress dialog and stops the refresh
			// spinner.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			swipeRefreshMsg.setRefreshing(false);
			e.printStackTrace();

		}
	}
	
	/**
	 * Turns createdDate seconds into epoch milliseconds by multiplying by 1000. The value is
	 * formatted to a seconds-resolution string and parsed back in the default time zone and
	 * locale; a ParseException yields 0.
	 */
	private static long getDateInMillis(String srcDate) {

		Long dateLong = Long.parseLong(srcDate) * 1000;
		
		SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMMM yyyy, hh:mm:ss aa");
		
		long dateInMillis = 0;
		
		try {
			Date date = desiredFormat.parse(desiredFormat.format(dateLong));
			dateInMillis = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateInMillis;
	}
	
	/**
	 * Tells the server that notifications up to timeStamp are read. Only status 101 in the reply
	 * is acted on, in reloadReadMessage.
	 */
	private void readMessages(String timeStamp) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userid", prefs.getString("userId", ""));
		hashMap.put("createdDate", timeStamp);

		activity.callVolley(activity, Constant.POST_TYPE, "unreadNotify",
				Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT,
				false, Constant.RETRY, true, false, this);
	}

	private void reloadReadMessage(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.getString("status").equals("101")) {
				new AlertDialog.Builder(activity)
						.setMessage(json.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										activity.callLogouts(activity);
									}
								}).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}

	}
	
	/**
	 * Asks the server to delete one notification by its notify_user_rel_Id. The row saved in
	 * delRow leaves msgList only when reloadDeleteMessage sees status 1.
	 */
	private void deleteMessage(String notify_user_rel_Id) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userid", prefs.getString("userId", ""));
		hashMap.put("notify_user_rel_Id", notify_user_rel_Id);

		activity.callVolley(activity, Constant.POST_TYPE, "deletetheNotification",
				Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT,
				false, Constant.RETRY, true, false, this);
	}

	private void reloadDeleteMessage(String response) {

		try {

			JSONObject jobj = new JSONObject(response);

			if (jobj.getString("status").equals("1")) {
				// Removes the row saved at swipe time (an equal one after a reload), or nothing
				// when the list no longer holds it.
				msgList.remove(delRow);
				adapter.notifyDataSetChanged();
			} else if (jobj.getString("status").equals("101")) {
				new AlertDialog.Builder(activity)
						.setMessage(jobj.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										activity.callLogouts(activity);
									}
								}).show();
			} else {
				// Any other status leaves the list unchanged and shows the no-notification alert.
				new AlertDialog.Builder(activity)
						.setMessage(
								getResources().getString(
										R.string.no_notification_alert))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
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
		Log.d("ResponseTag", responseTag + " " + responseCode + mResponse);
		// A null body is treated as a timeout. A dialog is shown; for a page, the spinner and the
		// footer stop, and a page that timed out is asked for again on the next scroll.
		if (mResponse == null) {
			if (responseTag.equals("getNotificationList_new")) {
				swipeRefreshMsg.setRefreshing(false);
				footerView.setVisibility(View.GONE);
				if (isMessageLoad) {
					pagecnt--;
					isMessageListCall = true;
				}
			}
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
			// A non-null body is passed on by its tag; an unknown tag is ignored.
			if (responseTag.equals("getNotificationList_new")) {
				reloadGetMessage(mResponse);
			} else if (responseTag.equals("unreadNotify")) {
				reloadReadMessage(mResponse);
			} else if (responseTag.equals("deletetheNotification")) {
				reloadDeleteMessage(mResponse);
			}else if(responseTag.equals("getStemById")){
				setDataToQuestion(mResponse);
			}
		}
	}

	/**
	 * Handles the getStemById reply. With status 1 it reads the first data element: hasVoted 1
	 * opens the result screen with values from the reply, and any other value opens the vote
	 * screen with the stem fields saved at tap time. Any other status shows the server's message.
	 */
	private void setDataToQuestion(String mResponse) {
		try {
			JSONObject jsonObject = new JSONObject(mResponse);
			if (jsonObject.getInt("status") == 1) {
				JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
				if (data.getInt("hasVoted") == 1) {
					Log.d("xyz", "inVoteSecond");
						Intent intent = new Intent(activity, ActivityVoteResult.class);
						intent.putExtra("from", 1);
						intent.putExtra("questionVoteId", data.getInt("questionVoteId"));
						intent.putExtra("questiontext", ""+data.getString("questionText"));
						intent.putExtra("questionVoteImage", ""+data.getString("questionVoteImage"));
						activity.startActivity(intent);
						activity.overridePendingTransition(
								R.anim.enter_from_left, R.anim.hold_top);
				} else {
					
					Intent intent = new Intent(activity, ActivityVoteSecond.class);
					intent.putExtra("from", 0);
					intent.putExtra("message", stemMessage);
					intent.putExtra("questionVoteId", ""+stemId);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.enter_from_left, R.anim.hold_top);
					
				}

			} else {
				activity.showsDialog(activity, jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {

	}
}
