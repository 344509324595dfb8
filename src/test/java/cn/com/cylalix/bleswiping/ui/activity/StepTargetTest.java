/*
 * Tests of the daily step target. SportActivity's targetLL opens a popup with a NumberPicker. pick
 * finds the wheel, sets its index and calls its listener, and each test then presses 确定 or 取消. The
 * tests check the shown target, the stored "step" preference and the band's own target.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import cn.com.cylalix.bleswiping.BandTestBase;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;

import org.junit.Test;

/** C10 the daily step target, set with SportActivity's picker. */
public class StepTargetTest extends BandTestBase {

    /**
     * A depth-first, pre-order search that returns the first match. Text is compared only when it
     * is non-null, and the match is then cast to Button, so text is used only with Button.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the target picker and turns its wheel to index (2000 + index * 1000 steps). */
    private static PopupWindow pick(SportActivity sport, int index) {
        click(sport, "targetLL");
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        NumberPicker wheel = find(picker.getContentView(), NumberPicker.class, null);
        wheel.setValue(index);
        // setValue does not fire the listener, so the test calls it with an old value of 0.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, index);
        return picker;
    }

    @Test
    public void pickedTargetIsStoredAndSentToTheBand() {
        connected();
        SportActivity sport = show(SportActivity.class);
        // Index 10 gives 2000 + 10·1000 = 12000 steps.
        PopupWindow picker = pick(sport, 10);
        find(picker.getContentView(), Button.class, "确定").performClick();

        assertEquals("12000", text(sport, "tv_target"));
        assertEquals("12000", SharedPreferencesTools.getPreferenceValue(app(), "step"));
        // The band receives the target asynchronously, so the test polls for up to 5000 ms.
        assertTrue(idleUntil(() -> host.band().getSportTarget() == 12000, 5000));
    }

    @Test
    public void cancelledPickKeepsTheTarget() {
        connected();
        SportActivity sport = show(SportActivity.class);
        // The band's target is read before picking, so the check below shows that cancel sent
        // nothing.
        int before = host.band().getSportTarget();
        PopupWindow picker = pick(sport, 10);
        find(picker.getContentView(), Button.class, "取消").performClick();
        idle(1000);
        assertEquals(before, host.band().getSportTarget());
        // A cancelled pick leaves the "step" preference empty, as it was after cleanPrefs.
        assertEquals("", SharedPreferencesTools.getPreferenceValue(app(), "step"));
    }
}
