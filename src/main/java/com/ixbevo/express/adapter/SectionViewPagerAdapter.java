/*
 * Supplies one fragment per subsection of a Section to a view pager, choosing the fragment class
 * from the subsection's type. getItem records each fragment it creates in fragmentMap under its
 * position as a string, destroyItem drops it again, and getFragmentAt looks it up there.
 * getItemPosition normally reports POSITION_NONE, so setSection's notifyDataSetChanged rebuilds
 * every page. After updateScreener(true), pages are kept until the screener-portfolio fragment is
 * reached; that page and any checked after it are rebuilt.
 */
package com.ixbevo.express.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;

import com.ixbevo.express.activities.NewsListFragment;
import com.ixbevo.express.activities.SectionPagerFragment;
import com.ixbevo.express.activities.market.ForexFragment;
import com.ixbevo.express.activities.market.IndexFragment;
import com.ixbevo.express.activities.market.MetalFragment;
import com.ixbevo.express.activities.market.NoteFragment;
import com.ixbevo.express.activities.market.PortfolioFragment;
import com.ixbevo.express.activities.market.QuoteFragment;
import com.ixbevo.express.activities.market.ScreenerFragment;
import com.ixbevo.express.activities.market.Top20Fragment;
import com.ixbevo.express.model.Section;
import com.ixbevo.util.Log;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.ObjectRefStore;
import com.ixbevo.widget.Refreshable;

public class SectionViewPagerAdapter extends FragmentStatePagerAdapter implements Refreshable {

    /**
     * Types getItem maps to a specific fragment; getItem also handles "market", which is not
     * listed here.
     */
    public static boolean isSupported(Section section) {
        return section != null && (
                section.is("feed", "*") ||
                        section.is("bookmarks") ||
                        section.is("group/tabs") ||
                        section.is("group2/tabs") ||
                        section.is("quote") ||
                        section.is("forex") ||
                        section.is("index") ||
                        section.is("metal") ||
                        section.is("portfolio") ||
                        section.is("screener") ||
                        section.is("note") ||
                        section.is("activeStocks"));
    }

    protected Section section;
    /**
     * Maps a position, as a string, to the fragment created for it, kept only while the pager
     * holds that page.
     */
    protected final ObjectRefStore fragmentMap = new ObjectRefStore();

    private boolean updateScreenerPortfolio = false;

    private Context mContext;

    private Section currentSection;

    public SectionViewPagerAdapter(Context context, FragmentManager fm, Section sec) {

        super(fm);
        section = sec;
        mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentMap.pop(String.valueOf(position));
    }

    @Override
    public int getCount() {
        return section == null ? 0 : section.getSectionCount();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T getFragmentAt(int position, Class<T> clazz) {

        T ret = null;

        if (clazz != null) {
            // Returns null when no fragment is recorded at that position or when it is of another
            // class.
            Object f = fragmentMap.get(String.valueOf(position));
            ret = (T) (clazz.isInstance(f) ? f : null);
        }

        return ret;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment ret = null;
        Section sub = section == null ? null : section.getSection(position);

        if (sub != null) {

            if (sub.is("feed", "*") || sub.is("bookmarks")) {

                // Ordering comes from the "order" detail, falling back to "bookmarks" for
                // bookmarks sections and "series" for feed/series; other feeds keep null.
                String order = MapUtil.getString(sub.getDetails(), "order", null);

                if (order == null) {
                    if ("bookmarks".equals(sub.getType())) {
                        order = "bookmarks";
                    } else if (sub.is("feed/series")) {
                        order = "series";
                    }
                }

                int no = MapUtil.getInt(sub.getDetails(), "limit", 0);

                // Content URI for the list: with code "abc", no limit given and no order, it
                // becomes .../articlelist/abc/0/null, since a null order is concatenated as the
                // text "null".
                String listurl = "content://com.ixbevo.express.articleprovider/" + "articlelist"
                        + "/" + sub.getCode()
                        + "/" + no
                        + "/" + order;

                Bundle bundle = new Bundle();
                bundle.putString("listurl", listurl);
                bundle.putString("section", sub.getType());
                bundle.putBoolean("selected", true);

                ListFragment newsListFragment = new NewsListFragment();

                if (newsListFragment != null) {
                    //set argument bundle
                    newsListFragment.setArguments(bundle);
                } else {
                    Log.e("NewsList Activity - Error in creating fragment");
                }

                ret = newsListFragment;

            } else if (sub.is("group/tabs")) {
                ret = SectionPagerFragment.create(sub);
            } else if (sub.is("group2/tabs")) {
                ret = SectionPagerFragment.create(sub);
            } else if (sub.is("quote")) {
                ret = QuoteFragment.create(sub);
            } else if (sub.is("forex")) {
                ret = ForexFragment.create(sub);
            } else if (sub.is("index")) {
                ret = IndexFragment.create(sub);
            } else if (sub.is("metal")) {
                ret = MetalFragment.create(sub);
            } else if (sub.is("portfolio")) {
                ret = PortfolioFragment.create(sub);
            } else if (sub.is("screener")) {
                ret = ScreenerFragment.create(sub);
            } else if (sub.is("market") || sub.is("activeStocks")) {
                ret = Top20Fragment.create(sub);
            } else if (sub.is("note")) {
                ret = NoteFragment.create(sub);
            }
        }

        if (ret == null) {
            // Unknown or missing subsections still get a blank fragment, so the pager always
            // receives a page.
            ret = new Fragment();
        }

        fragmentMap.put(String.valueOf(position), ret, false);

        return ret;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells FragmentStatePagerAdapter to drop and recreate the page on the next
        // notifyDataSetChanged.
        int returnInt = POSITION_NONE;
        if(updateScreenerPortfolio) {
            if (object instanceof ScreenerFragment) {
                ScreenerFragment screenerfragment = (ScreenerFragment) object;
                // Once the portfolio screener is found the flag is cleared, so later objects in
                // the same pass fall through to POSITION_NONE.
                if (screenerfragment.getArguments().getString("sectionCode").equals("screener-portfolio"))
                    updateScreenerPortfolio = false;
                else
                    return POSITION_UNCHANGED;
            } else {
                return POSITION_UNCHANGED;
            }
        }
        return returnInt;
    }

    @Override
    public void refresh() {

    }

    /**
     * Replacing the section rebuilds every page unless the screener flag is set, because
     * getItemPosition returns POSITION_NONE by default.
     */
    public void setSection(Section sec) {
        section = sec;
        notifyDataSetChanged();
    }

    public void updateScreener(boolean status) {
        // Read only by getItemPosition, so it takes effect at the next notifyDataSetChanged.
        updateScreenerPortfolio = status;
    }

}
