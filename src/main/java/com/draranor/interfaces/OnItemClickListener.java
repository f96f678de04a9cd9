package com.draranor.interfaces;

import android.view.View;

/**
 * Row taps of the app's adapters, reported with the row's position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
