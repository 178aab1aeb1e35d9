/*
 * Each setImageUrl clears the view, downloads and decodes the image on Executor's download thread,
 * then posts the bitmap to the main thread, where the pending field ties it to its request.
 * Because setImageDrawable clears pending, any later set call, including the clearing one inside
 * setImageUrl, discards results of earlier requests.
 */
package com.ixbevo.express.util.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixbevo.util.Executor;
import com.ixbevo.util.Log;
import com.ixbevo.util.ThreadUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its image from a URL off the main thread. Only the image of the latest
 * request is shown, so a recycled view never shows an earlier one.
 */
public class SmartImageView extends ImageView {
    /**
     * The latest request, compared by identity on the main thread before a bitmap is shown.
     */
    private SmartImage pending;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url) {
        // Must run before pending is set, because setImageDrawable resets pending to null.
        setImageDrawable(null);
        if (url == null || url.length() == 0) {
            return;
        }
        final SmartImage image = new SmartImage() {
            @Override
            public Bitmap getBitmap(Context context) {
                // Failures are logged and yield null, and decodeStream also returns null for data
                // it cannot decode; either way the view stays empty.
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.d("SmartImageView: cannot load " + url + ": " + e);
                    return null;
                }
            }
        };
        pending = image;
        final Context context = getContext().getApplicationContext();
        Executor.executeDownload(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(context);
                ThreadUtil.runOrPostOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a bitmap whose request was replaced or cleared meanwhile, e.g. a
                        // recycled list row given a new URL.
                        if (pending == image && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        pending = null;
        super.setImageDrawable(drawable);
    }
}
