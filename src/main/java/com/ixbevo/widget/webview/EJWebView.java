/*
 * A WebView subclass with only the three standard constructors, giving the app its own web view
 * type.
 */
package com.ixbevo.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EJWebView extends WebView {
	public EJWebView(Context context) {
		super(context);
	}

	public EJWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EJWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
