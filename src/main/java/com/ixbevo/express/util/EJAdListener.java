/*
 * Ad event listener that keeps a banner hidden until its ad has loaded, and shows an interstitial
 * as soon as it loads. The banner constructors store the view and hide it, then onAdLoaded makes
 * it visible and logs each non-WebView view inside it, found by a breadth-first walk. The
 * interstitial constructor stores only the InterstitialAd, which onAdLoaded calls show() on. Load
 * failures are logged with their error code, while close, open and leave-application events just
 * defer to the base class.
 */
package com.ixbevo.express.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.ad.dfp.AdvUtils;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EJAdListener extends AdListener {
    private PublisherAdView adView;
    private Context context;
    private RelativeLayout placeholder;
    private InterstitialAd iAdView;
    /**
     * Set only by the banner constructors; it stays null for an interstitial listener.
     */
    ExpressApp expressApp;

    public EJAdListener(PublisherAdView adView) {
        this.adView = adView;
        expressApp = ExpressApp.getInstance();
        // The banner stays GONE until onAdLoaded makes it visible.
        adView.setVisibility(View.GONE);

    }


    public EJAdListener(Context context, PublisherAdView adView, RelativeLayout placeholder) {
        this.context = context;
        this.adView = adView;
        this.placeholder = placeholder;
        expressApp = ExpressApp.getInstance();
        adView.setVisibility(View.GONE);
    }

    /**
     * adView stays null here, so onAdLoaded skips the banner branch.
     */
    public EJAdListener(InterstitialAd adView) {
        this.iAdView = adView;

    }


    // Breadth-first list of the view and all of its descendants, groups included.
    private List<View> getAllChildren(View v) {
        List<View> visited = new ArrayList<View>();
        List<View> unvisited = new ArrayList<View>();
        unvisited.add(v);

        while (!unvisited.isEmpty()) {
            // Removing from the front gives FIFO order, so siblings are listed before any
            // grandchildren.
            View child = unvisited.remove(0);
            visited.add(child);
            if (child instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) child;
                int childCount = vg.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    unvisited.add(vg.getChildAt(i));
                }
            }
        }
        return visited;

    }


    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d("EJAdListener : onAdFailedToLoad" + errorCode);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdLoaded() {
        // Either banner constructor's banner is revealed here.
        if (adView != null) {
            new AdvUtils();
            adView.setVisibility(View.VISIBLE);
            List<View> childViewList = getAllChildren(adView);

            for (View childView : childViewList) {
                // WebView entries are left out of the child log.
                if (childView instanceof WebView) {
                    continue;
                }
                Log.d("childView " + childView.toString());
            }

        }

        // Set only by the interstitial constructor, so each listener takes just one of the two
        // branches.
        if (iAdView != null) {
            iAdView.show();
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }


}
