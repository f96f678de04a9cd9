/*
 * Lists homework entries with course name, completion date and time, and text, each with a Done
 * button. The button is shown enabled and green while isDone is "0", and disabled with a black
 * border otherwise. A tap restyles the button at once, writes isDone "1" into that row's map, sets
 * the static ActivityHomeWorkList.callService flag and passes the row's hwplanId to
 * InterfaceGetHomework. Because the map is changed in place, later redraws of the row keep the
 * done state.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.activitys.ActivityHomeWorkList;
import com.draranor.interfaces.InterfaceGetHomework;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterGetHomeWork extends BaseAdapter {

    private Activity activity = null;
    private ArrayList<HashMap<String, String>> gethwList = new ArrayList<>();
    /**
     * A single field reused by every getView call and every click, so it only holds the row most
     * recently touched.
     */
    HashMap<String, String> hashMap;
    public InterfaceGetHomework interfaceGetHomework;

    public AdapterGetHomeWork(Activity activity, ArrayList<HashMap<String, String>> hwlist, InterfaceGetHomework interfaceGetHomework) {
        this.activity = activity;
        this.gethwList = hwlist;
        this.interfaceGetHomework = interfaceGetHomework;
    }

    @Override
    public int getCount() {
        return gethwList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position index rather than the row's map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Logs the whole list on every row bind.
        Log.d("TestListVAlue", "--check----" + gethwList);

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_homework, parent, false);
            holder = new ViewHolder();

            holder.tvDispFagOne = (TextView) convertView.findViewById(R.id.tvDispFagOne);
            holder.tvFagDiscOne = (TextView) convertView.findViewById(R.id.tvFagDiscOne);
            holder.tvDateHm = (TextView) convertView.findViewById(R.id.tvDateHm);
            holder.tvTimeHm = (TextView) convertView.findViewById(R.id.tvTimeHm);
            holder.btnFagOne = (TextView) convertView.findViewById(R.id.btnFagOne);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        hashMap = gethwList.get(position);
        holder.tvDispFagOne.setText(hashMap.get("courseName"));
        holder.tvDateHm.setText(hashMap.get("completionDate"));
        holder.tvTimeHm.setText(hashMap.get("completionTime"));
        holder.tvFagDiscOne.setText(hashMap.get("homeworkText"));

        // Requires an isDone value; "0" means not done, and anything else renders the finished
        // state.
        if (hashMap.get("isDone").equals("0")) {
            holder.btnFagOne.setEnabled(true);
            holder.btnFagOne.setText(activity.getResources().getString(R.string.done));
            holder.btnFagOne.setTextColor(activity.getResources().getColor(R.color.white));
            holder.btnFagOne.setBackgroundResource(R.drawable.rounded_btn_green);
        } else {
            holder.btnFagOne.setEnabled(false);
            // Both states show the same label; only the enabled flag, text colour and background
            // differ.
            holder.btnFagOne.setText(activity.getResources().getString(R.string.done));
            holder.btnFagOne.setTextColor(activity.getResources().getColor(R.color.black));
            holder.btnFagOne.setBackgroundResource(R.drawable.rounded_btn_white_black_border);

        }


        // Set again on each bind so the captured position matches the row this recycled view now
        // shows.
        holder.btnFagOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHomeWorkList.callService = true;
                // The click source is the button itself, so it is restyled directly without going
                // through the holder.
                TextView btnFagOne = (TextView) view;
                btnFagOne.setEnabled(false);
                btnFagOne.setText(activity.getResources().getString(R.string.done));
                btnFagOne.setTextColor(activity.getResources().getColor(R.color.black));
                btnFagOne.setBackgroundResource(R.drawable.rounded_btn_white_black_border);
                // Looked up again by the captured position because the shared hashMap field may
                // point at another row by the time of the tap.
                hashMap = gethwList.get(position);
                // Persisting "1" in the list makes the next getView for this row draw the disabled
                // state.
                hashMap.put("isDone", "1");
                interfaceGetHomework.clickOnDoneHomeWork(hashMap.get("hwplanId"));

            }
        });

        return convertView;
    }


    private class ViewHolder {
        public TextView tvDispFagOne;
        public TextView tvFagDiscOne;
        public TextView tvDateHm;
        public TextView tvTimeHm;
        public TextView btnFagOne;
    }
}
