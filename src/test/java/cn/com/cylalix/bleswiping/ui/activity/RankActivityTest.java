/*
 * Tests of RankActivity, reached through SportActivity's rank badge. openRank logs in and sets the
 * band's count for today, then waits until the badge shows the expected rank. It then clicks the
 * badge and opens the RankActivity that was started. The tests check the user's own rank, steps
 * and nickname and the ranked list built from all uploads. They also swipe the month calendar back
 * a year to query a past day, and check that destroying the screen ends its request HandlerThread.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.cylalix.bleswiping.ui.entity.RankEntity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** D5: the rank badge of SportActivity opens RankActivity with the day's rank over all users' uploads. */
public class RankActivityTest extends SportTestBase {

    private RankActivity openRank(int stepsToday, String badge) {
        login(USER, "123456");
        bandToday(connectBand(), stepsToday);
        SportActivity sport = openFromHome();
        // The badge fills in only after the upload and the rank query answer, so the test polls
        // for up to 8000 ms before clicking.
        assertTrue(idleUntil(() -> badge.equals(text(sport, "rankTv")), 8000));
        click(sport, "rankView");
        return openNext(RankActivity.class);
    }

    @Test
    public void ownRankAndTheListComeFromEveryonesUploads() {
        // With 8000 steps the user ranks second: the list holds three users, and the first is 小明
        // with 12050.
        RankActivity rank = openRank(8000, "2");
        assertTrue(idleUntil(() -> "第2名".equals(text(rank, "tv_ranknum")), 5000));
        assertEquals("8000", text(rank, "tv_stepnum"));
        assertEquals("卡娃", text(rank, "tv_nickname"));
        ListView list = rank.findViewById(id("listview1"));
        assertEquals(3, list.getAdapter().getCount());
        RankEntity first = (RankEntity) list.getAdapter().getItem(0);
        assertEquals("小明", first.getUserName());
        assertEquals(12050, first.getStepNumber());
        assertEquals(8000, ((RankEntity) list.getAdapter().getItem(1)).getStepNumber());
    }

    /**
     * Sends a down at fromX and an up at toX 100 ms later on the same y. Equal x values make a
     * tap; differing ones make a horizontal swipe. Both events are recycled once dispatched.
     */
    private static void touch(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The calendar swiped back a year, to this month's last day: a past day with no uploads. */
    @Test
    public void aDayOfTheSameMonthLastYearIsQueried() {
        RankActivity rank = openRank(8000, "2");
        assertTrue(idleUntil(() -> "第2名".equals(text(rank, "tv_ranknum")), 5000));
        click(rank, "show_date");
        idle(200);
        View calendar = rank.findViewById(id("monthDateView"));
        // Twelve swipes of 300 px to the right, one per month, take the calendar back a year.
        for (int i = 0; i < 12; i++) {
            touch(calendar, 50, 350, 100);
        }
        Calendar first = Calendar.getInstance();
        first.add(Calendar.YEAR, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the weekday offset of day 1 in a Sunday-first week (DAY_OF_WEEK minus
        // 1), plus the last day minus 1. For a month starting on Wednesday (4) with 31 days: 3 +
        // 30 = 33.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        // The grid is treated as seven equal columns and rows, with the days starting one row
        // down; taking cell + 0.5 finds the centre. Cell 33 gives column 5 and row 4, so x =
        // 5.5·w/7 and y = 5.5·h/7.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 1.5f) * calendar.getHeight() / 7;
        touch(calendar, x, x, y);
        // Clicking show_date again closes the calendar, and the chosen day is then queried; that
        // day has no uploads, hence "还未上传步数".
        click(rank, "show_date");
        assertTrue(idleUntil(() -> "还未上传步数".equals(text(rank, "tv_ranknum")), 5000));
    }

    @Test
    public void closingTheRankScreenEndsItsRequestThread() throws InterruptedException {
        ActivityController<RankActivity> screen = Robolectric.buildActivity(RankActivity.class).setup();
        // The thread is read by reflection before destroy, so that it can be joined afterwards.
        HandlerThread requests = ReflectionHelpers.getField(screen.get(), "mHandlerThread");
        screen.pause().stop().destroy();
        // join waits at most 2000 ms, so a thread that never ends fails the isAlive check instead
        // of hanging the test.
        requests.join(2000);
        assertFalse(requests.isAlive());
    }

    @Test
    public void noStepsTodayIsNoRank() {
        // With 0 steps the badge reads "0", there is no rank, and the list holds only the two
        // other users.
        RankActivity rank = openRank(0, "0");
        assertTrue(idleUntil(() -> "还未上传步数".equals(text(rank, "tv_ranknum")), 5000));
        assertEquals("0", text(rank, "tv_stepnum"));
        assertEquals(2, ((ListView) rank.findViewById(id("listview1"))).getAdapter().getCount());
    }
}
