/*
 * A WebView subclass that only adds the two standard constructors, so it can be created in code or
 * inflated from XML.
 */
package com.ixbevo.express.activities.market;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the market pages.
 */
public class ObservableWebView extends WebView {
    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
