package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import band.Purse;
import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.utils.ConvertUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.cardlib.utils.handler.FmshCardHandler;
import cn.com.cylalix.cardlib.utils.reader.SHReader;
import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManagerFactory;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.exception.BusinessException;

import java.net.ServerSocket;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.CardServerState;

/** The card's records (E3), finishing an unsettled load from them (E4) and a record's invoice code (E5). */
public class TransactionRecordActivityTest extends BandTestBase {

    private static final String USER = "13800138000";

    private ActivityController<SLMMainActivity> controller;
    private SLMMainActivity main;

    @Before
    public void forgetTheCard() {
        SharedPreferencesTools.cleanPrefs(app());
    }

    @After
    public void closeTheTab() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * An order of an earlier session, made with the card SDK straight on the band's secure element:
     * paid and loaded, or (loseLoad) paid with the load command lost on its way to the card.
     */
    private byte[] earlierOrder(int cents, final boolean loseLoad) throws Exception {
        final Purse purse = host.band().purse();
        SHReader reader = new SHReader(new FmshCardHandler() {
            private boolean on;

            public boolean connect() {
                purse.reset();
                return on = true;
            }

            public boolean isConnect() {
                return on;
            }

            public byte[] handle(byte[] cApdu) {
                return (loseLoad && cApdu[1] == 0x52) ? null : purse.transmit(cApdu);
            }

            public void disConnect() {
                on = false;
                purse.reset();
            }
        });
        String seid = ConvertUtil.bytesToHex(reader.getSeid4FmshChip()).toUpperCase();
        reader.login(seid, ConvertUtil.encrypByMd5(seid).toUpperCase());
        byte[] appNo = reader.getAppNo();
        MainOrder order = reader.applyPay(cents, appNo);
        try {
            assertTrue(reader.recharge(order.getId(), appNo));
        } catch (BusinessException e) {
            assertTrue(loseLoad);
        }
        reader.logout();
        return order.getId();
    }

    /** The bus-card tab, with the band's card read when the band is connected. */
    private void openBusTab() {
        controller = Robolectric.buildActivity(SLMMainActivity.class).setup();
        main = controller.get();
        click(main, "tab_sport");
        if (host.notificationsOn()) {
            assertTrue(idleUntil(() -> text(main, "cardNoTv").startsWith("No."), 10000));
        }
    }

    /** The records screen the app started, once it lists its first row. */
    private TransactionRecordActivity openRecords(Intent intent) {
        assertNotNull(intent);
        TransactionRecordActivity records = show(TransactionRecordActivity.class, intent);
        ListView list = (ListView) records.findViewById(id("listview"));
        assertTrue(idleUntil(() -> list.getChildCount() > 0, 10000));
        return records;
    }

    private static View row(TransactionRecordActivity records, int row, String idName) {
        return ((ListView) records.findViewById(id("listview"))).getChildAt(row).findViewById(id(idName));
    }

    private static String rowText(TransactionRecordActivity records, int row, String idName) {
        return ((TextView) row(records, row, idName)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (dialog == null) ? null : (TextView) dialog.findViewById(id("tv_dialog_msg"));
        return (message == null) ? "" : message.getText().toString();
    }

    @Test
    public void listsTheOrdersAndTheCardRecordsAndSendsThemToTheServer() throws Exception {
        login(USER, "123456");
        earlierOrder(1000, false);
        connected();
        openBusTab();
        click(main, "orderRecordView");
        TransactionRecordActivity records = openRecords(nextStarted(2000));
        assertEquals("10.0", rowText(records, 0, "moneyTv"));
        assertEquals("交易成功", rowText(records, 0, "isCompleteTv"));
        assertTrue(idleUntil(() -> !CardServerState.orders(USER).isEmpty(), 5000));
        JsonNode uploaded = CardServerState.orders(USER).values().iterator().next();
        assertEquals(1000, uploaded.path("rechargeMoney").asInt());
        assertEquals("2016000123456789", uploaded.path("cardNo").asText());

        int points = CardServerState.points(USER);
        click(records, "sleepTab");
        assertTrue(idleUntil(() -> "+10.0".equals(rowText(records, 0, "moneyTv")), 10000));
        assertEquals("充值", rowText(records, 0, "typeTv"));
        assertEquals("公交", rowText(records, 1, "typeTv"));
        // a point per yuan of each record: 10 + 2 + 3 + 50
        assertTrue(idleUntil(() -> CardServerState.points(USER) == points + 65, 5000));
    }

    @Test
    public void recordsWaitForTheCardToBeRead() {
        openBusTab();
        click(main, "orderRecordView");
        idle(500);
        assertNull(nextStarted(0));
    }

    @Test
    public void unsettledLoadIsFinishedFromTheRecords() throws Exception {
        login(USER, "123456");
        earlierOrder(3000, true);
        connected();
        openBusTab();
        assertEquals("23.5", text(main, "balanceTv"));
        // a new top-up waits for the unsettled load and leads to it
        click(main, "rbAmount_100");
        // the tab shows its progress before the TSM answers, as over a phone's network (here the TSM
        // answers at once): the card SDK waits while the test holds it
        synchronized (NfcosClientManagerFactory.getNfcosClientManager()) {
            click(main, "pay_confirm");
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000));
        }
        assertTrue(idleUntil(() -> dialogText().startsWith("您有一笔可疑订单"), 10000));
        ShadowDialog.getLatestDialog().findViewById(id("tv_nfc_confirm")).performClick();
        TransactionRecordActivity records = openRecords(nextStarted(2000));
        assertEquals("继续充值", rowText(records, 0, "stateTv"));
        row(records, 0, "stateTv").performClick();
        Intent next = nextStarted(15000);
        assertNotNull(next);
        assertEquals(RechargeSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2350 + 3000, host.band().purse().getBalance());
    }

    @Test
    public void invoiceCodeOfARecord() throws Exception {
        earlierOrder(2000, false);
        connected();
        openBusTab();
        click(main, "orderRecordView");
        TransactionRecordActivity records = openRecords(nextStarted(2000));
        assertEquals("获取发票", rowText(records, 0, "stateTv"));
        row(records, 0, "stateTv").performClick();
        assertTrue(idleUntil(() -> dialogText().matches("凭验证码[0-9A-F]{16}到光大银行上海任意网点领取发票"), 10000));
    }

    @Test
    public void invoiceCodeNeedsTheCardServer() throws Exception {
        earlierOrder(2000, false);
        connected();
        openBusTab();
        click(main, "orderRecordView");
        TransactionRecordActivity records = openRecords(nextStarted(2000));
        String port = System.getProperty("bleswiping.tsm.port");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("bleswiping.tsm.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            row(records, 0, "stateTv").performClick();
            assertTrue(toastShown("无法连接服务器，请检查网络", 10000));
        } finally {
            System.setProperty("bleswiping.tsm.port", port);
        }
    }
}
