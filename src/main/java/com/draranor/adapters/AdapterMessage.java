/*
 * Lists notification messages with their text and timestamp, and shows an arrow icon on every
 * message whose notifyType is not "0". Rows are recycled through a holder stored in each view's
 * tag. The class also implements IVolleyResponse, but both of its callbacks are empty, so network
 * responses passed to this adapter change nothing.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.interfaces.InterfaceMessageDelete;
import com.draranor.webservice.IVolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterMessage extends BaseAdapter implements IVolleyResponse {

    public Context context = null;
    public ArrayList<HashMap<String, String>> msgList;
    HashMap<String, String> hashMap;
    /**
     * Reassigned on every getView call, so it only refers to the row bound last.
     */
    ViewHolder holder;
    public InterfaceMessageDelete interfaceMessageDelete;

    public AdapterMessage(Activity context, ArrayList<HashMap<String, String>> msgList) {

        this.context = context;
        this.msgList = msgList;
        notifyDataSetChanged();
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {

    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position index, and getItemId returns 0 for every row.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so the row's root layout_ attributes are not applied.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.msg_item_layout, null);
            holder = new ViewHolder();

            holder.tvMsgList = (TextView) convertView.findViewById(R.id.tvMsgList);
            holder.tvTimeHm = (TextView) convertView.findViewById(R.id.tvTimeHm);

            holder.imgArrowMsg = (ImageView) convertView.findViewById(R.id.imgArrowMsg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The timeStamp and notifyText values are shown exactly as stored in the map.
        hashMap = msgList.get(position);
        holder.tvTimeHm.setText(hashMap.get("timeStamp"));
        holder.tvMsgList.setText(hashMap.get("notifyText"));


        // INVISIBLE rather than GONE keeps the arrow's space, so type-0 rows line up with the
        // others; a missing notifyType value cannot be compared here.
        if (hashMap.get("notifyType").equals("0")) {
            holder.imgArrowMsg.setVisibility(View.INVISIBLE);
        } else {
            holder.imgArrowMsg.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tvMsgList, tvTimeHm;
        ImageView imgArrowMsg;

    }
}
