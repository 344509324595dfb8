/*
 * Builds a WheelView over five province names showing three at a time, lays it out, then replays a
 * slow touch drag and lets the main looper run the settle animation. The drag ends at rest, so the
 * wheel settles by a short scroll and does not fling. The test checks both the final item and the
 * last value the changed listener heard.
 */
package cn.com.cylalix.bleswiping.utils.widget;

import static org.junit.Assert.assertEquals;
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

import cn.com.cylalix.bleswiping.utils.widget.adapters.ArrayWheelAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The address wheels: a drag settles on the item it was dragged to, and the listener hears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void dragTwoItemsUpPicksTheThirdItem() {
        Application app = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(app);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(app, new String[] {"北京", "天津", "上海", "重庆", "河北"}));
        wheel.setVisibleItems(3);
        final List<Integer> changes = new ArrayList<Integer>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(newValue);
            }
        });
        // Width is fixed at 480 while height is unspecified, so the wheel chooses its own height
        // for three visible items and itemHeight is that height over three.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        int itemHeight = wheel.getMeasuredHeight() / 3;

        // drag up by two items and a bit, slowly, then hold still before letting go (no fling)
        long t = SystemClock.uptimeMillis();
        float y = wheel.getMeasuredHeight() / 2f;
        // The end point is 2.25 item heights above the start; the extra quarter is under half an
        // item, so settling rounds back to two items moved, index 2.
        float end = y - 2 * itemHeight - itemHeight / 4f;
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 10; i++) {
            // Ten moves 40 ms apart spread the drag over 400 ms.
            touch(wheel, t, t + 40 * i, MotionEvent.ACTION_MOVE, y + (end - y) * i / 10);
        }
        // Holding still at the end and releasing 800 ms later leaves no recent speed for the
        // velocity tracker.
        touch(wheel, t, t + 800, MotionEvent.ACTION_MOVE, end);
        touch(wheel, t, t + 1600, MotionEvent.ACTION_UP, end);
        // Idling the main looper for two seconds lets the settle scroll finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(2, wheel.getCurrentItem());
        assertEquals(Integer.valueOf(2), changes.get(changes.size() - 1));
    }

    private static void touch(View view, long downTime, long time, int action, float y) {
        // x stays at 100 since only vertical motion matters; each event goes back to the pool
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
