/*
 * Robolectric tests of the side menu that MenuActivity shows after log-in. Each test logs in
 * through AppFlow's logInAsOla, drives the drawer by a toolbar click, an item click or back
 * presses, and then checks three things: the drawer's open state, the rows its adapter builds, and
 * which fragment sits in frmMainContainer. settle or pass is called between each action and its
 * asserts.
 */
package com.draranor;

import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.activitys.MenuActivity;
import com.draranor.fragment.FragmentAbout;
import com.draranor.fragment.FragmentShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.draranor.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The side menu after log-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * JUnit creates a new StandInServer for each test method through this rule.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void drawerShowsEveryRowAndOpensAboutAndShareUnderTheirTitles() {
        MenuActivity menu = logInAsOla();
        // The drawer opens from the toolbar's left image, not from a swipe.
        menu.toolbarLeftImg.performClick();
        settle(menu);
        assertTrue(menu.drawerLayout.isDrawerOpen(GravityCompat.START));

        ListView rows = (ListView) menu.findViewById(R.id.lvMenu);
        // The titles are listed in adapter order. Index 10 is "Om oss" and 11 is "Del", the two
        // rows clicked below, so reordering the menu breaks those checks as well as this loop.
        String[] names = {"Kuponger", "Nettkuponger", "Flere tilbud", "Lekseplanlegger", "Videre utdanning", "Konkurranser",
                "Meldinger", "Stem", "Karriere", "Profil", "Om oss", "Del"};
        assertEquals(names.length, rows.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // A null convertView asks the adapter for a new row at each position, so titles and
            // icons are read without the list having laid out any children.
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable());
        }

        // Clicking "Om oss" (10) must swap FragmentAbout into the container, copy the row's title
        // to the toolbar and close the drawer.
        shadowOf(rows).performItemClick(10);
        settle(menu);
        assertTrue(current(menu) instanceof FragmentAbout);
        assertEquals("Om oss", menu.toolBarTitle.getText().toString());
        assertFalse(menu.drawerLayout.isDrawerOpen(GravityCompat.START));

        // The "Del" row (11) is checked for its fragment and title only; the drawer state is not
        // asserted after it.
        shadowOf(rows).performItemClick(11);
        pass(500);
        assertTrue(current(menu) instanceof FragmentShare);
        assertEquals("Del", menu.toolBarTitle.getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenLeaves() {
        MenuActivity menu = logInAsOla();
        menu.drawerLayout.openDrawer(GravityCompat.START);
        settle(menu);
        menu.onBackPressed();
        settle(menu);
        assertFalse(menu.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /**
     * Returns whatever fragment fills the main container, typed as Object because callers only
     * test it with instanceof.
     */
    private static Object current(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frmMainContainer);
    }
}
