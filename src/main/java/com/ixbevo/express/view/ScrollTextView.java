package com.ixbevo.express.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line ticker: after startScroll its text moves left at the given speed (pixels per frame)
 * and starts again from the right edge, also while the text is replaced.
 */
public class ScrollTextView extends TextView {
    private int speed;
    private float offset;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontallyScrolling(true);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            float textWidth = getPaint().measureText(getText().toString());
            offset += speed;
            if (offset > textWidth) {
                offset = -getWidth();
            }
            scrollTo((int) offset, 0);
            postDelayed(this, 16);
        }
    };

    public void startScroll(int speed) {
        this.speed = speed;
        removeCallbacks(step);
        post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
