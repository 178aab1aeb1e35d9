/*
 * Hosts a swipeable pager of child pages for one menu section, with a tab bar kept in step with
 * it. A Section is given through create or setSection before the view exists. onActivityCreated
 * then finds the pager and tab bar, picks a section if none was set, and builds the adapter from
 * that section's children. Tab clicks move the pager, and page changes move the tab bar, send an
 * analytics event and notify this fragment's listeners. selectDescendants opens a nested path of
 * sections one level at a time.
 */
package com.ixbevo.express.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixbevo.express.ExpressApp;
import com.ixbevo.express.R;
import com.ixbevo.express.adapter.SectionViewPagerAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.UserSession;
import com.ixbevo.express.util.ViewPager.NestedViewPager;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;
import com.ixbevo.widget.SectionFragment;
import com.ixbevo.widget.SectionTabbar;

import java.util.List;

public class SectionPagerFragment extends Fragment implements Listener<SectionTabbar>, ViewPager.OnPageChangeListener, SectionFragment {

    Tracker tracker;
    protected SectionTabbar tabbar;
    protected NestedViewPager pager;
    protected SectionViewPagerAdapter adapter;
    protected Section section;
    protected String name;
    protected ExpressApp expressApp;

    public static final String EventPageSelected = "EventPageSelected";

    /**
     * Listeners receive EventPageSelected, with the new page index as the event info, each time a
     * page is selected.
     */
    public final ListenerRefs<SectionPagerFragment> listeners = new ListenerRefs<SectionPagerFragment>();

    /**
     * Runs before any view exists, so setSection skips its adapter and tab bar updates here; the
     * name is copied from the section and later handed to the pager.
     */
    public static SectionPagerFragment create(Section section) {
        SectionPagerFragment ret = new SectionPagerFragment();
        ret.setSection(section);
        ret.setName(section.getName());
        return ret;
    }

    protected <T extends Fragment> T getFragmentAt(int position, Class<T> cls) {
        return adapter == null ? null : adapter.getFragmentAt(position, cls);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Section getSection(int pos) {
        return section == null ? null : section.getSection(pos);
    }

    @Override
    public void on(SectionTabbar source, Event event) {
        if (event.is("EventOnClickTabButton")) {
            int tab = event.getInfoAs(Integer.class).intValue();
            pager.setCurrentItem(tab);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pager = UIUtil.findViewById(getView(), R.id.pager, NestedViewPager.class);

        // Without a section, fall back to the quote page for guests and the portfolio for logged-in users
        if(section == null) {
            String userLogInd = (UserSession.getToken().isEmpty() ? "no" : "yes");
            if (userLogInd == "no") {
                section = AppConfig.getDefault().getMenu().dfsForCode("quote");
            } else {
                section = AppConfig.getDefault().getMenu().dfsForCode("portfolio");
            }
        }

        // The three listed codes keep 3 pages created on each side of the current one, mainIndex
        // keeps 2, and every other code keeps 1.
        if (section.getCode().equals("screener") || section.getCode().equals("activeStocks") || section.getCode().equals("forexmetal")) {
            pager.setOffscreenPageLimit(3);
        }
        else if (section.getCode().equals("mainIndex")) {
            pager.setOffscreenPageLimit(2);
        }
        else{
            pager.setOffscreenPageLimit(1);
        }

        pager.setOnPageChangeListener(this);
        pager.setName(name);

        tabbar = UIUtil.findViewById(getView(), R.id.tabbar, SectionTabbar.class);
        // Registered weakly, so the tab bar does not keep this fragment reachable; its click
        // events arrive in on.
        tabbar.listeners.addWeak(this);

        // Swiping changes only when the section has a swipeable detail; any value other than
        // false, in any letter case, enables it.
        if(section.getDetailString("swipeable") != null) {
            if (section.getDetailString("swipeable").equalsIgnoreCase("false")) {
                pager.setSwipeable(false);
            } else {
                pager.setSwipeable(true);
            }
        }

        // Page fragments go into the child fragment manager, so they belong to this fragment;
        // adapter and tab bar share one section, so tab and page indexes match.
        adapter = new SectionViewPagerAdapter(getActivity(), getChildFragmentManager(), section);
        pager.setAdapter(adapter);
        tabbar.setSection(section);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        expressApp = ExpressApp.getInstance();
        expressApp.setCurrentContext(getContext());

        tracker = expressApp.getGATracker();
        return inflater.inflate(R.layout.fragment_view_pager, container, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabbar.setPosition(position, positionOffset, false, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Category and label come from the gacategory and galabel details of the child section at
        // the selected position.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(section.getSections().get(position).getDetails().get("gacategory").toString())
                .setAction("View")
                .setLabel(section.getSections().get(position).getDetails().get("galabel").toString())
                .build());
        tabbar.setPosition(position, 0, true, true);
        listeners.fire(this, EventPageSelected, position);
    }

    @Override
    public boolean selectDescendants(List<Section> descendants) {
        boolean ret = false;
        if (descendants != null && descendants.size() != 0 && pager != null) {
            if (section != null) {
                if (section.getSections() != null) {
                    Section subsection = descendants.remove(0);
                    List<Section> sections = section.getSections();
                    int page = sections.indexOf(subsection);
                    if (page != -1) {
                        pager.setCurrentItem(page);
                        if (descendants.size() > 0) {
                            Fragment currentFragment = getFragmentAt(page, Fragment.class);
                            if (currentFragment instanceof SectionFragment) {
                                ret = ((SectionFragment) currentFragment).selectDescendants(descendants);
                            }
                        } else {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Refreshes the adapter and tab bar only once they are built; the tab bar keeps the pager's
     * current page. The pager is assigned before the tab bar, so it is present whenever the tab
     * bar is.
     */
    public void setSection(Section section) {
        this.section = section;
        if (section != null) {
            section.getSections();
        }
        if (adapter != null) {
            adapter.setSection(section);
        }
        if (tabbar != null) {
            tabbar.setSection(section, pager.getCurrentItem());
        }
    }

    /**
     * Moves one page to the right of the current one.
     */
    public void ScrollToMyScreener(){
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /**
     * Refreshes the adapter's screener data, then notifies the pager so it rebuilds its pages.
     */
    public void ReloadMyScreenerPortfolio(){
        adapter.updateScreener(true); //get my screener update
        pager.getAdapter().notifyDataSetChanged();
    }
}
