/*
 * Shows companies near the user as logo markers on a Google map and opens a company's coupon
 * screen when its marker is tapped. Startup wires the views, asks for location permission, reads a
 * location fix and posts it with the chosen radius to the company-list web service. The reply
 * rebuilds the shared company list, which both the marker pass and the marker click handler index
 * by the marker's title. The map arrives asynchronously, so markers are placed either when the
 * reply comes or, if the reply came first, in onMapReady. A logo overlay auto-hides after a delay,
 * and a persisted hide counter stops it from showing after five hides.
 */
package com.draranor.activitys;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.draranor.ApplicationClass;
import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.globals.Constant;
import com.draranor.model.CompanyForMap;
import com.draranor.webservice.IVolleyResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is Use for Displaying company detail on Map.
 */
public class ActivityMap extends BaseFragmentActivity implements
        IVolleyResponse, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        LocationListener, OnMapReadyCallback {
    private ImageView btnBackMsgDisp;
    private TextView tvDistance, tvOk, tvTitleMsgDisp;
    private RelativeLayout rlMiles, rlLogo;

    private SeekBar seekMile;
    private Timer timer;
    private Toolbar toolbar;
    private Map<String, Integer> storeMap = new HashMap<String, Integer>();
    private String mUserName = "0", mUserID = "1", mProfession = "1";
    /**
     * Only assigned in onMapReady; every method that draws on the map depends on that callback
     * having run.
     */
    GoogleMap item_map = null;
    private boolean flag_mile_show;
    /**
     * Coordinates sent with the company query and used for the camera; these initial values stay
     * in use until getUserLocation, getLocation or onLocationChanged overwrites them with a fix.
     */
    private double latitude = 59.9139;
    private double longitude = 10.7522;
    /**
     * Search radius taken from the seek bar; it is shown with a " km" suffix and sent as the
     * mileval parameter, starting at 10 for both the label and the bar.
     */
    private int miles = 10;
    /**
     * Companies from the last successful reply; a marker's title is its index here, so the list
     * must not be reordered between placing markers and handling a click.
     */
    private ArrayList<CompanyForMap> arrayofLatLong;
    /**
     * Null before the first marker pass; once created, later passes take the branch that clears
     * the existing list and map instead.
     */
    private List<LatLng> markerPostions;
    private String latitudeStr, longitudeStr, mImageUrl;
    private ImageLoader imageLoader;
    private static final int REQUEST_LOCATION_PERMISSION = 7;
    private static final int PERMISSION_REQUEST_CODE = 20;
    private Hashtable<String, String> markers;
    private DisplayImageOptions option_formap;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    /**
     * Number of times the logo has been hidden, persisted under "clickCount"; at 5 the logo starts
     * hidden and no auto-hide is scheduled.
     */
    private int mapLogoClickCount;
    private boolean canGetLocation;
    private Context context;

    // flag for GPS status
    private boolean isGPSEnabled;
    // flag for network status
    private boolean isNetworkEnabled;

    // Delay in milliseconds before the logo is hidden
    private static int interval = 10000;
    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100; // 100 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10; // 10 seconds
    /**
     * Assigned only inside getLocation; if that never runs it stays null and onDestroy skips
     * removing updates.
     */
    private LocationManager locationManager;

    /**
     * This Runnable sends the message that hides the logo.
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Posts message 1 to mHandler, so the hide itself runs on the handler's thread;
            // handleMessage ignores the message code, so any message it receives hides the logo.
            mHandler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * Hides the logo and counts how often it has been hidden.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Hiding and counting happen together, so both the timed path and the logo tap path
            // add exactly one to the counter per message.
            rlLogo.setVisibility(View.GONE);
            updateMapLogoClickCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        edit = prefs.edit();
        // The counter must be read before initView, which decides from it whether the logo starts
        // hidden.
        mapLogoClickCount = prefs.getInt("clickCount", 0);


        // initView must run first because the click listeners and the location path both use the
        // views and the context it assigns; setAllMarkerOnMap also initializes the image loader
        // itself, so marker icons do not depend on this order.
        initView();
        setAllClickListener();
        permissionGetUserLocation();
        initImageLoader();
    }

    /**
     * Check whether user has granted the runtime permission. If not, this will ask permission from user.
     */
    private void permissionGetUserLocation() {
        // A request is made only when both permissions are missing; holding either one goes
        // straight to reading the location. The user's answer comes back through
        // onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            // Permission has already been granted
            getUserLocation();
        }
    }

    /**
     * Use for initialization of GUI control
     */
    private void initView() {
        // context must be set before any web call, because getCompanyList and setCompanyList pass
        // it to callVolley and to Toast.
        context = this;
        rlLogo = (RelativeLayout) findViewById(R.id.rlLogo);
        setUpMapIfNeeded();
        btnBackMsgDisp = (ImageView) findViewById(R.id.btnBackMsgDisp);
        toolbar = (Toolbar) findViewById(R.id.toolbarM);
        tvTitleMsgDisp = (TextView) findViewById(R.id.tvTitleMsgDisp);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        seekMile = (SeekBar) findViewById(R.id.seekMile);
        tvOk = (TextView) findViewById(R.id.tvOk);
        rlMiles = (RelativeLayout) findViewById(R.id.rlMiles);
        // The radius panel starts hidden; showHideMile toggles it with flag_mile_show, which
        // starts false to match.
        rlMiles.setVisibility(View.GONE);
        tvDistance.setText(miles + " km");
        latitudeStr = "23.022505";
        longitudeStr = "72.5713621";
        mImageUrl = "upload\\/company\\/logo\\/2014\\/05\\/02\\/1399008991.jpg";
        seekMile.setProgress(miles);
        // Only an exact count of 5 hides the logo here; the counter is stored by
        // updateMapLogoClickCount.
        if (mapLogoClickCount == 5) {
            rlLogo.setVisibility(View.GONE);

        }
        setSupportActionBar(toolbar);
    }

    /**
     * Inside this method, initialize the map when google map first available.
     */
    private void setUpMapIfNeeded() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady. Until then item_map is null and marker
        // placement skips the map; onMapReady places the markers of a list that came first.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Use for image loader initialization
     */
    private void initImageLoader() {
        // The loader is a process-wide singleton, so this configuration applies to every use of
        // ImageLoader in the app.
        imageLoader = ImageLoader.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();
            final int memoryCacheSize = memClass / 4 * 1024 * 1024;
        }

        // Five low-priority download threads; LIFO means the most recently requested logo is
        // loaded first, and disc cache files are named by the MD5 of their URL.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        imageLoader.init(config);
        // The stub drawable is shown while a logo loads and when its URL is empty; RGB_565 stores
        // 2 bytes per pixel instead of 4, which saves memory for the marker pins.
        option_formap = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.perm_group_location_selected)
                .showImageForEmptyUri(R.drawable.perm_group_location_selected)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * This Method is Use for setting All Location on Map.
     */
    private void setAllMarkerOnMap() {

        // Any exception ends the pass and is only printed, so companies after the failing one get
        // no marker.
        try {
            initImageLoader();
            markers = new Hashtable<String, String>();
            markers.clear();


            // On repeat passes the old positions and all map overlays are removed before the new
            // markers are added.
            if (markerPostions == null) {
                markerPostions = new ArrayList<LatLng>();
            } else {
                markerPostions.clear();
                item_map.clear();
            }


            // The zoom buttons and the my-location button are switched on every time a pass runs
            // with a map.
            if (item_map != null) {
                item_map.getUiSettings().setZoomControlsEnabled(true);
                item_map.getUiSettings().setMyLocationButtonEnabled(true);
            }

            // Markers need both the map and the company list, so the pass can come from either
            // setCompanyList or onMapReady, whichever happens last.
            if (item_map != null && arrayofLatLong != null) {


                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The bounds start with the user's own position, and each company is added to them
                // as well.
                LatLng mLatLngs = new LatLng(latitude, longitude);
                builder.include(mLatLngs);

                for (int k = 0; k < arrayofLatLong.size(); k++) {
                    Double latitude = null;
                    Double longitude = null;
                    try {
                        latitude = arrayofLatLong.get(k).getLatitude();
                        longitude = arrayofLatLong.get(k).getLongitude();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A fresh LatLng is captured per company so that each asynchronous image
                    // callback places its own marker.
                    final LatLng mLatLng = new LatLng(latitude, longitude);
                    builder.include(mLatLng);
                    markerPostions.add(mLatLng);
                    // The loop index is captured so the marker title maps back to this company;
                    // for example the fourth company gets the title "3".
                    final int companyIndex = k;
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The pin layout is inflated without a parent and never attached;
                    // createDrawableFromView measures and draws it by hand. A new view per company
                    // keeps callbacks from sharing an image view.
                    final View marker = li
                            .inflate(R.layout.marker_pin, null);
                    ImageView userImg = (ImageView) marker.findViewById(R.id.userImg);
                    // The company's map logo path is appended to Constant.Image_Url; an empty path
                    // makes the loader show the stub image.
                    final String imageUrl = Constant.Image_Url + arrayofLatLong.get(k).getCompanyMapLogo();
                    // The loader works asynchronously, so the marker is added only when loading
                    // completes, fails or is cancelled, and markers may appear in any order.
                    imageLoader.displayImage(imageUrl, userImg,
                            option_formap, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view,
                                            loadedImage);
                                    BitmapDescriptor descriptor;
                                    // Icons are cached by URL, so two companies with the same logo
                                    // URL reuse one descriptor and render the pin view only once.
                                    if (ApplicationClass.drawableList.containsKey(imageUrl)) {
                                        descriptor = ApplicationClass.drawableList.get(imageUrl);
                                    } else {
                                        descriptor = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(ActivityMap.this, marker));
                                        ApplicationClass.drawableList.put(imageUrl, descriptor);
                                    }

                                    item_map.addMarker(new MarkerOptions().position(
                                            mLatLng).visible(true).title(
                                            "" + companyIndex).icon(descriptor));

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    // On failure the pin is rendered with whatever image view
                                    // state it has and the result is not cached, so a later
                                    // success for that URL can still fill the cache.
                                    item_map.addMarker(new MarkerOptions().position(
                                            mLatLng).visible(true).title(
                                            "" + companyIndex).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(ActivityMap.this, marker))));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    super.onLoadingCancelled(imageUri, view);
                                    item_map.addMarker(new MarkerOptions().position(
                                            mLatLng).visible(true).title(
                                            "" + companyIndex).icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(ActivityMap.this, marker))));
                                }
                            });
                    // The listener is registered on the map, not on one marker, and resolves the
                    // company from the tapped marker's title.
                    item_map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            try {
                                // Removes any "m" from the title before parsing; a title "3" opens
                                // arrayofLatLong.get(3). The user-location marker has an empty
                                // title, so parsing throws NumberFormatException, which is
                                // swallowed and nothing opens.
                                int index = Integer.parseInt(marker.getTitle().replace("m", ""));
                                Log.d("company--id", "" + index);
                                Log.d("company--id", "getID()--" + arrayofLatLong.get(index).getCompanyId());
                                callToOpenCoupan(arrayofLatLong.get(index).getCompanyId(),
                                        arrayofLatLong.get(index).getStoreId(), arrayofLatLong.get(index).getCompanyName());
                            } catch (NumberFormatException e) {
                            } catch (IndexOutOfBoundsException e) {
                            }

                            // Returning true consumes the tap, so the map does not show its
                            // default info window or move the camera for the marker.
                            return true;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Called only from onMapReady, so the map exists: it adds the user marker, centers the camera,
     * then schedules the logo to hide.
     */
    private void loadMap() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final LatLng mLatLngs = new LatLng(latitude, longitude);
        builder.include(mLatLngs);
        setCurrentLocationInMap(builder, mLatLngs);

        // Schedules the logo hide after interval milliseconds (10000); once the counter reaches 5,
        // no hide is scheduled.
        if (mapLogoClickCount < 5) {
            mHandler.postDelayed(mRunnable, interval);
        }
    }

    /**
     * Requests location updates and returns the last known location from the
     * network provider, or from GPS if the network gives none.
     */
    public Location getLocation() {
        // The network provider is tried first; GPS is queried only when the network gave no last
        // known location. Each provider that is used also registers this activity for updates at
        // least 10 seconds and 100 metres apart. Any exception, for example a missing permission,
        // is printed and null is returned.
        Location location = null;
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled nothing is requested and null is returned, leaving
            // latitude and longitude unchanged.
            if (isGPSEnabled || isNetworkEnabled) {
                canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled) {
                    // A network fix means GPS is skipped entirely, including its update
                    // registration.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * This method set current location of user on Location map, with control
     * camera movement.
     *
     * @param builder
     * @param mLatLngs (LatLng of current user location)
     */
    private void setCurrentLocationInMap(LatLngBounds.Builder builder,
                                         LatLng mLatLngs) {

        if (item_map == null) {
            Log.d("XYZ", "n If = null");
        } else {
            Log.d("XYZ", "n else not null");
        }
        // The user's position gets a marker with an empty title, which the marker click handler
        // cannot parse, so tapping it opens nothing.
        item_map.addMarker(new MarkerOptions().position(
                new LatLng(mLatLngs.latitude, mLatLngs.longitude)).title(""));

        // The camera animates to the user at zoom level 10 facing north; the builder argument is
        // not used.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(mLatLngs).zoom(10).bearing(0).build();

        item_map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));

    }

    /**
     * This method open coupan with all dynamic field of company.
     *
     * @param companyId
     * @param storeId
     * @param CompanyName
     */
    private void callToOpenCoupan(int companyId, int storeId, String CompanyName) {
        // Every extra except "from" is passed as a string, so numbers are concatenated with "",
        // for example a radius of 25 becomes "25".
        Intent intent = new Intent(ActivityMap.this,
                ActivityCouponDisplay.class);
        intent.putExtra("from", 2); // 2 use to open from map
        intent.putExtra("companyId", companyId + "");
        intent.putExtra("storeId", storeId + "");
        intent.putExtra("mileval", miles + "");
        intent.putExtra("latitude", latitude + "");
        intent.putExtra("longitude", longitude + "");
        intent.putExtra("companyName", CompanyName + "");
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.hold_top);
    }

    /**
     * Renders an unattached view into a bitmap of its measured size; the context must be an
     * Activity because its window metrics are read.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        }
        // Screen pixel counts carry no MeasureSpec mode bits, so they act as UNSPECIFIED specs and
        // the view measures to its wrap-content size; layout then gives it the full screen bounds.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 keeps transparency, so pixels the pin layout leaves transparent stay
        // transparent on the map.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Increments and writes the counter immediately with commit, so it survives the activity being
     * killed right after the hide.
     */
    private void updateMapLogoClickCount() {
        mapLogoClickCount++;
        edit.putInt("clickCount", mapLogoClickCount);
        edit.commit();
    }


    /**
     * This method show/hide miles Relative layout at top of screen
     */
    private void showHideMile(View v) {

        // Closing the panel always refreshes the label from the bar; only closing through tvOk
        // stores the radius and reloads companies.
        if (flag_mile_show) {
            flag_mile_show = false;

            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.exit_in_top);
            rlMiles.startAnimation(hyperspaceJumpAnimation);
            rlMiles.setVisibility(View.GONE);
            tvDistance.setText(seekMile.getProgress() + " km");
            // Closing through tvDistance does not reload, even though onProgressChanged has
            // already changed miles while dragging.
            if (v.getId() == R.id.tvOk) {
                Log.d("flag_mile_show ->", flag_mile_show + "");
                miles = seekMile.getProgress();
                getUserLocation();
            }

        } else {
            flag_mile_show = true;
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.enter_from_top);
            rlMiles.startAnimation(hyperspaceJumpAnimation);
            rlMiles.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Dragging updates the label and miles live; the company list is only reloaded when the
        // panel is confirmed with tvOk.
        switch (seekBar.getId()) {
            case R.id.seekMile:
                tvDistance.setText(seekMile.getProgress() + " km");
                miles = seekMile.getProgress();
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Calls the web service for the company list based on lat long and miles.
     */
    private void getCompanyList() {
        // userId and areaId come from the "login_detail" preferences and fall back to empty
        // strings; latitude, longitude and miles are sent as their decimal text.
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("userId", prefs.getString("userId", ""));
        hmap.put("flag", "0");
        hmap.put("latitude", latitude + "");
        hmap.put("longitude", longitude + "");
        hmap.put("mileval", miles + "");
        hmap.put("areaId", prefs.getString("areaId", ""));

        // The tag "getCompanyListByLatLongAndroid" given here is the one onVolleyResponse matches
        // to send the reply to setCompanyList.
        callVolley(context, Constant.POST_TYPE,
                "getCompanyListByLatLongAndroid", Constant.WEBSERVICE_URL,
                hmap, Constant.CALL_TIME_OUT, Constant.SHOULD_CACHE,
                Constant.VOLLEY_RETRY_COUNT, Constant.IS_PROGRESSDAILOG_SHOW,
                Constant.IS_PROGRESSDAILOG_CANCELABLE, this);

    }

    /**
     * This method gets the response of getCompanyList() and sets it in the array
     *
     * @param response
     */
    private void setCompanyList(String response) {
        try {
            // A reply that is not valid JSON, or lacks status, throws JSONException, which is
            // printed, and nothing is shown to the user.
            JSONObject jsonObject = new JSONObject(response);
            // Status 1 means success. The list is rebuilt once every company is read, so a
            // successful reply replaces all previous companies and a bad one keeps them.
            if (jsonObject.getInt("status") == 1) {

                if (arrayofLatLong == null) {
                    arrayofLatLong = new ArrayList<CompanyForMap>();
                }
                // Companies are parsed into a temporary list; a missing key or a wrongly typed
                // value in any entry throws before the shared list is touched.
                ArrayList<CompanyForMap> companies = new ArrayList<CompanyForMap>();

                final JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObjectCompany = jsonArray
                            .getJSONObject(i);
                    Log.d("Find", "Map-json of cmp Array" + jsonObjectCompany);
                    CompanyForMap companyForMap = new CompanyForMap(
                            jsonObjectCompany.getInt("companyId"),
                            jsonObjectCompany.getString("companyName"),
                            jsonObjectCompany.getString("companyAddress"),
                            jsonObjectCompany.getString("companyCity"),
                            jsonObjectCompany.getString("companyLogo"),
                            jsonObjectCompany.getString("companyMapLogo"),
                            jsonObjectCompany.getInt("storeId"),
                            jsonObjectCompany.getDouble("latitude"),
                            jsonObjectCompany.getDouble("longitude"));
                    companies.add(companyForMap);
                }
                arrayofLatLong.clear();
                arrayofLatLong.addAll(companies);



                // The new list is drawn right away; with no map yet this pass does nothing and
                // onMapReady draws it later.
                setAllMarkerOnMap();

            } else if (jsonObject.getString("status").equals("101")) {
                // Reached when status is not 1; status is read again as a string, so a numeric 101
                // coerces to "101". Confirming the dialog calls callLogouts from the base class.
                new AlertDialog.Builder(this)
                        .setMessage(jsonObject.getString("message"))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callLogouts(ActivityMap.this);
                                    }
                                }).show();
            } else {
                // Any other status shows the server's message and leaves the current companies and
                // markers as they are.
                Toast.makeText(context, jsonObject.getString("message"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either location permission suffices, so a grant of fine or of coarse alone passes here.
        if (permissions.length > 0
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Only the location request code leads to loading; a grant for any other code does
            // nothing here.
            switch (requestCode) {
                case REQUEST_LOCATION_PERMISSION:
                    getUserLocation();
                    break;
                default:
                    break;
            }
        } else {
            // An empty permissions array, as for an interrupted request, also lands here, and no
            // company list is loaded.
            Toast.makeText(this, R.string.gps_permission_not_granted, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the stored coordinates change; markers and companies stay as they are until the
        // next getCompanyList or coupon launch uses the new values.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns false if the GPS provider check throws, and otherwise reports only the GPS provider,
     * not the network provider.
     */
    public boolean checkGPS(Context context) {
        Log.d("checkGPS", "called");
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return gps_enabled;
    }

    /**
     * The dialog's positive button opens the system location settings using the passed context;
     * the negative button only dismisses it.
     */
    public void showGps(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.setTitle("Location Service");
        dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface,
                                int paramInt) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(myIntent);

            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel_gps), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface,
                                int paramInt) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Gets the current location of the user if location permission is granted,
     * then loads the company list.
     */
    private void getUserLocation() {
        // Without either location permission nothing happens, so no company list is requested.
        final LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = null;
            Location locationNetwork = lm
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGPS = lm
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // also registers for location updates
            Location locationNew = getLocation();
            // Precedence is the network last known fix, then the GPS last known fix, then the
            // result of getLocation; getLocation is called regardless because it also registers
            // for updates.
            if (locationNetwork != null) {
                location = locationNetwork;
            } else if (locationGPS != null) {
                location = locationGPS;
            } else if (locationNew != null) {
                location = locationNew;
            }
            // Both branches load companies; without any fix the query uses whatever coordinates
            // are already stored, at first the field defaults.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                getCompanyList();
            } else {
                getCompanyList();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timed logo hide so the counter is not incremented after the activity is
        // gone.
        mHandler.removeCallbacks(mRunnable);
        // Stops the location updates that getLocation requested.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * This Method is Use for Registration all Click with click Listener.
     */
    private void setAllClickListener() {
        btnBackMsgDisp.setOnClickListener(this);
        tvDistance.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        seekMile.setOnSeekBarChangeListener(this);
        rlLogo.setOnClickListener(this);

        // queue is an inherited field; it gets a new Volley request queue bound to this activity
        // before any web call is made.
        queue = Volley.newRequestQueue(this);
    }

    /**
     * Click listener of all controls
     */
    @Override
    public void onClick(View v) {
        // tvDistance and tvOk both toggle the radius panel; showHideMile tells them apart by view
        // id.
        switch (v.getId()) {
            case R.id.btnBackMsgDisp:
                finish();
                overridePendingTransition(R.anim.enter_from_right,
                        R.anim.exit_in_left);
                break;
            case R.id.tvDistance:
                showHideMile(v);
                break;
            case R.id.tvOk:
                showHideMile(v);
                break;
            // A tap on the logo cancels the pending timed hide and sends the hide message
            // directly, so the counter is incremented once instead of twice.
            case R.id.rlLogo:
                rlLogo.setVisibility(View.GONE);
                mHandler.removeCallbacks(mRunnable);
                mHandler.obtainMessage(1).sendToTarget();
                break;
            default:
                break;
        }

    }

    @Override
    public void onVolleyResponse(int responseCode, String mResponse,
                                 String responseTag) {
        Log.d("ResponseTag", responseTag + " " + responseCode);
        // A null body is treated as a timeout and shows the Constant.TimeOut text; replies with
        // other tags are ignored.
        if (mResponse == null) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setMessage(Constant.TimeOut);
            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            alert.create();
            alert.show();
        } else if (mResponse != null
                && responseTag.equals("getCompanyListByLatLongAndroid")) {
            setCompanyList(mResponse);

        }
    }


    @Override
    public void onVolleyError(int Code, String mError, String responseTag) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers of a list that arrived first are placed before loadMap adds the user marker, so
        // that first marker pass does not remove it.
        item_map = googleMap;
        if (item_map != null) {
            if (arrayofLatLong != null) {
                setAllMarkerOnMap();
            }
            loadMap();
        }

    }
}
