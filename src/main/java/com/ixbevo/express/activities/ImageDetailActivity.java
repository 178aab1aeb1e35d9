/*
 * Pages through a set of images passed in the launching intent, with a caption line and an
 * action-bar counter such as 3/5 that follow the current page. The URL array and the caption array
 * share indexes. imageChanged is the one place that updates the selected index, the caption and
 * the counter. It runs once at creation and then on each page change. Like the comment screen, it
 * relaunches the app when the memory state is false.
 */
package com.ixbevo.express.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.adapter.DetailImagePagerAdapter;
import com.ixbevo.express.util.ViewPager.EJViewPager;

public class ImageDetailActivity extends Activity {
	private ExpressApp expressApp;

	private String[] imageURLArray;
	private String[] imageCaptionArray;
	private int selectedPhoto;
	private TextView captionTextView;
	private TextView actionBarTitle;

	/**
	 * position is zero-based and must be a valid index into both arrays. For example, position 2
	 * of five images sets the caption to imageCaptionArray[2] and the counter to 3/5.
	 */
	private void imageChanged(int position)
	{
		selectedPhoto = position;
		int imageIndex = position + 1;
		captionTextView.setText(imageCaptionArray[selectedPhoto]);
		actionBarTitle.setText(imageIndex + "/" + imageURLArray.length);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		expressApp = ExpressApp.getInstance();
		if (!expressApp.getMemoryState()) {
			finish();
			restartApp();
		}
		else {
			setContentView(R.layout.activity_image_detail);

			setupActionBar();

			Intent intent = getIntent();
			// Both arrays must be present, and the caption array must be at least as long as the
			// URL array. Only selected has a default, which is 0.
			imageURLArray = intent.getStringArrayExtra("image");
			imageCaptionArray = intent.getStringArrayExtra("caption");
			selectedPhoto = intent.getIntExtra("selected", 0);
			EJViewPager viewPager = (EJViewPager) findViewById( R.id.image_pager );
			DetailImagePagerAdapter pageAdapter  = new DetailImagePagerAdapter(this, imageURLArray, imageCaptionArray);
			viewPager.setAdapter( pageAdapter);
			// Keep this order. The listener is attached only after the initial page is set.
			// imageChanged runs only after captionTextView is found, because it writes to that
			// view.
			viewPager.setCurrentItem(selectedPhoto);
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					imageChanged(position);
				}
			});
			captionTextView = (TextView)findViewById(R.id.image_caption);
			imageChanged(selectedPhoto);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!expressApp.getMemoryState()) {
			finish();
			restartApp();
		}
	}

	private void restartApp() {
		this.finish();
		Intent i = getBaseContext().getPackageManager().
				getLaunchIntentForPackage( getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_image_detail_activity, null);
		actionBar.setCustomView(customNav, layoutParams);

		ImageButton actionBarBackBtn = (ImageButton)findViewById(R.id.action_bar_ic_back_btn);
		// imageChanged uses actionBarTitle without a null check, so the custom layout must contain
		// this id.
		actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
		if(actionBarBackBtn != null) {
			actionBarBackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
		}
	}

}
