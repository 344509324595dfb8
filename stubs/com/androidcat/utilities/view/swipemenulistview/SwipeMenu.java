/*
 * Stand-in for com.androidcat.utilities.view.swipemenulistview.SwipeMenu (androidcat utilities
 * library, not on any registry): the buttons that a swiped row of a SwipeMenuListView shows.
 */
package com.androidcat.utilities.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
