package com.draranor.baseclass;

import android.support.v4.app.Fragment;

/**
 * Base of the screens shown inside MenuActivity.
 */
public class BaseFragment extends Fragment {

    public boolean isOnline() {
        return ((BaseFragmentActivity) getActivity()).isOnline(getActivity());
    }

    /** Called on back; true when the screen has handled it itself. */
    public boolean onBackFromFragment() {
        return false;
    }
}
