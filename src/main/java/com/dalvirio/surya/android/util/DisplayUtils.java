/*
 * Converts dp to pixels and reads the screen size in pixels, all from the resources'
 * DisplayMetrics.
 */
package com.dalvirio.surya.android.util;

import android.content.Context;

/**
 * 画面サイズ関係Utilクラス
 */
public class DisplayUtils {

    /**
     * dpをピクセルに変換する
     */
    public static int convertDipToPixel(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px instead of a truncated 4.
        return (int) (dip * density + 0.5f);
    }

    /**
     * @return 画面の幅(px)
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 画面の高さ(px)
     */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
