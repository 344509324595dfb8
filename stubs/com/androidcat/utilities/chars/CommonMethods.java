/*
 * Stand-in for com.androidcat.utilities.chars.CommonMethods (androidcat utilities library, not on
 * any registry): the number helper the app calls.
 */
package com.androidcat.utilities.chars;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonMethods {

    /** Rounds half-up to two decimals (10.5 stays 10.5, 1.005 gives 1.01). */
    public static double getDouble2(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return d;
        }
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
