/*
 * Runs the main screen, the device-management switches and NotifyService against the simulated
 * band of BandTestBase. The banner helpers read the visibility of layout_ble_msg and its tip text.
 * phone sets the shadow call state and broadcasts PHONE_STATE, and sms builds a raw SMS PDU and
 * broadcasts SMS_RECEIVED, so both reach the app's receivers as broadcasts. Switch tests flip a
 * toggle, wait for the stored SettingEntity and the band's notice flags, then check the notice
 * text the band holds or whether the find-phone dialog appears.
 */
package cn.com.cylalix.bleswiping.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.ui.activity.DeviceManageActivity;
import cn.com.cylalix.bleswiping.ui.activity.KwyMoneyTabActivity;
import cn.com.cylalix.bleswiping.ui.activity.SLMMainActivity;
import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.listener.IStateChangeListener;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A5 the main screen's states, C4 staying connected, C6 call and SMS notices, C7 finding the phone. */
public class NotifyServiceJobsTest extends BandTestBase {

    /**
     * The banner text while a band is bound but not connected; it shows before the service starts
     * and again after a drop.
     */
    private static final String WAITING = "您已绑定手环，等待建立连接，点我查看详情。";

    private static SettingEntity setting() {
        return (SettingEntity) new SharePreferencesUtil(app()).getSharePreferences(SettingEntity.class);
    }

    private static boolean bannerShows(Activity screen, String message) {
        // The banner counts as showing only when its layout is visible and its tip text matches
        // exactly.
        return screen.findViewById(id("layout_ble_msg")).getVisibility() == View.VISIBLE
                && message.equals(text(screen, "tv_error_tips"));
    }

    private static boolean bannerHidden(Activity screen) {
        // Only GONE counts as hidden; an INVISIBLE banner fails this check.
        return screen.findViewById(id("layout_ble_msg")).getVisibility() == View.GONE;
    }

    private static void phone(int state, String number) {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow call state is set before the broadcast, so a receiver that asks
        // TelephonyManager sees it, while the number also travels as the incoming_number extra.
        shadowOf(tm).setCallState(state, number);
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", number));
    }

    /** An SMS-DELIVER PDU (GSM, UCS-2 text) from a number of an odd count of digits. */
    private static void sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: 5 for a five-digit sender.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are padded with F and written two at a time with each pair swapped. For 10086 the
        // padded 10086F gives the bytes 0x01, 0x80 and 0xF6. An even digit count would leave an
        // odd padded length, and charAt(i + 1) would run past the end.
        String digits = from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x52, 0x10, 0x01, 0x21, 0x43, 0x00, 0x23});
        // The user-data length is the byte count of the UTF-16BE text, two bytes per character
        // here, so a four-character text gives 8.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(ud.length);
        pdu.writeBytes(ud);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The PDU goes in the pdus extra as an array of one, alongside the 3gpp format extra.
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
    }

    @Test
    public void bannerFollowsTheConnectionAndTheServiceReconnectsAfterADrop() {
        login("13800138000", "123456");
        bound();
        SLMMainActivity main = show(SLMMainActivity.class);
        // With a band bound and no service started yet, the banner must already show the waiting
        // text.
        assertTrue(bannerShows(main, WAITING));

        startNotifyService();
        assertTrue(idleUntil(() -> bannerHidden(main), 5000));
        // After dropLink the banner returns to waiting. Within the longer wait, the service must
        // reconnect on its own and turn the band's notifications back on.
        host.dropLink();
        assertTrue(idleUntil(() -> bannerShows(main, WAITING), 3000));
        assertTrue(idleUntil(() -> bannerHidden(main) && host.notificationsOn(), 8000));
    }

    @Test
    public void theMainScreenIsTheOneItsInstanceReaches() {
        SLMMainActivity main = show(SLMMainActivity.class);
        // getInstance must hand back the very activity that is shown.
        assertSame(main, SLMMainActivity.getInstance());
    }

    @Test
    public void aTabHostTellsItsListenersThatTheNetworkIsLost() {
        List<String> told = new ArrayList<String>();
        // A dynamic proxy stands in for the listener and records each call as the method name
        // followed by its first argument, so setNetworkState(false) is recorded as
        // setNetworkStatefalse.
        IStateChangeListener listener = (IStateChangeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IStateChangeListener.class}, (proxy, method, args) -> {
                    told.add(method.getName() + args[0]);
                    return null;
                });
        KwyMoneyTabActivity tab = show(KwyMoneyTabActivity.class);
        tab.addListener(listener);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is set to disconnected before the broadcast, so the tab finds no
        // network when it handles it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(200);
        assertTrue(told.toString(), told.contains("setNetworkStatefalse"));
        assertFalse(tab.isNetworkOn());
    }

    @Test
    public void noBandBoundMeansNoConnection() {
        login("13800138000", "123456");
        SLMMainActivity main = show(SLMMainActivity.class);
        startNotifyService();
        // No connection should come, so a fixed idle stands in for a condition, giving the service
        // time to try.
        idle(4000);
        assertFalse(host.notificationsOn());
        assertTrue(bannerShows(main, "您还没有绑定手环哦,点我立刻开始搜索绑定！"));
    }

    @Test
    public void callAndSmsReachTheBandWhileTheirSwitchesAreOn() {
        connected();
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        click(manage, "tb_call_switch");
        // The call switch stores phone_setting 1. The band then has the notice for true on and the
        // one for false still off; the SMS switch below turns on the one for false.
        assertTrue(idleUntil(() -> setting().getPhone_setting() == 1 && !host.band().isNoticeOn(false), 3000));
        assertTrue(host.band().isNoticeOn(true));
        click(manage, "tb_SMS_switch");
        assertTrue(idleUntil(() -> setting().getMsg_setting() == 1 && host.band().isNoticeOn(false), 3000));

        phone(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        assertTrue(idleUntil(() -> "CALL 13912345678: 来电呼入".equals(host.band().getNotice()), 3000));
        // Going back to idle must clear the band's notice.
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(idleUntil(() -> host.band().getNotice() == null, 3000));

        sms("10086", "余额提醒");
        assertTrue(idleUntil(() -> "SMS 10086: 余额提醒".equals(host.band().getNotice()), 3000));
    }

    @Test
    public void nothingReachesTheBandWhileTheSwitchesAreOff() {
        connected();
        // With both switches left off, neither the ringing call nor the SMS may set a notice on
        // the band.
        phone(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        sms("10086", "余额提醒");
        idle(1500);
        assertNull(host.band().getNotice());
    }

    @Test
    public void findPhoneRingsWhenItsSwitchIsOn() {
        connected();
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        click(manage, "tb_callphone_switch");
        assertTrue(idleUntil(() -> setting().getCall_setting() == 1, 3000));

        host.band().findPhone();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，你的手机已找到！", shadowOf(found).getMessage().toString());
        assertTrue(found.isShowing());
        // The dialog closes by itself within the wait, with no click.
        assertTrue(idleUntil(() -> !found.isShowing(), 8000));
    }

    @Test
    public void findPhoneStaysQuietWhenItsSwitchIsOff() {
        connected();
        // With its switch off, the band's find request must open no alert dialog at all.
        host.band().findPhone();
        idle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
