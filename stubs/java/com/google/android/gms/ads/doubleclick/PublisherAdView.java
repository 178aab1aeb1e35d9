// Stand-in for the Google Mobile Ads SDK's PublisherAdView (not served here). A load answers the
// listener on the main thread as the SDK does: with an ad unit and a size it shows a plain
// placeholder of the first size as the ad and calls onAdLoaded, otherwise onAdFailedToLoad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... sizes) {
        this.sizes = sizes;
    }

    public AdSize getAdSize() {
        return sizes == null || sizes.length == 0 ? null : sizes[0];
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getAdListener() {
        return listener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdSize size = getAdSize();
                if (adUnitId == null || size == null) {
                    if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    return;
                }
                removeAllViews();
                View ad = new View(getContext());
                ad.setBackgroundColor(Color.rgb(255, 160, 0));
                ad.setContentDescription(adUnitId);
                addView(ad, new LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext())));
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
