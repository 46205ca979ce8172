/*
 * Null-safe emptiness checks and rounded decimal multiplication.
 */
package com.elravo.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** a * b rounded half-up to {@code scale} decimals. */
    public static double multiply(double a, double b, int scale) {
        // BigDecimal.valueOf uses each double's shortest text, so 0.1 times 3 at scale 2 gives
        // 0.3, not 0.30000000000000004.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
