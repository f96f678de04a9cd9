/*
 * Builds one ViewPager page per coupon map. A page shows a crossed overlay when "isredeem" is
 * "yes" and loads "couponImageFile" into the image view. While an image loads, it toggles the
 * ProgressBar passed in by the caller. Each page is added to the pager in instantiateItem,
 * returned as its own key, and removed in destroyItem. The adapter never initialises ImageLoader
 * itself, so the singleton must be initialised before a page is created.
 */
package com.draranor.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.globals.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TestFragmentAdapter extends PagerAdapter {
    static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Left null here; Universal Image Loader uses the configuration's default display options when
     * given null.
     */
    static DisplayImageOptions options;
    /**
     * This and the other view fields are overwritten by each instantiateItem, so they refer to the
     * page created last.
     */
    private ImageView imgCrossUsed;
    private TextView tvCoupon;
    private int mCount = 0;
    private Activity activty;
    private ArrayList<HashMap<String, String>> couponList = new ArrayList<>();
    private ProgressBar loadingCoupon;
    private LayoutInflater inflater;
    private boolean displaySmall;
    private ImageView imageView;
    private String img_url;

    public TestFragmentAdapter(Activity activty, ArrayList<HashMap<String, String>> arrayCoupon, ProgressBar loadingCoupon, boolean displaySmall) {
        this.activty = activty;
        this.couponList = arrayCoupon;
        this.loadingCoupon = loadingCoupon;
        this.displaySmall = displaySmall;
        inflater = activty.getLayoutInflater();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object instantiateItem(View view, int position) {
        // Every page gets a fresh layout; there is no view reuse.
        View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
        imageView = (ImageView) imageLayout.findViewById(R.id.image);
        imgCrossUsed = (ImageView) imageLayout.findViewById(R.id.imgCrossUsed);
        tvCoupon = (TextView) imageLayout.findViewById(R.id.tvCoupon);
        // Any exception here, such as a missing key making equals throw, is only printed. The page
        // is still added with its views as just inflated.
        try {
            HashMap<String, String> hashMap = couponList.get(position);

            tvCoupon.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);


            Log.i("Isredeem in adapter", "isredeem is " + hashMap.get("isredeem") + " at postion " + position);
            // Only the exact value "yes" shows the overlay; any other value hides it.
            if (hashMap.get("isredeem").equals("yes")) {
                imgCrossUsed.setVisibility(View.VISIBLE);
            } else {
                imgCrossUsed.setVisibility(View.GONE);
            }

            // With an empty file name nothing is loaded, and the spinner is hidden at once.
            if (!hashMap.get("couponImageFile").equals("")) {
                img_url = Constant.Image_Url + hashMap.get("couponImageFile");

                // One ProgressBar serves every page, so when neighbouring pages load together, it
                // reflects whichever callback ran last.
                imageLoader.displayImage(img_url, imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        loadingCoupon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        loadingCoupon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        loadingCoupon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        loadingCoupon.setVisibility(View.GONE);
                    }
                });
            } else {
                loadingCoupon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, so equality identifies the page.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no state, matching the empty restoreState.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }


}
