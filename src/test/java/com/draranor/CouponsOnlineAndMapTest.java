/*
 * Tests the online-coupon and more-offers lists (menu rows 1 and 2), the web view, calling a shop
 * from a coupon, and the store map, all logged in as the seeded verified user. Navigation helpers
 * such as openDrawer, companies, tile, openCompany and current come from the static import of
 * CouponsTest. The map tests answer the location request themselves through
 * onRequestPermissionsResult. They count store markers as child views of the map view that are
 * tagged with a titled Marker.
 */
package com.draranor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draranor.activitys.ActivityCouponDisplay;
import com.draranor.activitys.ActivityMap;
import com.draranor.activitys.ActivityWebView;
import com.draranor.activitys.MenuActivity;
import com.draranor.adapters.TestFragmentAdapter;
import com.draranor.fragment.FragmentCouponDisplay;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.draranor.AppFlow.*;
import static com.draranor.CouponsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Online coupons and more offers (menu rows 1 and 2), the web view, calling a shop, and the map. */
@RunWith(RobolectricTestRunner.class)
public class CouponsOnlineAndMapTest {

    /**
     * A JUnit rule wrapping each test; one map test also calls its static post directly.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void onlineCouponsRedirectOrOpenTheCouponsWhoseSiteOpensInTheWebView() {
        MenuActivity menu = logInAsOla();
        RecyclerView list = row(menu, 1);
        assertEquals("Nettkuponger", menu.toolBarTitle.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // The new-or-old label is hidden on the first online tile.
        assertEquals(View.GONE, tile(list, 0).findViewById(R.id.tvNewOld).getVisibility());

        // Tile 1 redirects: tapping its background opens the web view on the company's site
        // instead of its coupons.
        tile(list, 1).findViewById(R.id.rlCouponBg).performClick();
        assertEquals("http://www.klesbutikken.example", loadedUrl(follow(menu, ActivityWebView.class)));

        // Tile 0 opens its coupons in ActivityCouponDisplay, and online coupons hide the call
        // card.
        ActivityCouponDisplay pager = openCompany(menu, 0).get();
        assertEquals(View.GONE, pager.findViewById(R.id.cardbtnRing).getVisibility());
        TextView tillNett = (TextView) pager.findViewById(R.id.btnUseCoupon);
        assertEquals("Til nett", tillNett.getText().toString());
        // Kept so the later poll can tell that the pager's adapter was replaced.
        TestFragmentAdapter before = pager.mAdapter;
        tillNett.performClick();
        // Here the pager, not the menu, starts the web view, and the toolbar shows only the host
        // part of the coupon's address.
        ActivityWebView web = follow(pager, ActivityWebView.class);
        assertEquals("http://www.nettbutikken.example/rabatt", loadedUrl(web));
        assertEquals("www.nettbutikken.example", ((TextView) web.findViewById(R.id.toolBarTitle)).getText().toString());
        // The click's reply is the company's list again, and the pager is rebuilt from it.
        waitUntil(() -> pager.mAdapter != before && pager.mAdapter.getCount() == 2);

        // An empty url extra must show the no-page text and leave the WebView with no load.
        ActivityWebView empty = Robolectric.buildActivity(ActivityWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class).putExtra("url", "")).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoPage).getVisibility());
        assertNull(shadowOf((WebView) empty.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moreOffersOpenTheirPageOrTheirCouponsWhoseShopIsCalledAfterPermission() {
        MenuActivity menu = logInAsOla();
        RecyclerView list = row(menu, 2);
        assertEquals("Flere tilbud", menu.toolBarTitle.getText().toString());
        // Row 2's tile 1 also opens a page in the web view.
        tile(list, 1).findViewById(R.id.rlCouponBg).performClick();
        assertEquals("https://www.reisebyraet.example/tilbud", loadedUrl(follow(menu, ActivityWebView.class)));

        ActivityCouponDisplay pager = openCompany(menu, 0).get();
        View ring = pager.findViewById(R.id.btnRing);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.cardbtnRing).getVisibility());
        // Without CALL_PHONE granted, the tap requests exactly that permission and places no call.
        ring.performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(pager).getLastRequestedPermission().requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(pager).getNextStartedActivity().getAction());

        // Granting it on the application lets the next tap pass the permission check and start
        // ACTION_CALL with the shop's tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ring.performClick();
        Intent call = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+4722000000", call.getDataString());

        // The coupon on page 1 has no phone number, so the tap shows a toast and starts nothing.
        pager.mPager.setCurrentItem(1);
        ring.performClick();
        assertEquals("Det finnes ikke noe telefonnummer å ringe.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void theOnlineBadgesCountWhatIsNewAndATapShowsJustThose() {
        // Seeded before login: both online badges (rows 1 and 2) are counted against this one
        // value, and each shows 1.
        prefs().edit().putString("lastOnlinecouponSeen", "1735689600").commit();
        MenuActivity menu = logInAsOla();
        openDrawer(menu);
        waitUntil(() -> "1".equals(badgeText(menu, 1)) && "1".equals(badgeText(menu, 2)));

        // Tapping row 2's badge opens a FragmentCouponDisplay of only the new coupons and replaces
        // the seen value.
        badgeOf(menu, 2).performClick();
        settle(menu);
        waitUntil(() -> current(menu) instanceof FragmentCouponDisplay && ((FragmentCouponDisplay) current(menu)).mAdapter != null);
        FragmentCouponDisplay news = (FragmentCouponDisplay) current(menu);
        assertEquals(1, news.mAdapter.getCount());
        assertNotEquals("1735689600", prefs().getString("lastOnlinecouponSeen", ""));
        TextView tillNett = (TextView) news.getView().findViewById(R.id.btnUseCoupon);
        assertEquals("Til nett", tillNett.getText().toString());
        TestFragmentAdapter before = news.mAdapter;
        tillNett.performClick();
        // The pager is a fragment here, so the menu activity starts the web view.
        follow(menu, ActivityWebView.class);
        // The server took the click: its reply, the coupon's company's list, rebuilds the pager.
        waitUntil(() -> news.mAdapter != before);

        // Reopening the drawer reloads the badges; with the seen value moved, both end up hidden.
        menu.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START);
        settle(menu);
        waitUntil(() -> badgeText(menu, 1) == null && badgeText(menu, 2) == null);
    }

    @Test
    public void theMapAsksForLocationAndMarksTheStoresWithinTheRadius() {
        ActivityMap map = openMap(logInAsOla(), Manifest.permission.ACCESS_COARSE_LOCATION); // approximate location is enough
        // Within 10 km of Lillestrøm: the store there, not the ones in Oslo (17-19 km) or Drammen.
        assertEquals(1, markerViews(map).size());
        // A marker view's tag is its Marker; the one store within 10 km sits at the device's
        // latitude.
        assertEquals(59.956, ((Marker) markerViews(map).get(0).getTag()).getPosition().latitude, 1e-9);
        assertEquals("10 km", ((TextView) map.findViewById(R.id.tvDistance)).getText().toString());
    }

    @Test
    public void aWiderRadiusFetchesTheFartherStoresToo() {
        ActivityMap map = openMap(logInAsOla(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Tapping the distance label opens the radius panel.
        map.findViewById(R.id.tvDistance).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.rlMiles).getVisibility());
        ((SeekBar) map.findViewById(R.id.seekMile)).setProgress(25);
        // OK closes the panel and fetches stores again. The SeekBar's progress is the radius in
        // km, so 25 gives the label 25 km and four markers.
        map.findViewById(R.id.tvOk).performClick();
        waitUntil(() -> markerViews(map).size() == 4);
        assertEquals(View.GONE, map.findViewById(R.id.rlMiles).getVisibility());
        assertEquals("25 km", ((TextView) map.findViewById(R.id.tvDistance)).getText().toString());
    }

    @Test
    public void aTappedMarkerOpensItsCompanysCouponsWhoseMapIconLeadsBack() {
        ActivityMap map = openMap(logInAsOla(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Before any widening, the only marker is the Lillestrøm store; tapping it opens its
        // company's coupons.
        markerViews(map).get(0).performClick();
        ActivityCouponDisplay pager = follow(map, ActivityCouponDisplay.class);
        // The pager's adapter is set once the company's coupons arrive.
        waitUntil(() -> pager.mAdapter != null);
        assertEquals("Sportshuset", ((TextView) pager.findViewById(R.id.toolBarTitle)).getText().toString());
        assertEquals(2, pager.mAdapter.getCount());

        // The pager's map icon finishes the pager and starts the map again.
        pager.findViewById(R.id.toolbarRightImg).performClick();
        assertTrue(pager.isFinishing());
        assertNotNull(follow(pager, ActivityMap.class));
    }

    @Test
    public void refusingLocationShowsItsMessageAndFetchesNothing() {
        // With nothing granted, openMap answers both permissions as denied and does not wait for
        // markers.
        ActivityMap map = openMap(logInAsOla());
        assertEquals("Tillatelse til posisjon ble ikke gitt.", ShadowToast.getTextOfLatestToast());
        // A second of idle time lets any queued fetch run. No markers and no progress dialog owned
        // by the map show that no request was made.
        pass(1000);
        assertTrue(markerViews(map).isEmpty());
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog
                && ((ProgressDialog) d).getOwnerActivity() == map).count());
    }

    @Test
    public void storesThatArriveBeforeTheMapIsReadyAreMarkedAndLeavingStopsTheLocationUpdates() throws Exception {
        // The login is run only for its effect on the app's state; the returned menu is not
        // needed.
        logInAsOla();
        LocationManager locations = atLillestrom();
        // Only created, not started, so the reply fed in next arrives before the map is ready to
        // draw.
        ActivityController<ActivityMap> controller = Robolectric.buildActivity(ActivityMap.class).create();
        ActivityMap map = controller.get();
        // The reply comes from asking the server directly with the device's position and a 10 km
        // radius, under the map's own tag.
        map.onVolleyResponse(200, StandInServer.post("getCompanyListByLatLongAndroid", "userId", "1", "flag", "0",
                "latitude", "59.956", "longitude", "11.05", "mileval", "10", "areaId", "1"), "getCompanyListByLatLongAndroid");
        // The rest of the lifecycle readies the map, which then marks the store it kept from the
        // early reply.
        controller.start().resume().visible();
        waitUntil(() -> markerViews(map).size() == 1);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant for fine location under request code 7 makes the map register one location
        // listener, and destroying the map must remove it.
        map.onRequestPermissionsResult(7, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    // --- helpers ---

    /**
     * Taps the coupon list's location icon on a device whose last known position is Lillestrøm,
     * answers the location question with the given grants, and returns the map once its stores
     * are shown (if any is granted).
     */
    private static ActivityMap openMap(MenuActivity menu, String... granted) {
        // Makes sure the company list is showing; there the toolbar's right image is the location
        // icon.
        companies(menu);
        menu.toolbarRightImg.performClick();
        // Placed before the map is created, so the map can read this position as the last known
        // location.
        atLillestrom();
        ActivityMap map = follow(menu, ActivityMap.class);
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        // The map requests fine and then coarse location; the answers below follow that order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Each requested permission is granted only if it is listed in granted. For example,
            // granted = {COARSE} gives answers {DENIED, GRANTED}.
            answers[i] = Arrays.asList(granted).contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Also granted on the application, so the map's own permission checks agree with the
        // answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        map.onRequestPermissionsResult(7, asked, answers);
        // With nothing granted no stores are fetched, so waiting for markers would time out.
        if (granted.length > 0) {
            waitUntil(() -> !markerViews(map).isEmpty());
        }
        return map;
    }

    /** A device whose network position is Lillestrøm. */
    private static LocationManager atLillestrom() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location lillestrom = new Location(LocationManager.NETWORK_PROVIDER);
        lillestrom.setLatitude(59.956);
        lillestrom.setLongitude(11.05);
        // The provider is enabled as well as given a position, so its last known location is
        // reported.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, lillestrom);
        return locations;
    }

    /** The map's marker views of stores (the user's own position has an untitled marker). */
    private static List<View> markerViews(ActivityMap map) {
        List<View> views = new ArrayList<>();
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            // Only children tagged with a titled Marker count as stores.
            if (child.getTag() instanceof Marker && !((Marker) child.getTag()).getTitle().isEmpty()) {
                views.add(child);
            }
        }
        return views;
    }

    /** Opens the menu's row and returns its company list, once loaded. */
    private static RecyclerView row(MenuActivity menu, int position) {
        openDrawer(menu);
        shadowOf((ListView) menu.findViewById(R.id.lvMenu)).performItemClick(position);
        // settle plays the drawer's slide to its end so the row's fragment is in place before
        // companies looks for it.
        settle(menu);
        return companies(menu);
    }

    private static View badgeOf(MenuActivity menu, int position) {
        ListView rows = (ListView) menu.findViewById(R.id.lvMenu);
        // A fresh row from getView reflects the adapter's current data, so every poll sees the
        // latest badge.
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.cirNotification);
    }

    /** The badge's number, or null while it is hidden. */
    private static String badgeText(MenuActivity menu, int position) {
        TextView badge = (TextView) badgeOf(menu, position);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static String loadedUrl(ActivityWebView web) {
        // Robolectric's WebView shadow records the last URL passed to loadUrl, and null means
        // nothing was loaded.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
