/*
 * Calls ServerManager.searchEvent with a Handler on the main looper and records each message it
 * posts. A logged-in user with a band stored under the BleProfile key gets a message with what
 * 4100, whose obj is the event's JSON string, and that same string is saved under the EVENT
 * preference. Without a stored band, no message arrives and EVENT stays empty. Preferences are
 * cleared before each login, so no band or event carries over from another test.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import band.BandHost;
import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** D7: the event feed (1309). No screen asks for it; ServerManager.searchEvent is its whole path. */
public class ServerManagerTest extends AppTestBase {

    private final List<Message> got = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the Looper recycles the original after handleMessage
            // returns, which would clear its what and obj before the test reads them.
            got.add(Message.obtain(msg));
        }
    };

    @Before
    public void loggedIn() {
        SharedPreferencesTools.cleanPrefs(app());
        login("13800138000", "123456");
    }

    @Test
    public void theNewestEventIsKeptAndHandedOn() throws Exception {
        BleProfile band = new BleProfile();
        band.setAddr(BandHost.ADDRESS);
        // Only the address is set, and that is enough for searchEvent to ask for the event.
        new SharePreferencesUtil(app()).setSharePreferences(band, "BleProfile");
        new ServerManager(app(), handler).searchEvent();
        assertTrue(idleUntil(() -> !got.isEmpty(), 5000));
        assertEquals(4100, got.get(0).what);
        JSONObject event = new JSONObject((String) got.get(0).obj);
        assertEquals("周末健步走", event.getString("xpTheme"));
        assertEquals(got.get(0).obj, SharedPreferencesTools.getPreferenceValue(app(), "EVENT"));
    }

    @Test
    public void withoutABoundBandNoEventIsAskedFor() {
        new ServerManager(app(), handler).searchEvent();
        // No message should come, so a fixed wait stands in for a condition to poll.
        idle(500);
        assertTrue(got.isEmpty());
        assertEquals("", SharedPreferencesTools.getPreferenceValue(app(), "EVENT"));
    }
}
