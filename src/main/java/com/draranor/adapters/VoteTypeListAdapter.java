/*
 * Shows a list of answer options as RecyclerView rows inflated from row_vote_type. Each option is
 * a map with "alphabaticOptions", "smallAnswerText" and "largeAnswerText" keys. Binding highlights
 * the row at the selected index, shows its large text only when that text is non-blank, and hides
 * the divider under the last row. A tap does not change the selection itself; it passes the
 * position to the supplied listener, and the owner then calls setPosId to redraw with the new
 * highlight. Rows slide in from the right on each bind until the first tap.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class VoteTypeListAdapter extends RecyclerView.Adapter<VoteTypeListAdapter.ViewHolder> {

    /**
     * Backing list read on every bind and stored by reference, so changes the owner makes appear
     * after a notify call.
     */
    private final ArrayList<HashMap<String, String>> arrayStem;
    private final Activity activity;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    private int selPos = -1;
    private int lastPosition = -1;
    /**
     * Cleared by the first row tap and never set back here, so later rebinds, such as the one
     * setPosId triggers, skip the slide animation.
     */
    private boolean isNotify = true;
    private ViewHolder holder;
    OnItemClickListener onItemClickListener;


    public VoteTypeListAdapter(ArrayList<HashMap<String, String>> arrayStem, Activity activity,OnItemClickListener onItemClickListener1) {
        this.arrayStem = arrayStem;
        this.activity = activity;
        onItemClickListener=onItemClickListener1;
    }

    /**
     * Stores the new selected index and rebinds every row, which removes the old highlight and
     * draws the new one; passing -1 clears the highlight.
     */
    public void setPosId(int IdSel) {
        selPos = IdSel;
        notifyDataSetChanged();
    }


    @Override
    public VoteTypeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_vote_type, parent, false);
        return new VoteTypeListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VoteTypeListAdapter.ViewHolder holder, final int position) {
        if (isNotify) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
            holder.rlTop.startAnimation(animation);
        }
        holder.tvOpt.setText(arrayStem.get(position).get("alphabaticOptions"));
        holder.tvSmallType.setText(arrayStem.get(position).get("smallAnswerText"));
        // Hidden by default so a recycled holder that last showed a selected row does not keep its
        // large text visible.
        holder.tvLargeType.setVisibility(View.GONE);
        holder.tvLargeType.setText(arrayStem.get(position).get("largeAnswerText"));
        // The divider is hidden under the last row, and with one item that row is both first and
        // last; with 3 items, positions 0 and 1 show the line and position 2 does not.
        if (arrayStem.size() == 1) {
            holder.viewLine.setVisibility(View.GONE);
        } else if ((arrayStem.size() - 1) == position) {
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }

        if (selPos != -1 && position == selPos) {
            holder.tvOpt.setBackgroundResource(R.drawable.sel_answer);
            holder.tvOpt.setTextColor(activity.getResources().getColor(R.color.white));
            holder.tvSmallType.setTextColor(activity.getResources().getColor(R.color.green_btn));
            // Large text is revealed only when it has visible characters, so a value of "  " trims
            // to length 0 and stays hidden.
            if(arrayStem.get(position).get("largeAnswerText").trim().length()>0) {
                holder.tvLargeType.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvOpt.setBackgroundResource(R.drawable.unsel_answer);
            holder.tvOpt.setTextColor(activity.getResources().getColor(R.color.black));
            holder.tvSmallType.setTextColor(activity.getResources().getColor(R.color.black));
            if(arrayStem.get(position).get("largeAnswerText").trim().length()>0) {
                holder.tvLargeType.setVisibility(View.GONE);
            }
        }
        holder.rlTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotify = false;
               // The listener receives the position captured when this row was bound.
               onItemClickListener.onItemClick(v,position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return arrayStem.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOpt;
        private  TextView tvSmallType;
        private  TextView tvLargeType;
        private RelativeLayout rlTop;
        private View  viewLine;

        public ViewHolder(View convertView) {
            super(convertView);
            tvOpt=(TextView)convertView.findViewById(R.id.tvOpt);
            tvSmallType=(TextView)convertView.findViewById(R.id.tvSmallType);
            tvLargeType=(TextView)convertView.findViewById(R.id.tvLargeType);
            rlTop=(RelativeLayout) convertView.findViewById(R.id.rlTop);
            viewLine=convertView.findViewById(R.id.viewLine);

        }
    }

}
