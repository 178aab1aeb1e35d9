/*
 * Shows the tutorial as swipeable pages with a circle page indicator bound to the same pager.
 * Leaving by the close button or the back key goes through callBack, which returns RESULT_OK with
 * an empty intent and finishes. onResume closes the screen when the QuoteFromExternal preference
 * is "1", and restarts the app when its memory state is false.
 */
package com.ixbevo.express.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ixbevo.express.Constants;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.adapter.TutorialPageAdapter;
import com.ixbevo.express.util.UI.CirclePageIndicator;

public class TutorialActivity extends EJActivity{
    
    private ExpressApp expressApp;

    /**
     * Back and close share this path, so the caller receives RESULT_OK whichever way the tutorial
     * is left.
     */
    private void callBack() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
    public void onBackPressed() {
		callBack();		
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
   
        expressApp = ExpressApp.getInstance();

        ViewPager pager = (ViewPager)findViewById(R.id.tutorial_pager);        
        TutorialPageAdapter pageAdapter = new TutorialPageAdapter (this, Constants.tutorialPage);        
        pager.setAdapter(pageAdapter);
        // Opens on the first of the pages supplied by Constants.tutorialPage.
        pager.setCurrentItem(0);
        
        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.tutorial_page_indicator);
        indicator.setViewPager(pager);
        
        Button close_btn = (Button) findViewById(R.id.tutorial_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {		
	                	callBack();
	                }
	            });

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
        String status = pref.getString("QuoteFromExternal", "0");
        
        // Defaults to "0" when unset, so only an explicit "1" closes the tutorial.
        if(status.equals("1")){
                finish();
            }
             else{     
                 if (!expressApp.getMemoryState()){
                    restartApp();   
                 }
            }
    }
    
    /**
     * Relaunches the app's launch activity in a fresh task that clears the old one, then ends this
     * process with System.exit.
     */
    private void restartApp(){
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        System.exit(0);

    }

}
