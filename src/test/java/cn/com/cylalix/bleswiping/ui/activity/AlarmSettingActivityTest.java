/*
 * Tests the alarm screen against a simulated band. Once connected, the screen reads the three
 * alarms into its time and repeat views. Leaving the screen writes the toggled alarms back, each
 * as {on, hour, minute, repeat mask}. With the band only bound, leaving shows a progress dialog
 * and then a failure toast, and the band keeps its old alarms.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.com.cylalix.bleswiping.BandTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** C9 alarms. */
public class AlarmSettingActivityTest extends BandTestBase {

    @Test
    public void alarmsAreReadFromTheBandAndTheChangedOnesWrittenBack() {
        connected();
        AlarmSettingActivity alarms = show(AlarmSettingActivity.class);
        // The third alarm's time arrives last among the checked views, so waiting for it means the
        // read has completed before the other views are compared.
        assertTrue(idleUntil(() -> "09:30".equals(text(alarms, "tv_time3_show")), 5000));
        assertEquals("08:00", text(alarms, "tv_time2_show"));
        assertEquals("工作日", text(alarms, "tv_repeat1_show"));
        assertEquals("周末", text(alarms, "tv_repeat3_show"));

        // Only the first and third alarms are toggled, so the band's second alarm must come back
        // unchanged.
        click(alarms, "alarm1_open");
        click(alarms, "alarm3_open");
        click(alarms, "layout_back");
        assertTrue(toastShown("设置成功", 5000));
        assertTrue(alarms.isFinishing());
        // The first element is the on flag: 1 for both toggled alarms and 0 for the untouched one.
        // Hour and minute follow as shown, so 09:30 becomes 9, 30. The mask 0x3e is the one shown
        // with the workday label and 0x41 the one shown with the weekend label.
        assertArrayEquals(new int[]{1, 7, 0, 0x3e}, host.band().getAlarm(0));
        assertArrayEquals(new int[]{0, 8, 0, 0x3e}, host.band().getAlarm(1));
        assertArrayEquals(new int[]{1, 9, 30, 0x41}, host.band().getAlarm(2));
    }

    @Test
    public void changesWithoutTheBandInReachAreNotSaved() {
        bound();
        AlarmSettingActivity alarms = show(AlarmSettingActivity.class);
        click(alarms, "alarm1_open");
        click(alarms, "layout_back");
        assertEquals("正在设置闹钟…", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("msgTV"))).getText().toString());
        assertTrue(toastShown("设置失败，请检查手环连接状态后再试一次", 6000));
        assertTrue(alarms.isFinishing());
        assertArrayEquals(new int[]{0, 7, 0, 0x3e}, host.band().getAlarm(0));
    }
}
