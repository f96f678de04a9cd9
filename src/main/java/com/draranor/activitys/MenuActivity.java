/*
 * Hosts every menu screen in frmMainContainer and builds the twelve-row side menu, whose row
 * positions are the fixed numbers every switch here relies on. A row tap goes to selectRow, which
 * makes that row's fragment the main screen and clears the back stack. A badge tap goes to
 * onItemClick, which pushes a "what is new" fragment onto the back stack instead. The back-stack
 * listener switches the left toolbar image between menu and back, and restores the row's title
 * when the stack empties. Badge counts come from five server calls made on resume and whenever the
 * drawer starts to open; each reply sets one count and rebuilds the menu adapter.
 */
package com.draranor.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.adapters.AdapterMenuList;
import com.draranor.baseclass.BaseFragment;
import com.draranor.baseclass.BaseFragmentActivity;
import com.draranor.fragment.FragmentAbout;
import com.draranor.fragment.FragmentCompetitionList;
import com.draranor.fragment.FragmentCoupon;
import com.draranor.fragment.FragmentCouponDisplay;
import com.draranor.fragment.FragmentEducationList;
import com.draranor.fragment.FragmentHomeWork;
import com.draranor.fragment.FragmentKarriere;
import com.draranor.fragment.FragmentMessages;
import com.draranor.fragment.FragmentProfile;
import com.draranor.fragment.FragmentShare;
import com.draranor.fragment.FragmentVote;
import com.draranor.globals.Constant;
import com.draranor.interfaces.OnItemClickListener;
import com.draranor.model.MenuListModel;
import com.draranor.webservice.IVolleyResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The hub after log-in: a toolbar, the side menu and the container every menu screen is shown in.
 */
public class MenuActivity extends BaseFragmentActivity implements OnItemClickListener, IVolleyResponse {

    /** The running menu, or null when none is running. */
    public static MenuActivity menuActivity = null;
    /**
     * These views are looked up once in onCreate and kept for the activity's lifetime.
     */
    public Toolbar toolbar;
    public TextView toolBarTitle;
    public ImageView toolbarLeftImg, toolbarRightImg;
    public DrawerLayout drawerLayout;
    private ListView lvMenu;
    private AdapterMenuList adapterMenuList;
    private ArrayList<MenuListModel> menuList = new ArrayList<>();
    private SharedPreferences prefs;
    /**
     * Remembered so the title and the highlighted row can be restored after pushed screens are
     * popped, and after the adapter is rebuilt.
     */
    private int selectedRow = 0;
    /** The tabs of rows 1 (online coupons) and 2 (more offers) of the coupon screens. */
    private static final String[] ONLINE_TABS = {"CoupenOnline", "MoreData"};
    /** A log-out from the profile a winning answer opened ("fromQuestion") closes every menu. */
    private final BroadcastReceiver loggedOut = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * The last known badge counts, 0 until their replies arrive; every showBadges hands them to a
     * new adapter.
     */
    private int couponCnt = 0, competitionCnt = 0, medlingerCnt = 0, stemCnt = 0, webstoreCnt = 0, webstorestoreCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Published for the activity's lifetime; onDestroy clears it only if it still points at
        // this instance.
        menuActivity = this;
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(loggedOut, new IntentFilter("fromQuestion"));
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbarM);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        toolbarRightImg = (ImageView) findViewById(R.id.toolbarRightImg);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        ((TextView) findViewById(R.id.tvMenuUser)).setText(prefs.getString("firstname", "") + " " + prefs.getString("lastName", ""));

        // The order of these adds fixes the position numbers used by selectRow, onItemClick,
        // openFromIntent and ONLINE_TABS; for example, row 6 is the messages and row 9 the
        // profile.
        menuList.add(new MenuListModel(getString(R.string.coupon), R.drawable.menu_coupon));
        menuList.add(new MenuListModel(getString(R.string.onlineCoupon), R.drawable.menu_online));
        menuList.add(new MenuListModel(getString(R.string.moreData), R.drawable.menu_more));
        menuList.add(new MenuListModel(getString(R.string.home_work_planner), R.drawable.menu_homework));
        menuList.add(new MenuListModel(getString(R.string.Karriere_Fremtding_menu_name), R.drawable.menu_education));
        menuList.add(new MenuListModel(getString(R.string.competition_menu), R.drawable.menu_competition));
        menuList.add(new MenuListModel(getString(R.string.message_title), R.drawable.menu_messages));
        menuList.add(new MenuListModel(getString(R.string.tem_menu), R.drawable.menu_vote));
        menuList.add(new MenuListModel(getString(R.string.karriere_menu), R.drawable.menu_career));
        menuList.add(new MenuListModel(getString(R.string.profile), R.drawable.menu_profile));
        menuList.add(new MenuListModel(getString(R.string.about_menu), R.drawable.menu_about));
        menuList.add(new MenuListModel(getString(R.string.share_menu), R.drawable.menu_share));
        // Creates the first adapter before anything calls selectRow, which needs it to highlight a
        // row.
        showBadges();
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRow(position);
            }
        });

        toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same image acts as back while pushed screens exist and opens the drawer
                // otherwise, matching the icon the back-stack listener sets.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    goBack();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        // The badges are counted again whenever the menu starts to open; the stored message count
        // changes without the menu too (pushes, the messages screen).
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // A state change while the drawer is not yet open marks the start of an opening
                // drag or animation, so the counts are refreshed before the user sees them.
                if (newState != DrawerLayout.STATE_IDLE && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    showBadges();
                    callBadgeCounts();
                }
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    toolbarLeftImg.setImageResource(R.drawable.back_icon);
                } else {
                    toolbarLeftImg.setImageResource(R.drawable.menu_icon);
                    // Pushed screens set their own title, so when the last one is popped the title
                    // returns to the selected row's name.
                    toolBarTitle.setText(menuList.get(selectedRow).getMenuName());
                }
            }
        });

        // On recreation the fragment manager restores the screen that was shown, so opening a row
        // again would replace it.
        if (savedInstanceState == null) {
            openFromIntent(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        callBadgeCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loggedOut);
        if (menuActivity == this) {
            menuActivity = null;
        }
    }

    /** Opens the screen an intent asks for (a push's "GCMnotification": the messages); the coupons when it asks for none. */
    private void openFromIntent(Intent intent) {
        // The profile request is checked before the push extra, so it wins when both are present.
        if ("FragmentProfileFromQuestion".equals(intent.getStringExtra("FragName"))) {
            // A winning answer asks for the profile ("fromQuestion": saving or back closes this menu).
            selectRow(9);
            return;
        }
        // The push extra is tested only for presence; any value opens the messages, row 6.
        selectRow(intent.hasExtra("GCMnotification") ? 6 : 0);
    }

    /** A tap on a row's badge: what is new in that row, above the current screen. */
    @Override
    public void onItemClick(View view, int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Fragment fragment = null;
        // Only rows 0, 1, 2, 5, 6 and 7 have a badge screen; other positions leave fragment null,
        // and nothing changes apart from the drawer closing.
        switch (position) {
            case 0:
                fragment = withArgs(new FragmentCouponDisplay(), 3, null);
                break;
            case 1:
            case 2:
                // Rows 1 and 2 share this case; subtracting one picks their tab, so row 2 gives
                // "MoreData" with "from" 6.
                fragment = withArgs(new FragmentCouponDisplay(), 6, ONLINE_TABS[position - 1]);
                break;
            case 5:
                fragment = withArgs(new FragmentCompetitionList(), 2, null);
                break;
            case 6:
                fragment = new FragmentMessages();
                break;
            case 7:
                fragment = withArgs(new FragmentVote(), 2, null);
                break;
            default:
                break;
        }
        if (fragment != null) {
            // The title is set before the push, and the back-stack listener restores the row's
            // title once this screen is popped.
            toolBarTitle.setText(menuList.get(position).getMenuName());
            pushFragment(fragment);
        }
    }

    /** Switches the main screen to the given row's. */
    private void selectRow(int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Fragment fragment = null;
        // An unknown position leaves fragment null, so the selection, title and screen all stay
        // unchanged.
        switch (position) {
            case 0:
                fragment = new FragmentCoupon();
                break;
            case 1:
            case 2:
                fragment = withArgs(new FragmentCoupon(), 5, ONLINE_TABS[position - 1]);
                break;
            case 3:
                fragment = new FragmentHomeWork();
                break;
            case 4:
                fragment = new FragmentEducationList();
                break;
            case 5:
                fragment = withArgs(new FragmentCompetitionList(), 1, null);
                break;
            case 6:
                fragment = new FragmentMessages();
                break;
            case 7:
                fragment = withArgs(new FragmentVote(), 1, null);
                break;
            case 8:
                fragment = new FragmentKarriere();
                break;
            case 9:
                fragment = new FragmentProfile();
                break;
            case 10:
                fragment = new FragmentAbout();
                break;
            case 11:
                fragment = new FragmentShare();
                break;
            default:
                break;
        }
        if (fragment != null) {
            // The row is recorded before the swap, so the back-stack listener and later adapter
            // rebuilds use the new row.
            selectedRow = position;
            adapterMenuList.selectedMenuID(position);
            toolBarTitle.setText(menuList.get(position).getMenuName());
            setReplaceFragment(fragment, R.id.frmMainContainer);
        }
    }

    /**
     * The fragment with its "from" argument (1: the whole list, 2 or 3: what is new since the last
     * visit, 5 and 6: the online variants of the coupons) and, for the online coupons, its tab.
     */
    private static Fragment withArgs(Fragment fragment, int from, String whichTab) {
        // The arguments must be set before the fragment is added, so they are attached here, right
        // after construction.
        Bundle args = new Bundle();
        args.putInt("from", from);
        if (whichTab != null) {
            args.putString("whichTab", whichTab);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /** Opens a screen above the current one; back returns to it. */
    private void pushFragment(Fragment fragment) {
        resetToolbar();
        // A null back-stack name with addToBackStack lets goBack pop this screen alone.
        getSupportFragmentManager().beginTransaction().replace(R.id.frmMainContainer, fragment).addToBackStack(null).commit();
    }

    /** Shows the fragment as the current screen, in place of the one shown. */
    public void setFragment(Fragment fragment, int containerId) {
        resetToolbar();
        // A main screen has no screen below it, so the left image goes back to the menu icon.
        toolbarLeftImg.setImageResource(R.drawable.menu_icon);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /** Makes the fragment the main screen, closing every screen opened above it. */
    public void setReplaceFragment(Fragment fragment, int containerId) {
        // Pops every pushed screen first, so the new main screen is not left with stale entries
        // that back would return to.
        popAllFragments();
        setFragment(fragment, containerId);
    }

    public void popAllFragments() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Leaves the given screen for the one below it, or for the coupons when it is the main one. */
    public void backFromFragment(Fragment fragment) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            goBack();
        } else {
            // The main screen is removed before the coupons, row 0, take its place.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            selectRow(0);
        }
    }

    private void goBack() {
        // The screen being left loses its right toolbar image before the one below it shows.
        resetToolbar();
        getSupportFragmentManager().popBackStack();
    }

    /** The right toolbar image belongs to the screen shown; each screen sets its own. */
    private void resetToolbar() {
        toolbarRightImg.setVisibility(View.GONE);
        // The old click listener is dropped as well, so a hidden image keeps no handler from the
        // previous screen.
        toolbarRightImg.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frmMainContainer);
        // The order matters: an open drawer closes first, then the current screen may consume the
        // press, then pushed screens pop, and only then does the activity finish.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (current instanceof BaseFragment && ((BaseFragment) current).onBackFromFragment()) {
            return;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            goBack();
        } else {
            finish();
        }
    }

    /**
     * Asks the server how much is new for the badges: each count is of what is new since the mark
     * that row's list keeps (with the list's own default); only the list moves its mark.
     */
    private void callBadgeCounts() {
        // Unix time in seconds, used as the default mark for the coupon rows.
        String now = "" + System.currentTimeMillis() / 1000;
        // With no stored mark, the coupon rows send the current time.
        callCount("getTheCoupon", prefs.getString("lastCoupanSeen", now));
        callCount("getTheCouponWebstore", prefs.getString("lastOnlinecouponSeen", now));
        // Both online coupon counts measure from the same "lastOnlinecouponSeen" mark.
        callCount("getTheCouponStoreWebstore", prefs.getString("lastOnlinecouponSeen", now));
        // Competitions send an empty mark when none is stored, and the vote row sends "0".
        callCount("getTheCompetition", prefs.getString("lastCompSeen", ""));
        callCount("getTheStem", prefs.getString("previousStemTime", "0"));
    }

    private void callCount(String tag, String since) {
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("userId", prefs.getString("userId", ""));
        hmap.put("flag", "0");
        hmap.put("time", since);
        // Caching is off, and the two falses show no progress dialog, so these calls run unseen;
        // the tag comes back with the reply and picks which count is set.
        callVolley(this, Constant.POST_TYPE, tag, Constant.WEBSERVICE_URL, hmap, Constant.CALL_TIME_OUT, false, Constant.RETRY, false, false, this);
    }

    /** How many rows a successful list reply holds; 0 for any other reply. */
    private static int rowCount(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // For example, {"status":"1","data":[a,b,c]} gives 3, while any other status, a
            // missing key or invalid JSON gives 0.
            return reply.getString("status").equals("1") ? reply.getJSONArray("data").length() : 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    private void showBadges() {
        // The message count is not fetched from the server; it is read from the stored "msg_badge"
        // value, which must be a decimal integer string for parseInt.
        medlingerCnt = Integer.parseInt(prefs.getString("msg_badge", "0"));
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no "status_bar_height" dimen, and the
        // height then falls back to 0.
        int statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
        // A new adapter is built with the current counts rather than updating the old one, so the
        // highlighted row is restored right after.
        adapterMenuList = new AdapterMenuList(statusBarHeight, this, menuList, this, couponCnt, competitionCnt,
                medlingerCnt, stemCnt, webstoreCnt, webstorestoreCnt, false);
        lvMenu.setAdapter(adapterMenuList);
        adapterMenuList.selectedMenuID(selectedRow);
    }

    @Override
    public void onVolleyResponse(int responseCode, String response, String tag) {
        if (response == null) {
            // A failed call leaves the previous count and badge as they were.
            return;
        }
        switch (tag) {
            case "getTheCoupon":
                couponCnt = rowCount(response);
                break;
            case "getTheCouponWebstore":
                webstoreCnt = rowCount(response);
                break;
            case "getTheCouponStoreWebstore":
                webstorestoreCnt = rowCount(response);
                break;
            case "getTheCompetition":
                competitionCnt = rowCount(response);
                break;
            case "getTheStem":
                stemCnt = rowCount(response);
                break;
            default:
                // Unknown tags return without rebuilding the adapter.
                return;
        }
        // Each reply rebuilds the menu once, so the five count calls cause up to five rebuilds.
        showBadges();
    }

    @Override
    public void onVolleyError(int errorCode, String message, String tag) {
    }
}
