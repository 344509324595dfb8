/*
 * Points UpdataManager at a path on the local test server that the server refuses, confirms the
 * notice dialog, and expects a failure toast with the dialog closed.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.activity.HelpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** H7: the app update's download. */
public class UpdataManagerTest extends AppTestBase {

    @Test
    public void aDownloadTheServerRefusesEndsWithTheFailureMessage() {
        // The port comes from the system property bleswiping.server.port, or 18080 when it is
        // unset.
        String url = "http://localhost:" + Integer.getInteger("bleswiping.server.port", 18080) + "/files/none.apk";
        new UpdataManager(open(HelpActivity.class), url, 1, 2).showNoticeDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the dialog's confirm view starts the download.
        dialog.findViewById(id("tv_nfc_confirm")).performClick();
        assertTrue(toastShown("网络断开，请稍候再试", 5000));
        assertFalse(dialog.isShowing());
    }
}
