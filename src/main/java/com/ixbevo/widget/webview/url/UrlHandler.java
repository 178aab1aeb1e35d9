package com.ixbevo.widget.webview.url;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.ixbevo.util.TypeUtil;

/**
 * URL Handler
 */
public class UrlHandler {

	/**
	 * Handle the URL within wrapping activity.
	 * @param ctx Usually the Activity wrapping the webView
	 * @param webView Initiating WebView
	 * @param url The URL to be process
	 * @return true if the URL has been handled, otherwise, false.
	 */
	public boolean handle(Activity ctx, WebView webView, String url) {
		Uri uri = TypeUtil.toUri(url);
		return handle(ctx, webView, uri);
	}

	/**
	 * Handle the URL within wrapping activity.
	 * @param ctx Usually the Activity wrapping the webView
	 * @param webView Initiating WebView
	 * @param uri The URL to be process
	 * @return true if the URL has been handled, otherwise, false.
	 */
	public boolean handle(Activity ctx, WebView webView, Uri uri) {
		return false;
	}
}
