/*
 * Robolectric tests of the app's ad banners, its analytics hits and its push notifications, each
 * driving the app through a fresh AndroidHost. Tests that need served ads first call waitForAds,
 * then launch and settle the app before they look for a PublisherAdView in the view tree with
 * adViewIn. setUp stores a last-run version before any test launches the app. getField reads
 * private fields, such as a banner cell's Banner, by reflection.
 */
package com.ixbevo.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.comscore.Analytics;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.ad.dfp.AdManager;
import com.ixbevo.ad.dfp.Banner;
import com.ixbevo.ad.dfp.BannerCell;
import com.ixbevo.express.AndroidHost;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.MainActivity;
import com.ixbevo.express.activities.NewsDetailActivity;
import com.ixbevo.express.activities.ReaderTest;
import com.ixbevo.util.MyFirebaseMessagingService;
import com.ixbevo.util.network.OnlineAsset;
import com.ixbevo.util.network.OnlineAssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A new host per test, so its activity and service lists start empty.
     */
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        ExpressApp.getInstance().saveLastRunVersion(1);
    }

    /** Waits until the server's config, with its ad entries, and the serving-ads manifest are in. */
    private void waitForAds() {
        // waitFor settles the main looper between polls and fails after a minute; ads need both
        // the server's config, the only one with an "ad" detail, and the manifest of the asset
        // under AdManager.ServingAdsKey.
        host.waitFor("the server's config and the serving-ads manifest", () -> {
            OnlineAsset servingAds = OnlineAssetManager.getDefault().getAsset(AdManager.ServingAdsKey);
            return AndroidHost.serverConfigIn() && servingAds != null && servingAds.getManifest() != null;
        });
    }

    /**
     * Depth-first search: the view itself first, then each child in index order; returns the first
     * match, or null when the tree holds no PublisherAdView.
     */
    private static PublisherAdView adViewIn(View view) {
        if (view instanceof PublisherAdView) return (PublisherAdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PublisherAdView found = adViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listBannerTakesTheServedSizeAndLoads() {
        waitForAds();
        host.launch();
        ListView list = host.pageList();
        // frames draws 60 frames of 16 ms each so animations end; settle then runs what they
        // posted.
        host.frames();
        host.settle();
        // Row 2 of the loaded page list must be a banner cell.
        View cell = list.getChildAt(2);
        assertTrue(cell instanceof BannerCell);
        Banner banner = (Banner) getField(cell, "banner");
        // The banner's suggested size must be the one the server serves for this slot, 300 by 250.
        assertEquals(new AdSize(300, 250), banner.getSuggestedSize());
        PublisherAdView ad = adViewIn(cell);
        assertNotNull(ad);
        assertEquals("/stand-in/list-banner", ad.getAdUnitId());
        // One child means the ad view has loaded its content.
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void bannerTakesTheSizesOfItsNewContainer() {
        Banner banner = new Banner();
        banner.setContext(host.app);
        banner.setAdUnitID("/stand-in/tall");
        banner.setSizes(java.util.List.of(new AdSize(300, 600)));
        // A 320 by 100 container is lower than the only size, 300 by 600, so no ad view may exist
        // yet.
        banner.setContainerSize(320, 100);      // a wide slot: the tall size does not fit
        host.settle();
        assertEquals(null, banner.getAdView(false));
        // At 320 by 800 the 600-high size fits, so after settling the banner must have built its
        // ad view.
        banner.setContainerSize(320, 800);
        host.settle();
        assertNotNull(banner.getAdView(false));
    }

    @Test
    public void seriesListBannerShowsOnceLoaded() {
        waitForAds();
        host.launch();
        ListView parts = ReaderTest.openSeries(host).findViewById(android.R.id.list);
        // The row is built straight from the adapter, without layout; settle then lets the ad load
        // before its visibility is checked.
        PublisherAdView banner = adViewIn(parts.getAdapter().getView(2, null, parts));
        host.settle();
        assertEquals("/stand-in/list-banner", banner.getAdUnitId());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void articleBottomBannerShowsOnceLoaded() {
        waitForAds();
        host.launch();
        ListView list = host.pageList();
        // Clicking row 0 opens the article; settle returns the new front activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity reader = host.settle();
        assertTrue(reader instanceof NewsDetailActivity);
        PublisherAdView bottom = adViewIn(reader.findViewById(R.id.inBanner));
        assertEquals("/stand-in/article-bottom", bottom.getAdUnitId());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void sectionPopupAndAnalytics() {
        waitForAds();
        host.launch();
        // The launch must leave the section popup dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        boolean sectionView = false;
        for (Map<String, String> hit : ExpressApp.getInstance().getGATracker().hits) {
            // "&ec" and "&el" are the event category and label keys of an Analytics hit; at least
            // one hit must be a Section event labelled news.
            sectionView |= "Section".equals(hit.get("&ec")) && "news".equals(hit.get("&el"));
        }
        assertTrue(sectionView);
        int foreground = Analytics.foregroundCount;
        Activity about = host.start(new Intent(host.app, com.ixbevo.express.activities.AboutUsActivity.class));
        // Starting a screen raises the foreground count by one, and pausing it must bring the
        // count back to where it was.
        assertEquals(foreground + 1, Analytics.foregroundCount);
        host.controller(about).pause();
        assertEquals(foreground, Analytics.foregroundCount);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheApp() {
        // The messaging action is aimed straight at the service class, and startService creates it
        // and runs one start command with this intent.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(host.app, MyFirebaseMessagingService.class);
        message.putExtra("alert", "港股急升");
        host.startService(message);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.pushnotificationheader), shadowOf(notification).getContentTitle().toString());
        assertEquals("港股急升", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Looks only at fields declared by the target's own class, not its superclasses; any
     * reflection failure becomes an IllegalStateException.
     */
    private static Object getField(Object target, String name) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
