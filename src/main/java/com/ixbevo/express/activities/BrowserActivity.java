/*
 * Shows the page named by the intent's url extra in a WebView with JavaScript enabled, under a
 * custom action bar built by setupActionBar, whose back button calls onBackPressed;
 * AboutUsActivity reuses the same bar.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixbevo.express.R;

/**
 * The in-app browser: shows the page of the "url" extra, with a back button.
 */
public class BrowserActivity extends EJActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		// The url itself serves as the bar title.
		setupActionBar(this, url);
		webView.loadUrl(url);
	}

	/**
	 * Puts the actionbar_aboutus_activity bar up with the given title and a back button.
	 */
	static void setupActionBar(final android.app.Activity activity, CharSequence title) {
		// The activity's theme must provide an action bar; getActionBar returns null otherwise.
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// setCustomView must run before the findViewById calls, since the title and back button
		// live in the inflated bar.
		actionBar.setCustomView(LayoutInflater.from(activity).inflate(R.layout.actionbar_aboutus_activity, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		((TextView) activity.findViewById(R.id.action_bar_title)).setText(title);
		activity.findViewById(R.id.action_bar_ic_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});
	}
}
