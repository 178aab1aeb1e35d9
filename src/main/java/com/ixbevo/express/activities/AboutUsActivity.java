package com.ixbevo.express.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.ixbevo.express.R;

/**
 * About us: the app's about text under a bar with a title and a back button.
 */
public class AboutUsActivity extends EJActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(R.string.about_text);
		setContentView(text);
		BrowserActivity.setupActionBar(this, getString(R.string.about_title));
	}
}
