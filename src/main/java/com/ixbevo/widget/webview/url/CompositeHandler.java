/*
 * Offers a URL to child handlers in the order they were added and stops at the first that returns
 * true; with no children, or none accepting it, the result is false.
 */
package com.ixbevo.widget.webview.url;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * A UrlHandler contains a list of UrlHandler
 */
public class CompositeHandler extends UrlHandler {

	ArrayList<UrlHandler> handlers = new ArrayList<UrlHandler>();
	
	public CompositeHandler() {
		super();
	}
	
	public CompositeHandler(UrlHandler ...handlers) {
		addHandlers(handlers);
	}
	
	/**
	 * Adds the given non-null handlers.
	 * @param handlers The handlers to add
	 */
	public void addHandlers(UrlHandler ...handlers) {
		if (handlers != null) {
			for (UrlHandler h : handlers) {
				if (h != null) {
					this.handlers.add(h);
				}
			}
		}
	}
	
	/**
	 * Passes the String itself to each child, since MailHandler and TelHandler override only this
	 * form and would be skipped if it were converted to a Uri first.
	 */
	@Override
	public boolean handle(Activity ctx, WebView webView, String url) {
		
		boolean handled = false;
		for (UrlHandler h : handlers) {
			handled = h.handle(ctx, webView, url);
			if (handled) {
				break;
			}
		}
		return handled;
	}
	
	@Override
	public boolean handle(Activity ctx, WebView webView, Uri uri) {
		boolean handled = false;
		for (UrlHandler h : handlers) {
			handled = h.handle(ctx, webView, uri);
			if (handled) {
				break;
			}
		}
		return handled;
	}
}
