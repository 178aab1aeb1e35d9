/*
 * Wraps one Google Mobile Ads publisher banner slot, identified by ad unit ID, position and a list
 * of requested sizes. It builds the PublisherAdView lazily inside a large UnrestrictedLayout dummy
 * container, choosing valid sizes from the container size that callers report. Loading runs on the
 * main thread; the AdListener updates the loading, content and failure flags and fires events
 * through the listeners field. After a failure it either waits for a connectivity broadcast or
 * schedules a delayed retry through loadTask. pause and resume hold back and restore that retry.
 */
package com.ixbevo.ad.dfp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.util.CollectionUtils;
import com.ixbevo.util.DelayedRunnable;
import com.ixbevo.util.Keyed;
import com.ixbevo.util.Log;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.Size;
import com.ixbevo.util.StringUtil;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.ListenerRefs;

import java.util.List;
import java.util.Map;

public class Banner implements Keyed {
    public interface BannerListener {
        public void onBannerFailedToLoad(Banner banner, boolean shouldRetry);
        public void onBannerLoaded(Banner banner);
        public void onBannerAdViewCreated(Banner banner, PublisherAdView adView);
    }

    /**
     * Event names passed to listeners.fire; EventAdViewCreated carries the new PublisherAdView as
     * its parameter, and EventShouldRetry carries the error code in intFeedback and reads
     * boolFeedback back from listeners.
     */
    public static final String EventLoadSuccess = "EventLoadSuccess";
    public static final String EventLoadFailure = "EventLoadFailure";
    public static final String EventLoadStatusChanged = "EventLoadStatusChanged";
    public static final String EventShouldRetry = "EventShouldRetry";
    public static final String EventAdViewCreated = "EventAdViewCreated";

    protected Context context;
    protected String adUnitID;
    protected int position;
    protected PublisherAdView adView;
    /**
     * When true, setContainerSize builds the ad view as soon as a container size arrives and no
     * view exists yet.
     */
    protected boolean autoCreateAdView = true;
    protected boolean invalidated;
    protected boolean isLoading;
    /**
     * isPaused makes the posted body of load do nothing; loadWhenResumed records at pause time
     * whether a retry was pending, so resume knows whether to call load.
     */
    protected boolean isPaused;
    protected boolean loadWhenResumed;
    protected boolean hasContent;
    protected boolean hasFailed;
    /**
     * Set only by a no-fill failure on a valid size; it stretches the retry delay to 30 seconds.
     */
    protected boolean noMoreBanners;
    protected List<AdSize> sizes;
    /**
     * Cached result of getKey; each setter of a key component resets it to null so it is rebuilt.
     */
    protected String key;
    /**
     * Sizes actually requested, derived from sizes and the container; null means makeAdView
     * recomputes them.
     */
    protected AdSize[] validAdSizes;
    /**
     * Container dimensions in pixels, divided by screen density wherever they are compared with
     * AdSize values; a height of zero or less means the height may vary.
     */
    protected int containerWidth;
    protected int containerHeight;
    protected boolean contentFlexible;
    /**
     * Read only by networkObserver: a connectivity notification triggers load only while this is
     * true.
     */
    protected boolean loadsWhenConnected;
    protected boolean observingNetworkChanges;
    protected boolean destroyed;
    protected boolean checkServing;
    /**
     * Host view, given 2000x2000 pixel layout parameters, into which the ad view is added centered
     * while it loads.
     */
    protected UnrestrictedLayout dummyContainer;

    protected AdSize suggestedSize;
    private String debugInfo;

    /**
     * Returns null both for a null map and when updateFromMap rejects it, for example when the
     * entry is marked disabled.
     */
    public static Banner createFromMap(Map<String, Object> map) {
        Banner ret = null;
        if (map != null) {
            ret = new Banner();
            if (!ret.updateFromMap(map)) {
                ret = null;
            }
        }
        return ret;
    }

    // Layout
    private static Size getBoundingSize(AdSize[] sizes) {
        // Takes the largest width and the largest height independently, so 320x50 and 300x250 give
        // 320x250; a null array gives 0x0.
        Size ret = new Size(0, 0);
        if (sizes != null) {
            for (AdSize s : sizes) {
                ret.width = Math.max(ret.width, s.getWidth());
                ret.height = Math.max(ret.height, s.getHeight());
            }
        }
        return ret;
    }

    public void adjustAdSizeIfNeeded() {
        // Re-applies the declared ad size when the view's actual size differs from it.
        PublisherAdView av = getAdView(false);
        // Only for loaded banners
        if (av != null && !isLoading && hasContent) {
            AdSize adSize = av.getAdSize();
            if (adSize != null) {
                // View dimensions are in pixels and AdSize in density-independent units; at
                // density 2 a 640x100 view reads as 320x50.
                float density = av.getResources().getDisplayMetrics().density;
                int declaredWidth = adSize.getWidth();
                int declaredHeight = adSize.getHeight();
                int actualWidth = (int)(av.getWidth() / density);
                int actualHeight = (int)(av.getHeight() / density);
                int diffWidth = Math.abs(actualWidth - declaredWidth);
                int diffHeight = Math.abs(actualHeight - declaredHeight);
                if (diffWidth > 1 || diffHeight > 1) { // different (1 unit difference due to rounding is OK)
                    Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Size is " + actualWidth + "x" + actualHeight
                            + ". Re-adjusting ad size to " + declaredWidth + "x" + declaredHeight);
                    // Re-applies the declared size and forces a layout at that size converted back
                    // to pixels.
                    av.setAdSizes(adSize);
                    av.layout(0, 0, (int)(declaredWidth * density), (int)(declaredHeight * density));
                }
            }
        }
    }

    /**
     * Identity hash in hex plus unit and position, with debugInfo appended only when it is
     * non-empty.
     */
    public String debugDesc() {
        return "0x" + String.format("%08x", hashCode()) + " " + adUnitID + " @" + position +
                (TextUtils.isEmpty(debugInfo)? "" : " " + debugInfo);
    }

    /**
     * Clears listeners and the context and sets destroyed, so any later load call returns without
     * doing anything.
     */
    public void destroy() {
        listeners.clear();
        destroyAdView();
        setContext(null);
        destroyed = true;
        Log.d("HKEJ-Adv", ">>> " + debugDesc() + " destroyed");
    }

    /**
     * Cancels any pending retry, stops watching the network and resets every status flag before
     * detaching both views. The listener is removed before adView.destroy so that callbacks cannot
     * reach adListener afterwards. validAdSizes is left as it is.
     */
    protected void destroyAdView() {
        loadTask.unpost();
        setObservesNetworkChanges(false);
        isLoading = false;
        hasContent = false;
        noMoreBanners = false;
        hasFailed = false;
        UIUtil.removeView(dummyContainer);
        dummyContainer = null;
        if (adView != null) {
            Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Destroying banner view");
            UIUtil.removeView(adView);
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Banner) {
            if (this == o) {
                result = true;
            } else {
                Banner b = (Banner)o;
                result =
                        StringUtil.equals(adUnitID, b.adUnitID, true) &&
                        position == b.position &&
                        CollectionUtils.equalLists(sizes, b.sizes);
            }
        }
        return result;
    }

    public AdSize getAdSize() {
        return adView == null? null : adView.getAdSize();
    }

    public String getAdUnitID() {
        return adUnitID;
    }

    /**
     * When create is true, makeAdView may post its work to the main thread, so on another thread
     * this can still return null.
     */
    public PublisherAdView getAdView(boolean create) {
        if (adView == null && create) {
            makeAdView();
        }
        return adView;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public UnrestrictedLayout getDummyContainer() {
        return dummyContainer;
    }

    @Override
    public String getKey() {
        // Built once and cached. For unit "/1/home", position 2 and sizes 320x50 and 300x250 the
        // key is "/1/home@2#320x50300x250", with no separator between sizes; null sizes leave out
        // the "#".
        if (key == null) {
            StringBuilder buf = new StringBuilder();
            buf.append(adUnitID);
            buf.append("@");
            buf.append(position);
            if (sizes != null) {
                buf.append("#");
                for (AdSize size : sizes) {
                    buf.append(size.getWidth()).append("x").append(size.getHeight());
                }
            }
            key = buf.toString();
        }
        return key;
    }

    public int getPosition() {
        return position;
    }

    public List<AdSize> getSizes() {
        return sizes;
    }

    /**
     * Converts the pixel container to density-independent units and returns the size to use. A
     * variable-height container keeps the ad's aspect ratio at full width. A flexible container
     * takes the whole container. Otherwise the ad is fitted inside the container by whichever axis
     * limits it first.
     */
    public AdSize getSizeThatFitsContainer(AdSize adSz) {
        // With no context, density 1 is used, so container pixels are treated as
        // density-independent units.
        float density = context==null? 1 : context.getResources().getDisplayMetrics().density;
        AdSize newSz;

        if (containerHeight <= 0) {
            // All we need to do is to set width - we can have variable height
            int adjW = (int)(containerWidth / density);
            // Example: containerWidth 720 at density 2 gives 360 wide; a 320x50 ad scales to
            // 360/320*50 = 56.25, truncated to 56.
            int adjH = adSz == null? 0 : (int)((float) adjW / adSz.getWidth() * adSz.getHeight());
            newSz = new AdSize(adjW, adjH);
        } else if (contentFlexible) {
            newSz = new AdSize((int)(containerWidth / density), (int)(containerHeight / density));
        } else {
            float cw = adSz == null? 0 : adSz.getWidth();
            float ch = adSz == null? 0 : adSz.getHeight();
            float pw = containerWidth / density;
            float ph = containerHeight / density;
            if (cw > 0 && ch > 0 && pw > 0 && ph > 0) {
                float sw = pw / cw; // scale to parent width
                float sh = ph / ch; // scale to parent height
                float sch = ch * sw; // child height when scaled to parent width
                float scw = cw * sh; // child width when scaled to parent height
                // Use fit, which has smaller sizes that fits the parent
                float w, h;
                // Example: a 720x200 pixel container at density 2 gives 360x100; a 320x50 ad
                // scaled to width 360 is 56.25 high, which is under 100, so the result is 360x56.
                if (sch < ph) {
                    w = pw;
                    h = sch; // use sch as height - fit by width
                } else {
                    w = scw;
                    h = ph; // use scw as width - fit by height
                }

                newSz = new AdSize((int)w, (int)h);
            } else {
                // Null when the ad or the container has a zero or negative dimension;
                // resizeAdViewToFitContainer then leaves the view alone.
                newSz = null;
            }
        }
        return newSz;
    }

    public AdSize getSuggestedSize() {
        return suggestedSize;
    }

    public AdSize[] getValidAdSizes() {
        return validAdSizes;
    }

    public boolean hasContent() {
        return hasContent;
    }

    public boolean hasFailed() {
        return hasFailed;
    }

    public void invalidate() {
        invalidated = true;
    }

    public boolean isAutoCreateAdView() {
        return autoCreateAdView;
    }

    public boolean isCheckServing() {
        return checkServing;
    }

    public boolean isContentFlexible() {
        return contentFlexible;
    }

    /**
     * Counts as valid when there is no current size or no valid list; otherwise the current size
     * must equal one entry of validAdSizes.
     */
    private boolean isCurrentSizeValid() {
        boolean validAdSize = true;
        AdSize currentAdSize = getAdSize();
        if (currentAdSize != null && validAdSizes != null) {
            validAdSize = false;
            for (AdSize adSize : validAdSizes) {
                if (adSize.equals(currentAdSize)) {
                    validAdSize = true;
                    break;
                }
            }
        }
        return validAdSize;
    }

    protected boolean isInvalidated() {
        return invalidated;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isNoMoreBanners() {
        return noMoreBanners;
    }

    public void load() {
        // No loading once destroy() has been called.
        if (!destroyed) {
            if (!ThreadUtil.isMainThread()) {
                Log.w("HKEJ-Adv", "!!! Loading ad on a non-UI thread!");
            }
            // The body runs on the main thread and checks isPaused again there, because pause may
            // have happened before a posted run.
            ThreadUtil.runOrPostOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isPaused) {
                        if (adView == null) {
                            makeAdView();
                        }
                        // Checked again after makeAdView, which returns without a view when there
                        // is no context, no unit ID or no valid sizes.
                        if (adView != null) {
                            // The isLoading guard keeps a second request from starting while one
                            // is in flight; only the listener callbacks or destroyAdView clear it.
                            if (isLoading) {
                                Log.v("HKEJ-Adv", ">>> " + debugDesc() + " DFP ad already loading");
                            } else {
                                Log.d("HKEJ-Adv", ">>> " + debugDesc() + " Loading DFP ad for sizes: "
                                        + BannerUtils.describe(validAdSizes));
                                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                                PublisherAdRequest adRequest = builder.build();

                                // Always set size before loading ad
                                setAdSizes(validAdSizes);
                                // Puts the ad view, sized to wrap its content, at the center of
                                // the dummy container so it can be measured before the caller
                                // shows it.
                                UIUtil.addViewToRelativeLayoutCentered(dummyContainer, adView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                adView.loadAd(adRequest);
                                isLoading = true;

                                // Listeners learn of the change to loading only after isLoading
                                // has been set.
                                listeners.fire(Banner.this, EventLoadStatusChanged, null);
                            }
                        } else {
                            Log.e("HKEJ-Adv", "!!! " + debugDesc() + " DFP AdView cannot be created! Valid ad size: "
                                    + BannerUtils.describe(validAdSizes) + ", container width: " + containerWidth
                                    + (context == null ? ", null context!" : ""));
                        }
                    }
                }
            });
        }
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failure with an invalid current size is not counted as a failed banner.
            boolean validAdSize = isCurrentSizeValid();
            boolean networkError;

            String err = "!!! " + debugDesc() + " Failed to load: " + errorCode;

            if (adView != null) {
                AdSize adSize = adView.getAdSize();
                if (adSize == null) {
                    err += ", null ad size";
                } else {
                    err  += ", ad size " + adSize.getWidth() + "x" + adSize.getHeight();
                }
            }

            if (validAdSizes != null && validAdSizes.length != 0) {
                err += ", valid ad sizes: " + BannerUtils.describe(validAdSizes);
            } else {
                err += ", no valid ad sizes";
            }

            Log.e("HKEJ-Adv", err);

            // With an invalid size, hasContent and hasFailed keep their earlier values and the
            // retry comes after 100 ms. With a valid size the banner is marked failed, and a
            // no-fill error also sets noMoreBanners.
            if (!validAdSize) {
                noMoreBanners = false;
            } else {
                hasContent = false;
                hasFailed = true;
                noMoreBanners = errorCode == AdRequest.ERROR_CODE_NO_FILL;
            }
            isLoading = false;

            networkError = errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR;

            // hasFailed may also still be true from an earlier failure, which fires the failure
            // event even when this attempt had an invalid size.
            if (hasFailed) {
                listeners.fire(Banner.this, EventLoadFailure, null);
            }
            listeners.fire(Banner.this, EventLoadStatusChanged, null);

            // Network errors get no timed retry; networkObserver reloads once a connectivity
            // broadcast arrives.
            if (networkError) {
                loadsWhenConnected = true;
                setObservesNetworkChanges(true);
            } else {
                // Every listener sees the error code and may set boolFeedback to false to cancel
                // the retry; it starts as true.
                Event retryEvent = new Event(EventShouldRetry, null);
                retryEvent.boolFeedback = true;
                retryEvent.intFeedback = errorCode;
                listeners.fire(Banner.this, retryEvent);
                if (retryEvent.boolFeedback) {
                    // Example: a valid size with a no-fill error waits 30000 ms, and any other
                    // error on a valid size waits 3000 ms.
                    long delay = !validAdSize ? 100 : noMoreBanners ? 30000 : 3000;
                    loadTask.postOnMainThreadDelayed(delay);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            // Success clears all failure state and ends any wait for connectivity.
            hasContent = true;
            isLoading = false;

            hasFailed = false;
            noMoreBanners = false;

            if (observingNetworkChanges) {
                setObservesNetworkChanges(false);
            }

            AdSize adSize = getAdSize();
            Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Loaded with size " + BannerUtils.describe(adSize));
            // dummyContainer exists here because makeAdView creates it before attaching this
            // listener, and destroyAdView detaches the listener before clearing it.
            dummyContainer.setVisibility(View.VISIBLE);
            listeners.fire(Banner.this, EventLoadSuccess, null);
            listeners.fire(Banner.this, EventLoadStatusChanged, null);
        }
    };

    /**
     * Skips the request while one is running or after content has arrived; a failed banner still
     * loads again.
     */
    public void loadIfNeeded() {
        if (!isLoading && !hasContent) {
            load();
        }
    }

    public void makeAdView() {
        if (!ThreadUtil.isMainThread()) {
            Log.w("HKEJ-Adv", "!!! Creating banner view from a non-UI thread");
        }

        // Always create the ad view on the main UI thread.
        ThreadUtil.runOrPostOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Destroy the previous view before creating a new one.
                destroyAdView();

                // Returns with no view when there is no context or unit ID; destroyAdView has
                // already reset the state.
                if (context == null || adUnitID == null || adUnitID.length() == 0) {
                    return;
                }

                // A cached set is reused. setContainerSize clears it or replaces it when the
                // container changes.
                if (validAdSizes == null) {
                    validAdSizes = BannerUtils.getValidAdSizes(context, sizes, contentFlexible, containerWidth, containerHeight);
                }

                if (validAdSizes == null || validAdSizes.length == 0) {
                    return;
                }

                Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Creating banner view");
                dummyContainer = new UnrestrictedLayout(context);
                // The 2000x2000 pixel layout parameters let the ad view measure at its full ad
                // size no matter where the container is placed.
                dummyContainer.setLayoutParams(new RelativeLayout.LayoutParams(2000, 2000));

                adView = new PublisherAdView(context);
                adView.setAdUnitId(getAdUnitID());

                // Sizes go on the view before the listener is attached and before listeners are
                // told that the view exists.
                setAdSizes(validAdSizes);

                adView.setAdListener(adListener);
                listeners.fire(Banner.this, EventAdViewCreated, adView);
            }
        });
    }

    /**
     * Cancels a pending retry but remembers it, so resume calls load only when a retry was
     * waiting.
     */
    public void pause() {
        isPaused = true;
        loadWhenResumed = loadTask.isScheduled();
        loadTask.unpost();
        if (adView != null) {
            Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Pausing banner");
            adView.pause();
        }
    }

    /**
     * Applies getSizeThatFitsContainer only when the fitted size differs from the current one.
     */
    public void resizeAdViewToFitContainer() {
        if (adView != null && !isLoading) {// Never resize the AdView while it is loading
            AdSize adSz = getAdSize();
            AdSize newSz = getSizeThatFitsContainer(adSz);
            if (newSz != null && (adSz == null || !newSz.equals(adSz))) {
                Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Adjusting size from " + BannerUtils.describe(adSz)
                        + " to " + BannerUtils.describe(newSz));

                if (newSz.getWidth() == 0) {
                    Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Zero size!");
                }

                // The return value is the bounding size converted to pixels, which becomes the
                // view's layout size. The view is re-added only if it still sits in the dummy
                // container and has not been moved into the caller's layout.
                Size layoutSize = setAdSizes(newSz);
                if (adView.getParent() == dummyContainer) {
                    // Re-add the ad view to the dummy container with the new layout size
                    UIUtil.addViewToRelativeLayoutCentered(dummyContainer, adView, (int)layoutSize.width, (int)layoutSize.height);
                }
            }
        }
    }

    public void resume() {
        isPaused = false;
        if (adView != null) {
            Log.i("HKEJ-Adv", ">>> " + debugDesc() + " Resuming banner");
            adView.resume();
        }

        if (loadWhenResumed) {
            load();
        }
    }

    /**
     * Returns the largest width and height of the given sizes, scaled by density when a dummy
     * container exists; at density 3, 320x50 becomes 960x150. Without a container the values stay
     * unscaled.
     */
    private Size setAdSizes(AdSize... adSizes) {
        Size boundingSize = getBoundingSize(adSizes);
        if (dummyContainer != null) {
            float density = dummyContainer.getResources().getDisplayMetrics().density;
            boundingSize.scale(density);
        }
        if (adView != null) {
            adView.setAdSizes(adSizes);
        }
        return boundingSize;
    }

    /**
     * Each key setter clears the cached key so that getKey rebuilds it.
     */
    public void setAdUnitID(String adUnitID) {
        key = null;
        this.adUnitID = adUnitID;
    }

    public void setAutoCreateAdView(boolean autoCreateAdView) {
        this.autoCreateAdView = autoCreateAdView;
    }

    public void setCheckServing(boolean checkServing) {
        this.checkServing = checkServing;
    }

    /**
     * Takes pixel sizes. With no view yet, the cached sizes are dropped and a view is built if
     * autoCreateAdView is set. With a view, a loaded flexible banner is resized in place.
     * Otherwise the view is rebuilt only when the valid size set changed, and that rebuild
     * discards loaded content without starting a new load.
     */
    public void setContainerSize(int containerWidth, int containerHeight) {
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        if (context != null) {
            if (adView == null) {
                // Sizes cached for an earlier container, or before one was measured, are dropped.
                validAdSizes = null;
                if (autoCreateAdView) {
                    makeAdView();
                }
            } else {
                AdSize[] adSizes = BannerUtils.getValidAdSizes(context, sizes, contentFlexible, containerWidth, containerHeight);
                if (hasContent && contentFlexible) {
                    resizeAdViewToFitContainer();
                } else if (!BannerUtils.adSizesEqual(adSizes, validAdSizes)) {
                    validAdSizes = adSizes;
                    makeAdView();
                }
            }
        }
    }

    public void setContentFlexible(boolean contentFlexible) {
        this.contentFlexible = contentFlexible;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    /**
     * For banners that fail to load, we have to wait until internet connection is available and
     * reload in such case.
     */
    public void setObservesNetworkChanges(boolean observe) {
        observingNetworkChanges = observe;
        // The failure path turns this on for network errors; onAdLoaded and destroyAdView turn it
        // off.
        if (observe) {
            NotificationCenter.getDefaultNotificationCenter().addObserver(ConnectivityManager.CONNECTIVITY_ACTION, networkObserver, false);
        } else {
            NotificationCenter.getDefaultNotificationCenter().removeObserver(networkObserver, ConnectivityManager.CONNECTIVITY_ACTION);
        }
    }

    public void setPosition(int position) {
        key = null;
        this.position = position;
    }

    public void setSizes(List<AdSize> sizes) {
        key = null;
        this.sizes = sizes;
    }

    public void setSuggestedSize(AdSize suggestedSize) {
        this.suggestedSize = suggestedSize;
    }

    @Override
    public String toString() {
        String ret;
        // Only one status is shown, in the order no more banners, failed, has content, loading.
        ret = "DFP Banner " + adUnitID + " @ " + position;
        if (adView != null) {
            AdSize adSize = adView.getAdSize();
            if (adSize == null) {
                ret += ", null ad size";
            } else {
                ret += ", ad size " + adSize.getWidth() + "x" + adSize.getHeight();
            }
        }
        if (noMoreBanners) {
            ret += " (no more banners)";
        } else if (hasFailed) {
            ret += " (failed to load)";
        } else if (hasContent) {
            ret += " (has content)";
        } else if (isLoading) {
            ret += " (laoding)";
        }
        return ret;
    }

    public void unload() {
        destroyAdView();
    }

    // Update
    public boolean updateFromMap(Map<String, Object> map) {
        boolean result = false;
        // A map with "disabled" set to true changes nothing and returns false. Missing keys give a
        // null unit ID and position 0, and "sizes" is converted through AdvUtils.
        if (map != null && !MapUtil.getBoolean(map, "disabled", false, null)) {
            setAdUnitID(MapUtil.getString(map, "adUnitID", null));
            setPosition(MapUtil.getInt(map, "position", 0));

            setSizes(AdvUtils.getAdSizeList(MapUtil.getList(map, "sizes", null)));

            result = true;
        }
        return result;
    }

    // Timer
    protected final DelayedRunnable loadTask = new DelayedRunnable() {
        @Override
        public void main() {
            load();
        }
    };

    protected final NotificationCenter.NotificationObserver networkObserver = new NotificationCenter.NotificationObserver() {
        @Override
        public boolean observeNotification(String name, Object sender, Object param) {
            // Every connectivity notification calls load while the flag is set; load itself
            // ignores the call while a request is running or the banner is paused.
            if (loadsWhenConnected) {
                load();
            }
            return true;
        }
    };

    /**
     * Receives every event listed above, with this banner as the sender.
     */
    public final ListenerRefs<Banner> listeners = new ListenerRefs<>();
}
