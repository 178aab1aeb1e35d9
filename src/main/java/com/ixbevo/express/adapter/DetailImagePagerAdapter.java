/*
 * Adapts an array of image URLs for a ViewPager, with one full-width SmartImageView per page that
 * loads its URL. instantiateItem builds each page, adds it to the pager and returns the view
 * itself as the page key, so isViewFromObject matches by identity and destroyItem removes that
 * same view.
 */
package com.ixbevo.express.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbevo.express.util.ImageLoader.SmartImageView;

public class DetailImagePagerAdapter extends PagerAdapter {

    String[] imageURLArray;
    String[] imageCaptionArray;
    Context activity;

    public DetailImagePagerAdapter(Context activity, String[] imageURLArray,
                                   String[] imageCaptionArray) {
        this.imageURLArray = imageURLArray;
        this.imageCaptionArray = imageCaptionArray;
        this.activity = activity;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((SmartImageView) object);
    }

    @Override
    public int getCount() {
        // A null URL array gives zero pages; instantiateItem relies on page staying below this
        // count.
        return imageURLArray == null ? 0 : imageURLArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int page) {
        SmartImageView imageView;
        imageView = new SmartImageView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageUrl(imageURLArray[page]);

        viewPager.addView(imageView, 0);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returns no state, so after a restore the pages are rebuilt from the arrays.
        return null;
    }

}
