/*
 * Rounds the corners of images Glide loads, with a radius given in dp that is turned into pixels
 * once in the constructor. The pixel radius is the only state, so equality, hash and disk cache
 * key all come from it, and Glide reuses cached results for equal radii.
 */
package com.zaldetec.banner.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the image corners by radius dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.zaldetec.banner.utils.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(int radius) {
        // Converts dp to px with the system density, rounding to the nearest pixel: 5 dp at
        // density 1.5 gives 7.5 + 0.5, so 8.
        this.radius = (int) (radius * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    // Glide caches by key: equal radius means equal transformation.
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // With radius 8 the key reads as the class id followed by 8, so different radii never
        // share a disk cache entry.
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }
}
