package cn.com.cylalix.bleswiping.ui.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Sleep minutes count the quarter-hour bytes from the sleep gradation up to the wake one. */
public class DeviceDataAnalyserTest {

    @Test
    public void countsSlotsBetweenSleepAndWake() {
        StringBuilder hex = new StringBuilder();
        for (int slot = 0; slot < 360; slot++) {
            // Before 22:00 yesterday awake (2), then 4 deep, 2 light, 1 awake, rest deep.
            int value = slot < 88 ? 2 : slot < 92 ? 0 : slot < 94 ? 1 : slot == 94 ? 3 : 0;
            hex.append(String.format("%02x", value));
        }
        // 22:00 yesterday (88) to 08:00 today (128): 40 slots, 37 deep, 2 light, 1 awake.
        assertArrayEquals(new String[] { "555", "30", "15" },
                DeviceDataAnalyser.analyzeSleepData(88, 128, hex.toString()));
    }
}
