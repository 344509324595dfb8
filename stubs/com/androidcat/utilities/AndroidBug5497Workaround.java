/*
 * Stand-in for com.androidcat.utilities.AndroidBug5497Workaround (androidcat utilities library,
 * not on any registry): in a full-screen activity adjustResize does not shrink the content when
 * the soft keyboard shows; this watches the visible window frame and sets the content's height to
 * the part the keyboard leaves free.
 */
package com.androidcat.utilities;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {

    private final View mChild;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mChild = content.getChildAt(0);
        if (mChild == null) {
            return;
        }
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        int usableNow = r.bottom - r.top;
        int full = mChild.getRootView().getHeight();
        if (usableNow == mUsableHeightPrevious || full <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = mChild.getLayoutParams();
        // A difference of more than a quarter of the window is taken to be the keyboard.
        lp.height = full - usableNow > full / 4 ? usableNow : ViewGroup.LayoutParams.MATCH_PARENT;
        mChild.requestLayout();
        mUsableHeightPrevious = usableNow;
    }
}
