/*
 * Shows each map's eduTypeName as one text row of the row_stem layout in a ListView. The rows have
 * no click handling, and getItem and getItemId return null and 0 for every position.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draranor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterKarrier extends BaseAdapter {

    private final ArrayList<HashMap<String, String>> arrayKarrier;
    private final Activity activity;
    /**
     * Reassigned on every getView call, so it only refers to the row bound last.
     */
    private ViewHolder holder;


    public AdapterKarrier(ArrayList<HashMap<String, String>> arrayKarrier, Activity karrierAct) {
        this.arrayKarrier = arrayKarrier;
        this.activity = karrierAct;
    }

    @Override
    public int getCount() {
        return arrayKarrier.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent drops the layout_ attributes on the row_stem root, so
            // the ListView applies default row layout params.
            convertView = activity.getLayoutInflater().inflate(R.layout.row_stem, null);
            holder = new ViewHolder();
            holder.tvMsgList = (TextView) convertView.findViewById(R.id.tvMsgList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the eduTypeName key straight from the map at this position.
        holder.tvMsgList.setText(arrayKarrier.get(position).get("eduTypeName"));

        return convertView;
    }

    class ViewHolder {
        TextView tvMsgList;
    }
}
