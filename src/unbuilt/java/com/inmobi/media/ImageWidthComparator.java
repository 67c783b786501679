package com.inmobi.media;

import com.inmobi.media.ads.network.inmobiJson.model.Image;

import java.util.Comparator;

/**
 * Orders images by how close their width is to the target width.
 */
public final class ImageWidthComparator implements Comparator {
    public final int targetWidth;

    public ImageWidthComparator(int widthAdaptTo) {
        this.targetWidth = widthAdaptTo;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        Image image = (Image) obj;
        Image image2 = (Image) obj2;
        return kotlin.comparisons.b.d(Math.abs(image.getWidth() - targetWidth), Math.abs(image2.getWidth() - targetWidth));
    }
}
