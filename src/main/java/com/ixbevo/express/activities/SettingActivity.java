/*
 * Settings screen with a theme-tinted action bar, the app version, and buttons that open the about
 * and tutorial screens. onCreate and onResume both check the app's memory state. When it is false,
 * they close the screen and restart the whole app through restartApp instead of building or
 * keeping the UI. onResume also closes the screen when the QuoteFromExternal preference is "1".
 * Leaving with back sends an analytics event only when updatedThemeColor is set.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.HueBar;
import com.ixbevo.express.model.Theme;
import com.ixbevo.util.AppUtil;

public class SettingActivity extends EJActivity {

	private ExpressApp expressApp;
		
	private ImageButton 	actionBarBackBtn;
		
	private RelativeLayout ActionBarLayout;
	/**
	 * Read only by onBackPressed, to decide whether to send the theme-color event.
	 */
	private boolean updatedThemeColor = false;
	private HueBar hueBar;
	private int selectedColor;
   
    // registering the event handlers for the about us and tutorial buttons
	private void addButtonListener() {
		// Both buttons are expected in activity_setting; they are used here without null checks.
		Button aboutUsButton = (Button) findViewById(R.id.aboutus_button);
		Button tutorialButton = (Button) findViewById(R.id.tutorial_button);

		aboutUsButton.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View view) {
		    	Intent intent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent);			
			}
		});

		tutorialButton.setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View view) {			            
		    	Intent intent = new Intent(SettingActivity.this,
						TutorialActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
    public void onBackPressed() {		
		
		// The label is selectedColor multiplied by 360, as a float string, so a value of 1 gives
		// "360.0".
		if (updatedThemeColor) {
			Tracker tracker = expressApp.getGATracker();
	    	tracker.send(new HitBuilders.EventBuilder()
	    		.setCategory("Settings").setAction("SetThemeColor").setLabel(Float.toString(selectedColor*360.0F)).build());
		}
        
		super.onBackPressed();
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
        
        expressApp = ExpressApp.getInstance();                
        // Runs after setContentView; when the memory state is false nothing below is set up, and
        // restartApp ends the process.
        if (!expressApp.getMemoryState()){
        	finish();
        	restartApp();
        }
        else{          
            setupActionBar();            
        
            AppConfig cfg = AppConfig.getDefault();
            // Falls back to Theme.DefaultTheme when there is no config; the same theme supplies
            // the hue bar samples and the starting tint.
            Theme theme = (cfg == null)? Theme.DefaultTheme: cfg.getTheme();
            String tintSamples = (theme == null)? null: theme.getTintColorSamples();
            // Null samples are passed on when the theme has none.
            hueBar = new HueBar(tintSamples);
            // Builds a gradient over the drawable's full bounds, from the top-left to the
            // bottom-right corner. The hue bar colors are spaced evenly because no positions are
            // passed.
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory()
            {
                @Override
                public Shader resize(int width, int height)
                {                   
                    int[] colors = hueBar.getColorInts(true);
                    return new LinearGradient(0, 0, width, height, colors, null, Shader.TileMode.CLAMP);
                }
            };

            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(shaderFactory);
            
            TextView version = (TextView) findViewById(R.id.version_name);
            version.setText(AppUtil.getAppVersion());
                
            // Runs after setupActionBar, so ActionBarLayout is already looked up and gets the same
            // tint as the buttons.
            updateThemeColor(theme.getTintColor());
            
            addButtonListener();
        }
	}

	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onResume()
	{  // After a pause OR at startup
	    super.onResume();
	    SharedPreferences pref = ExpressApp.getInstance().getPreferences();
        // Defaults to "0" when the preference is missing, so only an explicit "1" closes this
        // screen.
        String status = pref.getString("QuoteFromExternal", "0");
        
        if(status.equals("1")){
	 	            finish();
			}
		     else{  	
				 if (!expressApp.getMemoryState()){
			      	finish();
			      	restartApp();   
				 }
		    }
	}
	
	/**
	 * Starts the app's launch activity in a fresh task that clears the existing one, then ends the
	 * process with System.exit so all state is built again.
	 */
	private void restartApp(){
	    finish();
	    Intent i = getBaseContext().getPackageManager()
	            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(i);
	    System.exit(0);

	}
	
	private void setupActionBar() { 		
  		// get the action bar and setup the custom view
  		ActionBar actionBar = getActionBar();
    	    	actionBar.setDisplayShowTitleEnabled(false);
    	    	actionBar.setDisplayUseLogoEnabled(false);
    	    	actionBar.setDisplayHomeAsUpEnabled(false);
    	    	actionBar.setDisplayShowCustomEnabled(true);
    	    	actionBar.setDisplayShowHomeEnabled(false);
    	    	ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
    	    	View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_setting_activity, null);
    	    	actionBar.setCustomView(customNav, layoutParams);
    	    
    	    // get the various controls
    	    actionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_ic_back_btn);
    	    ActionBarLayout = (RelativeLayout) findViewById(R.id.action_bar_layout);
    	    
    	    // update the displays as required

    	    if (ActionBarLayout != null) {

    	    	// Starts from the default theme and replaces it with the config's theme when a
    	    	// config exists.
    	    	Theme theme = Theme.DefaultTheme;
    	    	AppConfig cfg = AppConfig.getDefault();
    	    	if (cfg != null)
    	    		theme = cfg.getTheme();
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
			
	
	}

	/**
	 * Applies one color to the action bar background and both buttons, skipping any view that was
	 * not found.
	 */
	private void updateThemeColor(int newColor) {
		Button aboutUsButton = (Button) findViewById(R.id.aboutus_button);
		Button tutorialButton = (Button) findViewById(R.id.tutorial_button);

		if (ActionBarLayout != null) {
			ActionBarLayout.setBackgroundDrawable(new ColorDrawable(newColor));
		}
		
		if (aboutUsButton != null)
			aboutUsButton.setBackgroundColor(newColor);

		if (tutorialButton != null)
			tutorialButton.setBackgroundColor(newColor);
		
	}
}
