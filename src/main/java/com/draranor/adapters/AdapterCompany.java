/*
 * Renders a list of company maps as coupon cards in a RecyclerView, each showing the company logo
 * and, in some modes, a new/used tag. The constructor configures the shared Universal Image Loader
 * singleton and builds the display options that every bind reuses. The from mode picks the
 * variant: in mode 10 an empty logo falls back to showing the company name as text, and modes 5
 * and 10 hide the tag. Card backgrounds cycle through five drawables using a static counter shared
 * by all instances, which is reset whenever row 0 is bound. A tap on a card reports the bound
 * position to the supplied OnItemClickListener.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.globals.Constant;
import com.draranor.interfaces.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterCompany extends RecyclerView.Adapter<AdapterCompany.ViewHolder> {
    /**
     * Exactly five backgrounds, so count must stay within 0..4 when it indexes this array.
     */
    private static int[] couponBgColor = {R.drawable.coupon_1, R.drawable.coupon_2, R.drawable.coupon_3, R.drawable.coupon_4, R.drawable.coupon_5};
    private int pos;
    /**
     * Static, so every AdapterCompany instance advances the same counter; it follows the order in
     * which rows are bound, not their positions.
     */
    static int count = 0;

    private ArrayList<HashMap<String, String>> couponList = new ArrayList<>();
    /**
     * Mode flag: 10 enables the text fallback for missing logos, and 5 or 10 hides the new/used
     * tag.
     */
    private int from = 1;
    private Context context = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    OnItemClickListener onItemClickListener;

    public AdapterCompany(Activity activity, ArrayList<HashMap<String, String>> couList,
                          int from, OnItemClickListener onItemClickListener) {
        this.context = activity;
        this.couponList = couList;
        this.from = from;
        this.onItemClickListener = onItemClickListener;

        // Caps decoded images held in memory at 480x800, uses three loader threads and serves
        // requests first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context.getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        // Applies the configuration to the process-wide singleton, so these settings affect every
        // caller of ImageLoader.getInstance().
        imageLoader.init(config);
        // Caches images in memory and on disk and decodes them as RGB_565, at two bytes per pixel;
        // a corner radius of 0 gives square corners.
        options = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, while attachToRoot is false because RecyclerView adds
        // the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.company_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        pos = position;

        if (from == 10) {
            // An empty companyLogo selects the name fallback; the key must be present, because
            // equals is called on its value.
            if (!couponList.get(position).get("companyLogo").equals("")) {
                holder.imgCompanyList.setVisibility(View.VISIBLE);
                holder.tvTextImg.setVisibility(View.GONE);
                // Builds the URL as Constant.Image_Url followed by the logo value; the listener
                // callbacks are empty, so load results are not acted on.
                imageLoader.displayImage(Constant.Image_Url + couponList.get(position).get("companyLogo"), holder.imgCompanyList, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                holder.imgCompanyList.setVisibility(View.GONE);
                holder.tvTextImg.setVisibility(View.VISIBLE);
                holder.tvTextImg.setText(couponList.get(position).get("companyName"));
            }
        } else {
            // Outside mode 10 the logo is always requested, with no text fallback, and fitted
            // inside the view while keeping its aspect ratio.
            imageLoader.displayImage(Constant.Image_Url + couponList.get(position).get("companyLogo"), holder.imgCompanyList, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            holder.imgCompanyList.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.imgCompanyList.setAdjustViewBounds(true);
        }

        // Restarting at row 0 means that binding rows 0 to 6 in order yields background indexes
        // 0,1,2,3,4,0,1; rows bound after scrolling take whatever index is next.
        if (position == 0) {
            count = 0;
        }

        holder.rlCouponBg.setBackgroundResource(couponBgColor[count]);
        count++;

        // Wraps after the fifth drawable, so the next bind uses index 0 again.
        if (count > 4) {
            count = 0;
        }

        if (from == 5 || from == 10) {
            holder.tvNewOld.setVisibility(View.GONE);
        } else {
            // A row is tagged new only when both use counts are the string "0"; any other value
            // marks it as used.
            if (couponList.get(position).get("noCoupontouse").equals("0") && couponList.get(position).get("noCoupontouseCust").equals("0")) {
                holder.tvNewOld.setBackgroundResource(R.drawable.tag_new);
                holder.tvNewOld.setText(R.string.new_tag);
            } else {
                holder.tvNewOld.setBackgroundResource(R.drawable.tag_used);
                holder.tvNewOld.setText(R.string.used_tag);
            }
        }
        // Uses the final position captured at bind time, and the listener is replaced on every
        // bind so a recycled card reports its current row.
        holder.rlCouponBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });

    }

    /**
     * Assigned in the constructor and shared by every displayImage call.
     */
    private DisplayImageOptions options;

    @Override
    public int getItemCount() {
        return couponList.size();
    }

    /**
     * Looks up the four child views once per inflated row so that binds avoid repeated
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgCompanyList = null;
        private TextView tvNewOld = null;
        private TextView tvTextImg = null;
        private RelativeLayout rlCouponBg;

        public ViewHolder(View itemView) {
            super(itemView);
            imgCompanyList = (ImageView) itemView.findViewById(R.id.imgCompanyList);
            tvNewOld = (TextView) itemView.findViewById(R.id.tvNewOld);
            tvTextImg = (TextView) itemView.findViewById(R.id.tvTextImg);
            rlCouponBg = (RelativeLayout) itemView.findViewById(R.id.rlCouponBg);
        }
    }
}
