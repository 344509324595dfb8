/*
 * Stand-in for com.androidcat.utilities.view.InputMethodRelativeLayout (androidcat utilities
 * library, not on any registry): a RelativeLayout that tells its listener when its height changes
 * by more than a quarter of the screen, which is the soft keyboard showing (shrink) or hiding.
 */
package com.androidcat.utilities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean keyboardShown, int w, int h);
    }

    private OnSizeChangedListenner mListener;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int screen = getResources().getDisplayMetrics().heightPixels;
        if (mListener != null && oldh != 0 && w == oldw && Math.abs(h - oldh) > screen / 4) {
            mListener.onSizeChange(h < oldh, w, h);
        }
    }
}
