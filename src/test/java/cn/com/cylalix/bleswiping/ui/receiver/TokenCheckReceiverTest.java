/*
 * Broadcasts the token-error action to this package and checks that a dialog appears with the
 * message about a login on another device, and that its cancel view then closes it.
 */
package cn.com.cylalix.bleswiping.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** B10: the token-error broadcast (nothing in the app sends it) warns that the account is in use elsewhere. */
public class TokenCheckReceiverTest extends AppTestBase {

    @Test
    public void tokenErrorBroadcastShowsTheDialog() {
        app().sendBroadcast(new Intent("com.whty.receiver.ACTION_TOKEN_ERROR").setPackage(app().getPackageName()));
        // getLatestDialog returns null until some dialog has been shown, so the wait checks for
        // null before isShowing.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户已经在其他设备上登录，请重新登录",
                ((TextView) dialog.findViewById(id("tv_dialog_msg"))).getText().toString());
        // Cancel must dismiss the dialog, which the next line checks.
        dialog.findViewById(id("tv_nfc_cancel")).performClick();
        assertTrue(!dialog.isShowing());
    }
}
