/*
 * Feeds a news list from a cursor while slotting ad banner rows in at fixed list positions, the
 * keys of AdViewHash built from the config's "inBanners" entry. Every position-based call first
 * asks positionIsBanner, and getOffsetPosition shifts other positions back before the cursor is
 * moved. swapCursor keeps the total count in step with the cursor. getView builds all rows itself,
 * inflating one of four layouts chosen by getItemViewType and filling it from the cursor columns.
 * Banner loading follows selection: setSelected either schedules loadDfpBanners a quarter second
 * later or cancels it and unloads every banner.
 */
package com.ixbevo.express.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbevo.ad.dfp.AdManager;
import com.ixbevo.ad.dfp.Banner;
import com.ixbevo.ad.dfp.BannerCell;
import com.ixbevo.ad.dfp.BannerUtils;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.util.ImageLoader.SmartImageView;
import com.ixbevo.express.util.UI.UIUtil;
import com.ixbevo.util.DelayedRunnable;
import com.ixbevo.util.Log;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends CursorAdapter {

    private static final String TAG = "HKEJ-Adv";

    /**
     * View type codes returned by getItemViewType; they run 0 to 4 so they fit below NoOfViewType.
     */
    private static final int CollapseStickyMode = 0;
    private static final int CollapseNonStickyMode = 1;
    private static final int ExpandStickyMode = 2;
    private static final int ExpandNonStickyMode = 3;
    private static final int InBannerMode = 4;

    private static final int NoOfViewType = 5;

    /**
     * Row type when the cursor is null, no AppConfig exists, or the display mode is neither 0 nor
     * 1.
     */
    private static final int DefaultMode = CollapseNonStickyMode;

    private Context ctx;

    private int listViewWidth;

    /**
     * Cursor rows plus the banner rows that fall inside them; recomputed by swapCursor.
     */
    private int NoOfTotalItem=0;
    private boolean selected;

    ExpressApp expressApp;

    // newList View Holder
    private static class ViewHolder {
        private View readIndicatorView;
        private TextView titleTextView;
        private TextView absTextView;
        private SmartImageView imageView;
        /**
         * Visibility and layout size of the thumbnail as inflated, kept so a recycled view can be
         * reset before it binds another row.
         */
        private int imageVisibility, imageWidth, imageHeight;
        private TextView dateTextView;
    }

    /**
     * Keys are the list positions that show a banner instead of a cursor row; only the key set is
     * read in this class.
     */
    private HashMap<Integer, PublisherAdView> AdViewHash;
    private HashMap<Integer, Boolean> AdViewLoaded;

    /**
     * Banners by list position, read by getView for banner rows.
     */
    private HashMap<Integer, Banner> banners;

    // Banner
    final DelayedRunnable dfpBannersLoader = new DelayedRunnable() {
        @Override
        public void main() {
            loadDfpBanners();
        }
    };
    private Cursor NewsListCursor;

    /**
     * The same banners as a list, used to load, unload and size them all.
     */
    ArrayList<Banner> dfpBanners;

    public NewsListAdapter(Context context, Cursor c) {
        super(context, c);
        ctx = context;

        expressApp = ExpressApp.getInstance();

        this.AdViewHash = new HashMap<Integer, PublisherAdView>();
        this.AdViewLoaded = new HashMap<Integer, Boolean>();

        this.NewsListCursor = getCursor();

        AppConfig cfg = AppConfig.getDefault();
        Map<String, Object> adCfg = MapUtil.getMap(cfg == null ? null : cfg.getMenu().getDetails(), "ad", null);
        List<Object> inBanners = MapUtil.getList(adCfg, "inBanners", null);

        // Replaces the empty map created above with the configured banner positions.
        this.AdViewHash = UIUtil.getAdView(inBanners, context);
        this.banners = UIUtil.getBanners(inBanners, context);
        this.dfpBanners = new ArrayList<Banner>();
        // dfpBanners is filled before setDfpBanners runs, so the setup loop there covers every
        // configured banner.
        this.dfpBanners.addAll(this.banners.values());
        this.setDfpBanners(dfpBanners);

        // Starts with the full display width; getBannerMaxWidth caps it further at the display's
        // short edge.
        this.setListViewWidth((int) com.ixbevo.util.UIUtil.getDisplaySize(false).width);
        // A cursor given here is counted as a swapped one is.
        swapCursor(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }
    
    @Override
    public int getCount() {
        // NoOfTotalItem is set in swapCursor, which the constructor also calls, so the count
        // reflects the last cursor passed there.
        return NewsListCursor != null ? NoOfTotalItem : 0;
     }
    
    @Override
    public Object getItem(int position) {
        // Banner rows have no cursor item; other rows return the cursor moved to the shifted row.
        return positionIsBanner(position) ? null : super.getItem(getOffsetPosition(position));
     }
    
    @Override
    public long getItemId(int i) {
        // The list position, banners included, rather than a row id from the cursor.
        return i;
    }

    @Override
    public int getItemViewType(int position) {

        if(positionIsBanner(position)){
            return InBannerMode;
        }else{
            // super.getItem moves the shared cursor onto the row before its columns are read.
            Cursor c = (Cursor) super.getItem(getOffsetPosition(position) );
            return getItemViewType(c);
        }
    }

    private int getItemViewType(Cursor cursor) {

        int rc = DefaultMode;

        if (cursor != null) {

            String flags = cursor.getString(cursor.getColumnIndex("FLAGS"));
            AppConfig cfg = AppConfig.getDefault();
            if (cfg != null) {
                cfg.getMenu();
            }

            // display mode 0 expands list items, 1 collapses them; without a config the row keeps
            // DefaultMode.
            switch (cfg == null ? -1 : cfg.getDisplayMode()) {

                case 0:

                    // Sticky flags and series types share the sticky layout.
                    if (UIUtil.isSticky(flags) == true ||
                            UIUtil.isSeries(cursor.getString(cursor.getColumnIndex("TYPE"))))
                        rc = ExpandStickyMode;
                    else
                        rc = ExpandNonStickyMode;

                    break;

                case 1:

                    if (UIUtil.isSticky(flags) == true ||
                            UIUtil.isSeries(cursor.getString(cursor.getColumnIndex("TYPE"))))
                        rc = CollapseStickyMode;
                    else
                        rc = CollapseNonStickyMode;

                    break;
            }

        }

        return rc;
    }

    /**
     * Turns a list position into a cursor row by subtracting one for each banner position before
     * it. With banners at 3 and 8, position 5 maps to row 4 and position 9 maps to row 7. Both
     * callers check positionIsBanner first, so a banner position itself is not passed here.
     */
    private int getOffsetPosition(int pos) {
        int OffsetPosition = pos;

        for (Integer AdViewPos : AdViewHash.keySet()) {
            if (pos > AdViewPos) {
                OffsetPosition--;
            }
        }
        return OffsetPosition;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        try {

            // Any exception below, such as a missing column or an indicator background that is not
            // a GradientDrawable, is caught, and the view is returned as it stands.
            int type = getItemViewType(pos);

            if(type == InBannerMode) {
                BannerCell cell;

                // A recycled view is reused only if it is already a banner cell; getViewTypeCount
                // keeps banner and news views apart.
                if (view instanceof BannerCell) {
                    cell = (BannerCell) view;

                } else {
                    cell = new BannerCell(ctx);
                    view = cell;
                }

                cell.setListActive(true);

                Banner banner = banners.get(pos);
                cell.setBanner(banner);

            } else {

                // The cursor is already moved to the row for this position, so the column reads
                // below are for it.
                Cursor c = (Cursor) getItem(pos);

                if (c != null) {

                    ViewHolder holder;

                    // Layouts are inflated only for a null view; a recycled one is assumed to hold
                    // a ViewHolder from the same view type.
                    if (view == null) {

                        holder = new ViewHolder();

                        switch( type )
                        {

                            case CollapseStickyMode:
                                view = View.inflate(viewGroup.getContext(), R.layout.news_list_item_collapse_sticky, null);
                                break;

                            case CollapseNonStickyMode:
                                view = View.inflate(viewGroup.getContext(), R.layout.news_list_item_collapse_non_sticky, null);
                                break;

                            case ExpandStickyMode:
                                view = View.inflate(viewGroup.getContext(), R.layout.news_list_item_expand_sticky, null);
                                break;

                            case ExpandNonStickyMode:
                                view = View.inflate(viewGroup.getContext(), R.layout.news_list_item_expand_non_sticky, null);
                                break;

                        }



                        // Any of these may be null when the inflated layout lacks that id; the
                        // binding below checks each one.
                        holder.readIndicatorView = view.findViewById(R.id.news_list_read_indicator);
                        holder.titleTextView = (TextView) view.findViewById(R.id.news_list_title);
                        holder.absTextView = (TextView) view.findViewById(R.id.news_list_abs);
                        holder.imageView = (SmartImageView) view.findViewById(R.id.news_list_thumbnail);
                        if (holder.imageView != null) {
                            holder.imageVisibility = holder.imageView.getVisibility();
                            holder.imageWidth = holder.imageView.getLayoutParams().width;
                            holder.imageHeight = holder.imageView.getLayoutParams().height;
                        }
                        holder.dateTextView = (TextView) view.findViewById(R.id.news_list_date);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    if (null != holder.readIndicatorView) {

                        AppConfig cfg = AppConfig.getDefault();
                        Theme theme = cfg == null ? null : cfg.getTheme();

                        if (null != theme) {
                            // The indicator background is cast to GradientDrawable and tinted with
                            // the theme color on every bind.
                            GradientDrawable bg = (GradientDrawable) holder.readIndicatorView.getBackground();
                            bg.setColor(theme.getTintColor());
                        }

                        // A READ_DATE above zero marks the article as read and hides the
                        // indicator.
                        if (c.getDouble(c.getColumnIndex("READ_DATE")) > 0) {
                            holder.readIndicatorView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.readIndicatorView.setVisibility(View.VISIBLE);
                        }

                    }

                    if (null != holder.titleTextView) {
                        holder.titleTextView.setText(c.getString(c.getColumnIndex("SUBJECT")));
                    }

                    if (null != holder.absTextView) {
                        holder.absTextView.setText(c.getString(c.getColumnIndex("ABS_TEXT")));
                    }

                    if (null != holder.imageView) {
                        holder.imageView.setImageDrawable(null);
                        // Top padding is reset to 10 on each bind because position 0 in the
                        // expanded sticky layout sets it to 0.
                        holder.imageView.setPadding(holder.imageView.getPaddingLeft(), 10, holder.imageView.getPaddingRight(), holder.imageView.getPaddingBottom());
                        String url = c.getString(c.getColumnIndex("tURL"));
                        // A row without an image hides it, and the view may be recycled for a row
                        // with one, so its layout visibility and size come back first.
                        holder.imageView.setVisibility(holder.imageVisibility);
                        holder.imageView.getLayoutParams().width = holder.imageWidth;
                        holder.imageView.getLayoutParams().height = holder.imageHeight;

                        // Only tURL decides whether the image shows; the expanded sticky layout
                        // then loads iURL instead.
                        if (url == null) {
                            holder.imageView.setVisibility(View.INVISIBLE);
                            holder.imageView.getLayoutParams().width = 0;
                            holder.imageView.getLayoutParams().height = 0;
                        } else if (type == ExpandStickyMode) {

                            Log.d("List Image" + c.getString(c.getColumnIndex("iURL")));
                            holder.imageView.setImageUrl(c.getString(c.getColumnIndex("iURL")));

                            // The first row's image sits flush with the top.
                            if (pos == 0) {
                                holder.imageView.setPadding(holder.imageView.getPaddingLeft(), 0, holder.imageView.getPaddingRight(), holder.imageView.getPaddingBottom());
                            }

                        } else {
                            holder.imageView.setImageUrl(c.getString(c.getColumnIndex("tURL")));
                        }

                    }

                    if (null != holder.dateTextView) {
                        holder.dateTextView.setText(UIUtil.time2literal(c.getString(c.getColumnIndex("PUBLISH_DATE"))));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every code getItemViewType returns; 0 to 4 gives five.
        return NoOfViewType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Returns null because getView never calls it; rows are created there instead.
        return null;
    }

    private boolean positionIsBanner(int position){
       return this.AdViewHash.containsKey(position);
    }


    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Counts the cursor rows plus each banner position lower than that row count. With 10 rows
        // and banners at 3, 8 and 15, the count is 10 + 2 = 12. A null cursor leaves the old
        // total, which getCount then ignores because NewsListCursor is null.
        this.NewsListCursor = cursor;
        if(this.NewsListCursor != null) {
            NoOfTotalItem = NewsListCursor.getCount();

            for (int pos : AdViewHash.keySet()) {
                if (pos < NewsListCursor.getCount())
                    NoOfTotalItem++;
            }
        }

        return super.swapCursor(cursor);

    }

    public void setSelected(boolean selected) {

        this.selected = selected;

        if (selected) {
            loadDfpBannersLater();
        } else {
            dfpBannersLoader.unpost();

            if (dfpBanners != null) {
                for (Banner banner : dfpBanners) {
                    banner.unload();
                }
            }
        }
    }

    public void loadDfpBannersLater() {
        dfpBannersLoader.postOnMainThreadDelayed(250L);
    }

    protected void loadDfpBanners() {
        if (dfpBanners == null) {
            return;
        }

        // Checked again when the delayed run fires, so an adapter deselected in the meantime loads
        // nothing.
        if(!selected){
            return;
        }

        Log.i(TAG, ">>> List adaptor " + this + " Loading banners");

        for (Banner banner : dfpBanners) {
            banner.load();
        }
    }

    public void setListViewWidth(int w) {
        listViewWidth = w;

        int maxWidth = getBannerMaxWidth();

        if (dfpBanners != null) {
            for (Banner banner : dfpBanners) {

                banner.setContainerSize(maxWidth, -1);
            }
        }
    }

    /**
     * Smaller of the display's short edge and the list width. On a 1920 by 1080 display with a
     * 1920-wide list it returns 1080, so banners keep portrait width in landscape.
     */
    public int getBannerMaxWidth() {

        Size dispSz = com.ixbevo.util.UIUtil.getDisplaySize(false);
        int shortEdge = (int) (Math.min(dispSz.width, dispSz.height));

        return Math.min(shortEdge, listViewWidth);
    }

    /**
     * Passes what BannerUtils.findUnused reports for the new and current lists to destroyBanners.
     * It then prepares each new banner: context set, ad view creation left off, and the suggested
     * serving size applied when AdManager gives one.
     */
    private void setDfpBanners(ArrayList<Banner> banners) {

        List<Banner> unused = BannerUtils.findUnused(banners, dfpBanners);
        BannerUtils.destroyBanners(unused);

        dfpBanners = banners;

        if (banners != null) {

            for (Banner banner : banners) {

                banner.setContext(ctx);
                banner.setAutoCreateAdView(false); // delay AdView creation

                AdSize suggestedSize = AdManager.getDefault().getSuggestedServingSize(banner);

                if (suggestedSize != null) {
                    banner.setSuggestedSize(suggestedSize);
                }
            }
        }
    }
}
