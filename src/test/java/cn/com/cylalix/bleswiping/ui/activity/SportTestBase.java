package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import band.Band;
import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.ui.manager.ServiceManager;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import cn.com.cylalix.slmlib.HealthManager;

import org.junit.Before;

/** The sport jobs' common steps: the bound band connected, SportActivity from the home tab, the screens it opens. */
public abstract class SportTestBase extends BandTestBase {

    protected static final String USER = "13800138000";

    @Before
    public void freshPrefs() {
        // the secure prefs object is static: no sleep window or date of an earlier test
        SharedPreferencesTools.cleanPrefs(app());
    }

    /** The bound band, connected; NotifyService syncs its clock and fetches the band's past days. */
    protected Band connectBand() {
        connected();
        return host.band();
    }

    /** The band's count of today, as after a midnight reset and this many steps. */
    protected static void bandToday(Band band, int steps) {
        ServiceManager.sendBleData(HealthManager.getInstance().restoreSport(steps, steps / 25));
        assertTrue(idleUntil(() -> band.getSteps(0) == steps, 3000));
    }

    protected SportActivity openFromHome() {
        click(show(SLMMainActivity.class), "layout_sport");
        return openNext(SportActivity.class);
    }

    /** The screen the app started next, which must be of this class. */
    protected <T extends Activity> T openNext(Class<T> screen) {
        Intent next = nextStarted(2000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return show(screen, next);
    }

    protected static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        touch(layout, t, t, MotionEvent.ACTION_DOWN, 100);
        for (int i = 1; i <= 6; i++) {
            touch(layout, t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 60 * i);
        }
        touch(layout, t, t + 140, MotionEvent.ACTION_UP, 460);
    }

    private static void touch(View view, long downTime, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
