/*
 * Feeds a two-level expandable side menu from a Section tree: the root's sections are the groups
 * and each group's sections are its children. setView draws rows at both levels, reusing them
 * through a ViewHolder and styling each one from the section's details (icon, icon size, font
 * size, color, tag, counter) and from theme colors. Groups that have children show an indicator
 * whose drawable state follows expansion. Sections of type "note" get their own height and
 * background. A missing root or group yields zero counts and null sections.
 */
package com.ixbevo.express.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevo.express.R;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Size;
import com.ixbevo.express.model.Theme;
import com.ixbevo.express.util.ImageLoader.SmartImageView;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.UIUtil;

public class MenuListAdapter extends BaseExpandableListAdapter {

    private final Context context;

    private Section root;

    private int defaultBgColor;
    private int defaultIndividualBgColor;
    private int defaultTextColor;
    private int textTextColor;
    private int defaultListItemHeight = 48;

    private static final int GROUP_ITEM_LEFT_MARGIN = 0;
    private static final int CHILD_ITEM_LEFT_MARGIN = 60;

    // Constructor
    public MenuListAdapter(Context context, Section root) {
        this.context = context;
        this.root = root;
        // The background falls back to 0xFF2B2B2B when the theme gives no "menuBackground".
        defaultBgColor = Theme.resolveColor(root, "menuBackground", 0xFF2B2B2B);
        defaultTextColor = Theme.resolveColor(root, "menuTextColor", 0);

        // defaultRllp is static, so each new adapter replaces the row layout shared by all
        // instances; rows are 48 dip tall.
        defaultRllp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) UIUtil.convertDipToPixels(defaultListItemHeight));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSection(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Joins the two positions as decimal text: group 1, child 2 gives "12", so the id is 12.
        String childId = Integer.toString(groupPosition) + Integer.toString(childPosition);
        return Integer.parseInt(childId);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Get Current Section
        Section item = getSection(groupPosition, childPosition);

        return setView(convertView, item, true, false, CHILD_ITEM_LEFT_MARGIN);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is zero when the root or the group is missing, so the list asks for no
        // children that getSection could not return.
        int count = 0;
        if (root != null) {
            Section group = root.getSection(groupPosition);
            if (group != null) {
                count = group.getSectionCount();
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getSection(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return root == null ? 0 : root.getSectionCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return setView(convertView, getSection(groupPosition), false, isExpanded, GROUP_ITEM_LEFT_MARGIN);
    }

    /**
     * Returns null when the root or the group is missing, otherwise whatever the group's
     * getSection gives for that index.
     */
    public Section getSection(int groupPosition, int childPosition) {
        Section section = null;
        if (root != null) {
            Section sectionRoot = root.getSection(groupPosition);
            if (sectionRoot != null) {
                section = sectionRoot.getSection(childPosition);
            }
        }
        return section;
    }

    public Section getSection(int groupPosition) {
        return root == null ? null : root.getSection(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public LayoutInflater layoutInflater;
    public Activity activity;

    public void setInflater(LayoutInflater inflater, Activity aActivity) {
        this.layoutInflater = inflater;
        this.activity = aActivity;
    }

    /**
     * Applied to the indicator drawable so a state-list drawable can show its expanded image; the
     * empty set below selects the default image.
     */
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};

    private static final int[] GROUP_STATE_SET = {};
    private static AbsListView.LayoutParams defaultRllp;

    /**
     * Caches a row's child views in the view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private SmartImageView imgIcon;
        private TextView txtTitle;
        private TextView txtCount;
        private TextView txtTag;
        private ImageView imageIndicator;
    }

    // Set View item
    private View setView(View convertView, Section menuItem, boolean isChildItem, boolean isExpanded,
                         int TitleLeftMargin) {

        // Rows are inflated once and then recycled, so a row keeps whatever the previous item set
        // unless it is set again below.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.side_menu_list_item, null);

            holder.imgIcon = (SmartImageView) convertView.findViewById(R.id.side_menu_item_icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.side_menu_item_title);
            holder.txtCount = (TextView) convertView.findViewById(R.id.side_menu_item_counter);
            holder.txtTag = (TextView) convertView.findViewById(R.id.side_menu_item_tag);
            holder.imageIndicator = (ImageView) convertView.findViewById(R.id.side_menu_item__indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The icon view is optional in the layout. When it is present, a missing icon URL clears
        // and hides it, and "iconSize" only sets a minimum size in dip.
        if (holder.imgIcon != null) {
            if (menuItem.getIcon() != null) {
                holder.imgIcon.setImageUrl(menuItem.getIcon());
                holder.imgIcon.setVisibility(View.VISIBLE);
                Size iconSize = Size.parse(
                        MapUtil.getString(menuItem.getDetails(), "iconSize", null));
                if (iconSize != null) {
                    holder.imgIcon.setMinimumWidth((int) UIUtil.convertDipToPixels(iconSize.getWidth()));
                    holder.imgIcon.setMinimumHeight((int) UIUtil.convertDipToPixels(iconSize.getHeight()));
                }
            } else {
                holder.imgIcon.setImageDrawable(null);
                holder.imgIcon.setVisibility(View.GONE);
            }
        }

        // Set on every bind, since the row may be recycled from one whose counter was hidden.
        holder.txtCount.setVisibility(menuItem.getCounterVisibility() ? View.VISIBLE : View.GONE);

        // Setting all values in listview
        holder.txtTitle.setText(menuItem.getName());
        // Indentation comes from padding in pixels: 60 for children, 0 for groups.
        holder.txtTitle.setPadding(TitleLeftMargin, 0, 0, 0);

        float fontSize = (float) MapUtil.getDouble(menuItem.getDetails(), "fontSize", 0, null);
        String color = MapUtil.getString(menuItem.getDetails(), "color", null);

        // Try to get textColor from express setting
        int userMenuTextColor = Theme.getUserMenuTextColor();
        String tag = menuItem.getTag();
        if (tag != null) {
            holder.txtTag.setText(tag);
            holder.txtTag.setVisibility(View.VISIBLE);
        } else {
            holder.txtTag.setVisibility(View.GONE);
        }
        // A missing or zero fontSize leaves the text size the row already has.
        if (fontSize > 0) {
            holder.txtTitle.setTextSize(fontSize);
        }
        // The user menu text color applies only when it is non-zero and the root's code is
        // "express" (case-insensitive). Otherwise the item's "color" detail is resolved with -1 as
        // fallback, and with neither the color is left as it was.
        if (userMenuTextColor != 0 && root.getCode().equalsIgnoreCase("express")) {
            holder.txtTitle.setTextColor(userMenuTextColor);
        } else if (color != null) {
            int colorValue = Theme.resolveColor(color, -1);
            holder.txtTitle.setTextColor(colorValue);

        }

        int childCount = menuItem.getSectionCount();

        // Child rows and groups without children hide the indicator with INVISIBLE, which keeps
        // its space in the row.
        if (childCount == 0 || isChildItem) {
            holder.imageIndicator.setVisibility(View.INVISIBLE);
        } else {
            holder.imageIndicator.setVisibility(View.VISIBLE);
            Drawable drawable = holder.imageIndicator.getDrawable();
            if (isExpanded) {
                drawable.setState(GROUP_EXPANDED_STATE_SET);
            } else {
                drawable.setState(GROUP_STATE_SET);
            }
        }

        // Each row first gets the default height and the section's themed "menuBackground",
        // falling back to the adapter's default color.
        convertView.setLayoutParams(defaultRllp);
        convertView.setBackgroundColor(Theme.resolveColor(menuItem,
                "menuBackground", defaultBgColor));

        String type = menuItem.getType();
        // Note rows override both: the height comes from "menuHeight" (30 dip if absent), and a
        // given "background" is resolved with the default color as fallback.
        if (type != null && type.equalsIgnoreCase("note")) {
            String background = MapUtil.getString(menuItem.getDetails(), "background", null, null);
            float listItemHeight = (float) MapUtil.getDouble(menuItem.getDetails(), "menuHeight", 30, null);
            AbsListView.LayoutParams rllp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) UIUtil.convertDipToPixels(listItemHeight));
            convertView.setLayoutParams(rllp);
            if (background != null) {
                int backgroundColor = Theme.resolveColor(background, defaultBgColor);
                convertView.setBackgroundColor(backgroundColor);
            }
        }

        return convertView;
    }
}
