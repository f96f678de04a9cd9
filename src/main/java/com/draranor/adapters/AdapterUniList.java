/*
 * Shows each university or company entry as a coupon card whose background rotates through five
 * drawables. The card shows a logo loaded with Universal Image Loader when the logo key is
 * non-empty, and otherwise shows the entry's name as text. The constructor configures the shared
 * ImageLoader singleton and this adapter's display options. Each bind picks a background from the
 * static counter and picks the key set from BuildConfig.flag. It also wires a click that reports
 * the bound position to the supplied OnItemClickListener.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranor.BuildConfig;
import com.draranor.R;
import com.draranor.globals.Constant;
import com.draranor.interfaces.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterUniList extends RecyclerView.Adapter<AdapterUniList.ViewHolder> {
    /**
     * Indexed by count, which onBindViewHolder keeps in the range 0 to 4.
     */
    private static int[] couponBgColor = {R.drawable.coupon_1, R.drawable.coupon_2, R.drawable.coupon_3, R.drawable.coupon_4, R.drawable.coupon_5};
    /**
     * Static, so it is shared by every instance. It advances once per bind rather than per
     * position, so a row's background depends on the order of binds. Positions 0 to 5 bound in
     * order get coupon_1 to coupon_5 and then coupon_1 again.
     */
    static int count = 0;
    /**
     * Overwritten at the start of each bind; every key lookup below reads the entry set here.
     */
    HashMap<String, String> hashMap;
    private int pos;
    private Activity activity = null;
    private ArrayList<HashMap<String, String>> uniList = new ArrayList<>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    OnItemClickListener onItemClickListenerUni;
    private DisplayImageOptions options;

    public AdapterUniList(Activity activity, ArrayList<HashMap<String, String>> arrayUni, OnItemClickListener onItemClickListenerUni) {
        this.activity = activity;
        uniList = arrayUni;
        this.onItemClickListenerUni = onItemClickListenerUni;
        // The configuration goes to the process-wide ImageLoader singleton, so it affects every
        // caller of ImageLoader.getInstance(). It caps in-memory decodes at 480x800, uses three
        // loader threads just below normal priority, and handles tasks first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                activity.getApplicationContext())
                .memoryCacheExtraOptions(480, 800).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        imageLoader.init(config);
        // Caches in memory and on disk. RGB_565 stores two bytes per pixel instead of four, and a
        // corner radius of 0 draws the image without rounding.
        options = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being attached yet.
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.row_uni_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        pos = position;
        hashMap = uniList.get(position);
        // Hidden first because a recycled holder may still show the previous entry's name; the
        // branches below set both views again anyway.
        holder.tvCouponList.setVisibility(View.GONE);
        // Restarting at position 0 makes a full top-to-bottom pass start again at coupon_1.
        if (position == 0) {
            count = 0;
        }

        // cycle through the five coupon backgrounds
        holder.rlCouponBg.setBackgroundResource(couponBgColor[count]);
        count++;
        // Wraps after index 4, so count never runs past the five drawables.
        if (count > 4) {
            count = 0;
        }
        holder.rlCouponBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at this bind, not a position looked up at tap
                // time.
                onItemClickListenerUni.onItemClick(view, position);
            }
        });
        // BuildConfig.flag is "0" in this build, so only the university keys are ever read and the company
        // branch never runs.
        if (BuildConfig.flag.equals("0")) {
            // An empty logo value switches the card to the text fallback. A map without the key
            // makes equals throw.
            if (!hashMap.get("universityLogo").equals("")) {
                holder.imgCouponList.setVisibility(View.VISIBLE);
                holder.tvCouponList.setVisibility(View.GONE);
                // The image URL is Constant.Image_Url followed by the stored file name.
                imageLoader.displayImage(Constant.Image_Url
                        + hashMap.get("universityLogo"), holder.imgCouponList,
                        options, null);
            } else {
                holder.imgCouponList.setVisibility(View.GONE);
                holder.tvCouponList.setVisibility(View.VISIBLE);
                holder.tvCouponList.setText(hashMap.get("universityName"));
            }
        } else {
            // Same logo-or-name choice as above, using the company keys instead.
            if (!hashMap.get("companyLogo").equals("")) {
                holder.imgCouponList.setVisibility(View.VISIBLE);
                holder.tvCouponList.setVisibility(View.GONE);
                imageLoader.displayImage(Constant.Image_Url
                        + hashMap.get("companyLogo"), holder.imgCouponList,
                        options, null);
            } else {
                holder.imgCouponList.setVisibility(View.GONE);
                holder.tvCouponList.setVisibility(View.VISIBLE);
                holder.tvCouponList.setText(hashMap.get("companyName"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return uniList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardBg;
        private TextView tvCouponList;
        private ImageView imgCouponList;
        private RelativeLayout rlCouponBg;

        /**
         * Looks up the three views that each bind changes, once per inflated row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgCouponList = (ImageView) itemView.findViewById(R.id.imgCouponList);
            tvCouponList = (TextView) itemView.findViewById(R.id.tvCouponList);
            rlCouponBg = (RelativeLayout) itemView.findViewById(R.id.rlCouponBg);
        }
    }

}
