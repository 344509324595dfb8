/*
 * Stand-in for com.unionpay.UPPayAssistEx (UnionPay payment plugin, not on any registry). There is
 * no bank here, so nothing is ever paid: startPay answers the calling Activity, as the plugin
 * does, through its onActivityResult with the extra "pay_result" = "cancel" (or "fail" for an
 * empty order number), never "success". Only tests can make it answer "success", through the
 * package-private testPaid flag (set from a test class in com.unionpay); no main code sets it.
 */
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** Request code of the plugin's answer. */
    static final int REQUEST_CODE = 10;
    /** Test seam: true makes the answer "success". Set only by tests. */
    static volatile boolean testPaid;

    /**
     * Starts paying order tn; returns 0, or -1 when there is no Activity to answer (the plugin is
     * then missing from the caller's point of view).
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        final Activity activity = (Activity) context;
        final Intent data = new Intent();
        data.putExtra("pay_result", tn == null || tn.length() == 0 ? "fail" : testPaid ? "success" : "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }

    /** Sends the user to the store page of the payment plugin. */
    public static void installUPPayPlugin(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.unionpay.uppay"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store on this device: nothing to install from
        }
    }
}
