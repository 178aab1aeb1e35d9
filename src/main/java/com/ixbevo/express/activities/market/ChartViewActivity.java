/*
 * Shows a full-screen chart page in a WebView for the stock code passed in the launching intent,
 * with the page sized to the display. While it runs, it listens for the app's orientation-change
 * notification and closes itself when the device returns to portrait. Both creation and resume
 * first check the app's memory state. When that check fails, the activity ends and the app is
 * relaunched from its launcher entry.
 */
package com.ixbevo.express.activities.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.util.NotificationCenter;

public class ChartViewActivity extends FragmentActivity implements NotificationCenter.NotificationObserver {
	private ExpressApp expressApp;
	private String code;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expressApp = ExpressApp.getInstance();
		if (!ExpressApp.getInstance().getMemoryState()) {
			finish();
			restartApp();
			// Returning here skips the layout and observer setup, since restartApp has already
			// ended the process.
			return;
		}

		setContentView(R.layout.activity_market_chart_view);
		NotificationCenter.getDefaultNotificationCenter().addWeakObserver("com.ixbevo.express.device.orientation.didChange", this);

		Intent sender = getIntent();
		code = sender.getExtras().getString("code");
		// A missing or empty "code" extra falls back to "1", so the URL builder never receives
		// null or an empty code.
		if (code == null || code.isEmpty())
			code = "1";

		DisplayMetrics dms = new DisplayMetrics();
		// The real pixel width and height of the default display go into the chart URL, so the
		// image is requested at screen size.
		getWindowManager().getDefaultDisplay().getMetrics(dms);
		String url = AppConfig.getUrlForChartLargeImage(code, dms.widthPixels, dms.heightPixels);
    	WebView webView = (WebView) findViewById(R.id.chartView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Registration is paired: it is added in onCreate and onResume and removed in onPause and
		// onDestroy, so notifications reach this screen only until it pauses or is destroyed.
		NotificationCenter.getDefaultNotificationCenter().removeObserver(this, "com.ixbevo.express.device.orientation.didChange");

	}

	@Override
	public void onPause() {
		super.onPause();
		NotificationCenter.getDefaultNotificationCenter().removeObserver(this, "com.ixbevo.express.device.orientation.didChange");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!ExpressApp.getInstance().getMemoryState()) {
			finish();
			restartApp();
		} else {
			// No observer is added when the memory check fails, because the activity is already
			// finishing.
			NotificationCenter.getDefaultNotificationCenter().addWeakObserver("com.ixbevo.express.device.orientation.didChange", this);
		}
	}

	/**
	 * Returns true only for the orientation notification when it carries an Intent.
	 * Bundle.getBoolean yields false when "toLandscape" is absent, so an Intent without that extra
	 * closes the screen just like an explicit false, while true leaves it open.
	 */
	public boolean observeNotification(String notificationName, Object src, Object object) {
		boolean ret = false;
		if ("com.ixbevo.express.device.orientation.didChange".equals(notificationName)) {
			if (!(object instanceof Intent))
				return ret;
			ret = true;
			Intent intent = (Intent) object;
			boolean toLandscape = intent.getExtras().getBoolean("toLandscape");
			if (toLandscape == false) {
				ret = true;
				finish();
			}
		}
		return ret;
	}

	/**
	 * Finishes, starts the package's launch intent in a fresh task that clears the old one, then
	 * ends the process with System.exit(0), so the app begins again in a new process.
	 */
	private void restartApp() {
		finish();
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		System.exit(0);
	}

	@SuppressWarnings("unused")
	private void showRotationHint() {
		final ImageView rotationImg = (ImageView) findViewById(R.id.rotationImg);
		if (rotationImg != null) {
			rotationImg.setVisibility(View.VISIBLE);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					rotationImg.setVisibility(View.GONE);
				}
			}, 2000);
		}
	}
}
