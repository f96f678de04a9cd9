/*
 * Shows the detail page of either a company or a university. When the launching intent carries a
 * "companyId" extra, the company fields come from its extras. Otherwise the university fields are
 * read from the "uni_detail" preferences. The name goes into the toolbar title, the description is
 * rendered as HTML in a web view, and the logo is loaded with Universal Image Loader from
 * Constant.Image_Url plus the stored file name. Tapping the logo opens the company web page or
 * university link in ActivityWebView, and the ask-info button opens ActivitySmsForm with the
 * matching id.
 */
package com.draranor.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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

public class ActivityUniDetail extends BaseFragmentActivity implements View.OnClickListener{
    private TextView toolBarTitle;
    private TextView btnAskInfo;
    private TextView tvUniEmail;
    private WebView wbUniFeatures;
    private ImageView imgUniLogoDetail;
    /**
     * Process-wide loader singleton; initializeUiObjects configures it before any displayImage
     * call.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * University-mode fields, filled from preferences; they stay empty in company mode.
     */
    private String universityId = "";
    private String universityName = "";
    private String universityemailId = "";
    private String universityLogo = "";
    private String universityfeatures = "";
    private String universityLink = "";
    private String companyId = "";
    private String companyName = "";
    private String companyEmail = "";
    private String companyLogo = "";
    private String companyDesc = "";
    private String companyWebPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_detail);
        // Must run before initializeUiObjects, which writes the title into the toolBarTitle view
        // bound here.
        setToolBar(true,false,R.drawable.back_icon, 0);
        initializeUiObjects();
        // Comes last because it attaches listeners to views bound in initializeUiObjects.
        setAllClickListener();
    }

    private void setToolBar(boolean leftBtnVisible, boolean rightBtnVisible, int leftIcon, int rightIcon) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarM);
        setSupportActionBar(toolbar);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        ImageView toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        ImageView toolbarRightImg = (ImageView) findViewById(R.id.toolbarRightImg);
        if (leftBtnVisible) {
            toolbarLeftImg.setImageResource(leftIcon);
            toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
                }
            });
        } else {
            toolbarLeftImg.setVisibility(View.GONE);
        }
        if (rightBtnVisible) {
            toolbarRightImg.setImageResource(rightIcon);
            toolbarRightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            toolbarRightImg.setVisibility(View.GONE);
        }
    }

    private void initializeUiObjects() {
        // Bitmaps in the memory cache are limited to 480x800, with three worker threads at just
        // below normal priority. Only one cached size is kept per image, and tasks are taken in
        // first-in-first-out order.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        imageLoader.init(config);
        // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel with
        // no alpha. A corner radius of 0 draws them with square corners.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        btnAskInfo = (TextView) findViewById(R.id.btnAskInfo);
        wbUniFeatures = (WebView) findViewById(R.id.wbUniFeatures);
        tvUniEmail = (TextView) findViewById(R.id.tvUniEmail);
        imgUniLogoDetail = (ImageView) findViewById(R.id.imgUniLogoDetail);

        // A company passed in the intent is shown; otherwise the university the list stored
        if (getIntent().hasExtra("companyId")) {
            Intent intent = getIntent();
            companyId = intent.getStringExtra("companyId");
            companyName = intent.getStringExtra("companyName");
            companyEmail = intent.getStringExtra("companyEmail");
            companyLogo = intent.getStringExtra("companyLogo");
            companyDesc= intent.getStringExtra("companyDesc");
            companyWebPage= intent.getStringExtra("companyWebPage");

            toolBarTitle.setText(companyName);
            // The description string is rendered as UTF-8 HTML.
            wbUniFeatures.loadDataWithBaseURL(null, companyDesc, "text/html", "UTF-8", null);

            // The company email gets an "Email:- " prefix, while the university email below is
            // shown bare. An empty company email clears the view.
            if (!companyEmail.equals("")){
                tvUniEmail.setText("Email:- "+companyEmail);
            }else {
                tvUniEmail.setText("");
            }
            // An empty logo name skips the load, leaving the image view as the layout sets it.
            if (!companyLogo.equals("")) {
                imageLoader.displayImage(Constant.Image_Url + companyLogo, imgUniLogoDetail, options);
            }
        } else {
            // Each missing key reads as an empty string, so an unset entry gives a blank title,
            // page or email.
            SharedPreferences prefs = getSharedPreferences("uni_detail", MODE_PRIVATE);

            universityId = prefs.getString("universityId", "");
            universityName = prefs.getString("universityName", "");
            universityemailId = prefs.getString("universityemailId", "");
            universityLogo = prefs.getString("universityLogo", "");
            universityfeatures = prefs.getString("universityfeatures", "");
            universityLink = prefs.getString("universityLink", "");


            toolBarTitle.setText(universityName);
            wbUniFeatures.loadDataWithBaseURL(null, universityfeatures, "text/html", "UTF-8", null);
            tvUniEmail.setText(universityemailId);
            if (!universityLogo.equals("")) {
                imageLoader.displayImage(Constant.Image_Url + universityLogo, imgUniLogoDetail, options);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_in_left);
    }

    private void setAllClickListener() {
        btnAskInfo.setOnClickListener(this);
        imgUniLogoDetail.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgUniLogoDetail:

                // Uses the same mode test as initializeUiObjects, so the tap opens the link of the
                // entity on screen.
                if (getIntent().hasExtra("companyId")) {
                    Log.d("Check Karrier","In Else");
                    if (companyWebPage != null) {
                        if (!companyWebPage.equals("")) {
                            Log.d("Check Karrier","In check Null");
                            if (companyWebPage.length() > 7) {
                                if (!companyWebPage.substring(0, 7).equals("http://")
                                        && !companyWebPage.substring(0, 8).equals("https://")) {
                                    companyWebPage = "http://" + companyWebPage;
                                }
                            } else {
                                companyWebPage = "http://" + companyWebPage;
                            }

                            // The normalized address goes in the "url" extra; an empty or null
                            // address opens nothing.
                            Intent i = new Intent(this, ActivityWebView.class);
                            i.putExtra("url", companyWebPage);
                            startActivity(i);
                            overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_top);

                        }
                    }
                } else {
                    // University mode applies the same prefix rule to universityLink.
                    if (universityLink != null) {
                        if (!universityLink.equals("")) {
                            if (universityLink.length() > 7) {
                                if (!universityLink.substring(0, 7).equals("http://")
                                        && !universityLink.substring(0, 8).equals("https://")) {
                                    universityLink = "http://" + universityLink;
                                }
                            } else {
                                universityLink = "http://" + universityLink;
                            }

                            Intent i = new Intent(this, ActivityWebView.class);
                            i.putExtra("url", universityLink);
                            startActivity(i);
                            overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold_top);

                        }
                    }
                }

                break;

            case R.id.btnAskInfo:
                Intent intent1 = new Intent(ActivityUniDetail.this, ActivitySmsForm.class);
                // Marks the caller as "UniDetailActivity". Company mode sends the company id and
                // email, and university mode sends only the university id.
                intent1.putExtra("activity", "UniDetailActivity");
                if (getIntent().hasExtra("companyId")) {
                    intent1.putExtra("companyId", companyId);
                    intent1.putExtra("companyEmail", companyEmail);
                } else {
                    intent1.putExtra("universityId", universityId);
                }
                startActivity(intent1);
                overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
                break;

        }
    }


}
