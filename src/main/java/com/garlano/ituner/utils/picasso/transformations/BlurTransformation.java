/*
 * Blurs a loaded bitmap, center-crops it to a quarter of the configured size and, if requested,
 * darkens it, as a Picasso transformation. The source bitmap and the intermediate blurred bitmap
 * are recycled along the way, so the last bitmap produced is what Picasso receives.
 */
package com.garlano.ituner.utils.picasso.transformations;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.garlano.ituner.utils.ImageHelpers;
import com.squareup.picasso.Transformation;

import java.util.Locale;

/**
 * Picasso transformation that blurs the image, scales it down to a thumbnail
 * and optionally darkens it.
 */
public class BlurTransformation implements Transformation {
    private final int mRadius, mWidth, mHeight;
    private final boolean mDimImage;

    public BlurTransformation(int width, int height, int radius, boolean dimImage) {
        mWidth = width;
        mHeight = height;
        mRadius = radius;
        mDimImage = dimImage;
    }

    public BlurTransformation(int width, int height, int radius) {
        this(width, height, radius, false);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap blurredBitmap = ImageHelpers.fastblur(bitmap, 0.5f, mRadius, true);
        // Picasso expects the input bitmap to be recycled when the transformation returns a
        // different bitmap.
        if (!bitmap.isRecycled())
            bitmap.recycle();
        // A zero dimension falls back to a fixed size of 200x355; otherwise a quarter is used,
        // e.g. width 1080 and height 1920 give a 270x480 thumbnail.
        int myWidth = mWidth == 0 ? 200 : mWidth / 4;
        int myHeight = mHeight == 0 ? 355 : mHeight / 4;

        Bitmap ret = ThumbnailUtils.extractThumbnail(blurredBitmap, myWidth, myHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        if (!blurredBitmap.isRecycled())
            blurredBitmap.recycle();

        if (mDimImage) {
            Bitmap darkenedBitmap = ImageHelpers.darkenBitmap(ret, true);
            if (!ret.isRecycled())
                blurredBitmap.recycle();
            ret = darkenedBitmap;
        }
        return ret;
    }

    @Override
    public String key() {
        // All four settings go into the key, so Picasso caches each distinct configuration
        // separately.
        return String.format(Locale.US, "BlurTransformation: %d %d %d %b", mWidth, mHeight, mRadius, mDimImage);
    }
}
