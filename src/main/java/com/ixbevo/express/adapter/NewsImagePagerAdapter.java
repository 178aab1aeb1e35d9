/*
 * Shows one image per page from an array of URLs and opens ImageDetailActivity when a page is
 * tapped. instantiateItem builds the image view, adds it to the container and returns that same
 * view as the page key. isViewFromObject can therefore compare by identity, and destroyItem
 * removes the view by casting the key back.
 */
package com.ixbevo.express.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbevo.express.activities.ImageDetailActivity;
import com.ixbevo.express.util.ImageLoader.SmartImageView;

public class NewsImagePagerAdapter extends PagerAdapter {
    int selectedPhoto;
    String[] imageURLArray =null;
    String[] imageCaptionArray=null;

    Context activity;

    public NewsImagePagerAdapter(Context ctx, String[] url, String[] caption) {
        this.imageURLArray = url;
        this.imageCaptionArray = caption;
        activity = ctx;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((SmartImageView) object);
    }

    @Override
    public int getCount() {
        // A null URL array yields no pages; the caption array's length is not consulted.
        return imageURLArray == null ? 0 : imageURLArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SmartImageView view = new SmartImageView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Final copy of the position for the click listener, which passes it as "selected" so the
        // detail screen can start at the tapped image within the full arrays.
        final int selectPosition = position;
        view.setLayoutParams(layoutParams);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageUrl(imageURLArray[position]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newintent = new Intent(activity, ImageDetailActivity.class);
                newintent.putExtra("image", imageURLArray);
                newintent.putExtra("caption",imageCaptionArray);
                newintent.putExtra("selected",selectPosition);
                activity.startActivity(newintent);
            }
        });
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved; pages are rebuilt from the arrays.
        return null;
    }
}
