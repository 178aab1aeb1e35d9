/*
 * Contract for image sources that produce a Bitmap from a Context.
 */
package com.ixbevo.express.util.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
