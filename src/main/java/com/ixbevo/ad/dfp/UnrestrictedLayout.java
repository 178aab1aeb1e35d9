/*
 * Lays out each child through a LayoutManager and sizes itself from its children measured without
 * limits, so a child is not clipped by the width or height it is offered. After every layout pass
 * it fires EventOnLayout to its listeners; BannerCell listens and has its banner adjust its ad
 * size when the ad view is a child here.
 */
package com.ixbevo.ad.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixbevo.util.LayoutManager;
import com.ixbevo.util.event.ListenerRefs;

/**
 * A RelativeLayout that has no size restrictions for children and layout them
 * using my layout utility.
 */
public class UnrestrictedLayout extends RelativeLayout {

	public final static String EventOnLayout = "EventOnLayout";

	public final ListenerRefs<UnrestrictedLayout> listeners = new ListenerRefs<UnrestrictedLayout>();
	protected final LayoutManager layoutManager = new LayoutManager();

	public UnrestrictedLayout(Context context) {
		super(context);
	}

	public UnrestrictedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnrestrictedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		for (int i=0; i<n; i++) {
			View child = getChildAt(i);
			// Placement comes from the LayoutManager, not from the RelativeLayout rules.
			layoutManager.with(child).layoutIn(this);
		}
		
		// Fired after every child is placed, so listeners see final positions.
		listeners.fire(this, EventOnLayout, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are fully visible.  Ensure I'll not have an implied min width/height.
		
		// Get my maximum size.
		int n = getChildCount();
		int maxw = 0;
		int maxh = 0;
		for (int i=0; i<n; i++) {
			View child = getChildAt(i);
			// Unspecified specs let each child take its natural size.
			layoutManager.with(child).widthUnspecified().heightUnspecified().measure();
			maxw = Math.max(maxw, child.getMeasuredWidth());
			maxh = Math.max(maxh, child.getMeasuredHeight());
		}
		
		// getDefaultSize keeps the child maximum only for an UNSPECIFIED spec; under AT_MOST or
		// EXACTLY this view takes the size offered.
		int width = getDefaultSize(maxw, widthMeasureSpec);
        int height = getDefaultSize(maxh, heightMeasureSpec);
        
        setMeasuredDimension(width, height);
	}

}
