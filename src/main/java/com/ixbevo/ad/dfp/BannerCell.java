package com.ixbevo.ad.dfp;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.express.R;
import com.ixbevo.util.Device;
import com.ixbevo.util.LayoutBuilder;
import com.ixbevo.util.LayoutManager;
import com.ixbevo.util.Log;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;

/*
 * A container for banners in a listview.
 * Layout a banner view to an absolute position in my presentation layer.
 * Show/hide the banner so that if it's not available/loaded I can
 * remove it from the listview.  Listen on availability of banner and
 * relayout accordingly.
 */
public class BannerCell extends RelativeLayout implements Listener<Banner> {

	final LayoutManager layoutManager = new LayoutManager();

	Banner banner;
	View divider;
	ImageView logoView;
	UnrestrictedLayout container;

    boolean isListActive;

	public boolean isListActive() {
		return isListActive;
	}

	public BannerCell(Context context) {
        super(context);

        // Some pre-defined styles for Listview.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
        		AbsListView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setBackgroundColor(0xFFD7D7D7);

        // Logo view
        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.banner_bg);

        LayoutBuilder.create().widthWrapContent().heightWrapContent().centerInParent(true)
        	.apply(this, logoView);

        // Container
		container = new UnrestrictedLayout(context);
        container.listeners.addWeak(containerListener);
        LayoutBuilder.create().widthMatchParent().heightMatchParent()
        	.apply(this, container);

        // Divider
        divider = new View(context);
        divider.setBackgroundColor(0xFFA9B2AB);
        LayoutBuilder.create().widthMatchParent().height(1).alignParentBottom(true)
        	.apply(this, divider);
	}

	public void layoutSubviews() {
		Context c = getContext();
		float density = c.getResources().getDisplayMetrics().density;

        boolean isBannerBlank = true;
        int adHeight = 0;
        boolean failed = false;
        // Placeholder height before any ad size is known: 90dp on tablets, 50dp on phones, in
        // pixels. For example, a phone at density 2.0 gives 100px.
        int height = (int) ((Device.isTablet() ? 90 : 50) * density);

        if (banner != null) {
            failed = banner.hasFailed();
            // Blank unless the banner has content and is not still loading, so a reloading banner
            // counts as blank.
            isBannerBlank = banner.hasContent() && !banner.isLoading() ? false : true;

            AdSize sz = banner.getAdSize();
            if (sz != null) {
				// Ad height is given in dp and scaled to pixels. For example, 50 at density 1.5
				// gives 75px.
				adHeight = Math.round(sz.getHeight() * density);
                Log.d("HKEJ-Adv", "bannerHeight: "+adHeight+", adHeight: "+sz.getHeight()+", density: "+density);
            }

            // A suggested size, once fitted to the container, replaces the placeholder height. It
            // is used only when the ad is not shown.
            sz = banner.getSuggestedSize();
            if (sz != null) {
            	sz = banner.getSizeThatFitsContainer(sz);
            	if (sz != null) {
                	height = sz.getHeightInPixels(c);
            	}
            }
        }

        // The ad shows only while the list is active. An inactive list falls back to placeholder
        // or zero height.
        boolean isBannerVisible = isListActive && !isBannerBlank
                    ? true
                    : false;

        /*
         * If the list is active and an ad is loaded, show the ad view,
         * and presumably show the divider too, if not the ad is no good to us.
         * If the list is active and an ad is NOT loaded but has not yet failed,
         * show whatever head shot is needed.
         * If the list is active and the ad is in failed state, hide all.
         */
        int newheight;

        // The +1 leaves room for the 1px divider pinned to the bottom. For example, a 50dp ad at
        // density 2.0 gives a 101px row. A failed banner collapses the row to 0 so it vanishes
        // from the list.
        if (isBannerVisible) {
            newheight = adHeight + 1;
        } else if (failed) {
            newheight = 0;
        } else {
            newheight = height + 1;
        }
        if (banner != null) {
		Log.i("HKEJ-Adv", ">>> "+banner.debugDesc()+" Laying out ad cell height "+newheight+
		". Banner is " + (isBannerBlank ? "blank" : "not blank") + 
		(isBannerVisible ? ", should show" : ", should hide"));
        }
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newheight);
        setLayoutParams(params);

        // When the banner has content, fill container with the real thing.
        if (!isBannerBlank) {
            PublisherAdView adView = banner == null
            		? null
            		: banner.getAdView(false);

			// Places the ad view in this cell's container, anchored top and centered horizontally,
			// and makes it visible.
			LayoutBuilder.create().widthWrapContent().heightWrapContent().alignParentTop(true).centerHorizontal(true)
    			.visibility(View.VISIBLE).apply(container, adView);
        }
        // Logo and divider are hidden only on failure, so the placeholder logo stays under a
        // loading ad.
        UIUtil.setVisibility(logoView, failed ? View.GONE : View.VISIBLE);
        UIUtil.setVisibility(divider, failed ? View.GONE : View.VISIBLE);
	}

	/**
	 * Kept as a field because it is registered weakly and must live as long as the cell. The ad
	 * view may have moved to another cell, so size adjustment runs only while it is a child of
	 * this container.
	 */
	final Listener<UnrestrictedLayout> containerListener = new Listener<UnrestrictedLayout>() {

		@Override
		public void on(UnrestrictedLayout source, Event event) {
			if (event.is(UnrestrictedLayout.EventOnLayout) && banner != null) {
				PublisherAdView av = banner.getAdView(false);
				if (av != null && av.getParent() == container) {
					banner.adjustAdSizeIfNeeded();
				}
			}
		}
	};

	/**
	 * On load success the ad view is resized before layout, so the row height reflects the new
	 * size.
	 */
	@Override
	public void on(Banner source, Event event) {
		if (event.is("EventAdViewCreated")) {
			layoutSubviews();
		} else if (event.is("EventLoadSuccess")) {
			source.resizeAdViewToFitContainer();
			
			layoutSubviews();
		} else if (event.is("EventLoadFailure")) {
			layoutSubviews();
		}
	}

	/**
	 * Detaches the previous banner: stops listening, pauses it and removes its ad view from its
	 * parent, so the view can be attached to another cell.
	 */
	public void setBanner(Banner banner) {
		if (this.banner != null) {
			this.banner.listeners.remove(this);
			this.banner.pause();
			
			PublisherAdView av = this.banner.getAdView(false);
			UIUtil.removeView(av);
		}
        this.banner = banner;

        if (banner != null) {
    		// Registered weakly, so the banner does not keep this cell alive.
    		banner.listeners.addWeak(this);
    		banner.resume();
			banner.resizeAdViewToFitContainer();
			
			layoutSubviews();
		}
	}

	/**
	 * Layout is posted to the main thread with a 1ms delay rather than run inline. It is skipped
	 * if no banner is set when it runs.
	 */
	public void setListActive(boolean active) {
		this.isListActive = active;
		// Hack.
		ThreadUtil.postOnMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				if (banner != null) {
					layoutSubviews();
				}
			}
		}, 1);
	}

}
