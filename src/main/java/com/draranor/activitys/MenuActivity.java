package com.draranor.activitys;

import android.content.Intent;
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
import com.draranor.fragment.FragmentProfile;
import com.draranor.fragment.FragmentShare;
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
    public Toolbar toolbar;
    public TextView toolBarTitle;
    public ImageView toolbarLeftImg, toolbarRightImg;
    public DrawerLayout drawerLayout;
    private ListView lvMenu;
    private AdapterMenuList adapterMenuList;
    private ArrayList<MenuListModel> menuList = new ArrayList<>();
    private SharedPreferences prefs;
    private int selectedRow = 0;
    private int couponCnt = 0, competitionCnt = 0, medlingerCnt = 0, stemCnt = 0, webstoreCnt = 0, webstorestoreCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        menuActivity = this;
        prefs = getSharedPreferences("login_detail", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbarM);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        toolbarRightImg = (ImageView) findViewById(R.id.toolbarRightImg);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        ((TextView) findViewById(R.id.tvMenuUser)).setText(prefs.getString("firstname", "") + " " + prefs.getString("lastName", ""));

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
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    goBack();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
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
                    toolBarTitle.setText(menuList.get(selectedRow).getMenuName());
                }
            }
        });

        if (savedInstanceState == null) {
            openFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        callBadgeCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (menuActivity == this) {
            menuActivity = null;
        }
    }

    /** Opens the screen an intent asks for; the coupons when it asks for none. */
    private void openFromIntent(Intent intent) {
        if ("FragmentProfileFromQuestion".equals(intent.getStringExtra("FragName"))) {
            // A winning answer asks for the profile ("fromQuestion": saving or back closes this menu).
            selectRow(9);
            return;
        }
        selectRow(0);
    }

    /** A tap on a row's badge. */
    @Override
    public void onItemClick(View view, int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (position == 5) {
            toolBarTitle.setText(menuList.get(position).getMenuName());
            pushFragment(competitionList(2));
        }
    }

    /** Switches the main screen to the given row's. */
    private void selectRow(int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        Fragment fragment = null;
        switch (position) {
            case 5:
                fragment = competitionList(1);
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
            selectedRow = position;
            adapterMenuList.selectedMenuID(position);
            toolBarTitle.setText(menuList.get(position).getMenuName());
            setReplaceFragment(fragment, R.id.frmMainContainer);
        }
    }

    /** The competition questions: from 1 all open ones, from 2 those new since the last visit. */
    private Fragment competitionList(int from) {
        Fragment fragment = new FragmentCompetitionList();
        Bundle args = new Bundle();
        args.putInt("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /** Opens a screen above the current one; back returns to it. */
    private void pushFragment(Fragment fragment) {
        resetToolbar();
        getSupportFragmentManager().beginTransaction().replace(R.id.frmMainContainer, fragment).addToBackStack(null).commit();
    }

    /** Shows the fragment as the current screen, in place of the one shown. */
    public void setFragment(Fragment fragment, int containerId) {
        resetToolbar();
        toolbarLeftImg.setImageResource(R.drawable.menu_icon);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /** Makes the fragment the main screen, closing every screen opened above it. */
    public void setReplaceFragment(Fragment fragment, int containerId) {
        popAllFragments();
        setFragment(fragment, containerId);
    }

    public void popAllFragments() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Leaves the given screen for the one below it, or for the coupons when it is the main one. */
    public void backFromFragment(Fragment fragment) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            goBack();
        } else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            selectRow(0);
        }
    }

    private void goBack() {
        resetToolbar();
        getSupportFragmentManager().popBackStack();
    }

    /** The right toolbar image belongs to the screen shown; each screen sets its own. */
    private void resetToolbar() {
        toolbarRightImg.setVisibility(View.GONE);
        toolbarRightImg.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frmMainContainer);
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

    /** Asks the server how much is new for the badges. */
    private void callBadgeCounts() {
        // Counts the competitions new since the list was last seen; only the list moves that mark.
        HashMap<String, String> competitions = new HashMap<>();
        competitions.put("userId", prefs.getString("userId", ""));
        competitions.put("flag", "0");
        competitions.put("time", prefs.getString("lastCompSeen", ""));
        callVolley(this, Constant.POST_TYPE, "getTheCompetition", Constant.WEBSERVICE_URL, competitions,
                Constant.CALL_TIME_OUT, false, Constant.RETRY, false, false, this);
    }

    private void showBadges() {
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
        adapterMenuList = new AdapterMenuList(statusBarHeight, this, menuList, this, couponCnt, competitionCnt,
                medlingerCnt, stemCnt, webstoreCnt, webstorestoreCnt, false);
        lvMenu.setAdapter(adapterMenuList);
        adapterMenuList.selectedMenuID(selectedRow);
    }

    @Override
    public void onVolleyResponse(int responseCode, String response, String tag) {
        if (response != null && tag.equals("getTheCompetition")) {
            try {
                JSONObject json = new JSONObject(response);
                competitionCnt = json.getString("status").equals("1") ? json.getJSONArray("data").length() : 0;
                showBadges();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVolleyError(int errorCode, String message, String tag) {
    }
}
