package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Colour helpers for tinting views after an image.
 */
public class ImageHelper {

    /**
     * The average colour of the most common of the bitmap's opaque colours, grouped 16 levels per
     * channel; black when it has no opaque pixel.
     */
    public static int getDominantColor(Bitmap bitmap) {
        int[] count = new int[4096];
        long[] sum = new long[4096 * 3];
        int best = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                int bucket = (r >> 4) << 8 | (g >> 4) << 4 | b >> 4;
                count[bucket]++;
                sum[bucket * 3] += r;
                sum[bucket * 3 + 1] += g;
                sum[bucket * 3 + 2] += b;
                if (count[bucket] > count[best]) {
                    best = bucket;
                }
            }
        }
        int n = Math.max(count[best], 1);
        return Color.rgb((int) (sum[best * 3] / n), (int) (sum[best * 3 + 1] / n), (int) (sum[best * 3 + 2] / n));
    }

    /** Black on light colours, white on dark ones. */
    public static int getContrastingColor(int color) {
        int luminance = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return luminance >= 128 ? Color.BLACK : Color.WHITE;
    }
}
