package me.core.app.im.util;

import java.math.BigDecimal;

/**
 * Number parsing that gives 0 for bad text, and numbers as text.
 */
public class NumberUtils {

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    /** 12.50 as "12.5", 3.0 as "3". */
    public static String floatToStringWithoutTrailingZero(float f) {
        return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
    }
}
