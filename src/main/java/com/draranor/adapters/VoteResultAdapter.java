/*
 * Shows one vote result per map. The "percent" value appears both as text and as the progress of a
 * SeekBarCompat that cannot be dragged. A "colorcode" resource colours both, and the answer texts
 * appear either as one large label or as a large and small pair.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.draranor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VoteResultAdapter extends RecyclerView.Adapter<VoteResultAdapter.ViewHolder> {

    private final ArrayList<HashMap<String, String>> arrayStem;
    private final Activity activity;
    private ViewHolder holder;

    public VoteResultAdapter(ArrayList<HashMap<String, String>> arrayStem, Activity stemActivity) {
        this.arrayStem = arrayStem;
        this.activity = stemActivity;
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent but not attached, so the RecyclerView supplies
        // its layout params.
        View vi = LayoutInflater.from(activity).inflate(R.layout.row_vote_result, viewGroup, false);
        ViewHolder vh = new ViewHolder(vi);
        return vh;
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The value must be a base-10 integer string; a non-numeric value throws
        // NumberFormatException. Example: "37" shows "37%" and sets the progress to 37.
        final int percent = Integer.parseInt(arrayStem.get(position).get("percent"));
        holder.tvResult.setText(percent + "%");
        holder.seekResult.setProgress(percent);
        // Left enabled so the bar keeps its normal look; the touch listener below is what blocks
        // input.
        holder.seekResult.setEnabled(true);
        holder.seekResult.setPadding(0,0,0,0);
        // swallow touches so the result bar cannot be dragged
        holder.seekResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // "colorcode" must hold a color resource id as a decimal string. Integer.valueOf parses
        // it, and getColor resolves it, throwing if no such resource exists.
        holder.seekResult.setProgressColor(activity.getResources().getColor(Integer.valueOf(arrayStem.get(position).get("colorcode"))));
        holder.tvResult.setTextColor(activity.getResources().getColor(Integer.valueOf(arrayStem.get(position).get("colorcode"))));
        holder.seekResult.setProgressBackgroundColor(activity.getResources().getColor(R.color.progress_gray));

        // A small answer text that is empty after trimming gives one large label. Otherwise the
        // large and small texts are shown side by side.
        if (arrayStem.get(position).get("smallAnswerText").trim().length() <= 0) {
            holder.tvTypeSmall.setVisibility(View.GONE);
            holder.tvType.setVisibility(View.GONE);
            holder.tvTypeBig.setVisibility(View.VISIBLE);
            holder.tvTypeBig.setText(arrayStem.get(position).get("largeAnswerText"));
        } else {
            holder.tvTypeSmall.setVisibility(View.VISIBLE);
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvTypeBig.setVisibility(View.GONE);
            holder.tvType.setText(arrayStem.get(position).get("largeAnswerText"));
            holder.tvTypeSmall.setText(arrayStem.get(position).get("smallAnswerText"));
        }
    }

    @Override
    public int getItemCount() {
        return arrayStem.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView  tvResult, tvTypeBig, tvType, tvTypeSmall;
        private SeekBarCompat seekResult;

        public ViewHolder(View itemView) {
            super(itemView);
            tvResult = (TextView) itemView.findViewById(R.id.tvResult);
            tvTypeBig = (TextView) itemView.findViewById(R.id.tvTypeBig);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTypeSmall = (TextView) itemView.findViewById(R.id.tvTypeSmall);
            seekResult = (SeekBarCompat) itemView.findViewById(R.id.seekResult);
        }
    }
}
