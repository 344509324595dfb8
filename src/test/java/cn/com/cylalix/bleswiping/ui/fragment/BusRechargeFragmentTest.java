/*
 * Tests for the main screen's bus-card tab against a simulated band (`host.band()`) and a card
 * server (`CardServerState`). `openBusTab` builds the main screen and selects the tab. When band
 * notifications are on, it also waits for the card number to appear. Each test then reads the
 * balance, pulls to refresh or pays. `UnionPayAnswers.paid` decides whether a payment succeeds.
 * The tab's cached card data and the UnionPay answer are both reset around each test, and the
 * activity is torn down afterwards.
 */
package cn.com.cylalix.bleswiping.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.ui.activity.LoginActivity;
import cn.com.cylalix.bleswiping.ui.activity.RechargeSuccessActivity;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

import com.unionpay.UnionPayAnswers;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.CardServerState;

/** The bus-card tab: reading the band's card (E1) and topping it up through UnionPay (E2). */
public class BusRechargeFragmentTest extends BandTestBase {

    /**
     * The account that every uploaded order is looked up under.
     */
    private static final String USER = "13800138000";

    /**
     * Set by `openBusTab`; null if a test never opened the tab, which `closeTheTab` checks.
     */
    private ActivityController<SLMMainActivity> controller;
    private SLMMainActivity main;

    @Before
    public void forgetTheCard() {
        // the tab keeps what it read of the band's card in the app's prefs
        SharedPreferencesTools.cleanPrefs(app());
    }

    @After
    public void closeTheTab() {
        // Resets the answer so that a paid test does not leave later tests paying.
        UnionPayAnswers.paid(false);
        if (controller != null) {
            // Runs the activity down through pause, stop and destroy, so the next test starts a
            // fresh main screen.
            controller.pause().stop().destroy();
        }
    }

    /** Opens the main screen on the bus-card tab, and with the band connected waits until it shows the card. */
    private void openBusTab() {
        controller = Robolectric.buildActivity(SLMMainActivity.class).setup();
        main = controller.get();
        click(main, "tab_sport");
        // Without notifications the card is never read, so waiting for it would only time out.
        if (host.notificationsOn()) {
            assertTrue(idleUntil(() -> "No.2016000123456789".equals(text("cardNoTv")), 10000));
        }
    }

    private String text(String idName) {
        return text(main, idName);
    }

    /** Whether the server has been sent (5017) an order of this many cents for the card. */
    private static boolean uploaded(int cents) {
        // An order matches when both its `rechargeMoney`, in cents, and its card number agree.
        for (JsonNode order : CardServerState.orders(USER).values()) {
            if (order.path("rechargeMoney").asInt() == cents && "2016000123456789".equals(order.path("cardNo").asText())) {
                return true;
            }
        }
        return false;
    }

    private static void pullDown(View layout) {
        // Down at y=100, then six moves 60 px apart every 20 ms to y=460, then up at 460 after 140
        // ms: a 360 px drag that the layout takes as a pull.
        long t = SystemClock.uptimeMillis();
        touch(layout, t, t, MotionEvent.ACTION_DOWN, 100);
        for (int i = 1; i <= 6; i++) {
            touch(layout, t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 60 * i);
        }
        touch(layout, t, t + 140, MotionEvent.ACTION_UP, 460);
    }

    private static void touch(View view, long downTime, long time, int action, float y) {
        // All events share the same down time and x=100, so the view sees one gesture; the meta
        // state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        // The event comes from a pool and is returned once the view has handled it.
        event.recycle();
    }

    @Test
    public void showsTheCardOfTheBandAndRereadsItOnPull() {
        connected();
        openBusTab();
        // The purse holds cents and the label shows yuan to one decimal place: 2350 becomes
        // "23.5".
        assertEquals("23.5", text("balanceTv"));
        assertEquals(View.GONE, main.findViewById(id("btUnconnectedView")).getVisibility());

        // Changing the simulated purse to 1230 shows up only after a pull rereads the card, as
        // "12.3".
        host.band().purse().setBalance(1230);
        pullDown(main.findViewById(id("refresh_view")));
        assertTrue(idleUntil(() -> "12.3".equals(text("balanceTv")), 10000));
    }

    @Test
    public void withoutTheBandItSaysSo() {
        openBusTab();
        assertEquals(View.VISIBLE, main.findViewById(id("btUnconnectedView")).getVisibility());
        // Without a band, paying is refused with a toast and nothing is started.
        click(main, "rbAmount_100");
        click(main, "pay_confirm");
        assertTrue(toastShown("您尚未和手环建立连接哦，请先去绑定手环吧！", 2000));

        // a pull reads the card: without the band its power-on gives up
        pullDown(main.findViewById(id("refresh_view")));
        assertTrue(toastShown("卡片通信失败，请保持设备连接正常", 5000));
    }

    @Test
    public void unpaidTopUpAsksForLoginAndLeavesTheBalance() {
        connected();
        openBusTab();
        click(main, "rbAmount_100");
        // The `rbAmount_100` option asks for ¥10, and the order later uploaded is 1000 cents.
        assertEquals("确认支付¥10", text("tv_confirm"));
        click(main, "pay_confirm");
        // As a guest, the pay button opens the login screen first.
        Intent next = nextStarted(2000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        login(USER, "123456");
        // Pausing and resuming lets the tab pick up the login before the second try.
        controller.pause().resume();
        click(main, "pay_confirm");
        // With `paid(false)` the payment fails, so the balance stays at 2350, yet the order has
        // still been uploaded to the server.
        assertTrue(toastShown("支付失败！", 10000));
        assertEquals(2350, host.band().purse().getBalance());
        assertEquals("23.5", text("balanceTv"));
        assertTrue(idleUntil(() -> uploaded(1000), 5000));
    }

    @Test
    public void paidTopUpIsLoadedOntoTheCard() {
        UnionPayAnswers.paid(true);
        login(USER, "123456");
        connected();
        openBusTab();
        click(main, "rbAmount_500");
        click(main, "pay_confirm");
        // The payment and the card load go through the band, so the wait is long.
        Intent next = nextStarted(15000);
        assertNotNull(next);
        assertEquals(RechargeSuccessActivity.class.getName(), next.getComponent().getClassName());
        // 2350 + 5000 cents = 7350 on the card, shown as "73.5".
        assertEquals(7350, host.band().purse().getBalance());
        assertEquals("73.5", text("balanceTv"));
        assertTrue(idleUntil(() -> uploaded(5000), 5000));

        // the success screen's bill button gives the invoice code of this order
        RechargeSuccessActivity success = show(RechargeSuccessActivity.class, next);
        assertEquals("充值成功！", text(success, "msgTv"));
        assertTrue(success.findViewById(id("getBill")).isShown());
        click(success, "getBill");
        assertTrue(idleUntil(() -> "申领成功！".equals(text(success, "msgTv")), 10000));
        // The invoice code in the description must be 16 uppercase hex digits.
        assertTrue(text(success, "descTv").matches("凭验证码[0-9A-F]{16}到光大银行上海任意网点领取发票"));
    }

    @Test
    public void otherAmountMustKeepTheBalanceUnder1000() {
        connected();
        openBusTab();
        click(main, "rbAmount_other");
        type(main, "amountEt", "980");
        click(main, "okView");
        // 980 plus the 23.5 balance exceeds 1000, so it is refused and the label goes back to
        // asking for an amount.
        assertTrue(toastShown("输入的金额必须是100的整数倍，并且加上余额不能超过1000元哦！", 2000));
        assertEquals("请选择充值金额", text("tv_confirm"));

        click(main, "rbAmount_other");
        type(main, "amountEt", "970");
        click(main, "okView");
        // 970 plus 23.5 stays under 1000, so it is accepted.
        assertEquals("确认支付¥970", text("tv_confirm"));

        click(main, "rbAmount_other");
        // A decimal amount is refused without changing the label.
        type(main, "amountEt", "10.5");
        click(main, "okView");
        assertEquals("请选择充值金额", text("tv_confirm"));
    }
}
