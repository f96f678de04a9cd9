/*
 * Inflates the fragment_share layout inside the host MenuActivity and returns it as the fragment's
 * view. The click and network callbacks it declares perform no work, so the screen sends no
 * requests and reacts to no taps.
 */
package com.draranor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draranor.R;
import com.draranor.activitys.MenuActivity;
import com.draranor.baseclass.BaseFragment;
import com.draranor.webservice.IVolleyResponse;

public class FragmentShare extends BaseFragment implements IVolleyResponse, View.OnClickListener {

	/** Root Views */
	private View view;
	private MenuActivity activity = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// The cast throws ClassCastException when the fragment is attached to any other activity.
		activity = (MenuActivity) getActivity();
		view = LayoutInflater.from(activity).inflate(
				R.layout.fragment_share, container, false);


		
		return view;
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

	}

	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {
		
	}
}
