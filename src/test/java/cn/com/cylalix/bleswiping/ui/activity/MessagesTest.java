/*
 * Tests of the message centre, run against an empty push-message table. Messages are stored
 * through JPushReceiver.addPushMsg, the same path a received push takes. Each test then opens
 * MsgManageActivity and checks its list adapter, the read flags in MohurdDatabase, the row's
 * swipe-menu delete, and the detail screen that a row click starts. The helpers build a message,
 * read the stored messages back, and read a TextView's text by its resource name.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.cylalix.bleswiping.AppTestBase;
import cn.com.cylalix.bleswiping.persistence.MohurdDatabase;
import cn.com.cylalix.bleswiping.persistence.PushMessages;
import cn.com.cylalix.bleswiping.ui.entity.PushMessage;
import cn.com.cylalix.bleswiping.ui.receiver.JPushReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** H2: the message centre. */
public class MessagesTest extends AppTestBase {

    @Before
    public void noMessages() {
        // Deleting every row through the content resolver keeps messages from earlier tests out of
        // counts such as the adapter's 2.
        app().getContentResolver().delete(PushMessages.CONTENT_URI, null, null);
    }

    private static void received(String id, String desc, String summary) {
        PushMessage msg = new PushMessage();
        msg.setId(id);
        msg.setType("1");
        msg.setSubid("1");
        // The time is derived from the id: id "1" gives "2024-05-01 10:00" and id "2" gives
        // "2024-05-02 10:00", so message 2 is the later one. Only single-digit ids make a valid
        // day.
        msg.setTime("2024-05-0" + id + " 10:00");
        msg.setDesc(desc);
        msg.setSummary(summary);
        JPushReceiver.addPushMsg(app(), msg);
    }

    /**
     * Each call reads the database afresh, so the asserts below see the state after each step.
     */
    private static List<PushMessage> stored() {
        return MohurdDatabase.getInstance(app()).getPushedMessages();
    }

    private static String text(View view, String idName) {
        return ((TextView) view.findViewById(id(idName))).getText().toString();
    }

    @Test
    public void theMessagesAreListedMarkedReadSwipedAwayAndOpened() {
        received("1", "交易提醒", "您的交通卡充值50元成功");
        received("2", "物流信息", "您兑换的运动水杯已发货");
        MsgManageActivity screen = open(MsgManageActivity.class);
        ListView list = screen.findViewById(id("list_msg"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 shows message "2", the later time, so the list puts the newest message first.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("物流信息", text(first, "msg_desc"));
        assertEquals("您兑换的运动水杯已发货", text(first, "msg_summary"));
        // Nothing but opening the screen has happened, so opening it must mark both stored
        // messages read.
        assertTrue(stored().get(0).isRead() && stored().get(1).isRead());

        // the row's swipe menu: its one button deletes
        ((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0).performClick();
        // The delete must remove message 2 from the adapter and from the database alike, leaving
        // only id "1".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, stored().size());
        assertEquals("1", stored().get(0).getId());

        // Only the remaining message is left to click. The started intent is then opened as its
        // own screen so that its fields can be read.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent shown = nextStarted(500);
        assertEquals(MsgSummaryActivity.class.getName(), shown.getComponent().getClassName());
        MsgSummaryActivity summary = open(MsgSummaryActivity.class, shown);
        assertEquals("交易提醒", text(summary.getWindow().getDecorView(), "msg_desc"));
        assertEquals("您的交通卡充值50元成功", text(summary.getWindow().getDecorView(), "msg_summary"));
    }

    @Test
    public void noMessagesShowTheEmptyView() {
        MsgManageActivity screen = open(MsgManageActivity.class);
        // With no stored rows, the empty view is visible and the adapter holds nothing.
        assertEquals(View.VISIBLE, screen.findViewById(id("empty_msg")).getVisibility());
        assertEquals(0, ((ListView) screen.findViewById(id("list_msg"))).getAdapter().getCount());
    }
}
