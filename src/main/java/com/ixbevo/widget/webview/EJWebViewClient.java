/*
 * A WebViewClient that reports page status to listeners as EventStatusChange with Loading, Idle or
 * Error. It offers every navigation to EventOpenUrl listeners and opens unhandled URLs through an
 * ACTION_VIEW intent. lastLoadUrl and lastFailedUrl, set in onPageStarted and onReceivedError,
 * decide in onPageFinished whether a page counts as a success. A load error replaces the content
 * with a fixed inline error page, and its data URL is always reported as Error.
 */
package com.ixbevo.widget.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbevo.util.Log;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;

public class EJWebViewClient extends WebViewClient {
	public final ListenerRefs<EJWebViewClient> listeners = new ListenerRefs<>();
	private static final String TAG = "HKEJ-EJWebViewClient";

	private static final String Encoding = "text/html;charset=UTF-8";
	private static final String ErrorPageHtml = "<div style='padding:20px; text-align:center' class='error-loading-url'>&nbsp;</div>";
	/**
	 * A data URL made from the MIME type and the error HTML, compared with page URLs so the error
	 * page is never reported as Loading or Idle.
	 */
	private static final String ErrorPageUrl = "data:" + Encoding + "," + ErrorPageHtml;
	protected String lastLoadUrl;
	protected String lastFailedUrl;

	public static final String EventOpenUrl = "EventOpenUrl";
	public static final String EventStatusChange = "EventStatusChange";
	public enum Status { Error, Idle, Loading }
	/**
	 * Set to true once onLoadResource has sent an ad link outside the app; it is never reset in
	 * this class.
	 */
	public boolean OpenAds=false;

	public EJWebViewClient() {
		super();
	}

	/**
	 * strongReference decides how ListenerRefs holds the listener.
	 */
	public EJWebViewClient(Listener<EJWebViewClient> listener, boolean strongReference) {
		listeners.add(listener, strongReference);
	}

	protected boolean handleUrl(WebView view, String url) {
		// The boolFeedback of the fire result is true when a listener has taken the URL.
		return listeners.fire(this, EventOpenUrl, url).boolFeedback;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// Success needs the finished URL to equal the last started one and no error since that
		// start.
		boolean success = TextUtils.equals(url, lastLoadUrl) && lastFailedUrl == null;
		if (TextUtils.equals(url, ErrorPageUrl)) success = false;
		onStatusChange(success ? Status.Idle : Status.Error);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Resetting the URLs at each start keeps an error from an earlier page from marking this
		// one as failed.
		lastLoadUrl = url;
		lastFailedUrl = null;

		boolean errorPage = TextUtils.equals(url, ErrorPageUrl);
		onStatusChange(errorPage ? Status.Error : Status.Loading);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		lastFailedUrl = failingUrl;
		Log.d(TAG, "Error loading url " + failingUrl + ". Code " + errorCode);
		view.loadData(ErrorPageHtml, Encoding, "utf-8");
		onStatusChange(Status.Error);
	}

	protected void onStatusChange(Status status) {
		listeners.fire(EJWebViewClient.this, EventStatusChange, status);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = handleUrl(view, url);
		// Urls not handled by a listener are opened externally
		if (!handled) {
			try {
				// Any exception, such as no activity being able to handle the URL, is logged and
				// ignored.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW , Uri.parse(url)));
			} catch(Exception exception) {
				Log.d("HKEJ-WebView", exception.getMessage());
			}
		}
		// Always returning true means the WebView never loads a link itself: either a listener
		// handled it or it was handed to another app.
		return true;
	}


	@Override
	public void onLoadResource (WebView view, String url){
		// This applies only below Lollipop. A resource URL containing "googleads" that is not a
		// file URL and follows a tap on a link or image link is opened externally, the page load
		// is stopped and OpenAds is set.
		if(url.contains("googleads") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !url.startsWith("file://") && view.getHitTestResult()!=null && (view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(intent);
			view.stopLoading();
			OpenAds=true;
		}
	}

}
