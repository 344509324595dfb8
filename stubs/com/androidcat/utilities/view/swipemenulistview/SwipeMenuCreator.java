/*
 * Stand-in for com.androidcat.utilities.view.swipemenulistview.SwipeMenuCreator (androidcat
 * utilities library, not on any registry): fills the menu of each row of a SwipeMenuListView.
 */
package com.androidcat.utilities.view.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
