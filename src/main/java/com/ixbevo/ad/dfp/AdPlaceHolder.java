/*
 * A RelativeLayout subclass that adds no behavior; each constructor only forwards its arguments to
 * the matching RelativeLayout constructor.
 */
package com.ixbevo.ad.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdPlaceHolder extends RelativeLayout {
    public AdPlaceHolder(Context context) {
        super(context);
    }

    /**
     * Android's layout inflater uses this two-argument form when the view is declared in XML.
     */
    public AdPlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
