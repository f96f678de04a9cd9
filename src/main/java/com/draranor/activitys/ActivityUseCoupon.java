/*
 * Lets the user confirm that a coupon passed in through the launching Intent is being used.
 * initializeObjects reads the coupon extras and shows a barcode image, a text code or neither,
 * according to the coupon type. The confirm button then either posts a "purchase" request through
 * the inherited callVolley or, when the coupon is already marked as purchased, goes straight to
 * ActivityUsedDisplay. The reply comes back through onVolleyResponse, which hands it to
 * reloadCoupon to pick the next screen from the status field. Several exits also finish
 * ActivityCouponDisplay through its static couponDisplay handle, closing both coupon screens in
 * one step.
 */
package com.draranor.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityUseCoupon extends BaseFragmentActivity implements
		IVolleyResponse, OnClickListener {

	private Context context;
	private SharedPreferences prefs;
	private ImageView btnBackCouponUse;
	private TextView tvTitleCouponUse, tvCompanyDis, tvCouponCodeUse;
	private TextView btnConfirm, btnAbort;
	private ImageView imgBarcodeUse;
	/**
	 * Coupon details copied from the launching Intent in initializeObjects. couponId and
	 * couponType drive the request and the display choice, while couponImage, couponQRCode and
	 * couponCode are passed on unchanged to ActivityUsedDisplay.
	 */
	private String couponId = "", isPurchased = "", couponImage = "",
			couponQRCode = "", couponCode = "", companyName = "",
			couponType = "", barcodeImage = "";
	/**
	 * Static handle to the live instance, set in initializeObjects, so that ActivityUsedDisplay
	 * can finish this screen when it closes. It is cleared when this screen is destroyed.
	 */
	public static Activity useCoupon = null;

	/**
	 * Shared image loader and display options. options is static and rebuilt on every
	 * initializeObjects call, so the most recently created instance's options are the ones in
	 * effect.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	private static DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_coupon);
		// initializeObjects must run before setAllClickListener, because it looks up the button
		// views that the listeners are attached to.
		initializeObjects();
		setAllClickListener();

	}

	public void initializeObjects() {
		context = this;
		prefs = getSharedPreferences("login_detail", Activity.MODE_PRIVATE);
		queue = Volley.newRequestQueue(this);
		useCoupon = this;

		// Configures the global image loader with a memory cache of 2 * 1024 * 1024 = 2,097,152
		// bytes and three loader threads just below normal priority, handling requests first in,
		// first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(240, 400)
				.memoryCacheSize(2 * 1024 * 1024) // 2 Mb
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG,
						50, null).discCacheExtraOptions(240, 400,
						Bitmap.CompressFormat.JPEG, 25, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())

				.build();
		ImageLoader.getInstance().init(config);
		// Images are cached in memory and on disk and decoded as RGB_565 (two bytes per pixel); a
		// corner radius of 0 keeps the corners square.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		btnBackCouponUse = (ImageView) findViewById(R.id.btnBackCouponUse);
		btnConfirm = (TextView) findViewById(R.id.btnConfirm);
		btnAbort = (TextView) findViewById(R.id.btnAbort);
		tvTitleCouponUse = (TextView) findViewById(R.id.tvTitleCouponUse);
		tvCouponCodeUse = (TextView) findViewById(R.id.tvCouponCodeUse);
		imgBarcodeUse = (ImageView) findViewById(R.id.imgBarcodeUse);

		Intent intent = getIntent();
		couponId = intent.getStringExtra("couponId");
		isPurchased = intent.getStringExtra("isredeem");
		couponImage = intent.getStringExtra("couponImageFile");
		tvTitleCouponUse.setText(intent.getStringExtra("companyName"));
		couponQRCode = intent.getStringExtra("couponQRCode");
		couponCode = intent.getStringExtra("couponCode");
		companyName = intent.getStringExtra("companyName");
		couponType = intent.getStringExtra("couponType");
		barcodeImage = intent.getStringExtra("barcodeImage");
		String couponName = intent.getStringExtra("couponName");

		Log.i("Coupon type", couponType);
		// couponType selects the code display. "3" shows the barcode image loaded from
		// Constant.Image_Url plus barcodeImage, "2" shows couponCode as text, and any other value
		// hides both views.
		if (couponType.equals("3")) {
			imgBarcodeUse.setVisibility(View.VISIBLE);
			tvCouponCodeUse.setVisibility(View.GONE);

			
			imageLoader.displayImage(Constant.Image_Url + barcodeImage,
					imgBarcodeUse, options);
			
		} else if (couponType.equals("2")) {
			imgBarcodeUse.setVisibility(View.GONE);
			tvCouponCodeUse.setVisibility(View.VISIBLE);
			tvCouponCodeUse.setText(couponCode);
		} else {
			imgBarcodeUse.setVisibility(View.GONE);
			tvCouponCodeUse.setVisibility(View.GONE);
		}
		Log.i("Coupon det", "CouponId= " + couponId + " isPurchased= "
				+ isPurchased + " coupon Image= " + couponImage
				+ " Coupon Name= " + couponName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (useCoupon == this) {
			useCoupon = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		queue.cancelAll("UseCoupon");

		// If the coupon display screen is still alive, it is finished together with this one, so
		// back returns past both.
		if (ActivityCouponDisplay.couponDisplay != null) {

			finish();
			ActivityCouponDisplay.couponDisplay.finish();
			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_in_left);

		} else {

			finish();
			overridePendingTransition(R.anim.enter_from_right,
					R.anim.exit_in_left);

		}

	}

	/**
	 * Sends the purchase request with the stored "userId" preference and this coupon's id. The
	 * "purchase" tag is what onVolleyResponse matches to route the reply into reloadCoupon;
	 * timeout, caching, retry count and progress-dialog behaviour all come from Constant.
	 */
	public void callUseCoupon() {

		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("puserid", prefs.getString("userId", ""));
		hmap.put("couponid", couponId);

		callVolley(context, Constant.POST_TYPE,
				"purchase", Constant.WEBSERVICE_URL, hmap,
				Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
				Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW,
				Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
	}

	/**
	 * Parses the purchase reply and branches on its "status" string. "1" sets Constant.call_coupon
	 * and opens ActivityUsedDisplay with the image, QR and code values. "101" shows the server
	 * message and calls callLogouts once OK is pressed. Any other status shows the message and, on
	 * OK, closes this screen and the coupon display if it is open.
	 */
	public void reloadCoupon(String vResponse) {
		JSONObject json;
		try {
			json = new JSONObject(vResponse);
			// On status "1" this screen stays open underneath, and ActivityUsedDisplay later
			// finishes it through the static useCoupon handle.
			if (json.getString("status").equals("1")) {
				Constant.call_coupon = true;
				Intent intent = new Intent(ActivityUseCoupon.this,
						ActivityUsedDisplay.class);
				intent.putExtra("couponImage", couponImage);
				intent.putExtra("couponQRCode", couponQRCode);
				intent.putExtra("couponCode", couponCode);
				startActivity(intent);
			}
			else if (json.getString("status").equals("101")) {

				new AlertDialog.Builder(this)
						.setMessage(json.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										callLogouts(ActivityUseCoupon.this);
									}
								}).show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(json.getString("message"))

						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										if (ActivityCouponDisplay.couponDisplay != null) {
											finish();
											ActivityCouponDisplay.couponDisplay
													.finish();
										} else {
											finish();
										}
									}
								}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A reply that is not JSON, or that lacks "status" or a needed "message", ends here
			// and only shows a toast; the screen stays as it is.
			Toast.makeText(context, R.string.invalid_selection_catch, Toast.LENGTH_LONG).show();
		}

	}

	private void setAllClickListener() {
		btnBackCouponUse.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnAbort.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackCouponUse:
			finish();
			overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
			break;
		case R.id.btnConfirm:
			// isPurchased holds the Intent's "isredeem" extra. Only the exact value "no" triggers
			// the network call; any other value opens ActivityUsedDisplay directly with the same
			// extras that reloadCoupon sends.
			if (isPurchased.equals("no")) {
				// With no connection the request is never sent and only Constant.NetWork_Error is
				// shown, so the user can press confirm again later.
				if (isOnline(context)) {
					callUseCoupon();
				} else {
					Toast t = Toast.makeText(getApplicationContext(),
							Constant.NetWork_Error, Toast.LENGTH_LONG);
					t.show();
				}
			} else {
				Intent intent = new Intent(ActivityUseCoupon.this,
						ActivityUsedDisplay.class);
				intent.putExtra("couponImage", couponImage);
				intent.putExtra("couponQRCode", couponQRCode);
				intent.putExtra("couponCode", couponCode);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
			}
			break;
		case R.id.btnAbort:
			if (ActivityCouponDisplay.couponDisplay != null) {
				finish();
				ActivityCouponDisplay.couponDisplay.finish();
				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_in_left);
			} else {
				finish();
				overridePendingTransition(R.anim.enter_from_right,
						R.anim.exit_in_left);
			}
			break;

		}
	}

	@Override
	public void onVolleyResponse(int responseCode, String mResponse,
			String responseTag) {
		Log.d("ResponseTag", responseTag + " " + responseCode);
		// A null body is treated as a timeout and shows Constant.TimeOut in a dialog. Nothing else
		// changes, so the user can confirm again.
		if (mResponse == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			alert.setMessage(Constant.TimeOut);

			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alert.create();
			alert.show();
		} else if (mResponse != null) {
			// Only replies tagged "purchase" are handled; other tags are logged above and
			// otherwise ignored.
			if (responseTag.equals("purchase")) {
				reloadCoupon(mResponse);
			}
		}
	}

	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {

	}

}
