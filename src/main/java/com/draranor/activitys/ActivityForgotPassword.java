/*
 * Runs a three-step password reset against the web service, driven by one button whose meaning
 * depends on the verify flag. First the entered phone number is sent as "forgot_password_new". On
 * success the returned country code and phone number are kept and a verification-code dialog
 * opens. That code is sent as "verifycode_new"; success stores the customer id, sets verify, and
 * swaps the form to new-password fields. The button then sends "change_password" with that id.
 * Every request goes through callVolley with this activity as listener, and onVolleyResponse
 * routes each reply by tag to its reload method. A "101" status in any reply shows the server
 * message and logs out on OK.
 */
package com.draranor.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityForgotPassword extends BaseFragmentActivity implements
		IVolleyResponse, View.OnClickListener {
	private Context context;
	private ImageView imgBg, imgBack;
	private Button btnBackForgotPass;
	private EditText etConfimrPassForgot;
	private TextView etNumForgot, etPassForgot;
	private TextView btnSendForgot;
	private TextInputLayout hintetNumForgot,hintetPassForgot,hintetConfimrPassForgot;
	private TextView tvTitleForgotPass, tvNumForgot, tvTop;
	/**
	 * False while the phone number is still being verified. Once reloadVerification sets it,
	 * btnSendForgot saves the new password instead of looking up the number.
	 */
	private boolean verify = false;
	/**
	 * countryCode and phoneNumber come from the lookup reply and are sent with the verification
	 * code. userId comes from the verification reply and is sent with the new password.
	 */
	private String countryCode = "";
	private String phoneNumber = "";
	private String userId = "";

	/**
	 * A single verification dialog is built in initializeUiObjects and reused; it is shown after
	 * each successful number lookup.
	 */
	private CustomDialog alertVeri;
	private View alerView;
	private EditText etAlertVeri;
	private TextView btnSendAlert, btnCancelAlert;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_forgot_password);

		initializeUiObjects();
		setAllClickListener();
	}

	void initializeUiObjects() {
		context = this;
		// Assigns the request queue field inherited from BaseFragmentActivity, before any
		// callVolley runs.
		queue = Volley.newRequestQueue(this);

		btnSendForgot = (TextView) findViewById(R.id.btnSendForgot);
		hintetNumForgot = (TextInputLayout) findViewById(R.id.hintetNumForgot);
		hintetPassForgot = (TextInputLayout) findViewById(R.id.hintetPassForgot);
		hintetConfimrPassForgot = (TextInputLayout) findViewById(R.id.hintetConfimrPassForgot);
		tvNumForgot = (TextView) findViewById(R.id.tvNumForgot);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBg = (ImageView) findViewById(R.id.imgBg);
		etNumForgot = (TextView) findViewById(R.id.etNumForgot);
		tvTop = (TextView) findViewById(R.id.tvTop);
		etPassForgot = (TextView) findViewById(R.id.etPassForgot);
		etConfimrPassForgot = (EditText) findViewById(R.id.etConfimrPassForgot);

		// The alert layout is inflated on its own, so its views must be looked up on alerView
		// rather than on the activity.
		alerView = View.inflate(ActivityForgotPassword.this,
				R.layout.alert_verification, null);
		etAlertVeri = (EditText) alerView.findViewById(R.id.etAlertVeri);
		btnCancelAlert = (TextView) alerView
				.findViewById(R.id.btnCancelAlert);
		btnSendAlert = (TextView) alerView
				.findViewById(R.id.btnSendAlert);
		alertVeri = new CustomDialog(ActivityForgotPassword.this, alerView);
		// The password fields start hidden; reloadVerification reveals them and hides the number
		// field.
		etPassForgot.setVisibility(View.GONE);
		hintetConfimrPassForgot.setVisibility(View.GONE);
		hintetPassForgot.setVisibility(View.GONE);
		etConfimrPassForgot.setVisibility(View.GONE);
		// Hides the soft keyboard for the number field's window when the screen opens.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etNumForgot.getWindowToken(), 0);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void callPhoneNumber() {

		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("contact_number", etNumForgot.getText().toString());
		hmap.put("flag", "0");
		callVolley(context, Constant.POST_TYPE, "forgot_password_new", Constant.WEBSERVICE_URL, hmap,
				Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
				Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW,
				Constant.IS_PROGRESSDAILOG_CANCELABLE,
				ActivityForgotPassword.this);
	}

	public void reloadPhoneNumber(String vResponse) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(vResponse);
			// Status "1" and "3" are both treated as a found number. Only the first element of
			// data is read.
			if (jobj.getString("status").equals("1") || jobj.getString("status").equals("3")) {
				JSONArray jarry = jobj.getJSONArray("data");
				JSONObject jobject = jarry.getJSONObject(0);
				countryCode=jobject.getString("countryCode");
				phoneNumber=jobject.getString("phoneNo");
				// The code typed into this dialog is sent when btnSendAlert is pressed.
				alertVeri.show();
			} else if(jobj.getString("status").equals("101")) {
				new AlertDialog.Builder(this)
						.setMessage(jobj.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										callLogouts(ActivityForgotPassword.this);
									}
								}).show();
			}else {
				Toast.makeText(ActivityForgotPassword.this,
						jobj.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Sends the country code and number from the lookup reply, not the text in the number field.
	 */
	public void callGetVerification() {
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("country_code", countryCode);
		hmap.put("phoneno", phoneNumber);
		hmap.put("code", etAlertVeri.getText().toString());
		hmap.put("flag", "0");
		callVolley(context, Constant.POST_TYPE, "verifycode_new", Constant.WEBSERVICE_URL, hmap,
				Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
				Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW,
				Constant.IS_PROGRESSDAILOG_CANCELABLE,
				ActivityForgotPassword.this);
	}

	public void reloadVerification(String response) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(response);
			if (jobj.getString("status").equals("1")) {
				// From here on, btnSendForgot runs the save path.
				verify = true;
				JSONObject jobject = jobj.getJSONArray("data").getJSONObject(0);
				userId = jobject.getString("customerId");
				etNumForgot.setVisibility(View.GONE);
				hintetNumForgot.setVisibility(View.GONE);
				hintetPassForgot.setVisibility(View.VISIBLE);
				hintetConfimrPassForgot.setVisibility(View.VISIBLE);
				imgBg.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.forgot_img));
				tvTop.setText(getResources().getString(R.string.forgot_pass));
				etPassForgot.setVisibility(View.VISIBLE);
				etConfimrPassForgot.setVisibility(View.VISIBLE);
				btnSendForgot.setText(R.string.save);
				tvNumForgot.setText(R.string.enter_new_pass);
			} else if(jobj.getString("status").equals("101")) {
				new AlertDialog.Builder(this)
						.setMessage(jobj.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callLogouts(ActivityForgotPassword.this);
									}
								}).show();
			}else {
				// A rejected code clears the number field, and verify stays false, so the next
				// press starts again with a new lookup.
				etNumForgot.setText("");
				Toast.makeText(ActivityForgotPassword.this,
						jobj.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void callSavePassword() {
		HashMap<String, String> hmap = new HashMap<String, String>();
		// userId is the customer id saved by reloadVerification. The password is sent only after
		// onClick has checked that both fields match.
		hmap.put("userId", userId);
		hmap.put("newpassword", etPassForgot.getText().toString());
		callVolley(context, Constant.POST_TYPE, "change_password", Constant.WEBSERVICE_URL, hmap,
				Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
				Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW,
				Constant.IS_PROGRESSDAILOG_CANCELABLE,
				ActivityForgotPassword.this);
	}

	public void reloadSavePassword(String response) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(response);
			// The server message is shown for every status before branching. Only status "1"
			// closes the screen.
			Toast.makeText(ActivityForgotPassword.this,
					jobj.getString("message"), Toast.LENGTH_LONG).show();
			if (jobj.getString("status").equals("1")) {
				finish();
			} else if(jobj.getString("status").equals("101")) {
				new AlertDialog.Builder(this)
						.setMessage(jobj.getString("message"))
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										callLogouts(ActivityForgotPassword.this);
									}
								}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setAllClickListener() {
		btnSendAlert.setOnClickListener(this);
		btnSendForgot.setOnClickListener(this);
		btnCancelAlert.setOnClickListener(this);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSendAlert:
               // An empty code keeps the dialog open and shows a toast. A non-empty code closes
               // the dialog first, then sends it.
               if(!etAlertVeri.getText().toString().equals("")){
				alertVeri.dismiss();
				callGetVerification();
               }else{
                   Toast.makeText(this,getString(R.string.Alert_title_verification),Toast.LENGTH_LONG).show();
               }
				break;
			case R.id.btnCancelAlert:
				// Cancelling also clears the number, so the user must enter it again to get a new
				// code.
				alertVeri.dismiss();
				etNumForgot.setText("");
				break;
			case R.id.imgBack:
				finish();
				break;
			case R.id.btnSendForgot:
				if (verify) {
					// Both fields must be non-empty, then equal. For example, "abc" and "abd" show
					// the mismatch alert and send nothing.
					if (!etConfimrPassForgot.getText().toString().equals("")&& !etPassForgot.getText().toString().equals("")) {
						if (etConfimrPassForgot.getText().toString().equals(etPassForgot.getText().toString())) {
							callSavePassword();
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(this);
							alert.setMessage(R.string.confirm_pass_not_match_with_pass);
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							alert.create();
							alert.show();
						}

					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setMessage(R.string.please_fill_all_detail);
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						alert.create();
						alert.show();
					}


				} else {

					// Before verification, an empty number shows an alert instead of calling the
					// service.
					if (!etNumForgot.getText().toString().equals("")) {
						callPhoneNumber();
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setMessage(R.string.please_enter_mobile_number);
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						alert.create();
						alert.show();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onVolleyResponse(int responseCode, String mResponse,
								 String responseTag) {
		Log.d("ResponseTag", responseTag + " " + responseCode);
		// A null body is shown as the timeout message, and no tag routing happens.
		if (mResponse == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(Constant.TimeOut);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alert.create();
			alert.show();
		} else if (mResponse != null) {
			// These tags must match the names passed to callVolley in the call methods, or the
			// reply is ignored.
			if (responseTag.equals("forgot_password_new")) {
				reloadPhoneNumber(mResponse);
			} else if (responseTag.equals("verifycode_new")) {
				reloadVerification(mResponse);
			} else if (responseTag.equals("change_password")) {
				reloadSavePassword(mResponse);
			}}
	}

	/**
	 * Has an empty body; this screen reacts only to onVolleyResponse.
	 */
	@Override
	public void onVolleyError(int Code, String mError, String responseTag) {

	}

	/**
	 * Inner dialog that shows a given layout with no title bar on a transparent window background,
	 * so the layout's own background is what appears.
	 */
	public class CustomDialog extends Dialog {

		public CustomDialog(Context context, View layout) {
			super(context);
			// The no-title feature is requested before setContentView, because window features
			// must be set before content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(layout);
			getWindow()
					.getDecorView()
					.setBackgroundResource(android.R.color.transparent);
		}
	}

}
