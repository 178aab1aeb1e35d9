/*
 * Shows the selected module's sections as an expandable drawer list, plus a tab bar with one
 * button per module when there are two or more modules. setMenu fills the tab bar from the menu's
 * top-level sections and displays a type '1' filtered copy of the selected module. While resumed,
 * the layout is a weak listener on AppConfig, so a module change event filters and displays the
 * new module again. Group and child clicks are forwarded to listeners as EventDidClickSection, and
 * the listeners' boolean feedback decides whether the click is consumed. setModules and
 * updateThemeColor use views looked up in onFinishInflate, so inflation must finish first.
 */
package com.ixbevo.express.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbevo.express.R;
import com.ixbevo.express.adapter.MenuListAdapter;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.model.UserSession;
import com.ixbevo.express.util.ColorUtil;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;
import com.ixbevo.util.network.OnlineConfig;

import java.util.ArrayList;
import java.util.List;

public class MenuLayout extends LinearLayout implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, Listener<OnlineConfig> {
    
    // Events
    public final static String EventDidClickSection = "EventDidClickSection";
    /**
     * Listeners get EventDidClickSection with the clicked Section, and the fire result's
     * boolFeedback becomes the click handler's return value.
     */
    public final ListenerRefs<MenuLayout> listeners = new ListenerRefs<MenuLayout>();

    private ExpandableListView drawerList;
    /**
     * The filtered copy now on screen; list positions in the adapter index straight into its
     * sections.
     */
    private Section module;
    private List<Section> modules;
    private LinearLayout tabbar;
    /**
     * -1 means no group has been expanded since the layout was created.
     */
    private int lastExpandedPosition = -1;
    
    public MenuLayout(final Context context) {
        super(context);
    }

    public MenuLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * A missing default AppConfig clears both the module list and the shown module.
     */
    public void init() {
        AppConfig cfg = AppConfig.getDefault();
        setMenu(cfg == null ? null : cfg.getMenu());
    }

    @Override
    public void on(final OnlineConfig source, final Event event) {
        if (event.is("EventSelectedModuleDidChange")) {
            // filterSection always returns a new object, so this always passes the identity check
            // in setModule and rebuilds the adapter.
            setModule(filterSection(AppConfig.getDefault().getSelectedModule(),'1'));
        }
    }
    
    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
        boolean consumed = false;
        // The adapter is built from this same module, so groupPosition and childPosition match its
        // section indexes.
        if (module != null) {
            final Section group = module.getSection(groupPosition);
            if (group != null) {
                final Section child = group.getSection(childPosition);
                if (child != null) {
                consumed = listeners.fire(this, EventDidClickSection, child).boolFeedback;
                }
            }
        }
        return consumed;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.drawerList = (ExpandableListView)findViewById(R.id.menuListView);
        this.drawerList.setOnGroupExpandListener(this);
        this.drawerList.setOnChildClickListener(this);
        this.drawerList.setOnGroupClickListener(this);
        this.tabbar = (LinearLayout)findViewById(R.id.tabbar);
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        boolean consumed = false;
        if (module != null) {
            Section section = module.getSection(groupPosition);
            if (section != null) {
                // A "group2" group is not expanded; its children are read from a type '2' filter
                // of the selected module at the same position, and the first child is fired as if
                // clicked.
                if(section.getMainType()!=null && section.getMainType().equals("group2")){
                    Section tmpSection = new Section();
                    tmpSection = filterSection(AppConfig.getDefault().getSelectedModule(),'2');
                    if(tmpSection != null){
                        Section group = tmpSection.getSection(groupPosition);
                        if (group != null) {
                            final Section child = group.getSection(0);
                            if (child != null) {
                                consumed = listeners.fire(this, EventDidClickSection, child).boolFeedback;
                            }
                        }
                    } 
                }
                else{
                    // Any other group is a leaf only when it has no children; groups with children
                    // return false so the list view expands them.
                    if (section.getSectionCount() <= 0) {
                        consumed = listeners.fire(this, EventDidClickSection, section).boolFeedback;
                    }
                }                
            }
        }
        return consumed;
    }
    
    @Override
    public void onGroupExpand(final int groupPosition) {
        // keep only one group expanded at a time
        if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition){
            // Example: expanding group 2 and then group 5 collapses 2 and records 5.
            this.drawerList.collapseGroup(lastExpandedPosition);
        }
        lastExpandedPosition = groupPosition;
    }
    
    public void onPause() {
        AppConfig.getDefault().listeners.remove(this);
    }
    
    public void onResume() {
        // The weak registration keeps AppConfig's listener list from holding the view alive; the
        // setModule call picks up any module change missed while paused.
        AppConfig.getDefault().listeners.addWeak(this);
        
        setModule(filterSection(AppConfig.getDefault().getSelectedModule(),'1'));
    }
    
    /**
     * setModules runs before setModule so the tab buttons already exist when updateThemeColor
     * colors them.
     */
    public void setMenu(final Section value) {
        if (value == null) {
            setModule(null);
            setModules(null);
        }
        else {
            setModules(value.getSections());
            setModule(filterSection(AppConfig.getDefault().getSelectedModule(),'1'));
        }
    }
    
    /**
     * Returns a new Section with module's data copied and its sections replaced by the kept ones;
     * a null module gives an empty section list.
     */
    public Section filterSection(Section module ,char type){
        final Section menuSection = new Section();
        menuSection.copy(module);
        List<Section> sectionList = new ArrayList<Section>();
        if(module != null){
            for(Section section : module.getSections()){
                if(section != null){
                    // A section with an "if" condition skips the presentation rules below. It is
                    // kept when the condition text contains "yes" while a session token is
                    // present, "no" while the token is empty, or "android". These are substring
                    // tests. Example: condition "yes" with an empty token gives state "no", which
                    // is not contained, and "android" is not contained, so the section is dropped.
                    String condition = section.getDetailString("if");
                    if(condition != null){
                        String state = "no";
                        String platform = "android";
                        if(!UserSession.getToken().isEmpty()){
                            state = "yes";
                        }
                        if(condition.contains(state)){
                            sectionList.add(section);
                        }
                        else if(condition.contains(platform)){
                            sectionList.add(section);
                        }
                    }
                    else{
                        String presentationValue = section.getDetailString("presentation");
                        // Both types drop "push", "dropdown" and "disable" sections, so a group keeps
                        // its position in both lists. Type '1' adds copies of "group2" sections.
                        if(type == '2') {
                            if (presentationValue != null) {
                                if (!presentationValue.equals("push") && !presentationValue.equals("dropdown") && !presentationValue.equals("disable")) {
                                    sectionList.add(section);
                                }
                            }else{
                                sectionList.add(section);
                            }
                        }else{
                            String mainType = section.getMainType();
                            if(mainType!=null && mainType.equals("group2")){
                                // Type '1' keeps every "group2" section, whatever its
                                // presentation, as a copy rather than the original.
                                Section newSection = new Section();
                                newSection.copy(section);
                                sectionList.add(newSection);
                            }else{
                                if(presentationValue != null){
                                    if(!presentationValue.equals("push") && !presentationValue.equals("dropdown") && !presentationValue.equals("disable")){
                                        sectionList.add(section);
                                    }
                                }else{
                                    sectionList.add(section);
                                }
                            }
                        }
                    }
                }
            }
        }
        menuSection.setSections(sectionList);
        return menuSection;
    }
    
    public void setModule(final Section value) {
        // Reference comparison, so passing the same object twice does not rebuild the adapter or
        // recolor.
        if (this.module != value) {
            this.module = value;
            if (this.drawerList != null) {
                // The adapter is created after module is assigned, so clicks and the adapter agree
                // on which Section is shown.
                this.drawerList.setAdapter(new MenuListAdapter(getContext(), value));
            }
            updateThemeColor();
        }
    }
    
    public void setModules(List<Section> values) {
        this.modules = values;
        this.tabbar.removeAllViews();
        // With zero or one module there is nothing to switch between, so the bar is hidden and
        // left empty.
        if (values == null || values.size() <= 1) {
            tabbar.setVisibility(View.GONE);
        }
        else {
            for (final Section module: values) {
                ImageButton imgBtn = new ImageButton(getContext());
                // Zero width lets the weights share the bar evenly; with 3 modules each button
                // gets weight 1/3.
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1.0f / values.size();
                imgBtn.setLayoutParams(lp);
                // Starting color from the module's own details, falling back to 0xFF2B2B2B;
                // updateThemeColor later overwrites it.
                imgBtn.setBackgroundColor(MapUtil.getColor(module.getDetails(), "inactiveTabColor", null, 0xFF2B2B2B));
                imgBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The tag carries the Section so the click handler and updateThemeColor can tell
                // which module a button stands for.
                imgBtn.setTag(module);
                if("stock360".equals(module.getCode())){
                    imgBtn.setImageResource(R.drawable.menu_tab_stock360);
                }else if("express".equals(module.getCode())){
                    imgBtn.setImageResource(R.drawable.menu_tab_ejexpress);
                }

                imgBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Section module = (Section) v.getTag();
                        // Only the selection in AppConfig changes here; the layout updates its
                        // list when it receives EventSelectedModuleDidChange while registered.
                        AppConfig.getDefault().setSelectedModule(module);
                    }
                });
                tabbar.addView(imgBtn);
            }
            tabbar.setVisibility(View.VISIBLE);
        }
    }

    public void updateThemeColor() {
        if (module != null) {
            int childCount = tabbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageButton imgBtn = (ImageButton) tabbar.getChildAt(i);
                boolean isSelected = false;
                // Tabs are matched by code, not by reference, because module is a filtered copy
                // rather than the Section stored in the tag.
                if(((Section) imgBtn.getTag()).getCode().equals(module.getCode())){
                    isSelected = true;
                }
                String tabColorKey = isSelected ? "activeTabColor" : "inactiveTabColor";
                imgBtn.setBackgroundColor(Theme.resolveColor(module, tabColorKey, 0xFF2B2B2B));
            }

            // divider color >>> darker shade of the menu background
            final int bgColor = Theme.resolveColor(module, "menuBackground", 0xFF2B2B2B);
            drawerList.setBackgroundColor(bgColor);
            final int separatorColor = ColorUtil.multiply(bgColor, 0.7f);
            drawerList.setDivider(new ColorDrawable(separatorColor));
            // Setting a new divider drawable can change its height, so the 1-pixel height is set
            // after it.
            drawerList.setDividerHeight(1);

            ((BaseAdapter) drawerList.getAdapter()).notifyDataSetChanged();
        }
    }
}
