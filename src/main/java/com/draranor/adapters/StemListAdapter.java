/*
 * Shows the questionText field of each VoteModel in a single text view per row, reusing rows
 * through a holder stored as the view tag.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.model.VoteModel;

import java.util.ArrayList;

public class StemListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so the caller's later changes to the list are what getCount and getView
     * see.
     */
    private final ArrayList<VoteModel> arrayStem;
    private final Activity activity;
    private ViewHolder holder;

    public StemListAdapter(ArrayList<VoteModel> arrayStem, Activity stemActivity) {
        this.arrayStem = arrayStem;
        this.activity = stemActivity;
    }

    @Override
    public int getCount() {
        return arrayStem.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View ConvertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view; otherwise its tagged holder is
        // reused.
        if (ConvertView == null) {
            ConvertView = activity.getLayoutInflater().inflate(R.layout.row_stem, null);
            holder = new ViewHolder();
            holder.tvMsgList = (TextView) ConvertView.findViewById(R.id.tvMsgList);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }
        // Only the text is rebound, since this is the one view each row has.
        holder.tvMsgList.setText(arrayStem.get(position).questionText);
        return ConvertView;
    }

    class ViewHolder {
        TextView tvMsgList;
    }
}
