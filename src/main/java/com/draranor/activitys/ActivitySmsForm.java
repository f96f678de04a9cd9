/*
 * Runs one form in two modes, chosen by the "activity" extra. "CouponDisplay" shows the coupon,
 * posts "purchase" on send, and once the server confirms, hands the order text to an SMS or mail
 * app. "UniDetailActivity" turns the form into a question that goes straight to the device's mail
 * app, with no server call. Name and phone are prefilled from the "login_detail" preferences, and
 * send checks that all three fields are filled before either path runs. The order text built in
 * send is kept in a field until the purchase reply arrives.
 */
package com.draranor.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.webservice.IVolleyResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The order form. Opened with "activity" = "CouponDisplay" for an order coupon (types 4 and 5): it
 * shows the coupon and its company, takes the user's name, phone and a message, redeems the coupon
 * ("purchase") and hands the order to the device's SMS app for the coupon's number (its mail app
 * for the coupon's address when there is no number), over the used-coupon screen.
 */
public class ActivitySmsForm extends BaseFragmentActivity implements IVolleyResponse {

    /** The live form, or null; the used-coupon screen closes it. */
    public static Activity smsFormActivity = null;

    /**
     * Prefs is read both for the prefill and for the user id posted with the purchase.
     */
    private SharedPreferences prefs;
    private EditText etName, etPhone, etMessage;
    /**
     * Built in send just before the "purchase" call and read in redeemed when the reply arrives;
     * that order is required, or the message would be null.
     */
    private String order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_form);
        // The newest form is published so the used-coupon screen can close it; onDestroy clears it
        // only if it still points here.
        smsFormActivity = this;
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        findViewById(R.id.toolbarLeftImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etName = (EditText) findViewById(R.id.etSmsName);
        etPhone = (EditText) findViewById(R.id.etSmsPhone);
        etMessage = (EditText) findViewById(R.id.etSmsMessage);
        // Trimming removes the joining space when one name part is missing; for example, "Ana", "
        // " and "" give "Ana".
        etName.setText((prefs.getString("firstname", "") + " " + prefs.getString("lastName", "")).trim());
        etPhone.setText(prefs.getString("phoneNo", ""));
        // The two modes are matched separately; an intent with neither value shows neither, and
        // its send still takes the coupon path.
        if ("CouponDisplay".equals(getIntent().getStringExtra("activity"))) {
            showCoupon();
        }
        if ("UniDetailActivity".equals(getIntent().getStringExtra("activity"))) {
            showInstitution();
        }
        findViewById(R.id.btnSmsSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older form destroyed after a newer one opened must not clear the newer one's
        // reference.
        if (smsFormActivity == this) {
            smsFormActivity = null;
        }
    }

    private void showCoupon() {
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.toolBarTitle)).setText(R.string.send_in_order);
        ((TextView) findViewById(R.id.tvSmsCompany)).setText(intent.getStringExtra("companyName"));
        ((TextView) findViewById(R.id.tvSmsCoupon)).setText(intent.getStringExtra("couponName"));
        // The coupon image is optional: a null or empty file name skips loading, and a present one
        // is appended to Constant.Image_Url.
        String image = intent.getStringExtra("couponImageFile");
        if (image != null && image.length() > 0) {
            // ImageLoader must be initialised before displayImage can be used, so the default
            // configuration is set up here, right before the first use.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            ImageLoader.getInstance().displayImage(Constant.Image_Url + image, (ImageView) findViewById(R.id.imgSmsCoupon));
        }
    }

    private void send() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String message = etMessage.getText().toString().trim();
        // The first empty field wins; for example, a name with an empty phone gives
        // please_enter_mobile_number. Zero means "all filled", since Android resource ids are
        // never 0.
        int missing = name.length() == 0 ? R.string.please_enter_name
                : phone.length() == 0 ? R.string.please_enter_mobile_number
                : message.length() == 0 ? R.string.please_write_message : 0;
        if (missing != 0) {
            Toast.makeText(this, missing, Toast.LENGTH_LONG).show();
            return;
        }
        // The question mode needs no network check and no server call, because it only hands the
        // text to a mail app.
        if ("UniDetailActivity".equals(getIntent().getStringExtra("activity"))) {
            askForInfo(name, phone, message);
            return;
        }
        // Offline, nothing is built or sent and the form stays as it is.
        if (!isOnline(this)) {
            Toast.makeText(this, Constant.NetWork_Error, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = getIntent();
        // The order text takes the coupon's name and code, then the user's name, phone and
        // message, in that order, as arguments of the order_text string.
        order = getString(R.string.order_text, intent.getStringExtra("couponName"), intent.getStringExtra("couponCode"),
                name, phone, message);
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("puserid", prefs.getString("userId", ""));
        hmap.put("couponid", intent.getStringExtra("couponId"));
        // The reply comes back to onVolleyResponse; redeemed runs only for status "1".
        callVolley(this, Constant.POST_TYPE, "purchase", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT,
                Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW,
                Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /**
     * The "ask for info" variant (from ActivityUniDetail): the question goes to the company's e-mail
     * when a company is passed, else to the university's, which the list stored in "uni_detail".
     */
    private String institutionEmail() {
        // The mere presence of a companyId extra picks the company's address, whatever its value.
        if (getIntent().hasExtra("companyId")) {
            return getIntent().getStringExtra("companyEmail");
        }
        // Falls back to an empty address when no university e-mail is stored.
        return getSharedPreferences("uni_detail", MODE_PRIVATE).getString("universityemailId", "");
    }

    private void showInstitution() {
        ((TextView) findViewById(R.id.toolBarTitle)).setText(R.string.ask_for_info);
        // Question mode has no picture, so the coupon image is removed from the layout.
        findViewById(R.id.imgSmsCoupon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvSmsCompany)).setText(getString(R.string.info_to, institutionEmail()));
        etMessage.setHint(R.string.question);
        ((TextView) findViewById(R.id.btnSmsSend)).setText(R.string.send);
    }

    /** Hands the question to the device's mail app, addressed to the institution. */
    private void askForInfo(String name, String phone, String question) {
        // ACTION_SENDTO with a mailto: URI is answered only by apps that handle e-mail.
        Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + institutionEmail()));
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.info_subject, name));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_text, name, phone, question));
        try {
            // The form closes only after a mail app has started; when none exists, it stays open
            // so the typed question is kept.
            startActivity(send);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_mail_app, Toast.LENGTH_LONG).show();
        }
    }

    /** The redeemed coupon: the used-coupon screen, with the order ready to send on top of it. */
    private void redeemed() {
        // Set as soon as the purchase succeeds, before either screen starts.
        Constant.call_coupon = true;
        Intent intent = getIntent();
        Intent used = new Intent(this, ActivityUsedDisplay.class);
        used.putExtra("couponImage", intent.getStringExtra("couponImageFile"));
        used.putExtra("couponQRCode", intent.getStringExtra("couponQRCode"));
        used.putExtra("couponCode", intent.getStringExtra("couponCode"));
        // The used-coupon screen starts first, so the SMS or mail app opens over it and returning
        // from that app lands on it.
        startActivity(used);

        String number = intent.getStringExtra("couponSms");
        Intent send;
        // A number of only spaces counts as none; for example, "  " falls through to the mail
        // branch.
        if (number != null && number.trim().length() > 0) {
            send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.trim()));
            // "sms_body" is the extra that SMS apps read as the message text for a smsto: URI.
            send.putExtra("sms_body", order);
        } else {
            send = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + intent.getStringExtra("couponEmail")));
            send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_in_order) + ": " + intent.getStringExtra("couponName"));
            send.putExtra(Intent.EXTRA_TEXT, order);
        }
        try {
            // When no app can send, only a toast appears; the coupon is already redeemed and the
            // used-coupon screen is already open.
            startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_send, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVolleyResponse(int responseCode, String response, String tag) {
        // A null body means no reply arrived, so the timeout dialog is shown.
        if (response == null) {
            showsDialog(this, Constant.TimeOut);
            return;
        }
        try {
            // It is final so the dialog's click handler can read the status again.
            final JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            if (status.equals("1")) {
                redeemed();
            } else {
                // Any status other than "1" shows the server's message. OK then logs out for "101"
                // and closes the form for anything else.
                new AlertDialog.Builder(this).setMessage(json.getString("message"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // optString cannot throw inside the click handler, unlike
                                // getString.
                                if (json.optString("status").equals("101")) {
                                    callLogouts(ActivitySmsForm.this);
                                } else {
                                    finish();
                                }
                            }
                        }).show();
            }
        } catch (Exception e) {
            // A reply that is not valid JSON is only logged; no dialog appears and the form stays
            // open.
            e.printStackTrace();
        }
    }

    @Override
    public void onVolleyError(int errorCode, String message, String tag) {
    }
}
