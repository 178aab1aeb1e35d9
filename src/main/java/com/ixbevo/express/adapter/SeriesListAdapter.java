/*
 * Feeds a list from a cursor of series rows and splices ad banners in at fixed list positions. The
 * constructor reads the banner positions from the menu's "ad" details through UIUtil.getAdView.
 * swapCursor then sizes the list as the cursor rows plus each banner that falls inside the row
 * count. getView sends banner positions to their ad view, loading it once. Any other position is
 * mapped back to a cursor row by getOffsetPosition and filled into a recycled layout cached in a
 * ViewHolder. Position 0 uses the header layout, and other rows use the collapse or expand layout
 * picked by the config display mode.
 */
package com.ixbevo.express.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.util.EJAdListener;
import com.ixbevo.express.util.ImageLoader.SmartImageView;
import com.ixbevo.express.util.UI.UIUtil;
import com.ixbevo.util.MapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SeriesListAdapter extends CursorAdapter {

    /**
     * getViewTypeCount returns this, so the list keeps one recycling pool per layout and every
     * value from getItemViewType must stay in 0..3.
     */
    private static final int NoOfViewType = 4;
    private static final int CollapseMode = 0, ExpandMode = 1, HeaderMode = 2, InBannerMode = 3;
    private static final int DefaultMode = CollapseMode;

    ExpressApp expressApp;
    private int NoOfTotalItem = 0;
    private Cursor SeriesListCursor;

    /**
     * Maps a list position to its banner view; replaced in the constructor, and its keys are what
     * positionIsBanner, getOffsetPosition and swapCursor count.
     */
    private HashMap<Integer, PublisherAdView> AdViewHash = new HashMap<Integer, PublisherAdView>();
    /**
     * Records the positions whose banner has already had loadAd called, so scrolling back to a
     * banner does not request a new ad.
     */
    private HashMap<Integer, Boolean> AdViewLoaded = new HashMap<Integer, Boolean>();

    public SeriesListAdapter(Context context, Cursor c) {
        super(context, c);

        expressApp = ExpressApp.getInstance();

        // Kept apart from the base cursor so getCount can test it. NoOfTotalItem is set in
        // swapCursor, which the end of this constructor also calls.
        SeriesListCursor = getCursor();

        AppConfig config = AppConfig.getDefault();
        Section menu = config == null ? null : config.getMenu();
        Map<String, Object> menuDetails = menu == null ? null : menu.getDetails();
        Map<String, Object> topDetails = MapUtil.getMap(menuDetails, "ad", null);
        List<Object> inBanners = MapUtil.getList(topDetails, "inBanners", null);

        // Must come before swapCursor, because swapCursor adds one to the item count for each key
        // of this map.
        AdViewHash = UIUtil.getAdView(inBanners, context);
        swapCursor(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public int getCount() {
        return SeriesListCursor == null ? 0 : NoOfTotalItem;
    }

    @Override
    public Object getItem(int position) {

        // For example, with banners at 3 and 7, position 5 reads cursor row 4, while positions 3
        // and 7 return null.
        return positionIsBanner(position) ? null : super.getItem(getOffsetPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, not a row id from the cursor.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int            ViewType         = DefaultMode;
        // Position 0 is tested first, so it gets the header type even if a banner is keyed there.
        if(position == 0) {

            // Header View
            ViewType = HeaderMode;
        } else if(positionIsBanner(position)) {
            ViewType = InBannerMode;
        } else {

            // List View
            AppConfig config = AppConfig.getDefault();
            // Display mode 0 picks the expand layout and 1 the collapse layout; any other value,
            // or no config, keeps DefaultMode.
            int      DispMode = config == null ? -1 : config.getDisplayMode();

            switch(DispMode) {
            case 0:
                ViewType = ExpandMode;
                break;
            case 1:
                ViewType = CollapseMode;
                break;

            }
        }
        return ViewType;
    }

    /**
     * Subtracts one for each banner key strictly below the position; with banners at 3 and 7,
     * position 8 maps to cursor row 6.
     */
    private int getOffsetPosition(int position) {

        int OffsetPosition = position;
        for(int key : AdViewHash.keySet()) {
            if(position > key) {
                OffsetPosition -= 1;
            }
        }

        return OffsetPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View           v;
        try {
            int displayMode = getItemViewType(position);
            if(displayMode == InBannerMode) {
                PublisherAdView adView = AdViewHash.get(position);

                v = adView;
                // Treats both a missing entry and a false entry as not yet loaded.
                if(!AdViewLoaded.containsKey(position) || !AdViewLoaded.get(position)) {
                    // load each banner only once
                    adView.loadAd(new PublisherAdRequest.Builder().build());
                    adView.setAdListener(new EJAdListener(adView));
                    AdViewLoaded.put(position, true);
                }
                return v;
            }

            // The base getItem returns the cursor moved to the offset row, so every column read
            // below comes from that row.
            Cursor cursor = (Cursor) getItem(position);
            // No item (a banner slot or no cursor) leaves the recycled view as it is.
            if (cursor == null) {
                v = convertView;
            } else {

                // re-use views
                ViewHolder holder;
                // Layouts are inflated and their children looked up only once per view; separate
                // pools per view type mean a recycled view's tag holder always matches its layout.
                if (convertView == null) {
                    holder = new ViewHolder();
                    switch (displayMode) {
                        case CollapseMode:

                            convertView = View.inflate(parent.getContext(), R.layout.series_list_item_collapse, null);
                            break;
                        case ExpandMode:
                            convertView = View.inflate(parent.getContext(), R.layout.series_list_item_expand, null);
                            break;
                        case HeaderMode:
                            convertView = View.inflate(parent.getContext(), R.layout.series_list_item_header, null);
                    }

                    // A layout may lack any of these ids, so holder fields can be null and each
                    // fill step below checks its field first.
                    holder.readIndicatorView = convertView.findViewById(R.id.news_list_read_indicator);
                    holder.titleTextView = (TextView) convertView.findViewById(R.id.news_list_title);
                    holder.absTextView = (TextView) convertView.findViewById(R.id.news_list_abs);
                    holder.imageView = (SmartImageView) convertView.findViewById(R.id.news_list_thumbnail);
                    if (holder.imageView != null) {
                        // The layout's own visibility and size are saved so they can be restored
                        // after a row without a thumbnail shrinks the view to 0 by 0.
                        holder.imageVisibility = holder.imageView.getVisibility();
                        holder.imageWidth = holder.imageView.getLayoutParams().width;
                        holder.imageHeight = holder.imageView.getLayoutParams().height;
                    }
                    holder.dateTextView = (TextView) convertView.findViewById(R.id.news_list_date);
                    holder.contentTextView = (TextView) convertView.findViewById(R.id.news_list_content);

                    convertView.setTag(holder);

                } else {

                    // We've been here before
                    holder = (ViewHolder) convertView.getTag();
                }


                if (holder.readIndicatorView != null) {
                    Double read_date = cursor.getDouble(cursor.getColumnIndex("READ_DATE"));

                    // A positive READ_DATE hides the unread indicator, and zero shows it.
                    if (read_date > 0) {
                        holder.readIndicatorView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.readIndicatorView.setVisibility(View.VISIBLE);
                    }
                }

                if (holder.titleTextView != null) {
                    String subject = cursor.getString(cursor.getColumnIndex("SUBJECT"));
                    holder.titleTextView.setText(subject);
                }

                if (holder.absTextView != null) {
                    String abs_text = cursor.getString(cursor.getColumnIndex("ABS_TEXT"));
                    holder.absTextView.setText(abs_text);
                }

                if (holder.imageView != null) {

                    // Clears the previous row's picture so a recycled view does not show it while
                    // the new URL loads.
                    holder.imageView.setImageDrawable(null);

                    // Top padding is reset to 10 on every bind; only the header at position 0 sets
                    // it back to 0 below.
                    holder.imageView.setPadding(holder.imageView.getPaddingLeft(), 10, holder.imageView.getPaddingRight(), holder.imageView.getPaddingBottom());

                    // The presence of tURL decides whether any image is shown, including iURL for
                    // the header. A view hidden for a row without one may be recycled for a row
                    // with one, so its layout visibility and size come back first.
                    holder.imageView.setVisibility(holder.imageVisibility);
                    holder.imageView.getLayoutParams().width = holder.imageWidth;
                    holder.imageView.getLayoutParams().height = holder.imageHeight;
                    if (cursor.getString(cursor.getColumnIndex("tURL")) == null) {
                        holder.imageView.setVisibility(View.INVISIBLE);

                        holder.imageView.getLayoutParams().width = 0;
                        holder.imageView.getLayoutParams().height = 0;
                    } else {

                        if (displayMode == HeaderMode) {
                            holder.imageView.setImageUrl(cursor.getString(cursor.getColumnIndex("iURL")));

                            if(position == 0) {
                                holder.imageView.setPadding(holder.imageView.getPaddingLeft(), 0, holder.imageView.getPaddingRight(), holder.imageView.getPaddingBottom());
                            }
                        } else {
                            holder.imageView.setImageUrl(cursor.getString(cursor.getColumnIndex("tURL")));
                        }
                    }
                }

                if (holder.dateTextView != null) {
                    String sPublishDate = cursor.getString(cursor.getColumnIndex("PUBLISH_DATE"));
                    // The raw PUBLISH_DATE string is turned into display text by
                    // UIUtil.time2literal.
                    holder.dateTextView.setText(UIUtil.time2literal(sPublishDate));
                }

                if (holder.contentTextView != null) {

                    String content = cursor.getString(cursor.getColumnIndex("CONTENT"));

                    // CONTENT holds HTML; a null value becomes an empty string before
                    // Html.fromHtml.
                    holder.contentTextView.setText(Html.fromHtml(content == null ? "" : content));
                }

                v = convertView;
            }
        } catch(Exception ex) {
            // Any failure while binding is printed, and the incoming convertView is returned
            // unchanged, which may be null.
            ex.printStackTrace();
            v = convertView;
        }

        return v;

    }

    @Override
    public int getViewTypeCount() {
        return NoOfViewType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    private boolean positionIsBanner(int position) {
        return AdViewHash.containsKey(position);
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Stored before the base call so getCount sees the new cursor; for a null cursor
        // NoOfTotalItem keeps its old value, but getCount returns 0.
        SeriesListCursor = cursor;

        if(SeriesListCursor != null) {
            NoOfTotalItem = SeriesListCursor.getCount();

            // Only banners keyed below the row count are counted: with 10 rows and banners at 3, 7
            // and 12, the list has 12 items.
            for (int key : AdViewHash.keySet()) {
                if(key < SeriesListCursor.getCount()) {
                    NoOfTotalItem += 1;
                }
            }
        }
        return super.swapCursor(cursor);
    }


    /**
     * Caches the child views of one row view; it is stored as that view's tag.
     */
    private static class ViewHolder {
        private View readIndicatorView;
        private TextView titleTextView;
        private TextView absTextView;
        private SmartImageView imageView;
        private int imageVisibility, imageWidth, imageHeight;
        private TextView dateTextView;
        private TextView contentTextView;
    }
}
