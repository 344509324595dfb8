/*
 * Tests of SportActivity, opened from the home tab, against a simulated Band. They check today's
 * figures and progress ring and a pull to refresh, and that stored data of another day is ignored.
 * They check the upload of today's and past days queued in the "Test" table, the rank, and sleep
 * totals for a window chosen in a wheel picker. They also check that a wake-up before the sleep-in
 * is refused and that a reused EventAdapter row is cleared. Expected values are computed from the
 * band's own data, so the asserts follow whatever the simulation produces.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import band.Band;
import cn.com.cylalix.bleswiping.ui.adapter.EventAdapter;
import cn.com.cylalix.bleswiping.ui.entity.EventEntity;
import cn.com.cylalix.bleswiping.ui.entity.StepEntity;
import cn.com.cylalix.bleswiping.utils.DBServices;
import cn.com.cylalix.bleswiping.utils.SharePreferencesUtil;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.SportServerState;

/** D1 today's sport, D2 its upload, D3 last night's sleep: SportActivity from the home tab with the band connected. */
public class SportActivityTest extends SportTestBase {

    /** Turns the wheels of the open picker to these rows and confirms. */
    private static void pick(int... rows) {
        // The picker's child 1 holds the wheels, and child 1 of its child 0 is the confirm button
        // clicked at the end.
        ViewGroup root = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        ViewGroup wheels = (ViewGroup) root.getChildAt(1);
        // w counts only NumberPickers, so rows[w] is the value for the w-th wheel even when other
        // views sit between them. rows needs one entry per wheel.
        for (int i = 0, w = 0; i < wheels.getChildCount(); i++) {
            if (wheels.getChildAt(i) instanceof NumberPicker) {
                NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
                int old = wheel.getValue();
                wheel.setValue(rows[w]);
                // NumberPicker.setValue does not notify its listener, so the listener is called by
                // hand with the old and new values.
                shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, rows[w++]);
            }
        }
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
    }

    /** Rows NotifyService stored for upload: "HisSp" (past days' totals) or "RawSp" (raw band data). */
    private static long rows(String dataname) {
        // Counts the rows of table "Test" whose dataname matches.
        return DatabaseUtils.queryNumEntries(new DBServices(app()).getReadableDatabase(), "Test", "dataname=?",
                new String[]{dataname});
    }

    private static int stepsHeld(LocalDate day) {
        return SportServerState.total(USER, "steps", day, day);
    }

    /** Deep, light and awake time of the band's last night over the quarter-hour slots from..to-1, as shown. */
    private static String[] sleep(Band band, int from, int to) {
        // Slot values of the band's last night, one per quarter hour.
        byte[] slots = band.getSleep(0);
        int[] min = new int[3];
        for (int i = from; i < to; i++) {
            // Value 0 counts as deep, 1 as light, and 2 or more as awake, each adding 15 minutes.
            min[Math.min(slots[i], 2)] += 15;
        }
        String[] shown = new String[3];
        for (int k = 0; k < 3; k++) {
            // For example, 75 minutes gives "1小时15分钟".
            shown[k] = min[k] / 60 + "小时" + min[k] % 60 + "分钟";
        }
        return shown;
    }

    private static String[] sleepShown(SportActivity sport) {
        return new String[]{text(sport, "deepSleepTv"), text(sport, "shallowSleepTv"), text(sport, "wokeupTv")};
    }

    @Test
    public void todaysSportComesFromTheBandAndAPullAsksAgain() {
        Band band = connectBand();
        band.walk(3000);
        SportActivity sport = openFromHome();
        assertTrue(idleUntil(() -> String.valueOf(band.getSteps(0)).equals(text(sport, "tv_step")), 5000));
        // The pattern gives at most two decimals and no grouping: 2100 m shows as "2.1公里" and
        // "5.25圈操场".
        DecimalFormat df = new DecimalFormat("###0.##");
        int dis = band.getDistance(0), cal = band.getCalories(0);
        assertEquals(df.format(dis / 1000f) + "公里", text(sport, "disTv"));
        assertEquals(df.format(dis / 400f) + "圈操场", text(sport, "playgroundTv"));
        assertEquals(cal + "千卡", text(sport, "calTv"));
        assertEquals(df.format(cal / 248f) + "个汉堡包", text(sport, "hamburgerTv"));
        float ring = ReflectionHelpers.getField(sport.findViewById(id("crpv")), "mPercent");
        // The ring's percent uses integer division and is capped at 100: 3000 steps of the 10000
        // target gives 30.
        assertEquals(Math.min(100, band.getSteps(0) * 100 / 10000), ring, 0f); // of the target 10000

        band.walk(500);
        // The pull drags from y 100 to y 460 in six moves; the screen must then ask the band again
        // for the 500 new steps.
        pull(sport.findViewById(id("refresh_view")));
        assertTrue(idleUntil(() -> String.valueOf(band.getSteps(0)).equals(text(sport, "tv_step")), 5000));
    }

    @Test
    public void yesterdaysStoredSportIsNotShown() {
        StepEntity stored = new StepEntity();
        stored.setStep(4321);
        new SharePreferencesUtil(app()).setSharePreferences(stored, "StepEntity");
        // A stored date of yesterday makes the saved 4321 steps stale, so the screen must show 0.
        SharedPreferencesTools.setPreferenceValue(app(), "updateDate", LocalDate.now().minusDays(1).toString());
        SportActivity sport = openFromHome();
        idle(300);
        assertEquals("0", text(sport, "tv_step"));
    }

    @Test
    public void readingsAndTheBandsPastDaysAreUploadedAndTheRankShown() {
        login(USER, "123456");
        Band band = connectBand();
        // at the clock sync the band hands over yesterday: its totals and its raw hourly steps
        assertTrue(idleUntil(() -> rows("HisSp") == 1 && rows("RawSp") == 1, 5000));
        band.walk(20000);

        SportActivity sport = openFromHome();
        // The rank badge becomes visible only once the upload and the rank query have answered.
        assertTrue(idleUntil(() -> sport.findViewById(id("rankView")).getVisibility() == View.VISIBLE, 8000));
        assertEquals("1", text(sport, "rankTv"));
        // The server holds band day 0 as today's steps and band day 1 as yesterday's.
        assertEquals(band.getSteps(0), stepsHeld(LocalDate.now()));
        assertEquals(band.getSteps(1), stepsHeld(LocalDate.now().minusDays(1)));
        assertEquals(Arrays.asList("1"), SportServerState.rawTypes(USER));
        // Rows are deleted from the table only after their upload, so zero confirms that both were
        // sent.
        assertTrue(idleUntil(() -> rows("HisSp") + rows("RawSp") == 0, 3000));
    }

    /** Step broadcasts before the server has answered the first: the stored raw record is queued once. */
    @Test
    public void aStepBroadcastAgainQueuesTheStoredRawRecordOnce() throws IOException {
        login(USER, "123456");
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // The data column holds a Java-serialized byte array, the form the app stores raw records
        // in.
        try (ObjectOutputStream out = new ObjectOutputStream(blob)) {
            out.writeObject(new byte[]{1, 2, 3});
        }
        ContentValues row = new ContentValues();
        row.put("dataname", "RawSp");
        row.put("data", blob.toByteArray());
        try (SQLiteDatabase db = new DBServices(app()).getWritableDatabase()) {
            db.insert("Test", null, row);
        }

        SportActivity sport = openFromHome();
        settle();
        // While the test holds AppServer's monitor the server answers nothing, so both broadcasts
        // arrive before the first upload is answered. dataList must still hold the record once.
        synchronized (AppServer.class) { // the server answers nothing meanwhile
            app().sendBroadcast(new Intent("com.whty.blecall.ACTION_SEND_CUR_SP"));
            app().sendBroadcast(new Intent("com.whty.blecall.ACTION_SEND_CUR_SP"));
            idle(300);
            assertEquals(1, ((List<?>) ReflectionHelpers.getField(sport, "dataList")).size());
        }
        // settle after releasing the monitor lets the pending requests finish before the next
        // test.
        settle();
    }

    @Test
    public void withoutALoginNothingIsUploaded() {
        Band band = connectBand();
        assertTrue(idleUntil(() -> rows("HisSp") == 1 && rows("RawSp") == 1, 5000));
        // The server's count is taken before the screen opens, so the check below shows that
        // nothing was added.
        int held = stepsHeld(LocalDate.now());
        SportActivity sport = openFromHome();
        assertTrue(idleUntil(() -> String.valueOf(band.getSteps(0)).equals(text(sport, "tv_step")), 5000));
        idle(500);
        // Without a login, both queued rows are kept rather than uploaded.
        assertEquals(2, rows("HisSp") + rows("RawSp"));
        assertEquals(held, stepsHeld(LocalDate.now()));
        assertEquals(View.GONE, sport.findViewById(id("rankView")).getVisibility());
    }

    @Test
    public void lastNightsSleepFollowsTheSleepWindow() {
        Band band = connectBand();
        SportActivity sport = openFromHome();
        click(sport, "sleepTab");
        pull(sport.findViewById(id("refresh_view")));
        // Slot 0 is yesterday 00:00: slot 88 is 88·15 = 1320 min, yesterday 22:00, and slot 128 is
        // 1920 min, today 08:00.
        String[] night = sleep(band, 88, 128); // yesterday 22:00 to today 08:00
        assertTrue(idleUntil(() -> Arrays.equals(night, sleepShown(sport)), 5000));

        click(sport, "inSleepTime");
        // Rows 0, 23, 0 pick 昨天, hour 23 and minute row 0, so the window starts at slot 23·4 + 4 =
        // 92.
        pick(0, 23, 0); // 昨天 23:00
        assertEquals("23:00", text(sport, "inSleepTimeTv"));
        // The totals are recomputed right after the pick, with no pull to refresh.
        assertEquals(Arrays.asList(sleep(band, 92, 128)), Arrays.asList(sleepShown(sport)));
    }

    @Test
    public void aWakeUpBeforeTheSleepInIsRefused() {
        SportActivity sport = openFromHome();
        click(sport, "wakeTime");
        pick(0, 21, 0); // 昨天 21:00, before the sleep-in at 昨天 22:00
        assertTrue(toastShown("选择有误,入睡时间晚于醒来时间!", 1000));
        assertEquals("", text(sport, "wakeTimeTv"));
        // The refused pick leaves wkUpGrada at "128", the slot for today 08:00.
        assertEquals("128", SharedPreferencesTools.getWKGradaPrefValue(app(), "wkUpGrada"));
    }

    @Test
    public void aReusedEventRowShowsNoTextOfTheEventBefore() {
        EventAdapter events = new EventAdapter(app());
        EventEntity walk = new EventEntity();
        walk.setTheme("健步走");
        walk.setDescription("每天一万步");
        events.setData(new ArrayList<>(Arrays.asList(walk, new EventEntity())));
        // Row 0's view is passed in as convertView for the second, empty entry; its theme and
        // description must be cleared, not left from 健步走.
        View row = events.getView(1, events.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(id("tv_event_theme"))).getText().toString());
        assertEquals("", ((TextView) row.findViewById(id("tv_event_description"))).getText().toString());
    }
}
