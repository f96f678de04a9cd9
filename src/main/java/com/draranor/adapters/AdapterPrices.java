/*
 * Shows one row per prize entry, each a string map, with the question text and an outcome label.
 * The label depends on how the entry's "hasWinner" compares with the "userId" stored in the
 * "login_detail" shared preferences. A match means the current user won, "0" means the competition
 * is still open, and any other value means someone else won. Only rows the user won show an arrow
 * and open ActivityPriceView on a tap, with the entry's fields passed as extras.
 */
package com.draranor.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.activitys.ActivityPriceView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterPrices extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row most
     * recently bound.
     */
    ViewHolder holder;
    SharedPreferences prefs;
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that same list object,
     * so later changes to it appear after the list view refreshes.
     */
    private ArrayList<HashMap<String, String>> priceLits = new ArrayList<>();
    private Activity activity;

    public AdapterPrices(Activity _activity, ArrayList<HashMap<String, String>> arrayPriceList) {
        activity = _activity;
        priceLits = arrayPriceList;
    }

    @Override
    public int getCount() {
        return priceLits.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View ConvertView, ViewGroup parent) {
        // Reloaded on every bind; the click listener below reads this same field when a tap
        // arrives.
        prefs = activity.getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        // A new row is inflated only when there is no recycled view; its looked-up views are
        // stored as the tag so later binds skip findViewById.
        if (ConvertView == null) {
            ConvertView = activity.getLayoutInflater().inflate(
                    R.layout.simple_item_list_layout, null);
            holder = new ViewHolder();
            holder.tvNotiList = (TextView) ConvertView
                    .findViewById(R.id.tvNotiList);

            holder.tvNotiListRes = (TextView) ConvertView
                    .findViewById(R.id.tvNotiListRes);

            holder.imgArrowList = (ImageView) ConvertView
                    .findViewById(R.id.imgArrowList);

            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }

        final HashMap<String, String> hashMap = priceLits.get(position);

        holder.tvNotiList.setText(hashMap.get("questionText"));

        // The user check comes before the "0" check, so a stored userId of "0" would count as a
        // win. A missing userId falls back to "", and a map without "hasWinner" makes equals
        // throw. Example: userId "42" with hasWinner "42" gives green "you won" and an arrow, "0"
        // gives orange, and "17" gives red.
        if (hashMap.get("hasWinner").equals(prefs.getString("userId", ""))) {
            holder.tvNotiListRes.setText(R.string.you_won);
            holder.tvNotiListRes.setTextColor(activity.getResources().getColor(R.color.green));
            holder.imgArrowList.setVisibility(View.VISIBLE);
        } else if (hashMap.get("hasWinner").equals("0")) {
            holder.tvNotiListRes.setText(R.string.competition_not_finish);
            holder.tvNotiListRes.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.imgArrowList.setVisibility(View.INVISIBLE);
        } else {
            holder.tvNotiListRes.setText(R.string.you_won_unfortunately_not);
            holder.tvNotiListRes.setTextColor(activity.getResources().getColor(R.color.red_text));
            holder.imgArrowList.setVisibility(View.INVISIBLE);
        }


        // Each bind replaces the listener on the possibly recycled row, so a tap always uses the
        // position of the latest bind.
        ConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = priceLits.get(position);
                // The win test is repeated at tap time, so tapping a row that is not a win does
                // nothing.
                if (hashMap.get("hasWinner").equals(prefs.getString("userId", ""))) {
                    Intent i = new Intent(activity, ActivityPriceView.class);
                    i.putExtra("from", "Prices");
                    i.putExtra("prizeId", hashMap.get("prizeId"));
                    i.putExtra("questionId", hashMap.get("questionId"));
                    i.putExtra("questionText", hashMap.get("questionText"));
                    i.putExtra("prizeImage", hashMap.get("prizeImage"));
                    i.putExtra("prizeText", hashMap.get("prizeText"));
                    i.putExtra("hasWinner", hashMap.get("hasWinner"));
                    activity.startActivity(i);
                    // The transition override must follow startActivity to apply to that launch.
                    activity.overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                }
            }
        });
        return ConvertView;
    }

    class ViewHolder {
        TextView tvNotiList, tvNotiListRes;
        ImageView imgArrowList;
    }

}
