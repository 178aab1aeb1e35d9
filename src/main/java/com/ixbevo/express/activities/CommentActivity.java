/*
 * Shows a comment page in a WebView under a custom action bar. The launching intent supplies the
 * page URL and the title. The action bar takes the tint of the configured theme. A WebViewClient
 * keeps link navigation inside the view and hides the progress bar once a page loads. Both
 * creation and resume check the app's memory state, and when it is false they relaunch the whole
 * app instead of showing anything.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Theme;

public class CommentActivity extends Activity {
	private ExpressApp expressApp;
	private ProgressBar progressBar;
	private RelativeLayout ActionBarLayout;
	private TextView actionBarTitle;
	private ImageButton actionBarBackBtn;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		expressApp = ExpressApp.getInstance();
		// A false memory state leads to restartApp, which relaunches the app and ends the process,
		// so none of the setup below runs.
		if (!expressApp.getMemoryState()) {
			finish();
			restartApp();
		}
		else {
			setContentView(R.layout.activity_comment);
			setupActionBar();
			Intent sender = this.getIntent();

			// getExtras() must be non-null at this point. A missing comment_url or title key
			// yields a null string.
			String comment_url = sender.getExtras().getString("comment_url");
			String title = sender.getExtras().getString("title");
			// setupActionBar must run first, because it assigns actionBarTitle, and only when the
			// custom layout contains that id, hence the null check.
			if(actionBarTitle!= null) {
				actionBarTitle.setText(title);
			}
			progressBar = (ProgressBar)findViewById(R.id.progressbar);

			WebView commentView = (WebView)findViewById(R.id.commentView);
			commentView.setWebViewClient(new commentWebClient());
			commentView.getSettings().setJavaScriptEnabled(true);
			commentView.loadUrl(comment_url);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The memory-state check repeats on every resume, not only at creation.
		if (!expressApp.getMemoryState()) {
			finish();
			restartApp();
		}
	}
	
	/**
	 * Relaunches the package's launcher intent with flags that clear the existing task, then ends
	 * the process with System.exit so the new start begins from scratch.
	 */
	private void restartApp() {
		this.finish();
		Intent i = getBaseContext().getPackageManager().
				getLaunchIntentForPackage( getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		System.exit(0);
	}
	
	private void setupActionBar() {
		Theme theme = null;
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// The view is inflated with a null parent and attached through setCustomView. The
		// findViewById calls below can reach its children because the action bar view belongs to
		// this activity's window.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_aboutus_activity, null);
		actionBar.setCustomView(customNav, layoutParams);

		actionBarBackBtn = (ImageButton)findViewById(R.id.action_bar_ic_back_btn);
		ActionBarLayout = (RelativeLayout)findViewById(R.id.action_bar_layout);
		actionBarTitle = (TextView)findViewById(R.id.action_bar_title);

		if(ActionBarLayout != null) {
			AppConfig cfg = AppConfig.getDefault();
			if(cfg!= null) {
				theme = cfg.getTheme();
			}
			// theme stays null when there is no default AppConfig, and then the layout keeps its
			// own background.
			if (theme != null) {
				ActionBarLayout.setBackgroundDrawable(new ColorDrawable(theme.getTintColor()));
			}
		}

		if(actionBarBackBtn != null) {
			actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}

	public class commentWebClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the progress bar after any page finishes loading. Nothing in this class shows
			// it again for later loads.
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
