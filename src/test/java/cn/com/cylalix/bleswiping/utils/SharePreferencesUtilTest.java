/*
 * Stores whole objects with SharePreferencesUtil under a name and reads them back by class,
 * covering primitive fields, a nested AlarmEntity and a nested one left unset. It also mixes the
 * static and instance store calls on the same name, and the later call wins.
 */
package cn.com.cylalix.bleswiping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.cylalix.bleswiping.ui.entity.SettingEntity;
import cn.com.cylalix.bleswiping.ui.profile.BleProfile;
import cn.com.cylalix.slmlib.entities.AlarmEntity;

/** Whole objects come back as stored, nested alarms included; storing replaces the old entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePreferencesUtilTest {

    @Test
    public void storesWholeObjectsByClassName() {
        SharePreferencesUtil store = new SharePreferencesUtil(RuntimeEnvironment.getApplication());
        SettingEntity setting = new SettingEntity();
        setting.setPhone_setting(1);
        setting.setEquip_battery(42L);
        AlarmEntity alarm = new AlarmEntity();
        alarm.setStatus(true);
        alarm.setHour(7);
        alarm.setMinute(30);
        alarm.setWeek(0x3E);
        setting.setAlarmEntity2(alarm);
        // Stored under the class's simple name, which is what the read by class finds here.
        store.setSharePreferences(setting, "SettingEntity");

        SettingEntity read = (SettingEntity) store.getSharePreferences(SettingEntity.class);
        assertEquals(1, read.getPhone_setting());
        assertEquals(42L, read.getEquip_battery());
        // A nested object that was never set stays null after the round trip.
        assertNull(read.getAlarmEntity1());
        assertTrue(read.getAlarmEntity2().isStatus());
        assertEquals(30, read.getAlarmEntity2().getMinute());
        assertEquals(0x3E, read.getAlarmEntity2().getWeek());

        // Nothing is stored yet under BleProfile, yet the read gives an object with empty fields
        // rather than null.
        BleProfile ble = (BleProfile) store.getSharePreferences(BleProfile.class);
        assertNull(ble.getAddr());
        ble.setAddr("AA:BB:CC:DD:EE:FF");
        // The static overload writes to the same store as the instance one, so the next write
        // replaces this entry.
        SharePreferencesUtil.setSharePreferences(ble, "BleProfile", RuntimeEnvironment.getApplication());
        store.setSharePreferences(new BleProfile(), "BleProfile");
        // The blank profile written last wipes the address: entries are replaced whole, not merged
        // field by field.
        assertNull(((BleProfile) store.getSharePreferences(BleProfile.class)).getAddr());
    }
}
