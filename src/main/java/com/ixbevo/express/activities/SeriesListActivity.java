/*
 * Shows the articles of one series on a list screen. onCreate reads the article id and subject
 * from the launching intent's extras. It then builds a custom action bar with the subject as its
 * title, the theme tint, a back button and a display-mode toggle. Last, it places a
 * SeriesListFragment whose list URI ends with that article id. The toggle flips the stored display
 * mode, saves it, updates its own icon and replaces the list fragment with a new one.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Theme;
import com.ixbevo.util.Log;

public class SeriesListActivity extends EJActivity{

	private ExpressApp expressApp;
	
	private ImageButton 	actionBarBackBtn,
							actionBarDisplayModeBtn;
		
	private TextView 		actionBarTitleText;
	private RelativeLayout ActionBarLayout;
    private String current_article;
    private String article_subject;
   
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the contentView
        setContentView(R.layout.activity_news_series);
        
		// get a reference to the apps singleton object
		expressApp = ExpressApp.getInstance();
		
		Intent sender = getIntent();
        // The launching intent must carry extras; both values stay in fields, for the action bar
        // title and the list URI.
        current_article = sender.getExtras().getString("article_id");
        article_subject = sender.getExtras().getString("article_subject");

        setupActionBar();
        // Adds the list only on first creation; after recreation the fragment manager restores the
        // fragment already placed in the container.
        if (savedInstanceState == null) {
	            displayView();
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    private void setupActionBar() { 		
  		// get the action bar and setup the custom view
    	ActionBar actionBar = getActionBar();
    		actionBar.setDisplayShowTitleEnabled(false);
    		actionBar.setDisplayUseLogoEnabled(false);
    		actionBar.setDisplayHomeAsUpEnabled(false);
    		// Hides the standard title, logo and home parts and shows a custom view stretched to
    		// the full action bar instead.
    		actionBar.setDisplayShowCustomEnabled(true);
    		actionBar.setDisplayShowHomeEnabled(false);
    	    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    	    View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_series_activity, null);
    	    actionBar.setCustomView(customNav, layoutParams);
    	    
    	    // get the various controls
    	    actionBarTitleText = (TextView) findViewById(R.id.action_bar_title);
    	    // These controls are looked up after setCustomView has placed them, and each is
    	    // checked for null below before use.
    	    actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_ic_back_btn);
    	    actionBarDisplayModeBtn = (ImageButton) findViewById(R.id.action_bar_display_mode_btn);
    	    ActionBarLayout = (RelativeLayout) findViewById(R.id.action_bar_layout);
    	    
    	    // update the displays as required
    	    if (actionBarTitleText != null) {
    	    	actionBarTitleText.setText(article_subject);
            }
    	    if (ActionBarLayout != null) {
    	    	// The tint is left unchanged when there is no config or the config has no theme.
    	    	Theme theme = null;
    	    	AppConfig cfg = AppConfig.getDefault();
    	    	if (cfg != null)
    	    		theme = cfg.getTheme();
    	    	if (theme != null)
    	    		ActionBarLayout.setBackgroundDrawable(new ColorDrawable(theme.getTintColor()));
            }
    	    if (actionBarBackBtn != null) {    	    	
    	    	// register the click action for the back button
    	    	actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {		
	                	onBackPressed();
	                }
	            });
    	    }   	
    	    
            if (actionBarDisplayModeBtn != null) {
            	actionBarDisplayModeBtn.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    AppConfig cfg = AppConfig.getDefault();
	                    // Swaps mode 0 and 1; any other mode value is kept but is still saved and
	                    // the list is still replaced.
	                    switch (cfg.getDisplayMode()) {
	                        case 0:
	                            cfg.setDisplayMode(1);
	                            break;
	                        case 1:
	                            cfg.setDisplayMode(0);
	                            break;
	                    }
	                    
	                    expressApp.saveDisplayMode();
	                    // Update option menu icon to correct mode
	                    updateOptionMenu();
	                    displayView();
	                }
            	});
            }            
    }       
    
    private void displayView() {
        // The article id is the last path segment, so id 42 gives .../seriesorder/42; the fragment
        // reads this URI from its listurl argument.
        String articleListUri = "content://com.ixbevo.express.articleprovider/articlelist/serieslist/0/seriesorder/" + current_article;
        Bundle bundle = new Bundle();
        bundle.putString("listurl", articleListUri);
        
        SeriesListFragment listFragment = new SeriesListFragment();
        if (listFragment != null) {
            listFragment.setArguments(bundle);
            
            FragmentManager fragmentManager = getFragmentManager();
            // replace removes any list fragment already in the container, so repeated toggles
            // still leave a single list.
            fragmentManager.beginTransaction().replace(R.id.series_frame_container, listFragment).commit();
            
        } else {
            // error in creating fragment
        	Log.e("SeriesList Activity - Error in creating fragment");
        }
    }
    
    /**
     * Mode 1 shows the expand icon; every other mode shows the collapse icon.
     */
    private void updateOptionMenu() {	    
        AppConfig cfg = AppConfig.getDefault();
        switch (cfg.getDisplayMode()) {
        case 1:
            actionBarDisplayModeBtn.setBackgroundResource(R.drawable.btn_expand_post);
            break;
        default:
            actionBarDisplayModeBtn.setBackgroundResource(R.drawable.btn_collapse_post);
            break;
        }
    }
}
