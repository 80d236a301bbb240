/* Stand-in for AndroidUtilCode's ColorUtils. */
package com.blankj.utilcode.util;

public final class ColorUtils {
    /** "#" and six lower-case hex digits of the colour's RGB. */
    public static String int2RgbString(int color) {
        return String.format("#%06x", color & 0xFFFFFF);
    }
}
