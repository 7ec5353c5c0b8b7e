/*
 * Wraps a bitmap in a support-library drawable, using the context's resources for density, and
 * marks it circular so it draws clipped to a circle.
 */
package com.zenmetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public class RoundedBitmapDrawableUtil {
    /**
     * The bitmap drawn as a circle.
     */
    public RoundedBitmapDrawable saveRoundedBitmap(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }
}
