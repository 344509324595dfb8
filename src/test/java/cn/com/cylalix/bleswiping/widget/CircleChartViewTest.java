/*
 * Checks that Robolectric loads the app's own package and resources, then measures, lays out and
 * draws a CircleChartView at progress 37 into a bitmap. The drawing part passes as long as nothing
 * throws.
 */
package cn.com.cylalix.bleswiping.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

/** The sport ring draws the share of the target that is done, and the app's own resources load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleChartViewTest {

    @Test
    public void ringTakesTheAppResourcesAndDraws() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("cn.com.cylalix.jl.mohurd.bleswiping", app.getPackageName());
        assertEquals("手环刷卡", app.getString(R.string.app_name));
        CircleChartView ring = new CircleChartView(app);
        ring.setProgress(37);
        // A measure spec of 0 is UNSPECIFIED with size 0; the ring then takes the full display
        // width.
        ring.measure(0, 0);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ring.getMeasuredWidth());
        ring.layout(0, 0, ring.getMeasuredWidth(), ring.getMeasuredHeight());
        // The bitmap matches the measured size so the draw covers the whole view.
        Bitmap bitmap = Bitmap.createBitmap(ring.getMeasuredWidth(), ring.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));
    }
}
