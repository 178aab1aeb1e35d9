/*
 * Pager adapter that shows one full-size image page for each drawable resource id in the given
 * array. Pages are created on demand in instantiateItem and removed in destroyItem, and the page
 * count is the array length.
 */
package com.ixbevo.express.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialPageAdapter extends PagerAdapter {

    int[] imageArray;
    Activity activity;

    public TutorialPageAdapter(Activity activity, int[] imageArray) {

        this.imageArray = imageArray;
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast matches instantiateItem, which returns the ImageView itself as the page key.
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return imageArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = new ImageView(activity);
        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(ll);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The page shows the resource as the view's background drawable.
        imageView.setBackgroundResource(imageArray[position]);

        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because each page's key is its own view, identity is enough to match them.
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so pages are rebuilt from the array on restore.
        return null;
    }
}
