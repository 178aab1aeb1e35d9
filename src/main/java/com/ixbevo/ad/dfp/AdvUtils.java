package com.ixbevo.ad.dfp;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.express.model.Size;
import com.ixbevo.util.Log;
import com.ixbevo.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance keeps the ad view, context and placeholder from the last resizeAdViewToFitContainer
 * call. setAdSizes reads them from there.
 */
public class AdvUtils {

    private PublisherAdView adView;
    private Context context;
    private RelativeLayout dummyContainer;

    /**
     * Create an array of {@link AdSize} from a list of objects describing sizes
     *
     * @param list   a list of objects with toString()
     * @return  An array of {@link AdSize} created
     */
    public static AdSize[] adSizesFromStrings (List<Object> list) {
        AdSize[] ret = null;

        // A null list gives null. Null or unparsable entries are skipped, so the result can be
        // shorter than the list or empty.
        if (list == null) {
            ret = null;
        }
        else {
            List<AdSize> result = new ArrayList<>(list.size());
            for (Object o : list) {
                if (o != null) {
                    Size size = Size.parse(o.toString());
                    if (size != null) {
                        result.add(new AdSize(size.getWidth(), size.getHeight()));
                    }
                }
            }
            ret = result.toArray(new AdSize[0]);
        }

        return ret;
    }

    /**
     * Create an ArrayList of {@link AdSize} from a list of objects describing sizes
     *
     * @param list   a list of objects with toString()
     * @return  A list of {@link AdSize} created
     */
    public static List<AdSize> getAdSizeList (List<Object> list) {
        List<AdSize> ret;
        // Same rules as adSizesFromStrings, but the result is returned as a list.
        if (list ==null) {
            ret = null;
        }
        else {
            ret = new ArrayList<>(list.size());
            for (Object o : list) {
                if (o != null) {
                    Size size = Size.parse(o.toString());
                    if (size != null) {
                        ret.add(new AdSize(size.getWidth(), size.getHeight()));
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Adjust the {@link AdSize} of an ad view if needed
     * @param av    the ad view to check
     * @return    the ad view
     */
    public static PublisherAdView adjustAdSizeIfNeeded (PublisherAdView av) {
        AdSize adSize = av.getAdSize();

        float density = av.getResources().getDisplayMetrics().density;
        int declaredWidth = adSize.getWidth();
        int declaredHeight = adSize.getHeight();
        // Pixels are converted to dips. For example, 960 px at density 3 is 320 dp.
        int actualWidth = (int) (av.getWidth() / density);
        int actualHeight = (int) (av.getHeight() / density);

        int diffWidth = Math.abs(actualWidth - declaredWidth);
        int diffHeight = Math.abs(actualHeight - declaredHeight);

        // The 1 dp tolerance absorbs the truncation in the int conversion above.
        if ((diffWidth > 1) || (diffHeight > 1)) {
            Log.i("HKEJ-Adv", ">>>  Size is " + actualWidth + "x" + actualHeight + ". Re-adjusting ad size to " + declaredWidth + "x" + declaredHeight);
            av.setAdSizes(adSize);
            av.layout(0, 0, (int) (declaredWidth * density), (int) (declaredHeight * density));
        }

        return av;
    }

    /**
     * Get the {@link AdSize} (width and height in dips) that would make
     * the banner ad look best in a space (container)
     *
     * @param context   the context to use
     * @param adSz      the ad size
     * @param width     the width of the container in pixels (e.g. returned by {@link android.view.View#getWidth()})
     * @param height    the height of the container in pixels (e.g. returned by {@link android.view.View#getHeight()})
     * @param contentFlexible   if true, allow exact filling (increased or decreased)
     * @return  {@link AdSize} that the {@link PublisherAdView} should be set to
     */
    public static AdSize getSizeThatFitsContainer (Context context, AdSize adSz, int width, int height, boolean contentFlexible) {

        AdSize newSz = null;

        float density;
        // Without a context, width and height are taken as dips already.
        if (context == null) {
            density = 1;
        }
        else {
            density = context.getResources().getDisplayMetrics().density;
        }

        // With no usable height, the height comes from the width while keeping the ad's ratio. For
        // example, 720 px at density 2 is 360 dp, and a 320x50 ad gives 360x56. A null ad size
        // gives a height of 0.
        if (height <= 0) {
            int w = (int) (width / density);
            int h = (adSz ==null) ? 0: (int) ((float) w / adSz.getWidth() * adSz.getHeight());
            newSz = new AdSize(w, h);
        }
        else if (contentFlexible) {
            newSz = new AdSize((int) (width/density), (int) (height/density));
        }
        else {

            float cw = (adSz ==null) ? 0 : adSz.getWidth();
            float ch = (adSz ==null) ? 0 : adSz.getHeight();
            float pw = width / density;
            float ph = height / density;

            // A null ad size or any non-positive dimension leaves the result null.
            if ((cw > 0) && (ch > 0) && (pw > 0) && (ph > 0)) {

                float sw = pw / cw;
                float sh = ph / ch;
                float sch = ch * sw;
                float scw = cw * sh;

                // The ad is scaled to the container width if the scaled height fits, otherwise to
                // the container height. For a 320x50 ad in 360x100 dp, the result is 360x56. In
                // 360x40 dp, the scaled height of 56.25 overflows, so the result is 256x40.
                if (sch < ph) {
                    // fit to the container width
                    newSz = new AdSize((int) pw, (int) sch);
                }
                else {
                    // fit to the container height
                    newSz = new AdSize((int) scw, (int) ph);
                }

            }

        }

        return newSz;
    }

    /**
     * Adjust the size of an ad view to best fit a placeholder (should fill in full if possible)
     * The placeholder should not be empty and should have the same or greater ratio as that of
     * the ad size
     *
     * @param context   the context to use
     * @param adView  the ad view to re-size
     * @param placeHolder   the view to fill
     */
    public void resizeAdViewToFitContainer (Context context, PublisherAdView adView, RelativeLayout placeHolder) {

        this.adView = adView;
        this.context = context;
        dummyContainer = placeHolder;

        AdSize adSz = adView.getAdSize();

        // Passing false keeps the ad's ratio instead of stretching it.
        AdSize newSz = getSizeThatFitsContainer(context, adSz, placeHolder.getWidth(), placeHolder.getHeight(), false);

        if (newSz != null) {
            // setAdSizes is only called when the size actually changes.
            if ((adSz == null) || (!newSz.equals(adSz))) {

                Log.i("HKEJ-Adv", ">>>  Adjusting size from " + ((adSz == null) ? "null" : adSz.getWidth() + " x " + adSz.getHeight()) + " to " + newSz.getWidth() + " x " + newSz.getHeight());
                if (newSz.getWidth() == 0) {
                    Log.i("HKEJ-Adv", ">>>  Zero size!");
                }

                com.ixbevo.util.Size layoutSize = setAdSizes(newSz);
                // The view is re-centred only when it is already a child of the placeholder.
                // Otherwise only the ad sizes change.
                if (adView.getParent() == dummyContainer) {
                    // adView was already added
                    UIUtil.addViewToRelativeLayoutCentered(dummyContainer, adView, (int) layoutSize.width, (int) layoutSize.height);
                }

               }

        }

    }

    /**
     * Set the ad sizes to use
     *
     * @param adSizes    the ad sizes to set to
     * @return  a {@link com.ixbevo.util.Size} in pixels that would just contain all of {@code adSizes}
     */
    private com.ixbevo.util.Size setAdSizes (AdSize... adSizes) {

        // The bounding size is in dips and is scaled to pixels by the placeholder's density. For
        // example, 320x50 and 300x250 give 320x250 dp, which is 640x500 px at density 2.
        com.ixbevo.util.Size ret = getBoundingSize(adSizes);

        if (dummyContainer != null) {
            float density = dummyContainer.getResources().getDisplayMetrics().density;
            ret.scale(density);
        }

        if (adView != null) {
            adView.setAdSizes(adSizes);
        }

        return ret;
    }

    /**
     * Get the bounding size covering all the ad sizes
     *
     * @param sizes   the ad sizes
     * @return   the bounding size
     */
    private static com.ixbevo.util.Size getBoundingSize (AdSize[] sizes) {
        // Null or empty input gives 0x0.
        com.ixbevo.util.Size ret = new com.ixbevo.util.Size(0, 0);
        if (sizes != null) {
            for (AdSize s : sizes) {
                ret.width = Math.max(ret.width, s.getWidth());
                ret.height = Math.max(ret.height, s.getHeight());
            }
        }
        return ret;
    }

}
