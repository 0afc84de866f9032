/*
 * Small drawing helpers: a gray tint scaled toward white, and the fixed side of large thumbnails.
 */
package com.valvodex.generic;

import android.graphics.Color;

public class GenGraphicUtils {
    /**
     * Moves a gray toward white as the ratio falls below 1: ratio 1 keeps the gray, ratio 0 gives
     * white.
     */
    public static int makeGrayColorLighter(int color, float ratio, int alpha) {
        // Only the red channel is read, so the input is taken as a gray. For example, red 128 at
        // ratio 0.5 gives 255 - 127 * 0.5 = 191.5, rounded to 192. The given alpha replaces the
        // color's own.
        int gray = Math.round(255 - (255 - Color.red(color)) * ratio);
        return Color.argb(alpha, gray, gray, gray);
    }

    /**
     * @return the side of a puzzle's large thumbnail, in dp
     */
    public static int getPuzzleLargeThumbnailSize() {
        return 200;
    }
}
