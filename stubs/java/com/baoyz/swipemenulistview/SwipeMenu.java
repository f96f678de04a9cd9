/*
 * Stand-in for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview), a library no registry
 * serves: the items one row reveals when swiped left, in the order they were added.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
