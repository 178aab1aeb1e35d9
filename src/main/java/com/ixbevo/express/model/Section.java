/*
 * Models one node in a tree of sections built from nested maps, with a code, type, optional
 * details map and child list. Creating from a map does not link children to parents. initAsRoot
 * must run on the root before getRoot, getSiblings or getInheritedDetail can climb the tree, and
 * it also records each node's depth. dfs walks descendants in pre-order, letting the callback
 * prune a subtree or stop the whole walk. Type strings are split lazily at the first '/' into a
 * main and sub type.
 */
package com.ixbevo.express.model;

import android.text.TextUtils;

import com.ixbevo.util.Callback;
import com.ixbevo.util.ListUtil;
import com.ixbevo.util.MapUtil;
import com.ixbevo.util.Ref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Section {

    /**
     * Each dfs call shares one instance across all siblings at one level. The callback sets
     * skipChildren to avoid descending into the current section and skipTree to end the whole
     * traversal.
     */
    public static class TraverseInfo {
        public boolean skipChildren;
        public boolean skipTree;

        public Section parent;
        public Section section;
        public int position;
        public int level;
    }
    private String code;
    private Map<String, Object> details;
    private String icon;
    private String name;
    private String type;
    private String tag;
    private List<Section> sections;

    private String mainType, subType;
    private int pagerIndex;
    private int level;

    /**
     * Null for the root and for nodes whose tree never had initAsRoot run; set as a weak reference
     * by initAsRoot.
     */
    public final transient Ref<Section> parent = new Ref<>();

    public static Section create(List<Section> subSections) {
        Section ret = new Section();
        ret.setSections(subSections);
        return ret;
    }

    /**
     * A null map yields null, which update relies on to skip bad children.
     */
    public static Section create(Map<String, Object> map) {
        Section ret;
        if (map == null) {
            ret = null;
        } else {
            ret = new Section();
            ret.update(map);
        }
        return ret;
    }

    /**
     * The node it is called on is not passed to the callback; its direct children are reported at
     * level 0.
     */
    public void dfs(final Callback<Void, TraverseInfo> block) {
        dfs(block, 0);
    }

    /**
     * Returns false once a callback set skipTree, so each enclosing call also breaks out of its
     * own loop. Each call creates its own TraverseInfo, so recursion does not overwrite the parent
     * level's state.
     */
    protected boolean dfs(final Callback<Void, TraverseInfo> block, int level) {
        boolean result = true;
        if (sections != null) {
            int pos = 0;
            TraverseInfo ti = new TraverseInfo();
            for (Section s : sections) {
                // Reset per sibling so a prune request applies only to the section that asked for
                // it; skipTree is not reset because setting it ends the loop.
                ti.skipChildren = false;

                ti.section = s;
                ti.parent = this;
                ti.level = level;
                ti.position = pos++;
                block.invoke(ti);
                if (ti.skipTree) {
                    result = false;
                    break;
                }

                if (!ti.skipChildren) {
                    if (!s.dfs(block, level + 1)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first descendant in pre-order whose code matches; the receiver's own code is not
     * checked. The one-element array lets the anonymous callback store its result.
     */
    public Section dfsForCode(final String code) {
        Section ret = null;
        if (code != null) {
            final Section[] _ret = {null};
            dfs(new Callback<Void, TraverseInfo>() {
                @Override
                public Void invoke(TraverseInfo traverseInfo) {
                    if (TextUtils.equals(traverseInfo.section.getCode(), code)) {
                        _ret[0] = traverseInfo.section;
                        traverseInfo.skipTree = true;
                    }
                    return null;
                }
            });
            ret = _ret[0];
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean getCounterVisibility() {
        return false;
    }

    /**
     * Each detail getter passes the key and "/" to the matching MapUtil reader along with the
     * caller's default.
     */
    public boolean getDetailBool(String key, boolean defaultValue) {
        return MapUtil.getBoolean(details, key, defaultValue, "/");
    }

    public int getDetailColor(String key, int defaultColor) {
        return MapUtil.getColor(details, key, "/", defaultColor);
    }

    public double getDetailDouble(String key, double defaultValue) {
        return MapUtil.getDouble(details, key, defaultValue, "/");
    }

    public float getDetailFloat(String key, float defaultValue) {
        return MapUtil.getFloat(details, key, defaultValue, "/");
    }

    public int getDetailInt(String key, int defaultValue) {
        return MapUtil.getInt(details, key, defaultValue, "/");
    }

    public Object getDetailObject(String key) {
        return MapUtil.getObject(details, key, "/");
    }

    public String getDetailString(String key) {
        return MapUtil.getString(details, key, "/");
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public void setDetails(Map<String, Object> details) {
        this.details = details;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Climbs parent links until some section has a non-null value for the key, returning null if
     * the root has none either. Without initAsRoot only this section is checked.
     */
    public Object getInheritedDetail(String key) {
        Section sec = this;
        Object ret;
        do {
            ret = sec.getDetailObject(key);
            sec = sec.parent.get();
        } while (sec != null && ret == null);
        return ret;
    }

    public String getInheritedDetailString(String key) {
        Object obj = getInheritedDetail(key);
        return obj == null ? null : obj.toString();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int value) {
        level = value;
    }

    /**
     * Parsed lazily; a type with no '/' leaves subType null, so getSubType re-parses on every
     * call.
     */
    public String getMainType() {
        if (mainType == null) {
            parseType();
        }
        return mainType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    /**
     * Follows parent links upward; without initAsRoot this returns the section itself.
     */
    public Section getRoot() {
        Section ret = this;
        while (ret.parent.isNotNull()) {
            ret = ret.parent.get();
        }
        return ret;
    }

    public Section getSection(int idx) {
        return ListUtil.get(sections, idx);
    }

    /**
     * Checks direct children only, not deeper descendants.
     */
    public Section getSection(String code) {
        if (sections != null) {
            for (Section s : sections) {
                if (TextUtils.equals(s.getCode(), code)) {
                    return s;
                }
            }
        }
        return null;
    }

    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * Returns a fresh list of the parent's other children, compared by identity; it is empty when
     * there is no parent.
     */
    public List<Section> getSiblings() {
        ArrayList<Section> ret = new ArrayList<>();
        List<Section> sections = parent.isNull() ? null : parent.get().getSections();
        if (sections != null) {
            for (Section s : sections) {
                if (s != this) {
                    ret.add(s);
                }
            }
        }
        return ret;
    }

    public String getSubType() {
        if (subType == null) {
            parseType();
        }
        return subType;
    }

    public String getType() {
        return type;
    }

    /**
     * Clears the cached parts so the next getter re-parses the new type.
     */
    public void setType(String type) {
        this.type = type;
        mainType = null;
        subType = null;
    }

    /**
     * Overrides only the cached main type; a later setType discards it.
     */
    public void setMainType(String type) {
        this.mainType = type;
    }

    /**
     * Links each descendant to its parent and stores its depth, starting at 0 for direct children.
     * The receiver's own parent and level are left as they were.
     */
    public void initAsRoot() {
        dfs(new Callback<Void, TraverseInfo>() {
            @Override
            public Void invoke(TraverseInfo ti) {
                ti.section.parent.setWeak(ti.parent);
                ti.section.setLevel(ti.level);
                return null;
            }
        });
    }

    public boolean is(String type) {
        return TextUtils.equals(this.type, type);
    }

    /**
     * A subType of "*" matches any sub type, including none, as long as the main type matches.
     */
    public boolean is(String mainType, String subType) {
        return (TextUtils.equals(this.getMainType(), mainType)
                && (TextUtils.equals(subType, "*")
                || TextUtils.equals(this.getSubType(), subType)));
    }

    /**
     * Example: "article/video" gives main "article" and sub "video"; "article" gives main
     * "article" and sub null.
     */
    private void parseType() {
        if (type != null) {
            int slash = type.indexOf('/');
            if (slash != -1) {
                mainType = type.substring(0, slash);
                subType = type.substring(slash + 1);
            } else {
                mainType = type;
                subType = null;
            }
        } else {
            mainType = null;
            subType = null;
        }
    }

    /**
     * Each scalar field is overwritten, becoming null when its key is missing. Children are
     * replaced only when a "sections" list is present. Non-map entries and null children are
     * skipped, and the new children have no parent link until initAsRoot runs.
     */
    public void update(Map<String, Object> map) {
        if (map != null) {
            setCode(MapUtil.getString(map, "code", null));
            setDetails(MapUtil.getMap(map, "details", null));
            setIcon(MapUtil.getString(map, "icon", null));
            setName(MapUtil.getString(map, "name", null));
            setTag(MapUtil.getString(map, "tag", null));
            setType(MapUtil.getString(map, "type", null));
            List<Object> list = MapUtil.getList(map, "sections", null);
            if (list != null) {
                List<Section> subSections = new ArrayList<>();
                for (Object obj : list) {
                    if (obj instanceof Map) {
                        Section child = Section.create((Map<String, Object>) obj);
                        if (child != null) {
                            subSections.add(child);
                        }
                    }
                }
                setSections(subSections);
            }
        }
    }

    /**
     * Copies only code, details, icon, name and type. The details map is shared by reference, and
     * tag, children, pager index and level stay as they were.
     */
    public void copy(Section source) {
        if (source != null) {
            setCode(source.getCode());
            setDetails(source.getDetails());
            setIcon(source.getIcon());
            setName(source.getName());
            setType(source.getType());
        }
    }
}
