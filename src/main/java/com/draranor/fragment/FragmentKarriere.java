/*
 * Fetches a list of education types from the web service and shows it in a list that opens
 * ActivityKarrierList for the tapped entry. onCreateView inflates the layout and wires the list,
 * then each onResume posts a delayed request through the host MenuActivity's callVolley, tagged
 * "getkarriere". The reply returns through onVolleyResponse, which hands it to reloadKarriereList
 * to parse into arrayKarrieer and bind a fresh AdapterKarrier. The views and the list must exist
 * before the delayed request fires, which the lifecycle order of onCreateView before onResume
 * provides.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.activitys.ActivityKarrierList;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.AdapterKarrier;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentKarriere extends BaseFragment implements IVolleyResponse {
	private MenuActivity activity = null;
	private View view;
	private ListView lvKarr;
	/**
	 * Rows parsed from the last status "1" response, each map holding eduTypeId, eduTypeName,
	 * createdDate and modifiedDate; list positions match the list view's because the adapter is
	 * built from this same list.
	 */
	private ArrayList<HashMap<String, String>> arrayKarrieer;

	private int from;
	private TextView tvVoteText;
	private AdapterKarrier adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The cast requires the host to be MenuActivity, whose toolbar image is hidden here and
		// whose callVolley and callLogouts are used later.
		activity = (MenuActivity) getActivity();
		activity.toolbarRightImg.setVisibility(View.GONE);
		view = LayoutInflater.from(activity).inflate(R.layout.fragment_stem,
				container, false);
		// initObj has to run before setAllClickListener, which attaches to lvKarr.
		initObj();
		setAllClickListener();
		return view;
	}

	/**
	 * This method will set the initial click listener on Views.
	 */
	private void setAllClickListener() {

		lvKarr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				Log.d("pos", "pos :"+pos);
				// pos indexes arrayKarrieer directly, so the third row tapped (pos 2) sends the id
				// and name of the third parsed entry.
				HashMap<String, String> map = arrayKarrieer.get(pos);
				Intent it = new Intent(activity,ActivityKarrierList.class);
				it.putExtra("eduTypeId", map.get("eduTypeId"));
				it.putExtra("eduTypeName", map.get("eduTypeName"));
				startActivity(it);
				activity.overridePendingTransition(R.anim.enter_from_left,R.anim.hold_top);
			}
		});


	}

	/**
	 * This method will call the web service for the karriere list.
	 */
	private void callGetKarriereList() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The request body carries only flag "0"; the "getkarriere" tag passed below is what
		// onVolleyResponse matches to route the reply here.
		hashMap.put("flag", "0");

		activity.callVolley(activity, Constant.POST_TYPE,"getkarriere", Constant.WEBSERVICE_URL, hashMap, Constant.CALL_TIME_OUT, false,  Constant.RETRY, true, false, this);
	}

	/**
	 * This method will fill the list with the karriere data from the response.
	 *
	 * @param mResponse
	 */
	private void reloadKarriereList(String mResponse) {
		JSONObject json;
		String status;

		try {
			json = new JSONObject(mResponse);
			status = json.getString("status");

			// Status "1" rebuilds the list, "101" shows the server message and logs out when OK is
			// pressed, and any other status only shows the message.
			if (status.equals("1")) {
				JSONArray jarr = json.getJSONArray("data");
				// Clearing first keeps repeated resumes from appending duplicate rows.
				arrayKarrieer.clear();
				for (int i = 0; i < jarr.length(); i++) {
					HashMap<String, String> map = new HashMap<>();
					JSONObject obj = jarr.getJSONObject(i);

					map.put("eduTypeId", obj.getString("eduTypeId"));
					map.put("eduTypeName", obj.getString("eduTypeName"));
					map.put("createdDate", obj.getString("createdDate"));
					map.put("modifiedDate", obj.getString("modifiedDate"));

					arrayKarrieer.add(map);
				}
				adapter = new AdapterKarrier( arrayKarrieer,activity);
				lvKarr.setAdapter(adapter);
			} else if(status.equals("101")){
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setMessage(json.getString("message"));
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.callLogouts(activity);
					}
				}).show();
			}
			else{
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setMessage(json.getString("message"));
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.create();
				alert.show();

			}
		} catch (Exception e) {
			// A malformed body or a missing key is only printed, and no dialog is shown.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch runs 150 ms after every resume, so the list refreshes each time the fragment
		// comes back to the foreground, for example after ActivityKarrierList closes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				callGetKarriereList();
			}
		}, 150);
	}

	/**
	 * This method will initialise the object.
	 */
	private void initObj() {
		lvKarr = (ListView) view.findViewById(R.id.lvStem);
		arrayKarrieer = new ArrayList<>();
	}

	@Override
	public void onVolleyResponse(int responseCode, String mResponse,
								 String responseTag) {
		Log.d("ResponseTag", responseTag + " " + responseCode);
		// A null response is treated as a timeout and shows Constant.TimeOut.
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

		} else {

			if (mResponse != null) {
				// Replies with any other tag are ignored.
				if (responseTag.equals("getkarriere")) {
					reloadKarriereList(mResponse);
				}
			}
		}
	}
	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {
	}




}
