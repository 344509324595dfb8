/*
 * Exercises push registration and delivery against the app's receivers and its push-message table.
 * fromPushService broadcasts an intent with the push service's action and an optional message
 * extra, and stored reads the messages back from MohurdDatabase. Registration is checked after
 * startTheApp runs the splash screen through to the guide. The last test rebuilds the table in an
 * older column layout at version 1 before adding a message.
 */
package cn.com.cylalix.bleswiping.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.persistence.MohurdDatabase;
import cn.com.cylalix.bleswiping.persistence.PushMessages;
import cn.com.cylalix.bleswiping.ui.activity.GuideActivity;
import cn.com.cylalix.bleswiping.ui.activity.MsgManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.SplashActivity;
import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import server.PushServerState;

/** A4 registering for push, H1 receiving a pushed message. */
public class PushTest extends AppTestBase {

    @Before
    public void noMessages() {
        // Deletes every pushed message through the content provider, so each test's counts start
        // at zero.
        app().getContentResolver().delete(PushMessages.CONTENT_URI, null, null);
    }

    /** Delivers an intent of the push service to the app's own receivers, as the service does. */
    private static void fromPushService(String action, String message) {
        // The intent is limited to this package and carries the package name as a category, so
        // only this app's receivers whose filters list that category get it.
        Intent intent = new Intent(action).setPackage(app().getPackageName()).addCategory(app().getPackageName());
        // A null message sends the intent without the extra, as the notification-opened case does.
        app().sendBroadcast(message == null ? intent : intent.putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    private static List<PushMessage> stored() {
        return MohurdDatabase.getInstance(app()).getPushedMessages();
    }

    /** The splash screen moves on after its 3 s; waiting for it keeps its timer out of later tests. */
    private static void startTheApp() {
        open(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void theRegistrationIdIsKeptAndALoggedInStartRegistersIt() {
        String id = JPushInterface.getRegistrationID(app());
        // The registration id comes straight from the push library and must be non-empty before it
        // is compared with the stored value.
        assertFalse(id.isEmpty());
        // The app stores the id under JpushRegistrationID by itself, so the test waits for it.
        assertTrue(idleUntil(() -> id.equals(SharedPreferencesTools.getPreferenceValue(app(), "JpushRegistrationID")), 2000));
        login("13800138000", "123456");

        startTheApp();

        // After a logged-in start, the flag holds the string true, and the push server holds the
        // id under the account's mobile.
        assertEquals("true", SharedPreferencesTools.getPreferenceValue(app(), "isJPushResisger"));
        assertEquals(id, PushServerState.registrationId("13800138000"));
    }

    @Test
    public void aGuestStartRegistersNothing() {
        startTheApp();

        // A guest start leaves the flag unset, which reads back as an empty string, and the push
        // server holds no id for the account checked.
        assertEquals("", SharedPreferencesTools.getPreferenceValue(app(), "isJPushResisger"));
        assertNull(PushServerState.registrationId("13800138001"));
    }

    @Test
    public void aPushedMessageIsStoredListedAndItsNotificationOpensTheMessages() {
        // The payload carries every field of a message, but only the id, the summary and the
        // unread state are checked after it is stored.
        fromPushService(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"id\":\"m-1\",\"tag\":1,\"cate\":2,\"type\":\"3\","
                + "\"subid\":\"4\",\"operation\":0,\"time\":\"2024-05-01 10:00\",\"description\":\"交易提醒\","
                + "\"summary\":\"您的交通卡充值50元成功\"}");
        assertTrue(idleUntil(() -> stored().size() == 1, 3000));
        PushMessage msg = stored().get(0);
        assertEquals("m-1", msg.getId());
        assertEquals("您的交通卡充值50元成功", msg.getSummary());
        assertFalse(msg.isRead());

        // The opened-notification intent has no message, yet it must start the message list, which
        // then shows the one stored message.
        fromPushService("cn.jpush.android.intent.NOTIFICATION_OPENED", null);
        Intent opened = nextStarted(1000);
        assertEquals(MsgManageActivity.class.getName(), opened.getComponent().getClassName());
        MsgManageActivity messages = open(MsgManageActivity.class, opened);
        assertEquals(1, ((ListView) messages.findViewById(id("list_msg"))).getAdapter().getCount());
    }

    @Test
    public void aMessageThatIsNotOneIsDropped() {
        // Of three payloads, the one without an id and the one that is not JSON are dropped, so
        // only the one with an id is stored.
        fromPushService(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"summary\":\"no id\"}");
        fromPushService(JPushInterface.ACTION_MESSAGE_RECEIVED, "not json");
        fromPushService(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"id\":\"m-2\",\"description\":\"物流信息\",\"summary\":\"已发货\"}");
        assertTrue(idleUntil(() -> stored().size() == 1, 3000));
        assertEquals("m-2", stored().get(0).getId());
    }

    @Test
    public void aTableOfTheOlderLayoutIsUpgradedAndKeepsEveryField() {
        SQLiteDatabase db = MohurdDatabase.getmDatabase();
        // The table is recreated without the subid and operation columns and the version is set to
        // 1, so the write below succeeds only if the database upgrades the table first.
        db.execSQL("DROP TABLE t_push_message");
        db.execSQL("CREATE TABLE t_push_message (_id INTEGER PRIMARY KEY, id TEXT UNIQUE, tag INTEGER, cate INTEGER,"
                + " type INTEGER, time TEXT, description TEXT, summary TEXT, is_read NUMERIC)");
        db.setVersion(1);
        PushMessage msg = new PushMessage();
        msg.setId("m-3");
        msg.setSubid("4");
        msg.setOperation(1);
        msg.setSummary("您的交通卡充值50元成功");
        MohurdDatabase.getInstance(app()).addPushMessage(msg);

        // Reading back subid and operation shows that the upgraded table has those columns and
        // kept the values written.
        assertEquals(1, stored().size());
        assertEquals("4", stored().get(0).getSubid());
        assertEquals(1, stored().get(0).getOperation());
    }
}
