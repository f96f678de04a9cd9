/*
 * Shows homework rows with their text, completion date and completion time in
 * homework_list_layout, read from a list of string maps. It is display only: there are no click
 * handlers, and getItem and getItemId return null and 0 for every position.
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

public class AdapterHomeworkComp extends BaseAdapter {

    private Activity activity = null;
    private ArrayList<HashMap<String, String>> comp = new ArrayList<>();
    private HashMap<String, String> hashMap;
    /**
     * A field reassigned on every getView, so it only refers to the row bound last.
     */
    ViewHolder holder;

    public AdapterHomeworkComp(Activity activity, ArrayList<HashMap<String, String>> comp) {
        this.activity = activity;
        this.comp = comp;
    }

    @Override
    public int getCount() {
        return comp.size();
    }

    @Override
    public Object getItem(int i) {
        // Every position yields null, so callers can only identify a row by its position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // New rows get a holder cached in the view tag; recycled rows reuse it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.homework_list_layout, parent, false);
            holder.tvHomWork = (TextView) convertView.findViewById(R.id.tvHomWork);
            holder.tvDateHm = (TextView) convertView.findViewById(R.id.tvDateHm);
            holder.tvTimeHm = (TextView) convertView.findViewById(R.id.tvTimeHm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Missing keys give null values, which the TextViews display as empty text.
        hashMap = comp.get(pos);
        holder.tvHomWork.setText(hashMap.get("homeworkText"));
        holder.tvDateHm.setText(hashMap.get("completionDate"));
        holder.tvTimeHm.setText(hashMap.get("completionTime"));

        return convertView;
    }

    class ViewHolder {
        TextView tvHomWork, tvDateHm, tvTimeHm;
    }
}
