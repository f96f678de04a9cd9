/*
 * Shows the about screen inside MenuActivity. onCreateView inflates the layout, finds the about
 * image and makes this fragment its click listener, so a tap on the image shows a long toast. The
 * Volley callbacks cancel pending requests with the reply's tag on the host activity's queue, and
 * a reply is only checked to parse as JSON.
 */
package com.draranor.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.activitys.MenuActivity;
import com.draranor.baseclass.BaseFragment;
import com.draranor.webservice.IVolleyResponse;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FragmentAbout extends BaseFragment implements IVolleyResponse,
		View.OnClickListener {

	private MenuActivity activity = null;
	private View view;
	private ListView lstTrusteeContDet = null;
	private ImageView imgAbout;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The host is cast to MenuActivity, so this fragment must be attached to that activity;
		// its queue is used by both Volley callbacks.
		activity = (MenuActivity) getActivity();
		// Inflated with no parent, so the root layout's params are not resolved against the
		// container the fragment is placed in.
		view = LayoutInflater.from(activity).inflate(R.layout.fragment_about,
				null);

		initObj();
		setAllClickListener();

		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("complexId", "");

		return view;
	}

	/**
	 * Initialize All View Object
	 */
	private void initObj() {
		imgAbout = (ImageView) view.findViewById(R.id.imgAbout);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onVolleyResponse(int responseCode, String mResponse,
			String responseTag) {

		try {
			// Requests still queued under the same tag are cancelled before the reply is read. Any
			// failure, including a reply that is not valid JSON on the next line, is only printed.
			activity.queue.cancelAll(responseTag);

			new JSONObject(mResponse);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {

		try {
			activity.queue.cancelAll(responseTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAllClickListener() {
		imgAbout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAbout:
			// The click handler is matched by view id, so only the about image reaches this case.
			Toast.makeText(activity, "Check Click Here .... !!!!! ",
					Toast.LENGTH_LONG).show();

			break;

		default:
			break;
		}

	}

}
