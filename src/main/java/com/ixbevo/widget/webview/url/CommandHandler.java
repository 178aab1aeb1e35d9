package com.ixbevo.widget.webview.url;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.ixbevo.util.Log;

import java.util.HashSet;

/**
 * Handling URLs with custom schemes.
 * <p>EX : 
 * <ul>
 * <li>{@code cmd://playMidi?uri=...}</li>
 * <li>{@code hkejwebstore://getfile?key=value}</li>
 * </ul>
 * </p>
 */
public abstract class CommandHandler extends UrlHandler {
	
	public static final String DefaultScheme = "cmd";
	private static final String TAG = "CommandUrlHandler";
	
	/**
	 * The accepted custom schemes, empty means only {@code cmd:} is accepted
	 */
	protected final HashSet<String> acceptSchemes = new HashSet<String>();
	
	/**
	 * Can add "scheme://" to accepted custom scheme list
	 * @param scheme The accepted custom scheme
	 * @return chain operation
	 */
	public CommandHandler acceptScheme(String scheme) {
		if (scheme != null && scheme.length() > 0) {
			acceptSchemes.add(scheme);
		}
		return this;
	}
	
	/**
	 * @see com.ixbevo.widget.webview.url.UrlHandler#handle(android.app.Activity, android.webkit.WebView, android.net.Uri)
	 */
	@Override
	public boolean handle(Activity ctx, WebView webView, Uri uri) {
		boolean handled = false;
		
		if ( ctx != null && uri != null) {
			String scheme = uri.getScheme();
			if ( (acceptSchemes.size() == 0 && CommandHandler.DefaultScheme.equals(uri.getScheme()) ) || 
					(acceptSchemes.size() > 0 && acceptSchemes.contains(scheme))) {
				String cmd = uri.getHost();
				handled = onCommand(webView, cmd, uri);
				if (!handled) {
					Log.i(TAG, ">>> Unknown URL command: " + uri);
					handled = true;
				}
			}
		}
		
		return handled;
	}
	
	/**
	 * The implementation 
	 * @param webView The initiating WebView
	 * @param cmd The command, which is from the host portion of URL
	 * @param url The full URL
	 * @return true if the command has been handled, otherwise, false
	 */
	protected abstract boolean onCommand(WebView webView, String cmd, Uri url);
}
