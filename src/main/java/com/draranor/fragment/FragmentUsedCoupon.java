/*
 * Shows a coupon that has already been redeemed, inside the host MenuActivity. onCreateView sets
 * the toolbar, inflates the layout and calls initializeObjects. That method configures the shared
 * image loader, then reads the fragment arguments to choose what to show: the coupon image, else
 * the QR image, else the text code. It then pops a confirmation dialog. The menu button returns to
 * FragmentCoupon, and the Volley callbacks do nothing.
 */
package com.draranor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.activitys.MenuActivity;
import com.draranor.baseclass.BaseFragment;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FragmentUsedCoupon extends BaseFragment implements IVolleyResponse, View.OnClickListener {

    /**
     * Assigned in onCreateView; onResume, initializeObjects and onClick all dereference it, so
     * they depend on onCreateView having run first.
     */
    private MenuActivity activity = null;

    private View view;

    private TextView btnMenu, tvCouponCodeDisp;
    private ImageView imgCouponDisp;

    /**
     * ImageLoader.getInstance returns a process-wide singleton, so the configuration passed to
     * init below applies to every user of the loader.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be MenuActivity, whose public toolbar fields are changed
        // directly here.
        activity = (MenuActivity) getActivity();
        activity.toolBarTitle.setText(getResources().getString(R.string.coupon_used));
        activity.toolbarRightImg.setVisibility(View.GONE);
        activity.toolbarLeftImg.setImageResource(R.drawable.menu_icon);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = LayoutInflater.from(activity).inflate(R.layout.fragment_used_coupon, container, false);
        initializeObjects();
        setAllClickListener();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the right toolbar image again on every resume, because other screens of the same
        // activity can make it visible.
        activity.toolbarRightImg.setVisibility(View.GONE);
    }

    public void initializeObjects() {

        //initialize imageloader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();

        // Universal Image Loader ignores a second init on an already initialised singleton, so
        // only the first configuration applied in the process takes effect.
        imageLoader.init(config);
        //initialize display option
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();

        btnMenu = (TextView) view.findViewById(R.id.btnMenu);
        tvCouponCodeDisp = (TextView) view.findViewById(R.id.tvCouponCodeDisp);
        imgCouponDisp = (ImageView) view.findViewById(R.id.imgCouponDisp);

        // Reads the keys couponImage, couponQRCode and couponCode; the first two are compared
        // against an empty string, so they must be present.
        Bundle mBundle = getArguments();

            // The image wins over the QR code; for example, couponImage "" and couponQRCode
            // "q.png" loads Constant.Image_Url + "q.png" and hides the text.
            if(!mBundle.getString("couponImage").equals("")) {
                tvCouponCodeDisp.setVisibility(View.GONE);
                String img_url = Constant.Image_Url+mBundle.getString("couponImage");
                imageLoader.displayImage(img_url, imgCouponDisp, options, null);
            } else if(!mBundle.getString("couponQRCode").equals("")){
                tvCouponCodeDisp.setVisibility(View.GONE);
                String img_url = Constant.Image_Url+mBundle.getString("couponQRCode");
                imageLoader.displayImage(img_url, imgCouponDisp, options, null);
            } else {
                // Text fallback: hides the image and shows the label with the code on the next
                // line.
                imgCouponDisp.setVisibility(View.GONE);
                tvCouponCodeDisp.setText(getString(R.string.your_coupon_code_is) + "\n" + mBundle.getString("couponCode"));
            }

            // Shown every time the view is created, not only on the first visit; its OK button
            // only closes the dialog.
            new AlertDialog.Builder(activity)
                    .setMessage("Kupongen er brukt.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
    }

    private void setAllClickListener() {
        btnMenu.setOnClickListener(this);
    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {

    }

    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

                case R.id.btnMenu:
                    // Pops the activity's fragments before FragmentCoupon is placed into
                    // frmMainContainer.
                    activity.popAllFragments();
                    activity.setFragment(new FragmentCoupon(), R.id.frmMainContainer);
                break;

                default:
                    break;
        }
    }

}
