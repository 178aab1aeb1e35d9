/*
 * Hosts a single MarketFragment for the section code given in the launching intent, under a custom
 * action bar whose back button acts like the system back key. Creation and resume check the app's
 * memory state and relaunch the app when that check fails. On resume, a "QuoteFromExternal"
 * preference of "1" closes the screen instead.
 */
package com.ixbevo.express.activities.market;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;

public class MarketPushActivity extends FragmentActivity {
	private ExpressApp expressApp;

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
			// Returning skips the layout and fragment setup, since restartApp has already ended
			// the process.
			return;
		}

		setContentView(R.layout.activity_market_push);
	
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		Intent sender = getIntent();
		String sectionCode = sender.getExtras().getString("sectionCode");
		Section section = null;
		// Lookup failures are swallowed. With no section, no fragment is added, and the screen
		// shows only the action bar over an empty container.
		try {
			section = AppConfig.getDefault().getMenu().dfsForCode(sectionCode);
		} catch (Exception e) { }
		if (section != null) {
			MarketFragment marketFragment = MarketFragment.create(section);
			fragmentTransaction.add(R.id.market_push_fragment, marketFragment);
			fragmentTransaction.commit();
		}
		setupActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		// The default of "0" keeps the screen open when the preference is missing. Only an exact
		// "1" closes it, and in that case the memory check is skipped.
		String status = pref.getString("QuoteFromExternal", "0");
		if (status.equals("1")) {
			finish();
		} else {
			if (!ExpressApp.getInstance().getMemoryState()) {
				finish();
				restartApp();
			}
		}
	}
	
	/**
	 * Finishes, starts the package's launch intent in a new task that clears the old one, then
	 * ends the process with System.exit(0).
	 */
	private void restartApp() {
        finish();
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        System.exit(0);
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_market_push_activity, null);
		actionBar.setCustomView(customNav, layoutParams);

		// The button is looked up after setCustomView has attached the inflated action bar view. A
		// null result leaves the button without a listener.
		ImageButton actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_ic_back_btn);
		if (actionBarBackBtn != null)
		actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});	
	}	

}
