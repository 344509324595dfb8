/*
 * Tests the device management screen and the firmware upgrade screen against a simulated band and
 * server. setting() reads the stored settings. sportRead() opens SportActivity first, because that
 * read brings the band's battery level into the settings. firmwareRow() walks from the firmware
 * row through the version check, the image download and the upgrade request, and leaves the
 * confirm dialog open for the caller. Whether the band is reachable, set by connected() or
 * bound(), decides what the screen shows and whether its switches respond.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.slmlib.entities.NotifySwtichEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** C5 device management, C8 the balance on the band, C11 the firmware upgrade. */
public class DeviceManageActivityTest extends BandTestBase {

    private static SettingEntity setting() {
        // Called inside polls, so each check reads the stored value again.
        return (SettingEntity) new SharePreferencesUtil(app()).getSharePreferences(SettingEntity.class);
    }

    /** Today's sport, as SportActivity reads it when opened from the home tab, brings the battery level. */
    private void sportRead() {
        show(SportActivity.class);
        assertTrue(idleUntil(() -> setting().getEquip_battery() == host.band().getBattery(), 5000));
    }

    /** The firmware row: the 1304 check opens the upgrade screen, the images are downloaded, upgrade is asked. */
    private FirmwareUpgradeActivity firmwareRow() {
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        // Waits for the version to load before the row is clicked.
        assertTrue(idleUntil(() -> "NTLBAND_1.0.4".equals(text(manage, "tv_firmware_ver")), 5000));
        click(manage, "vg_firmware_ver");
        Intent next = nextStarted(5000);
        assertEquals(FirmwareUpgradeActivity.class.getName(), next.getComponent().getClassName());
        FirmwareUpgradeActivity upgrade = show(FirmwareUpgradeActivity.class, next);
        assertEquals("发现新固件，新固件版本号NTLBAND_1.0.5.5", text(upgrade, "tv_new_version"));
        click(upgrade, "btn_download");
        // The same button first downloads and then, once relabelled, requests the upgrade, so it
        // is clicked twice.
        assertTrue(idleUntil(() -> "立即升级".equals(text(upgrade, "btn_download")), 5000));
        click(upgrade, "btn_download");
        return upgrade;
    }

    @Test
    public void showsTheConnectedBandWithItsBatteryVersionAndStoredSwitches() {
        SettingEntity stored = setting();
        stored.setPhone_setting(1);
        // phone_setting is stored as 1 before connecting, so the screen should start with the call
        // switch on and the SMS switch off.
        new SharePreferencesUtil(app()).setSharePreferences(stored, "SettingEntity");
        connected();
        // The battery is set after connecting; sportRead then brings 64 into the settings, which
        // the screen shows as 64%.
        host.band().setBattery(64);
        sportRead();

        DeviceManageActivity manage = show(DeviceManageActivity.class);
        assertEquals("已连接", text(manage, "tv_conn_state"));
        assertTrue(idleUntil(() -> "64%".equals(text(manage, "tv_device_battery")), 5000));
        assertEquals(host.band().getFirmware(), text(manage, "tv_firmware_ver"));
        assertTrue(((ToggleButton) manage.findViewById(id("tb_call_switch"))).isChecked());
        assertFalse(((ToggleButton) manage.findViewById(id("tb_SMS_switch"))).isChecked());
    }

    @Test
    public void theNoticeSwitchesTheBandReportsShowOnTheToggles() {
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        NotifySwtichEntity reported = new NotifySwtichEntity();
        reported.setCallOn(true);
        reported.setWristOn(true);
        // Feeds the screen a notice-switch report directly under response code 14, as if it came
        // from the band. The short idle lets the toggles update before they are read.
        manage.onDeviceRespData(14, reported);
        idle(100);
        assertTrue(((ToggleButton) manage.findViewById(id("tb_call_switch"))).isChecked());
        assertFalse(((ToggleButton) manage.findViewById(id("tb_SMS_switch"))).isChecked());
        assertTrue(((ToggleButton) manage.findViewById(id("tb_wrist_switch"))).isChecked());
    }

    @Test
    public void aBandOutOfReachShowsNotConnectedAndLocksTheSwitches() {
        bound();
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        assertEquals("未连接", text(manage, "tv_conn_state"));
        assertEquals("--%", text(manage, "tv_device_battery"));
        assertFalse(manage.findViewById(id("tb_balance_switch")).isClickable());
        assertFalse(manage.findViewById(id("vg_firmware_ver")).isClickable());
    }

    @Test
    public void balanceSwitchShowsTheCardBalanceOnTheBand() {
        connected();
        DeviceManageActivity manage = show(DeviceManageActivity.class);
        click(manage, "tb_balance_switch");
        assertTrue(idleUntil(() -> host.band().getShownBalance() == host.band().purse().getBalance(), 5000));
        // stored once the SE is closed again (the band's batch reply is not awaited: 5 s)
        assertTrue(idleUntil(() -> setting().getAmount_open() == 1, 10000));
    }

    @Test
    public void firmwareUpgradeBringsTheBandToTheServersVersion() {
        connected();
        sportRead();
        // sportRead stores the band's default battery before the upgrade is asked for; the 30 %
        // test below shows that a low reading blocks the upgrade.
        FirmwareUpgradeActivity upgrade = firmwareRow();
        ShadowDialog.getLatestDialog().findViewById(id("tv_nfc_confirm")).performClick();
        // The whole upgrade is allowed twenty seconds. Afterwards the band reports NTLBAND_1.0.5
        // and the screen says it is already on the latest version.
        assertTrue(idleUntil(() -> ShadowToast.showedToast("升级成功"), 20000));
        assertEquals("NTLBAND_1.0.5", host.band().getFirmware());
        assertEquals("当前已是最新版本", text(upgrade, "tv_new_version"));

        DeviceManageActivity manage = show(DeviceManageActivity.class);
        // A newly shown device screen must pick up the new version.
        assertTrue(idleUntil(() -> "NTLBAND_1.0.5".equals(text(manage, "tv_firmware_ver")), 5000));

        // the upgrade channel's sends report that they went out (activate with no image: nothing changes)
        assertTrue(ServiceManager.sendUpgradeControl(new byte[]{0x05}));
        assertTrue(ServiceManager.sendUpgradeData(new byte[]{0x00}));
    }

    /** The server lists a software image it cannot serve: the download fails, and no upgrade is offered with the SE image alone. */
    @Test
    public void aFirmwareImageTheServerLacksEndsTheDownloadWithNoUpgrade() {
        SharedPreferencesTools.setPreferenceValue(app(), "FirmwareVer", "NTLBAND_1.0.4");
        // The server port comes from the system property bleswiping.server.port and defaults to
        // 18080.
        String files = "http://localhost:" + Integer.getInteger("bleswiping.server.port", 18080) + "/files/";
        // The software image path names a file the server lacks, while the SE image path is
        // served. finVersion matches the stored FirmwareVer, and versionCode is newer than both.
        Intent intent = new Intent(app(), FirmwareUpgradeActivity.class).putExtra("versionCode", "NTLBAND_1.0.5")
                .putExtra("julianVersionPath", files + "fw_missing.hex").putExtra("seVersionCode", "SE05")
                .putExtra("seJulianVersionPath", files + "se_SE05.hex").putExtra("finVersion", "NTLBAND_1.0.4");
        FirmwareUpgradeActivity upgrade = show(FirmwareUpgradeActivity.class, intent);
        click(upgrade, "btn_download");
        assertTrue(toastShown("网络断开，请稍候再试", 5000));
        // settle and a short idle let the failed download finish before the button is read back
        // with its download label.
        settle();
        idle(200);
        assertEquals("立即下载", text(upgrade, "btn_download"));
    }

    @Test
    public void firmwareUpgradeIsRefusedOnALowBattery() {
        connected();
        host.band().setBattery(30);
        sportRead();
        firmwareRow();
        // 30 is below the 50 % the toast names, so the upgrade is refused and the band keeps
        // NTLBAND_1.0.4.
        assertTrue(toastShown("手环电量小于50%，请充电后再尝试升级！", 1000));
        assertEquals("NTLBAND_1.0.4", host.band().getFirmware());
    }
}
