/*
 * OfflineWebView is a WebView that shows a local HTML page from the content files of a
 * SelfCheckingUrlAsset. It reloads when that asset reports a new version, or, when an OnlineAsset
 * is set, when that asset reports its content is ready. The OnlineAsset also supplies the asset
 * itself and may name the homepage in its manifest. Listeners are registered weakly and removed
 * from the previous asset whenever a setter replaces it.
 */
package com.ixbevo.util.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ixbevo.util.Log;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;

import java.io.File;

public class OfflineWebView extends WebView {
	SelfCheckingUrlAsset asset;
	boolean loaded;
	OnlineAsset onlineAsset;

	private final Listener<OnlineAsset> onlineAssetListener = new Listener<OnlineAsset>() {
		@Override
		public void on(OnlineAsset source, Event event) {
			// With an OnlineAsset set, this content-ready event is what drives reloads.
			if (event.is("EventContentReady")) {
				load();
			}
		}
	};

	private final Listener<UrlAsset> urlAssetListener = new Listener<UrlAsset>() {
		@Override
		public void on(UrlAsset source, Event event) {
			// New-version events reload the page only when no OnlineAsset is set, so the page is
			// not loaded twice.
			if (event.is("EventNewVersionAvailable") && onlineAsset == null) {
				load();
			}
		}
	};

	public OfflineWebView(Context context) {
		super(context);
		UIUtil.initWebViewSettings(this, false, false, false);
	}

	public OfflineWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		UIUtil.initWebViewSettings(this, false, false, false);
	}

	public OfflineWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		UIUtil.initWebViewSettings(this, false, false, false);
	}

	public SelfCheckingUrlAsset getAsset() {
		return this.asset;
	}

	public OnlineAsset getOnlineAsset() {
		return onlineAsset;
	}

	/**
	 * Runs through ThreadUtil on the main thread, as WebView calls require. It does nothing when
	 * no asset is set or the homepage file is missing. For example, with no OnlineAsset it looks
	 * for index.html, and a manifest "homepage" value replaces that name.
	 */
	public void load() {
		ThreadUtil.runOrPostOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (asset == null) {
					return;
				}

				String homepage = "index.html";
				if (onlineAsset != null) {
					homepage = onlineAsset.getManifestString("homepage", homepage);
				}

				File index = asset.getContentFile(homepage);
				if (index == null || !index.isFile()) {
					return;
				}

				final String url = "file://" + index.getAbsolutePath();
				try {
					loadUrl(url);
					// loaded becomes true only when loadUrl returns without throwing.
					loaded = true;
				} catch (Exception ex) {
					Log.w("HKEJ", "WebView failed to load " + url, ex);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch reports a scroll change whose old and new positions are both the current
		// scroll position, before the default touch handling runs.
		onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
		return super.onTouchEvent(event);
	}

	/**
	 * The listener is removed from the old asset first so it no longer triggers reloads. For a new
	 * asset, checkStatus runs before the first load.
	 */
	public void setAsset(SelfCheckingUrlAsset asset) {
		if (this.asset != null) {
			this.asset.listeners.remove(this.urlAssetListener);
		}

		this.asset = asset;

		if (asset != null) {
			asset.listeners.addWeak(this.urlAssetListener);
			asset.checkStatus();
			load();
		}
	}

	/**
	 * onlineAsset is set before setAsset runs, so the load that setAsset triggers already reads
	 * the manifest homepage. A null OnlineAsset also clears the asset.
	 */
	public void setOnlineAsset(OnlineAsset onlineAsset) {
		if (this.onlineAsset != null) {
			this.onlineAsset.listeners.remove(this.onlineAssetListener);
		}

		this.onlineAsset = onlineAsset;

		if (onlineAsset != null) {
			onlineAsset.listeners.addWeak(this.onlineAssetListener);
		}

		setAsset(onlineAsset == null ? null : onlineAsset.getAsset());
	}

}
