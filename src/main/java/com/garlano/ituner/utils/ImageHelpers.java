package com.garlano.ituner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap helpers for the player's blurred background (BlurTransformation): a box blur of a
 * scaled-down copy, and a darkened copy.
 */
public final class ImageHelpers {
    private ImageHelpers() {}

    /**
     * Blurs a copy of the bitmap scaled by {@code scale}, with a box blur of {@code radius} pixels
     * (a horizontal and a vertical pass). The source is left as it is; with {@code filter} the
     * scaling is smoothed.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius, boolean filter) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, filter);
        Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != source && scaled != bitmap) scaled.recycle();
        if (radius < 1) return bitmap;

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        boxBlur(pixels, pass, width, height, radius, 1, width);
        boxBlur(pass, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One box-blur pass along lines of {@code length} pixels, {@code step} apart, {@code stride} between lines. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += Color.alpha(c); r += Color.red(c); g += Color.green(c); b += Color.blue(c);
                    n++;
                }
                out[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    /** A copy of the bitmap darkened to about half its brightness (more with {@code strong}). */
    public static Bitmap darkenBitmap(Bitmap source, boolean strong) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(Color.argb(strong ? 160 : 96, 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
        new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
        return bitmap;
    }
}
