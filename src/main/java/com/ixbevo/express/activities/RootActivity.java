/*
 * Runs the app's main screen: a drawer menu of sections beside a pager that cannot be swiped and
 * shows the pages of the selected module. setModule flattens the module's section tree into
 * pagerSections, and showPages hands that list to a new adapter. openSection maps any section to a
 * pager position, climbing to the nearest ancestor that is a page and handing the path below it to
 * that page's fragment. Menu clicks, config events, the stock-code field in the custom action bar
 * and quote requests saved in shared preferences all end in onSectionClick, setModule, openSection
 * or showStock. Two broadcast receivers track background update counts and lost connectivity, and
 * inFront holds back the update toast until the activity is resumed.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixbevo.express.AlarmReceiver;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.market.ChartViewActivity;
import com.ixbevo.express.activities.market.MarketFragment;
import com.ixbevo.express.activities.market.MarketPushActivity;
import com.ixbevo.express.activities.market.QuoteFragment;
import com.ixbevo.express.adapter.SectionViewPagerAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.model.UserSession;
import com.ixbevo.express.util.EJAdListener;
import com.ixbevo.express.util.ViewPager.NestedViewPager;
import com.ixbevo.util.Callback;
import com.ixbevo.util.Log;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.Network;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.network.OnlineConfig;
import com.ixbevo.widget.Refreshable;
import com.ixbevo.widget.SectionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a notification observer for device orientation changes while resumed, so that
 * turning the quote page to landscape opens the chart.
 */
public class RootActivity extends FragmentActivity implements NotificationCenter.NotificationObserver
{
	/**
	 * Replaced on each popup ad load, so only the most recent interstitial is referenced.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Analytics tracker taken from the application in onCreate; every section, page and stock
	 * event goes through it.
	 */
	Tracker tracker;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerLayout drawerLayout;
	private NestedViewPager viewPager;
	private SectionViewPagerAdapter pagerAdapter;
	private ImageButton actionBarDisplayModeBtn;
	private TextView actionBarTitleText;
	private RelativeLayout actionBarLayout;
	private ExpressApp expressApp;


	AlarmReceiver alarmReceiver = new AlarmReceiver();  // Background fetching service
	BackgroundServiceStateReceiver serviceStateReceiver;

	/**
	 * Pager pages in order: a section's index in this list equals its pager position and is also
	 * written into the section by setModule.
	 */
	ArrayList<Section> pagerSections = new ArrayList<Section>();

	private boolean inFront;  // app is on the foreground
	/**
	 * Set only by openSection when it passes a descendant path to a page fragment;
	 * reloadMyScreenerPortfolio reads it.
	 */
	private Fragment currentFragment;
	private Section module;
	/**
	 * Sum of positive counts from background update broadcasts; shown in a toast and reset to 0 by
	 * onResume after the toast.
	 */
	private int ServiceUpdatedCount = 0;

	private RelativeLayout offlineScreenLayout;

	private MenuLayout menuLayout;
	/**
	 * Arms a single popup ad per selection: set true on a module change or a menu click on a page
	 * section, cleared after the next page settles.
	 */
	private boolean displayAd = true;
	/**
	 * Time of the back press that showed the exit hint; starting at 0 means the first press always
	 * shows the hint.
	 */
	private long lastBackPressed = 0;
	/**
	 * Decides whether updateOptionMenu shows or hides the title and display-mode button; the
	 * drawer callbacks and toggleDrawer set it.
	 */
	private boolean showOptionMenu = true;

	public boolean saveScreenerPortfolio = false;

	/**
	 * Added in onResume and removed in onPause, so config events reach the activity only while it
	 * is in front.
	 */
	private final Listener<OnlineConfig> configListener = new Listener<OnlineConfig>()
	{
		@Override public void on(OnlineConfig source, Event event)
		{
			if (event.is("EventSelectedModuleDidChange"))
			{
				displayAd = true;
				setModule(event.getInfoAs(Section.class));
				// A module chosen from the menu rebuilds the pages, then toggleDrawer flips the
				// drawer, closing it when the menu was open.
				toggleDrawer();
			}
			else if(event.is("EventThemeTintColorDidChange"))
			{
				updateThemeColor();
			}
		}
	};
	/**
	 * Last tint colour applied to the action bar; null until the first theme is seen, so the first
	 * tint is always applied.
	 */
	private Integer orginalThemeColor;

	/**
	 * Kept in a field because the menu holds it only weakly; the field keeps the listener alive as
	 * long as the activity.
	 */
	private final Listener<MenuLayout> menuListener = new Listener<MenuLayout>()
	{
		@Override public void on(MenuLayout source, Event event)
		{
			if (event.is("EventDidClickSection"))
			{
				onSectionClick(event.getInfoAs(Section.class));
			}
		}
	};

	/**
	 * Sends a view event for every settled page, but loads at most one interstitial per arming of
	 * displayAd.
	 */
	private void displayPopupBannerAndSendGA(Section selectedSection)
	{
		if (selectedSection!=null)
		{
			tracker.send(new HitBuilders.EventBuilder().setCategory("Section").setAction("View").setLabel(selectedSection.getCode()).build());

			if(displayAd)
			{
				// The ad unit id comes from the nested details path ad, popup, adUnitID; with no
				// id nothing is requested.
				String adUnitId = MapUtil.getString(MapUtil.getMap(MapUtil.getMap(selectedSection.getDetails(),"ad",null),"popup",null),"adUnitID",null);

				if(adUnitId!=null)
				{
					//reset
					interstitialAd = new InterstitialAd(this);
					interstitialAd.setAdUnitId(adUnitId);
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
					interstitialAd.setAdListener(new EJAdListener(interstitialAd));
				}

				// Cleared even when no id was found, so later page changes in the same selection
				// load no ad.
				displayAd = false;
			}
		}
	}

	/**
	 * Registered through LocalBroadcastManager, so only broadcasts sent inside this process reach
	 * it.
	 */
	private class BackgroundServiceStateReceiver extends BroadcastReceiver
	{
		private BackgroundServiceStateReceiver()
		{
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// status 4 marks a completed background update
			switch (intent.getIntExtra("com.ixbevo.express.STATUS", 4))
			{
				case 4:
				{
					Log.d("NewList State: Background update COMPLETE");

					// The update count arrives as a string extra and is parsed here.
					int count = Integer.parseInt(intent.getStringExtra("BGUpdateCount"));

					// Zero or negative counts are ignored, so the pending total never drops.
					if(count > 0)
					{
						ServiceUpdatedCount += count;
					}

					// Shows the toast now if the activity is in front; otherwise the total waits
					// until onResume.
					displayUpdateMsg();
				}
			}
		}
	}

	/**
	 * Shows e.g. "+3" followed by the new-message text when 3 updates are pending; it does not
	 * reset the count, which onResume does after calling it.
	 */
	private void displayUpdateMsg()
	{
		if(inFront == true && ServiceUpdatedCount > 0)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Context context = getBaseContext();
					Toast toast = Toast.makeText(context, "+"+ ServiceUpdatedCount+"則新消息",Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}


	/**
	 * Maps the pager's position back to its section, returning null when the position is outside
	 * the list, e.g. before any module has been loaded.
	 */
	private Section getCurrentSection()
	{
		int i = viewPager.getCurrentItem();
		return i >= 0 && i < pagerSections.size() ? pagerSections.get(i) : null;
	}

	/**
	 * Returns null until showPages has created an adapter.
	 */
	protected <T extends Fragment> T getFragmentAt(int position, Class<T> type)
	{
		return pagerAdapter == null ? null : pagerAdapter.getFragmentAt(position, type);
	}

	/**
	 * The drawer is locked closed, so it cannot be dragged open and opens only through
	 * toggleDrawer.
	 */
	private void initDrawer()
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		menuLayout = (MenuLayout) findViewById(R.id.menuLayout);


		menuLayout.listeners.addWeak(menuListener);
		menuLayout.init();

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name)
		{
			// Past 30% open the title and mode button hide: an offset of 0.25 shows them, 0.5
			// hides them.
			@Override public void onDrawerSlide(View drawerView, float slideOffset)
			{
				if( slideOffset < 0.3f)
				{
					showOptionMenu = true;
				}
				else
				{
					showOptionMenu = false;
				}

				updateOptionMenu();
			}
		};

		drawerLayout.setDrawerListener(actionBarDrawerToggle);
	}

	/**
	 * NEW_TASK starts the other app's activity in its own task rather than on top of this one.
	 */
	private void launchComponent(String packageName, String name)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(packageName, name));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Returns true for every orientation notification that carries an Intent, whether or not the
	 * chart opens; other notifications return false.
	 */
	@Override public boolean observeNotification(String name, Object sender, Object data)
	{
		if ("com.ixbevo.express.device.orientation.didChange".equals(name) && data instanceof Intent)
		{
			boolean toLandscape = ((Intent) data).getExtras().getBoolean("toLandscape");

			if (toLandscape)
			{
				Section section = getCurrentSection();
				// An empty code when no page is selected keeps the quote check from touching a
				// null section.
				String code = section == null ? "" : section.getCode();
				if (code.equalsIgnoreCase("quote"))
				{
					// The chart opens for the last stock code saved in preferences, defaulting to
					// "1".
					String stockCode = ExpressApp.getInstance().getPreferences().getString("StockCodeField", "1");
					Intent intent = new Intent(this, ChartViewActivity.class);
					intent.putExtra("code", stockCode.toString());
					startActivity(intent);
					return true;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// Two presses within 2000 ms exit: a second press 1500 ms after the hint exits, one 2500
		// ms after shows the hint again and restarts the window.
		if (lastBackPressed + 2000 > System.currentTimeMillis())
		{
			super.onBackPressed();
		}
		else
		{
			Toast.makeText(this, "再次按返回鍵退出", Toast.LENGTH_SHORT).show();
			lastBackPressed = System.currentTimeMillis();
		}
	}


	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Keeps the drawer toggle's indicator in step with the new configuration.
		actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters: setupActionBar must find actionBarLayout before initDrawer and
	 * updateThemeColor run, and updateThemeColor needs the menuLayout that initDrawer looks up.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_root);

		// Each INTERNET_LOST broadcast re-checks whether the current page may be shown offline.
		registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_LOST"));

	 	offlineScreenLayout = (RelativeLayout) findViewById(R.id.offscreenLayout);

		NotificationCenter.getDefaultNotificationCenter().addWeakObserver("com.ixbevo.express.device.orientation.didChange", this);

		viewPager = (NestedViewPager)findViewById(R.id.pager);

		viewPager.setName("Root");
		// Swiping is off, so pages change only through openSection and the initial jump in
		// showPages.
		viewPager.setSwipeable(false);
		
		expressApp = ExpressApp.getInstance();
		expressApp.setCurrentContext(getApplicationContext());

		tracker = expressApp.getGATracker();

		// Default is 10 * 60 = 600 in the interval units AppConfig and AlarmReceiver use; zero or
		// less leaves the alarm unset.
		int artCatInterval = AppConfig.getDefault().getInt("app/categoryListCheckInterval", 10 * 60);

		if(artCatInterval > 0) alarmReceiver.setAlarm(getApplicationContext(), artCatInterval);  // use app context to outlive the activity

		//enables the state receiver

		IntentFilter statusIntentFilter = new IntentFilter(
				"com.ixbevo.express.BROADCAST");

		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		serviceStateReceiver = new BackgroundServiceStateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(serviceStateReceiver, statusIntentFilter);


		setupActionBar();

		initDrawer();
		updateThemeColor();

		inFront = true;
	}

	/**
	 * Undoes what onCreate set up: the alarm, both broadcast receivers and the orientation
	 * observer.
	 */
	@Override protected void onDestroy()
	{
		if(alarmReceiver != null)
		{
			alarmReceiver.cancelAlarm(this);
		}

		super.onDestroy();

		if(broadcastReceiver != null)
		{
			unregisterReceiver(broadcastReceiver);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStateReceiver);

		NotificationCenter.getDefaultNotificationCenter().removeObserver(this, "com.ixbevo.express.device.orientation.didChange");
	}

	/**
	 * Created with the activity, so it already exists when onCreate registers it and onDestroy
	 * unregisters it.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{

		@Override public void onReceive(Context context, Intent intent)
		{
			Section section = getCurrentSection();
			offlineScreen(section);
		}
	};

	/**
	 * The overlay shows only when offline and the section's offlineAccess detail is exactly
	 * "false"; a missing key or any other value lets the page show.
	 */
	public void offlineScreen(Section section)
	{
		if(Network.isConnected() == false && section != null && "false".equals(section.getDetailString("offlineAccess")))
		{
			offlineScreenLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			if(offlineScreenLayout.getVisibility() == View.VISIBLE)
			{
				// Hiding an overlay that was visible makes the adapter refresh its pages after the
				// connection returns.
				viewPager.getAdapter().notifyDataSetChanged();
			}
			offlineScreenLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops config events, the update toast and orientation handling while the activity is in the
	 * background.
	 */
	@Override public void onPause()
	{
		super.onPause();

		if(menuLayout != null) menuLayout.onPause();
		AppConfig.getDefault().listeners.remove(configListener);
		inFront = false;
		NotificationCenter.getDefaultNotificationCenter().removeObserver(this, "com.ixbevo.express.device.orientation.didChange");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(actionBarDrawerToggle != null) actionBarDrawerToggle.syncState();
	}

	@Override public void onResume()
	{
		super.onResume();
        // Retrieve the preferences
        SharedPreferences pref = ExpressApp.getInstance().getPreferences();
        String status = pref.getString("QuoteFromExternal", "0");
        String code = pref.getString("StockCodeField", "1");

        // Preference value "1" marks a quote request from outside the app; it is reset to "0"
        // first so it is handled once.
        if (status.equals("1"))
        {
            pref.edit().putString("QuoteFromExternal", "0").commit();
			setModule(AppConfig.getDefault().getSelectedModule());
			// In the express module the request opens the news stock detail screen; any other
			// module shows the stored code on the quote page.
			if (module.getCode().equals("express"))
			{
				Intent intent = new Intent(this, NewsStockDetailActivity.class);
				startActivity(intent);
			}
			else
			{
				showStock(code, "QuoteExternal");
			}
			if(menuLayout != null) menuLayout.onResume();
        }
        else
        {
			try
			{
				if(menuLayout != null) menuLayout.onResume();
				AppConfig.getDefault().listeners.addWeak(configListener);
				// setModule does nothing when the selected module is the same object, so a plain
				// resume keeps the existing pages.
				setModule(AppConfig.getDefault().getSelectedModule());
			}
			catch (NullPointerException e)
			{
				// A null pointer during this setup relaunches the app instead of leaving it half
				// set up.
				restartApp();
			}

			updateThemeColor();

			inFront = true;

			// Updates counted while in the background are shown once, then the count is reset.
			if(ServiceUpdatedCount > 0)
			{
				displayUpdateMsg();
				ServiceUpdatedCount = 0;
			}
        }

        // Re-added on each resume because onPause removes it.
        NotificationCenter.getDefaultNotificationCenter().addWeakObserver("com.ixbevo.express.device.orientation.didChange", this);
	}

	/**
	 * Sends a view event labelled with the stored stock code for the quote section, or with the
	 * galabel detail otherwise; with no label no event is sent. It always returns false.
	 */
	public boolean onSectionClick(Section section)
	{
		String label = null;
		
		if (section.getCode().equals("quote"))
		{
			label = ExpressApp.getInstance().getPreferences().getString("StockCodeField", "1");
		}
		else
		{
			if(section.getDetails().get("galabel") == null)
			{
				label = null;
			}
			else
			{
				label = section.getDetails().get("galabel").toString();
			}
		}

		if(label != null)
		{
			// The event category comes from the section's gacategory detail.
			tracker.send(new HitBuilders.EventBuilder().setCategory(section.getDetails().get("gacategory").toString()).setAction("View").setLabel(label).build());
		}
		
		offlineScreen(section);

		String sectionType = section.getType();
		// Sections without a type are dispatched by their code instead.
		if(sectionType == null)
		{
			sectionType = section.getCode();
		}

		// Settings, external URL, in-app browser URL and app sections open other screens; any
		// other type is treated as a pager section.
		if (sectionType.equalsIgnoreCase("settings"))
		{
			drawerLayout.closeDrawer (menuLayout);
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
		else if(sectionType.equalsIgnoreCase("url/ext"))
		{
			drawerLayout.closeDrawer (menuLayout);
			Uri url = MapUtil.getUri(section.getDetails(), "url", null);
			if(url != null)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(url);
				startActivity(intent);
			}
		}
		else if(sectionType.equalsIgnoreCase("url/int"))
		{
			drawerLayout.closeDrawer(menuLayout);
			String url = MapUtil.getString(section.getDetails(), "url", null);
			if(url != null)
			{
				Intent intent = new Intent(this, BrowserActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
		else if(sectionType.equalsIgnoreCase("apps"))
		{
			drawerLayout.closeDrawer (menuLayout);
			String packageN = MapUtil.getString(section.getDetails(), "packagename", null);
			if(packageN != null)
			{
				startApplication(packageN);
			}
		}
		else
		{
			// Only pager sections re-arm the popup ad.
			displayAd = true;

			drawerLayout.closeDrawer(menuLayout);
			openSection(section, null);
		}

		return false;
	}

	/**
	 * Resolves a section to a pager page. Push sections open MarketPushActivity, when they have a
	 * url, and return false. Returns true only when the section is itself a page; with descendants
	 * it returns the fragment's selectDescendants result.
	 */
	private boolean openSection(Section section, List<Section> descendants)
	{
		if (section == null) return false;

		String presentation = section.getDetailString("presentation");

		if (presentation != null && presentation.equals("push"))
		{
			drawerLayout.closeDrawer (menuLayout);
			String url = MapUtil.getString(section.getDetails(), "url", null);
			if(url != null)
			{
				Intent intent = new Intent(this, MarketPushActivity.class);
				intent.putExtra("sectionCode", section.getCode());
				startActivity(intent);
			}
			return false;
		}

		if(pagerSections == null) return false;

		// indexOf uses Section.equals, so the section must match an entry collected by setModule.
		int page = pagerSections.indexOf(section);
		if (page != -1)
		{
			viewPager.setCurrentItem(page, false);

			if (descendants != null && descendants.size() > 0)
			{
				currentFragment = getFragmentAt(page, Fragment.class);
				if (currentFragment instanceof SectionFragment)
				{
					return ((SectionFragment) currentFragment).selectDescendants(descendants);
				}
				return false;
			}
			return true;
		}

		// Climbing builds the path deepest first: opening C under B under page A calls
		// openSection(A, [C, B]). When parent.get() gives null no page was found and the result is
		// false.
		Section parent = section.parent.get();
		if (parent != null)
		{
			if (descendants == null) descendants = new ArrayList<Section>();
			descendants.add(section);
			return openSection(parent, descendants);
		}

		return false;
	}

	/**
	 * Runs on each page selection and once after showPages, setting the title (empty when no page)
	 * and sending analytics.
	 */
	private void pagerDidRest()
	{
		Section section = getCurrentSection();
		setTitle(section == null ? "" : section.getName());

		/**
		 *
		 * pop-up banner and send GA
		 */
		displayPopupBannerAndSendGA(section);
	}

	/**
	 * Acts only when currentFragment, set by openSection, is a SectionPagerFragment; the public
	 * flag is set before the reload starts.
	 */
	public void reloadMyScreenerPortfolio()
	{
		if(currentFragment instanceof SectionPagerFragment)
		{
			final SectionPagerFragment spf = (SectionPagerFragment)currentFragment;
			saveScreenerPortfolio = true;
			spf.ReloadMyScreenerPortfolio();
		}
	}

	/**
	 * Finishes, starts the launch intent with CLEAR_TOP, then System.exit ends the process so all
	 * static state is rebuilt from scratch.
	 */
	private void restartApp()
	{
		finish();
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		System.exit(0);
	}
	
	/**
	 * Rebuilds the pages only when a different module object arrives. A null code counts as
	 * stock360, which shows the module_stock360 action bar content; any other code shows
	 * module_express, and every other child of the action bar layout is hidden.
	 */
	public void setModule(Section module)
	{
		if(this.module != module)
		{
			this.module = module;
			
			String code = module == null ? null : module.getCode();
			if (code == null) code = "stock360";

			int actionBarContent;
			if ("stock360".equals(code))
			{
				actionBarContent = R.id.module_stock360;
			}
			else
			{
				actionBarContent = R.id.module_express;
			}
			
			for (int i = 0; i < actionBarLayout.getChildCount(); i++)
			{
				View v = actionBarLayout.getChildAt(i);
				v.setVisibility(v.getId() == actionBarContent ? View.VISIBLE : View.GONE);
			}

			pagerSections.clear();
			
			// A one-element array lets the anonymous callback advance a counter, since it can
			// capture only effectively final locals.
			final int[] pagerIndex = {0};
			
			module.dfs(new Callback<Void, Section.TraverseInfo>()
			{
				@Override public Void invoke(Section.TraverseInfo ti)
				{
					Section section = ti.section;
					if (SectionViewPagerAdapter.isSupported(section))
					{
						pagerSections.add(section);
						section.setPagerIndex(pagerIndex[0]);
						pagerIndex[0]++;
						// Setting skipChildren on a supported section keeps its sub-sections out
						// of the page list; openSection reaches them through their page ancestor.
						ti.skipChildren = true;
					}
					return null;
				}
			});
			
			showPages(pagerSections);
		}
	}

	/**
	 * Sends titles to the custom action bar text, turning null into an empty string; before
	 * setupActionBar it does nothing.
	 */
	@Override public void setTitle(CharSequence title)
	{
		if(actionBarTitleText != null)
		{
			actionBarTitleText.setText(title == null? "" : title);
		}
	}

	/**
	 * Replaces the standard title and home items with an inflated custom view filling the bar,
	 * then finds its title, mode button and layout by id.
	 */
	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_root,null);

		actionBar.setCustomView(customNav, layoutParams);

		actionBarTitleText = (TextView)findViewById(R.id.action_bar_title);
		actionBarDisplayModeBtn = (ImageButton)findViewById(R.id.action_bar_display_mode_btn);
		actionBarLayout = (RelativeLayout)this.findViewById(R.id.action_bar_layout);

		/**
		 * quote field action
		 */
		final EditText stockField = UIUtil.findViewById(this, R.id.stockField, EditText.class);
		// Layouts without a stock field get no quote input handling.
		if (stockField != null)
		{
			stockField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					v.clearFocus();
					MarketFragment.previousSection = null;  //set null when refresh

					showStock(v.getText(), "QuoteInternal");

					//hide keyboard
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// Clearing the field after submitting leaves it empty for the next code.
					stockField.setText("");
					return true;
				}
			});

			stockField.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus)
					{
						stockField.setHint("");
					}
					else
					{
						stockField.setHint("輸入股票代號");
					}
				}
			});

			stockField.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// a tap released on the right-hand drawable submits the code
					if(event.getAction() == 1)
					{
						// Action 1 is ACTION_UP, and drawable index 2 is the right-hand one: with
						// a 300 px field and a 40 px icon, a release at x 260 or more submits.
						if(event.getX() >= (stockField.getWidth()-stockField.getCompoundDrawables()[2].getBounds().width()))
						{
							showStock(stockField.getText(), "QuoteInternal");

							//hide keyboard
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden using the window token of whichever view has
							// focus.
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

							stockField.setText("");

							return true;
						}
					}

					return false;
				}
			});
		}

		/**
		 * Drawer Icon position
		 */
		UIUtil.onClick(this, R.id.action_bar_ic_drawer_btn, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleDrawer();
			}
		});

		UIUtil.onClick(this, R.id.action_bar_ic_drawer_btn2, new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				toggleDrawer();
			}

		});

		if(actionBarDisplayModeBtn != null)
		{
			actionBarDisplayModeBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					AppConfig cfg = AppConfig.getDefault();
					int displayMode = cfg.getDisplayMode();

					// toggle between display modes 0 and 1
					switch (displayMode) {
						case 0:
							cfg.setDisplayMode(1);
							break;
						case 1:
							cfg.setDisplayMode(0);
							break;
					}

					// The new mode is saved, the button icon updated, and every Refreshable
					// fragment refreshed, not only the visible ones.
					expressApp.saveDisplayMode();
					updateOptionMenu();

					updateFragment(false);
				}
			});
		}
	}

	private void showInMarket(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="+packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Looks the code up within the current module only; an unknown code gives null, which
	 * openSection ignores.
	 */
	public void showPage(String pageCode)
	{
		if(this.module != null )
		{
			Section section = this.module.dfsForCode(pageCode);
			openSection(section, null);
		}

	}

	/**
	 * Builds a new adapter on each call, then may jump to a start page: position 0 in the express
	 * module, 1 in any other.
	 */
	private void showPages(ArrayList<Section> sections)
	{
		pagerAdapter = new SectionViewPagerAdapter(this, getSupportFragmentManager(), Section.create(sections));

		viewPager.setAdapter(pagerAdapter);

		String loggedIn = UserSession.getToken().isEmpty() ? "no":"yes";
		int i = (module.getCode().equals("express")) ? 0 : 1;

        // Retrieve the preferences
        SharedPreferences pref = ExpressApp.getInstance().getPreferences();
        String status = pref.getString("QuoteFromExternal", "0");
        String code = pref.getString("StockCodeField", "1");
        // The external-request flag is reset to "0" here on every call, whatever its value was.
        pref.edit().putString("QuoteFromExternal", "0").commit();

        //call from share extension
        if (status.equals("2") || loggedIn == "no")
        {
			if (status.equals("2"))
			{
				tracker.send(new HitBuilders.EventBuilder().setCategory("QuoteExternal")
						.setAction("View")
						.setLabel(String.format("%05d", TypeUtil.toInt(code.toString(), 0)))
						.build());
			}
        	// The jump happens before the page listener is attached, so the direct pagerDidRest
        	// call below covers the first page.
        	viewPager.setCurrentItem(i);
        }

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				pagerDidRest();
			}
		});

		pagerDidRest();
	}

	public void showStock(CharSequence code, String source)
	{
		// The label is the code padded to five digits: "5" becomes "00005", and text that is not a
		// number becomes "00000".
		tracker.send(new HitBuilders.EventBuilder().setCategory(source).setAction("View").setLabel(String.format("%05d", TypeUtil.toInt(code.toString(), 0))).build());
	
		SharedPreferences pref = ExpressApp.getInstance().getPreferences();
		pref.edit().putString("StockCodeField", code == null ? "" : code.toString()).commit();
		
		if (this.module != null)
		{
			Section quoteSection = this.module.dfsForCode("quote");

			// The quote fragment is refreshed only when openSection returned true, which means the
			// quote section is itself a pager page.
			if(openSection(quoteSection, null))
			{
				QuoteFragment quoteFragment = getFragmentAt(viewPager.getCurrentItem(), QuoteFragment.class);
				if (quoteFragment != null)
				{
					quoteFragment.refresh();
				}
			}
		}
	}
	
	/**
	 * Start applications
	 * Packages
	 */
	public void startApplication(String packageName)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);

			for (ResolveInfo info : resolveInfoList)
			{
				if (info.activityInfo.packageName.equalsIgnoreCase(packageName))
				{
					launchComponent(info.activityInfo.packageName, info.activityInfo.name);
					return;
				}
			}

			showInMarket(packageName);
		}
		catch (Exception e)
		{
			showInMarket(packageName);
		}
	}
	/**
	 * Sets showOptionMenu without calling updateOptionMenu; the drawer's slide callback sets and
	 * applies the state as the drawer moves.
	 */
	private void toggleDrawer() {

		boolean drawerOpen = drawerLayout.isDrawerOpen(menuLayout);
			if (drawerOpen) {
				drawerLayout.closeDrawer(menuLayout);
				showOptionMenu = true;
			} else {

				drawerLayout.openDrawer(menuLayout);
				showOptionMenu = false;
			}
	}

	/**
	 * Walks fragments from last to first; with visibleFragmentsOnly true only visible Refreshable
	 * fragments refresh, otherwise every Refreshable one does.
	 */
	public void updateFragment(boolean visibleFragmentsOnly) {

			FragmentManager fm = getSupportFragmentManager();
			if (fm != null) {
				List<Fragment> fragments = fm.getFragments();
				if (fragments != null) {
					for (int i = fragments.size() - 1; i >= 0; i--) {
						Fragment fragment = fragments.get(i);
						if (fragment instanceof Refreshable &&
								((visibleFragmentsOnly && fragment.isVisible()) || !visibleFragmentsOnly)) {
							((Refreshable) fragment).refresh();
					}
				}
			}
		}
	}

	private void updateOptionMenu()
	{
		if(showOptionMenu)
		{
			actionBarTitleText.setVisibility(View.VISIBLE);

			AppConfig cfg = AppConfig.getDefault();
			int displayMode = cfg.getDisplayMode();

			switch (displayMode)
			{
				// Mode 1 shows the expand icon; every other mode shows the collapse icon.
				case 1:
					actionBarDisplayModeBtn.setBackgroundResource(R.drawable.btn_expand_post);
					break;

				default:
					actionBarDisplayModeBtn.setBackgroundResource(R.drawable.btn_collapse_post);
					break;
			}
			actionBarDisplayModeBtn.setVisibility(View.VISIBLE);

		}
		else
		{
			actionBarTitleText.setVisibility(View.INVISIBLE);
			actionBarDisplayModeBtn.setVisibility(View.INVISIBLE);
		}
	}
	private void updateThemeColor()
	{
		AppConfig cfg = AppConfig.getDefault();
		Theme t = cfg == null ? null : cfg.getTheme();

		// The Integer is unboxed for the comparison, so the tint is applied again only when its
		// value changes.
		if (t != null && (orginalThemeColor == null || orginalThemeColor != t.getTintColor()))
		{
			if (actionBarLayout != null)
			{
				actionBarLayout.setBackgroundDrawable(new ColorDrawable(t.getTintColor()));
				menuLayout.updateThemeColor();
			}

			orginalThemeColor = t.getTintColor();
		}
	}
}
