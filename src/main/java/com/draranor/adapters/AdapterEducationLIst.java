/*
 * Lists education types in a ListView, reusing the coupon_list row layout with its image hidden.
 * Each row's card is coloured from the map's colorCode and labelled with eduTypeName, over a fixed
 * list background colour. Rows are recycled through a view holder stored in the view's tag.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEducationLIst extends BaseAdapter {

    private Context context = null;
    HashMap<String, String> hashMap;
    private ArrayList<HashMap<String, String>> eduList;

    public AdapterEducationLIst(Activity activity, ArrayList<HashMap<String, String>> eduList) {
        this.context = activity;
        this.eduList = eduList;
    }

    @Override
    public int getCount() {
        return eduList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Inflates and caches the child views only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            // The cast holds because the constructor only accepts an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.coupon_list, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.tvCouponList = (TextView) convertView.findViewById(R.id.tvCouponList);
            viewHolder.imgCouponList = (ImageView) convertView.findViewById(R.id.imgCouponList);
            viewHolder.cardBg = (CardView) convertView.findViewById(R.id.cardBg);
            viewHolder.rlList = (RelativeLayout) convertView.findViewById(R.id.rlList);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind so that recycled rows all share the same list background.
        viewHolder.rlList.setBackgroundColor(context.getResources().getColor(R.color.bg_color_list_furtheredu));
        hashMap = eduList.get(position);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; any failure, including
        // a missing key, is caught and the card falls back to red.
        try {
            viewHolder.cardBg.setCardBackgroundColor(Color.parseColor(hashMap.get("colorCode")));
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.cardBg.setCardBackgroundColor(Color.RED);
        }
        // The shared layout's image slot is hidden and its text view forced visible on every bind,
        // because recycled rows may come from any position.
        viewHolder.imgCouponList.setVisibility(View.GONE);
        viewHolder.tvCouponList.setVisibility(View.VISIBLE);
        viewHolder.tvCouponList.setText(hashMap.get("eduTypeName"));

        return convertView;

    }

    private class ViewHolder {
        public ImageView imgCouponList;
        public RelativeLayout rlList;
        public TextView tvCouponList;
        public CardView cardBg;

    }
}
