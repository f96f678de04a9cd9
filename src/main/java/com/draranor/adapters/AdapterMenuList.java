/*
 * Builds the navigation menu rows from MenuListModel entries, each with a name, an icon and a
 * circular count badge. The constructor measures the display once and gives every row an equal
 * share of the screen height left after the status bar and the attach_img_h dimension. Badge
 * counts are fixed at construction and tied to set menu positions; isNotiStatusElse suppresses
 * every badge. Tapping a badge reports its position to OnItemClickListener, and selectedMenuID
 * stores a selection and redraws the list.
 */
package com.draranor.adapters;

import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.customviews.CircularTextView;
import com.draranor.interfaces.OnItemClickListener;
import com.draranor.model.MenuListModel;

import java.util.ArrayList;

public class AdapterMenuList extends BaseAdapter {

    private AppCompatActivity homeContext;
    private ArrayList<MenuListModel> menuListModels;
    private int selectedID = 0;
    private DisplayMetrics metrics;
    /**
     * Badge counts passed in once; each is shown only when above zero, on its set row.
     */
    private int couponCnt = 0;
    private int competitionCnt = 0;
    private int medlingerCnt = 0;
    private int stemCnt = 0;
    private int webstoreCnt = 0;
    private int webstorestoreCnt = 0;
    OnItemClickListener onItemClickListener;
    private int height;
    /**
     * Row height in pixels, computed once in the constructor and applied to each newly inflated
     * row.
     */
    private int conVH;
    /**
     * When true, every badge is hidden whatever the counts.
     */
    private boolean isNotiStatusElse = false;
    private int stausBrHeight;


    public AdapterMenuList(int stausBrHeight, AppCompatActivity homeContext, ArrayList<MenuListModel> menuListModels,
                           OnItemClickListener onItemClickListener, int couponCnt, int competitionCnt,
                           int medlingerCnt, int stemCnt, int webstoreCnt, int webstorestoreCnt, boolean isNotiStatusElse) {
        this.homeContext = homeContext;
        this.menuListModels = menuListModels;
        this.onItemClickListener = onItemClickListener;
        this.couponCnt = couponCnt;
        this.competitionCnt = competitionCnt;
        this.medlingerCnt = medlingerCnt;
        this.stemCnt = stemCnt;
        this.webstoreCnt = webstoreCnt;
        this.webstorestoreCnt = webstorestoreCnt;
        this.isNotiStatusElse = isNotiStatusElse;
        this.stausBrHeight = stausBrHeight;

        // Reads the display size in pixels to size the rows.
        Display display = homeContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        height = size.y;
        Log.d("stausBrHeight", "--" + stausBrHeight);
        // Worked example: a height of 1920 minus a 72 status bar gives 1848; with attach_img_h at
        // 300px and eight items, conVH is (1848-300)/8, which truncates to 193. The division is in
        // float, so an empty list gives Infinity, and the int cast turns that into
        // Integer.MAX_VALUE.
        height = height - stausBrHeight;

        // Share the remaining screen height evenly among the menu rows
        conVH = (int) ((height - homeContext.getResources().getDimension(R.dimen.attach_img_h)) / menuListModels.size());
    }


    @Override
    public int getCount() {
        return menuListModels.size();
    }

    @Override
    public Object getItem(int i) {
        return menuListModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MenuHolder holder;
        if (convertView == null) {
            convertView = homeContext.getLayoutInflater().inflate(R.layout.navigation_list_item, parent, false);
            holder = new MenuHolder();
            holder.tvMenuName = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.cirNotification = (CircularTextView) convertView.findViewById(R.id.cirNotification);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.imgIcon);

            // The height is set only when a row is inflated; recycled rows keep it because conVH
            // never changes.
            convertView.getLayoutParams().height = conVH;
            convertView.requestLayout();

            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        // Reset to white on every bind so that a recycled row shows the same background.
        convertView.setBackgroundColor(homeContext.getResources().getColor(R.color.white));
        holder.tvMenuName.setText(menuListModels.get(position).getMenuName());
        holder.iconImg.setImageResource(menuListModels.get(position).getMenuIcon());

        // Only the badge is clickable here; the listener is replaced on each bind so it reports
        // the current position.
        holder.cirNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position);
            }
        });

        // Each bind starts from a hidden badge, so a recycled row never keeps a badge that belongs
        // to another position.
        if (isNotiStatusElse) {
            holder.cirNotification.setVisibility(View.GONE);
        } else {
            // Badges are tied to fixed positions 0, 1, 2, 5, 6 and 7; the other rows show none.
            holder.cirNotification.setVisibility(View.GONE);
            // For example, couponCnt 3 shows a badge reading "3" on row 0, while couponCnt 0
            // leaves it hidden.
            if (position == 0) {
                if (couponCnt > 0) {
                    holder.cirNotification.setVisibility(View.VISIBLE);
                    holder.cirNotification.setText("" + couponCnt);
                } else {
                    holder.cirNotification.setVisibility(View.GONE);
                }
            }

            if (position == 1) {
                if (webstoreCnt > 0) {
                    holder.cirNotification.setVisibility(View.VISIBLE);
                    holder.cirNotification.setText("" + webstoreCnt);
                } else {
                    holder.cirNotification.setVisibility(View.GONE);
                }
            }

            if (position == 2) {
                if (webstorestoreCnt > 0) {
                    holder.cirNotification.setVisibility(View.VISIBLE);
                    holder.cirNotification.setText("" + webstorestoreCnt);
                } else {
                    holder.cirNotification.setVisibility(View.GONE);
                }
            }
            // Positions 3 and 4 match no branch, so their badges stay hidden.
            if (position == 5) {
                if (competitionCnt > 0) {
                    holder.cirNotification.setVisibility(View.VISIBLE);
                    holder.cirNotification.setText("" + competitionCnt);
                } else {
                    holder.cirNotification.setVisibility(View.GONE);
                }
            }
            if (position == 6) {
                if (medlingerCnt > 0) {
                    holder.cirNotification.setVisibility(View.VISIBLE);
                    holder.cirNotification.setText("" + medlingerCnt);
                } else {
                    holder.cirNotification.setVisibility(View.GONE);
                }
            }

            if (position == 7) {
                if (stemCnt > 0) {
                    holder.cirNotification.setVisibility(View.VISIBLE);
                    holder.cirNotification.setText("" + stemCnt);
                } else {
                    holder.cirNotification.setVisibility(View.GONE);
                }
            }

        }
        return convertView;
    }


    /**
     * Stores the position and calls notifyDataSetChanged, which rebinds every visible row.
     */
    public void selectedMenuID(int pos) {
        this.selectedID = pos;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's title, badge and icon views in the view tag.
     */
    class MenuHolder {
        TextView tvMenuName = null;
        CircularTextView cirNotification = null;
        ImageView iconImg = null;
    }
}
