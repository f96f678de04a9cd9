/*
 * Shows a coupon that has just been used or was already used, and offers exits that also close the
 * screens beneath it. initializeObjects picks what to display from the Intent extras in priority
 * order: the coupon image, else the QR code image, else the coupon code as text. It then shows a
 * one-button dialog. The back arrow, the system back key and the menu button each check the static
 * handles ActivityCouponDisplay.couponDisplay, ActivityUseCoupon.useCoupon and
 * ActivitySmsForm.smsFormActivity to decide which earlier screens to finish along with this one.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ActivityUsedDisplay extends BaseFragmentActivity implements
		OnClickListener {

	private TextView tvTitleUsed, tvCouponCodeDisp;
	private TextView btnMenu;
	private ImageView btnListUsed;
	private ImageView imgCouponDisp;

	/**
	 * Instance-level loader reference and options, unlike the static ones in ActivityUseCoupon.
	 * options is set in initializeObjects before any image is requested.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_used_display);
		initializeObjects();
		setAllClickListener();
	}

	/**
	 * Must run before setAllClickListener, because btnMenu is looked up here.
	 */
	public void initializeObjects() {
		// ImageLoader and display option configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		tvTitleUsed = (TextView) findViewById(R.id.toolBarTitle);
		tvTitleUsed.setText(R.string.coupon_used);
		btnListUsed = (ImageView) findViewById(R.id.toolbarLeftImg);
		btnListUsed.setImageResource(R.drawable.back_icon);
		btnListUsed.setVisibility(View.VISIBLE);
		btnListUsed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the flag that ActivityUseCoupon.reloadCoupon sets on a successful
				// purchase.
				Constant.call_coupon = false;
				// Three exits are checked in order. From the use-coupon path (all three handles
				// set), this screen and ActivityUseCoupon close. From the SMS form, this screen,
				// the form and any coupon display close. Otherwise this screen and any coupon
				// display close. Unlike onBackPressed, the first branch also requires
				// MenuActivity.menuActivity and leaves the coupon display open.
				if (ActivityCouponDisplay.couponDisplay != null
						&& ActivityUseCoupon.useCoupon != null
						&& MenuActivity.menuActivity != null) {
					Log.i("Inside finish", "Coupon display");
					finish();
					ActivityUseCoupon.useCoupon.finish();

					overridePendingTransition(R.anim.enter_from_right,
							R.anim.exit_in_left);
				}

				else if (ActivitySmsForm.smsFormActivity != null) {

					Log.i("Inside finish", "SmsForm activity");
					finish();
					ActivitySmsForm.smsFormActivity.finish();
					if (ActivityCouponDisplay.couponDisplay != null) ActivityCouponDisplay.couponDisplay.finish();
					overridePendingTransition(R.anim.enter_from_right,
							R.anim.exit_in_left);

				} else {

					Log.i("Inside finish", "last else");
					finish();
					if (ActivityCouponDisplay.couponDisplay != null) ActivityCouponDisplay.couponDisplay.finish();
					overridePendingTransition(R.anim.enter_from_right,
							R.anim.exit_in_left);
				}
			}
		});
		btnMenu = (TextView) findViewById(R.id.btnMenu);
		tvCouponCodeDisp = (TextView) findViewById(R.id.tvCouponCodeDisp);
		imgCouponDisp = (ImageView) findViewById(R.id.imgCouponDisp);

		// The extras are read as non-null strings, with "" meaning absent. For example,
		// couponImage "" with couponQRCode "q.png" loads Constant.Image_Url + "q.png", while both
		// empty hides the image and shows the code text.
		Intent intent = getIntent();
		if (!intent.getStringExtra("couponImage").equals("")) {
			tvCouponCodeDisp.setVisibility(View.GONE);
			String img_url = Constant.Image_Url
					+ intent.getStringExtra("couponImage");
			imageLoader.displayImage(img_url, imgCouponDisp, options, null);
		} else if (!intent.getStringExtra("couponQRCode").equals("")) {
			tvCouponCodeDisp.setVisibility(View.GONE);
			String img_url = Constant.Image_Url
					+ intent.getStringExtra("couponQRCode");
			imageLoader.displayImage(img_url, imgCouponDisp, options, null);
		} else {
			imgCouponDisp.setVisibility(View.GONE);
			tvCouponCodeDisp.setText("Din kupongkode er\n"
					+ intent.getStringExtra("couponCode"));
		}
		
		
		// This dialog appears every time the screen is created, including the direct path from
		// ActivityUseCoupon for a coupon already marked as used.
		new AlertDialog.Builder(this)
		.setMessage("Kupongen er brukt.")
		
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		}
		
		}).show();
	}

	/**
	 * Finishes the screens underneath using the same checks as btnMenu: the coupon display and
	 * use-coupon screen together, else the SMS form plus any coupon display, else only any coupon
	 * display.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (ActivityCouponDisplay.couponDisplay != null
				&& ActivityUseCoupon.useCoupon != null) {
			ActivityCouponDisplay.couponDisplay.finish();
			ActivityUseCoupon.useCoupon.finish();
			finish();

			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_in_left);
		} else if (ActivitySmsForm.smsFormActivity != null) {
			if (ActivityCouponDisplay.couponDisplay != null) ActivityCouponDisplay.couponDisplay.finish();
			ActivitySmsForm.smsFormActivity.finish();
			finish();

			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_in_left);
		} else {
			if (ActivityCouponDisplay.couponDisplay != null) ActivityCouponDisplay.couponDisplay.finish();
			finish();

			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_in_left);
		}
	}

	private void setAllClickListener() {
		btnMenu.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Menu leaves the coupon flow the same way as the back key, closing whichever earlier
		// screens still hold a static handle.
		case R.id.btnMenu:

			if (ActivityCouponDisplay.couponDisplay != null
					&& ActivityUseCoupon.useCoupon != null) {
				Log.i("Inside finish", "Coupon display");
				ActivityCouponDisplay.couponDisplay.finish();
				ActivityUseCoupon.useCoupon.finish();
				finish();

				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_in_left);
			} else if (ActivitySmsForm.smsFormActivity != null) {

				Log.i("Inside finish", "SmsForm activity");
				if (ActivityCouponDisplay.couponDisplay != null) ActivityCouponDisplay.couponDisplay.finish();
				ActivitySmsForm.smsFormActivity.finish();
				finish();

				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_in_left);

			} else {

				Log.i("Inside finish", "last else");
				if (ActivityCouponDisplay.couponDisplay != null) ActivityCouponDisplay.couponDisplay.finish();
				finish();

				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_in_left);
			}
			break;
		}
	}

}
