/*
 * Bridge that page JavaScript calls with its scroll offset as a string. Exactly "0", ignoring
 * case, enables pull-to-refresh; any other value, such as "120" or even "0.0", disables it; and
 * null is ignored.
 */
package com.ixbevo.express.activities.market;

import android.webkit.JavascriptInterface;

import com.ixbevo.express.activities.CustomSwipeRefreshLayout;
import com.ixbevo.util.Log;

final class IJavascriptHandler {
	private CustomSwipeRefreshLayout customSwipeRefreshLayout;
	
	IJavascriptHandler(CustomSwipeRefreshLayout customSwipeRefreshLayout) {
		this.customSwipeRefreshLayout = customSwipeRefreshLayout;
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface    
    public void sendToAndroid(String scrollY) {
		Log.d("HKEJ-WebView", "From javascript, scrollY: " + scrollY);
		if (scrollY != null) {
			if (!scrollY.equalsIgnoreCase("0")) {
		    	customSwipeRefreshLayout.setbRefresh(false);
			} else {
		    	customSwipeRefreshLayout.setbRefresh(true);				
			}
		}
	}
}
