/*
 * OfflineWebViewLayout wraps an OfflineWebView together with a blind overlay and a message label
 * that cover it until a page finishes loading. Its WebViewClient marks the layout not ready when a
 * page starts and ready when it finishes. Link clicks are offered to listeners as EventOnLoadUrl
 * events, and a listener claims a URL by setting boolFeedback. onResume and onPause register and
 * remove a connectivity observer, and while no page is ready, a connectivity change switches the
 * label between loading and offline text.
 */
package com.ixbevo.util.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.express.R;
import com.ixbevo.util.Network;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.ListenerRefs;

public class OfflineWebViewLayout extends RelativeLayout implements NotificationCenter.NotificationObserver {
	/**
	 * The info is the URL string. A listener sets boolFeedback to true to stop the WebView from
	 * loading it.
	 */
	public static final String EventOnLoadUrl = "EventOnLoadUrl";

	private ViewGroup blind;
	private boolean isReady;
	private TextView messageLabel;
	public final ListenerRefs<OfflineWebViewLayout> listeners = new ListenerRefs<OfflineWebViewLayout>();
	private OfflineWebView webView;

	public OfflineWebViewLayout(Context context) {
		super(context);
	}

	public OfflineWebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfflineWebViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OfflineWebView getWebView() {
		return this.webView;
	}

	protected boolean handleUrl(String url) {
		// fire returns the event it was given, so event is never null here. With no claiming
		// listener the feedback stays false and the WebView loads the URL itself.
		Event event = listeners.fire(this, EventOnLoadUrl, url);
		return event.boolFeedback;
	}

	@Override
	public boolean observeNotification(String notificationName, Object obj, Object info) {
		// Connectivity changes matter only while the blind is showing, since its text depends on
		// whether the device is connected.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(notificationName) && this.isReady == false) {
			updateBlind();
		}

		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Views are looked up after inflation, and a missing web view simply gets no client.
		// setReady(false) at the end shows the blind from the start.
		this.webView = UIUtil.findViewById(this, R.id.webView, OfflineWebView.class);
		if (this.webView != null) {
			this.webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					setReady(true);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					setReady(false);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return handleUrl(url);
				}
			});
		}

		this.blind = UIUtil.findViewById(this, R.id.blind, ViewGroup.class);
		this.messageLabel = UIUtil.findViewById(this, R.id.messageLabel, TextView.class);

		setReady(false);
	}

	public void onPause() {
		// The observer is removed before pausing, which matches the registration made in onResume.
		NotificationCenter.getDefaultNotificationCenter().removeObserver(this, ConnectivityManager.CONNECTIVITY_ACTION);

		if (this.webView != null) {
			this.webView.onPause();
		}
	}

	public void onResume() {
		NotificationCenter.getDefaultNotificationCenter().addWeakObserver(ConnectivityManager.CONNECTIVITY_ACTION, this);

		if (this.webView != null) {
			this.webView.onResume();
			// Each resume reloads the current asset's homepage, which may have changed while
			// paused.
			this.webView.load();
		}
	}

	/**
	 * Does nothing until inflation has found the web view.
	 */
	public void setAsset(SelfCheckingUrlAsset asset) {
		if (this.webView != null) {
			this.webView.setAsset(asset);
		}
	}

	protected void setReady(boolean ready) {
		this.isReady = ready;
		updateBlind();
	}

	/**
	 * Posted to the main thread, where isReady is read when the task runs rather than when it is
	 * posted. When ready, the blind is hidden and the label cleared. Otherwise the label shows
	 * loading text if the device is connected and not-connected text if it is not.
	 */
	private void updateBlind() {
		ThreadUtil.runOrPostOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (blind != null) {
					blind.setVisibility(isReady ? GONE : VISIBLE);
				}

				boolean connected = Network.isConnected();

				UIUtil.setText(messageLabel, isReady ? null : connected ? "載入中..." : "尚未連線至互聯網", true);
			}
		});
	}

}
