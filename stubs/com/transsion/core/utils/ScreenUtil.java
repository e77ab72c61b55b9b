// Stand-in for the maker's core library (com.transsion.core.utils.ScreenUtil), which is not part
// of this repository: screen sizes and dp conversion from the DisplayMetrics of CoreUtil's context.
package com.transsion.core.utils;

import android.util.DisplayMetrics;

import com.transsion.core.CoreUtil;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    private static DisplayMetrics metrics() {
        return CoreUtil.getContext().getResources().getDisplayMetrics();
    }

    /**
     * Density-independent pixels to pixels, rounded. For example 12dp at density 3 is 36px.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * metrics().density + 0.5f);
    }

    /**
     * The width of the display in pixels.
     */
    public static int getWinWidth() {
        return metrics().widthPixels;
    }

    /**
     * The height of the display in pixels.
     */
    public static int getWinHeight() {
        return metrics().heightPixels;
    }
}
