/*
 * Drives a PullToRefreshLayout with synthetic touches over a single content view and counts
 * onRefresh calls in a field. One pull must start a refresh and keep the content pushed down while
 * the looper runs; refreshFinish must then bring the content back to rest, after which a second
 * pull refreshes again. The steps only make sense in that order, since each check depends on the
 * state the one before left.
 */
package cn.com.cylalix.bleswiping.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Pull down to refresh: the pull calls onRefresh and the head stays until refreshFinish. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshLayoutTest {

    /**
     * JUnit makes a new test instance per method, so the count starts at zero in each test.
     */
    private int refreshes;

    @Test
    public void pullRefreshesUntilRefreshFinish() {
        Application app = RuntimeEnvironment.getApplication();
        PullToRefreshLayout layout = new PullToRefreshLayout(app);
        View content = new View(app);
        layout.addView(content);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
            }
        });
        // Exact 480 by 800 bounds give the layout a real height to pull against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        pull(layout);
        // The refresh callback runs during the release, before any looper time passes.
        assertEquals(1, refreshes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the head stays shown while refreshing", content.getTranslationY() > 0);

        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the finish animation has run, the content sits back at exactly zero offset.
        assertEquals(0f, content.getTranslationY(), 0f);

        pull(layout);
        // The count reaching two shows the layout went back to a state that accepts a new refresh.
        assertEquals(2, refreshes);
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 100 and moves in six 60-pixel steps to 460, a 360-pixel pull
        // over 140 ms.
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
