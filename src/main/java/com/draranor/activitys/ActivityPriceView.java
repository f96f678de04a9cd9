/*
 * Shows a prize the user has won and lets them send a delivery address for it. The prize content
 * comes straight from the launching Intent, or, when the screen is opened from a notification,
 * from a "questioninfo" request that onCreate makes after initializeUiObjects has set callDetail
 * and questionId. Both requests go through the inherited callVolley, and onVolleyResponse routes
 * each reply by its tag to reloadGetQuestion or reloadSetAddress. prizeId and questionId are
 * shared state: the detail reply can replace prizeId, and setAddress posts both. A status of "101"
 * in either reply shows the server message and logs out when OK is pressed.
 */
package com.draranor.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityPriceView extends BaseFragmentActivity implements IVolleyResponse, View.OnClickListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private SharedPreferences prefs;
    private ImageView imgPrice;
    private TextView tvWonMsg, tvDispQuePric, tvCelebration;
    /**
     * Both start empty; initializeUiObjects fills them from Intent extras, reloadGetQuestion may
     * overwrite prizeId, and setAddress sends whatever they hold at that moment.
     */
    private String prizeId = "", questionId = "";
    private Context context;
    /**
     * The address layout is inflated once and wrapped in one CustomDialog that is reused, so text
     * typed earlier is still in etAddAlert when the dialog is shown again.
     */
    private View alertView;
    private TextView tvAddTitle;
    private CustomDialog alertAdd;
    private EditText etAddAlert;
    private Button btnAbortAlert, btnSendAlert;
    /**
     * True only when the Intent extra "from" equals "Notification"; it gates the detail request
     * and makes both back paths start MenuActivity when MenuActivity.menuActivity is null.
     */
    private boolean callDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_view);
        // initializeUiObjects must run first: it sets context for isOnline and finds the dialog
        // buttons that setAllClickListener wires.
        initializeUiObjects();
        setAllClickListener();
        setToolBar(true, false, R.drawable.back_icon, 0);
        // When offline nothing is fetched and no message is shown, so a notification launch shows
        // only the won message.
        if (isOnline(context)) {
            if (callDetail)
                getQuestionDetail();
        }
    }

    private void setToolBar(boolean isLeftBtnVisible, boolean isRightBtnVisible, int leftIcon, int rightIcon) {
        Toolbar toolbar = findViewById(R.id.toolbarM);
        setSupportActionBar(toolbar);
        TextView toolBarTitle = findViewById(R.id.toolBarTitle);
        // The toolbar title is replaced only when the activity title is non-empty; otherwise the
        // layout's own text stays.
        if (!getTitle().equals("")) {
            toolBarTitle.setText(getTitle());
        }

        ImageView toolbarLeftImg = findViewById(R.id.toolbarLeftImg);
        ImageView toolbarRightImg = findViewById(R.id.toolbarRightImg);

        if (isLeftBtnVisible) {
            toolbarLeftImg.setImageResource(leftIcon);
            toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a notification launch with MenuActivity.menuActivity null, MenuActivity
                    // is started before this screen finishes, so closing it lands on the menu.
                    if (callDetail)
                        if (MenuActivity.menuActivity == null)
                            startActivity(new Intent(ActivityPriceView.this, MenuActivity.class));
                    finish();
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                }
            });
        } else
            toolbarLeftImg.setVisibility(View.GONE);

        if (isRightBtnVisible) {
            toolbarRightImg.setImageResource(rightIcon);
            toolbarRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else
            toolbarRightImg.setVisibility(View.GONE);
    }

    @SuppressLint("InflateParams")
    private void initializeUiObjects() {
        context = this;
        // Configures the process-wide ImageLoader singleton: memory cache entries up to 480x800,
        // three loader threads just below normal priority, tasks run first in first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800) // width, height
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; a corner radius of 0 keeps
        // the prize image square.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0)).build();

        // queue is inherited from BaseFragmentActivity; onBackPressed cancels requests on it by
        // tag.
        queue = Volley.newRequestQueue(this);
        prefs = getSharedPreferences("login_detail", Context.MODE_PRIVATE);
        tvWonMsg = findViewById(R.id.tvWonMsg);
        tvDispQuePric = findViewById(R.id.tvDispQuePric);
        tvCelebration = findViewById(R.id.tvCelebration);
        imgPrice = findViewById(R.id.imgPrice);

        // Inflated with a null parent because the view becomes the dialog's content; the
        // SuppressLint annotation silences the lint warning for that.
        alertView = getLayoutInflater().inflate(R.layout.address_alert, null);
        tvAddTitle = alertView.findViewById(R.id.tvAddTitle);
        etAddAlert = alertView.findViewById(R.id.etAddAlert);
        btnAbortAlert = alertView.findViewById(R.id.btnAbortAlert);
        btnSendAlert = alertView.findViewById(R.id.btnSendAlert);
        alertAdd = new CustomDialog(this, alertView);

        Intent intent = getIntent();
        tvWonMsg.setText(getResources().getString(R.string.you_won_price_msg_win));
        // Example: from="Notification" with questionId="7" stores only "7" and defers all prize
        // text and image to getQuestionDetail; any other "from" value fills every view directly
        // from extras.
        if (intent.getStringExtra("from").equals("Notification")) {
            questionId = intent.getStringExtra("questionId");
            callDetail = true;
        } else {
            imageLoader.displayImage(Constant.Image_Url + intent.getStringExtra("prizeImage"), imgPrice, options, null);
            tvDispQuePric.setText(intent.getStringExtra("questionText"));
            prizeId = intent.getStringExtra("prizeId");
            questionId = intent.getStringExtra("questionId");
            tvCelebration.setText(intent.getStringExtra("prizeText"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        queue.cancelAll("PutAddress");
        queue.cancelAll("GetQuestionDetail");
        // Same MenuActivity rule as the toolbar back button, so both ways out behave alike.
        if (callDetail)
            if (MenuActivity.menuActivity == null)
                startActivity(new Intent(this, MenuActivity.class));
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    /*
    Get the question and its details.
     */
    private void getQuestionDetail() {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("questionId", questionId);
        // Posts with the tag "questioninfo"; the reply comes back through onVolleyResponse, which
        // matches that tag to reloadGetQuestion.
        callVolley(context, Constant.POST_TYPE, "questioninfo", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /*
    Reload the response and manipulate the answer result.
     */
    private void reloadGetQuestion(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);

            // Status "1" means success; only the first element of "data" is read, and a missing
            // key throws into the catch below, leaving views set before it unchanged.
            if (json.getString("status").equals("1")) {

                JSONObject jobj = json.getJSONArray("data").getJSONObject(0);
                tvDispQuePric.setText(jobj.getString("questionText"));
                prizeId = jobj.getString("prizeId");
                tvCelebration.setText(jobj.getString("prizeText"));
                imageLoader.displayImage(Constant.Image_Url + jobj.getString("prizeImage"), imgPrice, options, null);
            } else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(context).setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityPriceView.this);
                    }
                }).show();
            } else
                Toast.makeText(context, json.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Parse failures are only logged; the screen keeps whatever it already shows.
            e.printStackTrace();
        }
    }

    /*
    Function to set the address of the user.
     */
    private void setAddress(String add) {
        HashMap<String, String> hmap = new HashMap<>();
        // The user id comes from the "login_detail" preferences and is sent as "" when absent.
        hmap.put("userid", prefs.getString("userId", ""));
        hmap.put("questionId", questionId);
        hmap.put("prizeId", prizeId);
        hmap.put("address", add);
        // Tagged "addaddress" so onVolleyResponse routes the reply to reloadSetAddress.
        callVolley(context, Constant.POST_TYPE, "addaddress", Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE, Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW, Constant.IS_PROGRESSDAILOG_CANCELABLE, this);
    }

    /*
    Reload the address answer result.
     */
    private void reloadSetAddress(String vResponse) {
        try {
            JSONObject json = new JSONObject(vResponse);
            // Statuses are handled as in reloadGetQuestion, except success shows a fixed
            // confirmation toast.
            if (json.getString("status").equals("1"))
                Toast.makeText(context, "Address saved successfully.", Toast.LENGTH_LONG).show();
            else if (json.getString("status").equals("101")) {
                new AlertDialog.Builder(this).setMessage(json.getString("message")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callLogouts(ActivityPriceView.this);
                    }
                }).show();
            } else
                Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the two dialog buttons are wired here.
     */
    private void setAllClickListener() {
        btnAbortAlert.setOnClickListener(this);
        btnSendAlert.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddAddress:
                alertAdd.show();
                break;
            case R.id.btnAbortAlert:
                alertAdd.dismiss();
                break;
            case R.id.btnSendAlert:
                // The dialog is dismissed before the text is read; dismissing leaves the EditText
                // contents in place, so the read still sees what was typed.
                alertAdd.dismiss();
                String address = etAddAlert.getText().toString();
                // Only an exactly empty string is rejected with a toast and no request; an address
                // of spaces is still sent.
                if (address.equals(""))
                    Toast.makeText(context, getResources().getString(R.string.address_alert), Toast.LENGTH_LONG).show();
                else
                    setAddress(address);
                break;
        }
    }

    /*
        Function call when response get from volley api.
     */
    @Override
    public void onVolleyResponse(int responseCode, String mResponse, String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        // A null response is treated as a timeout and shown as a dialog with Constant.TimeOut.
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
            // Tags must match those passed to callVolley; a reply with any other tag is ignored.
            if (responseTag.equals("questioninfo"))
                reloadGetQuestion(mResponse);
            else if (responseTag.equals("addaddress"))
                reloadSetAddress(mResponse);
        }
    }

    /*
        Function call when error get from volley api.
     */
    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {
    }

    public class CustomDialog extends Dialog {
        public CustomDialog(Context context, View view) {
            super(context);
            // requestWindowFeature has to come before setContentView, which Android requires; the
            // transparent decor background leaves only the layout's own background visible.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(view);
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
    }
}
