/*
 * Stand-in for com.androidcat.utilities.view.ToastUtil (androidcat utilities library, not on any
 * registry): shows short toasts in the middle of the screen, a new one replacing the last.
 */
package com.androidcat.utilities.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private final Context mContext;
    private Toast mToast;

    public ToastUtil(Context context) {
        mContext = context;
    }

    public void showCenterToast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
