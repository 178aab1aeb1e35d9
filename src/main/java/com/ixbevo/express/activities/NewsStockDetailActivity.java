/*
 * Hosts a single QuoteFragment under a custom action bar that has a stock code field. A code typed
 * in, or one left by another screen through the "QuoteFromExternal" preference flag, is logged as
 * an analytics event and saved to the "StockCodeField" preference, and then the quote fragment is
 * refreshed. An "INTERNET_LOST" broadcast toggles an offline overlay, and an orientation
 * notification opens ChartViewActivity for the saved code when the device turns to landscape while
 * the quote is visible. The observer is added in onCreate and onResume and removed in onPause and
 * onDestroy. If the app's memory state is gone, onCreate relaunches the app instead of building
 * the screen.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.activities.market.ChartViewActivity;
import com.ixbevo.express.activities.market.MarketFragment;
import com.ixbevo.express.activities.market.QuoteFragment;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Theme;
import com.ixbevo.util.Network;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.TypeUtil;
import com.ixbevo.util.UIUtil;

public class NewsStockDetailActivity extends FragmentActivity implements
        NotificationCenter.NotificationObserver {


    private RelativeLayout offlineScreenLayout;
    private RelativeLayout ActionBarLayout;
    private EditText editText2;
    private ImageButton actionBarBackBtn;
    private ImageButton actionBarBookmarkBtn;
    private ImageButton actionBarFontSizeBtn;
    private ImageView actionbarIcon2;
    private ExpressApp expressApp;
    /**
     * Used both to add the quote fragment under the tag "quotePopup" and to find it again by that
     * tag in observeNotification.
     */
    private FragmentManager fm = getSupportFragmentManager();

    /**
     * Set in onCreate before the first offlineScreen() call, which relies on it when the
     * connection is up.
     */
    private QuoteFragment quoteFragment1;
    private Section quotePopupSection;

    Tracker tracker;

    /**
     * show the offline screen when the network connection is lost, and refresh the quote when it comes back
     */
    public void offlineScreen() {
        if (!Network.isConnected()) {
            offlineScreenLayout.setVisibility(View.VISIBLE);
        } else {
            if (offlineScreenLayout.getVisibility() == View.VISIBLE) {
                // A quote shown while offline may be out of date, so the fragment is refreshed
                // only when coming back from the offline state, not on every connected check.
                quoteFragment1.refresh();
            }
            offlineScreenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The broadcast receiver used to notify when the internet connection has been lost
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            offlineScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        expressApp = ExpressApp.getInstance();
        tracker = expressApp.getGATracker();
        setContentView(R.layout.activity_news_stock_detail);
        //check if app is state is null
        if (!expressApp.getMemoryState()) {
            // restartApp ends the process, so none of the setup below runs in this case.
            restartApp();
        } else {
            //register the broadcast receiver for receiving network status
            registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_LOST"));
            this.offlineScreenLayout = (RelativeLayout) this.findViewById(R.id.offscreenLayout);
            NotificationCenter.getDefaultNotificationCenter().addWeakObserver("com.ixbevo.express.device.orientation.didChange", this);
            setupActionBar();
            // The same tag that observeNotification uses to look the fragment up.
            String tag = "quotePopup";
            // The quote fragment is built for the menu section found with the code "quote".
            quotePopupSection = AppConfig.getDefault().getMenu().dfsForCode("quote");
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            quoteFragment1 = QuoteFragment.create(quotePopupSection);
            fragmentTransaction.replace(R.id.quote_fragment, quoteFragment1, tag);
            fragmentTransaction.commit();
            // Sets the overlay's first state now that the views and the fragment exist; later
            // changes come through the broadcast receiver.
            offlineScreen();
        }
    }


    /**
     * set parameters for quote by stock code
     */
    public void showStock(CharSequence code, String source) {
        // The event label is the code turned into an int by TypeUtil.toInt, with 0 as the
        // fallback, and zero-padded to five digits; for example, "5" gives "00005".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(source)
                .setAction("View")
                .setLabel(String.format("%05d", TypeUtil.toInt(code.toString(), 0)))
                .build());
        SharedPreferences preferences = ExpressApp.getInstance().getPreferences();
        // The code is stored before the refresh below so the fragment finds the new value; a null
        // code is saved as an empty string.
        preferences.edit().putString("StockCodeField", code == null ? "" : code.toString()).commit();
        // The fragment is looked up by container id rather than through quoteFragment1, so the one
        // currently attached is refreshed.
        QuoteFragment quoteFragment = (QuoteFragment) getSupportFragmentManager().findFragmentById(R.id.quote_fragment);
        quoteFragment.refresh();
    }

    /**
     * set the custom layout to the action bar
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);        // hide up caret
        actionBar.setDisplayShowCustomEnabled(true);       // enable custom view for action bar
        actionBar.setDisplayShowHomeEnabled(false);        // hide app
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        View customNav = LayoutInflater.from(this).inflate(
                R.layout.actionbar_detail_activity, null);
        actionBar.setCustomView(customNav, layoutParams);

        actionBarBackBtn = (ImageButton) this.findViewById(R.id.action_bar_ic_back_btn);
        this.ActionBarLayout = (RelativeLayout) this.findViewById(R.id.action_bar_layout);
        actionBarBookmarkBtn = (ImageButton) this.findViewById(R.id.action_bar_bookmark_btn);
        actionBarFontSizeBtn = (ImageButton) this.findViewById(R.id.action_bar_font_btn);
        actionbarIcon2 = (ImageView) this.findViewById(R.id.action_bar_icon3);
        editText2 = (EditText) this.findViewById(R.id.stockField2);
        // The same view as editText2, looked up again as a typed EditText; the listeners are
        // attached only if it is found.
        final EditText stockField = UIUtil.findViewById(this, R.id.stockField2, EditText.class);
        if (stockField != null) {
            stockField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    v.clearFocus();
                    // Clears the shared static previousSection before the typed code is shown.
                    MarketFragment.previousSection = null;
                    showStock(v.getText(), "QuoteInternal");
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(
                                    INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The field is emptied after each submit, and the code lives on only in the
                    // preference.
                    stockField.setText("");
                    return true;
                }
            });
            // clear the hint while the field has focus
            stockField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        stockField.setHint("");
                    } else {
                        stockField.setHint("輸入股票代號");
                    }
                }
            });
            // a tap on the right-hand drawable submits the stock code
            stockField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 of the compound drawables is the right-hand one. A release at or
                        // past width minus that drawable's width counts as a tap on it; for
                        // example, a width of 600 and a drawable 48 wide submit for x of 552 or
                        // more.
                        if (event.getX() >= (stockField.getWidth() - stockField.getCompoundDrawables()[2].getBounds().width())) {
                            showStock(stockField.getText(), "QuoteInternal");
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            stockField.setText("");
                            return true;
                        }
                    }
                    // Other touches are not consumed, so normal cursor placement and focus still
                    // work.
                    return false;
                }
            });
        }
        // The bookmark and font size buttons of the shared action bar layout are hidden on this
        // screen.
        if (actionBarBookmarkBtn != null) {
            actionBarBookmarkBtn.setVisibility(View.GONE);
        }
        if (actionBarFontSizeBtn != null) {
            actionBarFontSizeBtn.setVisibility(View.GONE);
        }


        // change background color
        if (this.ActionBarLayout != null) {
            AppConfig cfg = AppConfig.getDefault();
            Theme theme = (cfg == null) ? null : cfg.getTheme();

            if (theme != null) {
                // The action bar takes the theme's tint colour, the same colour used for the
                // article category text.
                this.ActionBarLayout.setBackgroundDrawable(
                        new ColorDrawable(theme.getTintColor()));
            }
        }
        if (this.actionBarBackBtn != null) {
            this.actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsStockDetailActivity.this.finish();
                }
            });
        }
    }

    /**
     * open the chart view when the device is rotated to landscape while the quote is shown
     */
    @Override
    public boolean observeNotification(String notificationName, Object source,
                                       Object info) {

        // Returns true for any orientation notification that carries an Intent, whether or not a
        // chart is opened.
        boolean result = false;
        if ("com.ixbevo.express.device.orientation.didChange".equals(notificationName)) {
            if (info instanceof Intent) {
                result = true;
                Intent intent = (Intent) info;

                // "toLandscape" is true when the orientation changed from portrait to landscape
                boolean toLandscape = intent.getExtras().getBoolean("toLandscape");
                // The chart opens only when turning to landscape while the tagged quote fragment
                // is visible; a missing or hidden fragment does nothing.
                if (toLandscape) {
                    Fragment quoteFragment = fm.findFragmentByTag("quotePopup");
                    if (quoteFragment != null && quoteFragment.isVisible()) {
                        SharedPreferences preferences = ExpressApp.getInstance().getPreferences();
                        // With no saved code, "1" is used.
                        final String code = preferences.getString("StockCodeField", "1");
                        Intent chartViewIntent = new Intent(this, ChartViewActivity.class);
                        chartViewIntent.putExtra("code", code);
                        startActivity(chartViewIntent);
                        result = true;
                    }
                }


            }

        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate and the orientation observer.
        unregisterReceiver(broadcastReceiver);
        NotificationCenter.getDefaultNotificationCenter().removeObserver(this, "com.ixbevo.express.device.orientation.didChange");
    }

    /**
     * restart the app
     */
    private void restartApp() {
        // The app's own launch intent with NEW_TASK and CLEAR_TASK starts the launcher activity in
        // a fresh task, and System.exit then ends this process so the app starts from a new state.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        System.exit(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        //detach observer
        NotificationCenter.getDefaultNotificationCenter().removeObserver(this, "com.ixbevo.express.device.orientation.didChange");
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = ExpressApp.getInstance().getPreferences();
        // "1" means another screen left a code for this one to show. The flag goes back to "0"
        // before showStock, so each request is handled once.
        String status = preferences.getString("QuoteFromExternal", "0");
        String code = preferences.getString("StockCodeField", "1");
        if (status.equals("1")) {
            preferences.edit().putString("QuoteFromExternal", "0").commit();
            showStock(code, "QuoteExternal");
        }
        //attach observer
        NotificationCenter.getDefaultNotificationCenter().addWeakObserver("com.ixbevo.express.device.orientation.didChange", this);
    }
}
