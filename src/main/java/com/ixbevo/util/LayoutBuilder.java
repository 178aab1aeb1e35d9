/*
 * Collects optional layout settings through chained setters and writes them onto a view whose
 * container is a RelativeLayout or a FrameLayout. Each setting is held in a nullable wrapper, so
 * only the settings actually called are written, and unset ones leave the view's current values
 * alone. An apply call builds or reuses params of the container's type through
 * getFrameLayoutParams or getRelativeLayoutParams. Those methods compare each new value with the
 * current one and raise the shared dirty flag when something differs. apply then sets the params
 * only when dirty, applies padding and visibility, and can add the view to the parent.
 */
package com.ixbevo.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 利用这个类减少使用代码创建 layout 所产生的不必要代码，但并不是用来取代 xml 文件。
 *
 * 如果 view 所属于的容器不同（RelativeLayout、FrameLayout），
 * 则需要调用不同的 apply 来应用变通。
 *
 *  TODO 仍没有为 LinearLayout 做好
 */
public class LayoutBuilder {

    /**
     * Null means the view's width or height is left as it is. A set value can also be MATCH_PARENT
     * or WRAP_CONTENT from the helpers below.
     */
    private Integer height;
    private Integer width;

    /**
     * Each rule flag has three states: null leaves the rule untouched, true writes
     * RelativeLayout.TRUE, and false writes 0, which clears the rule. These flags only take effect
     * through the RelativeLayout apply.
     */
    private Boolean alignParentBottom;
    private Boolean alignParentLeft;
    private Boolean alignParentRight;
    private Boolean alignParentTop;
    private Boolean centerHorizontal;
    private Boolean centerInParent;
    private Boolean centerVertical;
    /**
     * These four hold anchor view ids, named for where the other view sits. For example, above(id)
     * stores viewBelow because that view is below this one, and it is written as the ABOVE rule.
     */
    private Integer viewBelow; // ABOVE
    private Integer viewOnLeft; // RIGHT_OF
    private Integer viewOnRight; // LEFT_OF
    private Integer viewOnTop; // BELOW

    /**
     * Both supported param types are MarginLayoutParams, so margins apply under either container.
     * A null side keeps its current margin.
     */
    private Integer marginBottom;
    private Integer marginLeft;
    private Integer marginRight;
    private Integer marginTop;

    /**
     * Paddings are passed to UIUtil.setPadding as they are, nulls included.
     */
    private Integer paddingBottom;
    private Integer paddingLeft;
    private Integer paddingRight;
    private Integer paddingTop;

    /**
     * Holds a View visibility constant, or null to keep the view's current visibility.
     */
    private Integer visibility;

    /**
     * Raised during a params build when any value differs from the view's current params. apply
     * reads it to decide whether setLayoutParams is needed. Each build resets it, so it only
     * describes the most recent build.
     */
    private boolean dirty;

    /**
     * A fresh builder has every setting null. Applying it changes nothing unless the view's params
     * are of the wrong type; in that case they are replaced by new 0 by 0 params.
     */
    public static LayoutBuilder create() {
        return new LayoutBuilder();
    }

    public LayoutBuilder above(int viewId) {
        viewBelow = viewId;
        return this;
    }

    public LayoutBuilder alignParentBottom(boolean alignParentBottom) {
        this.alignParentBottom = alignParentBottom;
        return this;
    }

    public LayoutBuilder alignParentLeft(boolean alignParentLeft) {
        this.alignParentLeft = alignParentLeft;
        return this;
    }

    public LayoutBuilder alignParentRight(boolean alignParentRight) {
        this.alignParentRight = alignParentRight;
        return this;
    }

    public LayoutBuilder alignParentTop(boolean alignParentTop) {
        this.alignParentTop = alignParentTop;
        return this;
    }

    /**
     * Params are computed before the check, so dirty is current when it is tested. Existing
     * FrameLayout params are edited in place. When dirty stays false, the view already holds these
     * values and setLayoutParams, with its layout request, is skipped. A null view makes the whole
     * call do nothing.
     */
    public LayoutBuilder apply(FrameLayout parent, View view) {
        if (view != null) {
            ViewGroup.LayoutParams oldLp = view.getLayoutParams();
            ViewGroup.LayoutParams lp = getFrameLayoutParams(oldLp);
            if (dirty)
                view.setLayoutParams(lp);

            // Padding and visibility are applied whether or not the params changed.
            UIUtil.setPadding(view, paddingTop, paddingRight, paddingBottom, paddingLeft, false);

            if (visibility != null && view.getVisibility() != visibility)
                view.setVisibility(visibility);

            // Only runs with a non-null parent. apply(View) passes null when the view has no
            // parent, so in that path the view stays unattached.
            if (parent != null)
                UIUtil.addViewToViewGroup(parent, view);
        }
        return this;
    }

    /**
     * Runs the same sequence as the FrameLayout version. It builds RelativeLayout params instead,
     * so the alignment, centering and anchor rules are written as well.
     */
    public LayoutBuilder apply(RelativeLayout parent, View view) {
        if (view != null) {
            ViewGroup.LayoutParams oldLp = view.getLayoutParams();
            ViewGroup.LayoutParams lp = getRelativeLayoutParams(oldLp);
            if (dirty)
                view.setLayoutParams(lp);

            UIUtil.setPadding(view, paddingTop, paddingRight, paddingBottom, paddingLeft, false);

            if (visibility != null && view.getVisibility() != visibility)
                view.setVisibility(visibility);

            if (parent != null)
                UIUtil.addViewToViewGroup(parent, view);
        }
        return this;
    }

    /** 根据 view 的直接 parent 的类型选择要调用的 apply；如果 view 没有
     * parent，则根据它的 layout params 的类型来选择。其他情况下没有任何作用。*/
    public void apply(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof RelativeLayout)
                apply((RelativeLayout) parent, view);
            else if (parent instanceof FrameLayout)
                apply((FrameLayout) parent, view);
            else if (parent == null) {
                // With no parent, the container type is inferred from the params type, and the
                // null parent keeps the view unattached. Params of neither type, or none at all,
                // mean nothing is applied.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof RelativeLayout.LayoutParams)
                    apply((RelativeLayout) null, view);
                else if (lp instanceof FrameLayout.LayoutParams)
                    apply((FrameLayout) null, view);
            }
        }
    }

    /**
     * Each side is compared before it is written, so dirty rises only on a real change. With
     * leftMargin 8, a marginLeft of 8 leaves dirty as it was, while 16 sets it. Each Integer is
     * checked for null before it is unboxed for the comparison.
     */
    private void applyMargins(ViewGroup.MarginLayoutParams lp) {
        if (marginLeft != null) {
            dirty = dirty || lp.leftMargin != marginLeft;
            lp.leftMargin = marginLeft;
        }
        if (marginRight != null) {
            dirty = dirty || lp.rightMargin != marginRight;
            lp.rightMargin = marginRight;
        }
        if (marginTop != null) {
            dirty = dirty || lp.topMargin != marginTop;
            lp.topMargin = marginTop;
        }
        if (marginBottom != null) {
            dirty = dirty || lp.bottomMargin != marginBottom;
            lp.bottomMargin = marginBottom;
        }
    }

    /**
     * Uses the same compare-then-write rule as applyMargins, for width and height.
     */
    private void applySize(ViewGroup.LayoutParams lp) {
        if (width != null) {
            dirty = dirty || lp.width != width;
            lp.width = width;
        }
        if (height != null) {
            dirty = dirty || lp.height != height;
            lp.height = height;
        }
    }

    public LayoutBuilder below(int viewId) {
        viewOnTop = viewId;
        return this;
    }

    public LayoutBuilder centerHorizontal(boolean centerHorizontal) {
        this.centerHorizontal = centerHorizontal;
        return this;
    }

    public LayoutBuilder centerInParent(boolean centerInParent) {
        this.centerInParent = centerInParent;
        return this;
    }

    public LayoutBuilder centerVertical(boolean centerVertical) {
        this.centerVertical = centerVertical;
        return this;
    }

    private ViewGroup.LayoutParams getFrameLayoutParams(ViewGroup.LayoutParams from) {
        // Params of another type are replaced by fresh ones, which are always set on the view.
        dirty = !(from instanceof FrameLayout.LayoutParams);
        FrameLayout.LayoutParams ret;
        // Matching params are reused, so every change below edits the view's own params object.
        if (from instanceof FrameLayout.LayoutParams)
            ret = (FrameLayout.LayoutParams) from;
        else {
            // New params start from the builder's size, with 0 for an unset side, so applySize
            // then finds no difference; dirty is already true for them. For example, setting only
            // widthMatchParent gives MATCH_PARENT by 0.
            ret = new FrameLayout.LayoutParams(
                    width == null ? 0 : width, height == null ? 0 : height);
        }
        applySize(ret);
        applyMargins(ret);
        return ret;
    }

    /**
     * Public. Like the Frame version, it edits from in place when from is already RelativeLayout
     * params, and it sets dirty as a side effect.
     */
    public RelativeLayout.LayoutParams getRelativeLayoutParams(ViewGroup.LayoutParams from) {
        dirty = !(from instanceof RelativeLayout.LayoutParams);
        RelativeLayout.LayoutParams ret;
        if (from instanceof RelativeLayout.LayoutParams)
            ret = (RelativeLayout.LayoutParams) from;
        else {
            ret = new RelativeLayout.LayoutParams(
                    width == null ? 0 : width, height == null ? 0 : height);
        }
        applySize(ret);
        if (alignParentTop != null) {
            // TRUE for true and 0 for false. So alignParentTop(false) clears an existing rule, and
            // it marks dirty only if that rule was set before.
            int newValue = alignParentTop ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.ALIGN_PARENT_TOP] != newValue;
            ret.addRule(RelativeLayout.ALIGN_PARENT_TOP, newValue);
        }
        if (alignParentRight != null) {
            int newValue = alignParentRight ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != newValue;
            ret.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, newValue);
        }
        if (alignParentLeft != null) {
            int newValue = alignParentLeft ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != newValue;
            ret.addRule(RelativeLayout.ALIGN_PARENT_LEFT, newValue);
        }
        if (alignParentBottom != null) {
            int newValue = alignParentBottom ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != newValue;
            ret.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, newValue);
        }
        if (centerInParent != null) {
            int newValue = centerInParent ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.CENTER_IN_PARENT] != newValue;
            ret.addRule(RelativeLayout.CENTER_IN_PARENT, newValue);
        }
        if (centerHorizontal != null) {
            int newValue = centerHorizontal ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.CENTER_HORIZONTAL] != newValue;
            ret.addRule(RelativeLayout.CENTER_HORIZONTAL, newValue);
        }
        if (centerVertical != null) {
            int newValue = centerVertical ? RelativeLayout.TRUE : 0;
            dirty = dirty || ret.getRules()[RelativeLayout.CENTER_VERTICAL] != newValue;
            ret.addRule(RelativeLayout.CENTER_VERTICAL, newValue);
        }
        // Anchor rules store the other view's id as the rule value, so changing the anchor id also
        // marks dirty.
        if (viewOnTop != null) {
            dirty = dirty || ret.getRules()[RelativeLayout.BELOW] != viewOnTop;
            ret.addRule(RelativeLayout.BELOW, viewOnTop);
        }
        if (viewBelow != null) {
            dirty = dirty || ret.getRules()[RelativeLayout.ABOVE] != viewBelow;
            ret.addRule(RelativeLayout.ABOVE, viewBelow);
        }
        if (viewOnRight != null) {
            dirty = dirty || ret.getRules()[RelativeLayout.LEFT_OF] != viewOnRight;
            ret.addRule(RelativeLayout.LEFT_OF, viewOnRight);
        }
        if (viewOnLeft != null) {
            dirty = dirty || ret.getRules()[RelativeLayout.RIGHT_OF] != viewOnLeft;
            ret.addRule(RelativeLayout.RIGHT_OF, viewOnLeft);
        }
        // Margins are applied last. Their order relative to the rules does not change the result.
        applyMargins(ret);
        return ret;
    }

    /**
     * Stores the visibility constant; apply only calls setVisibility when it differs from the
     * view's current value.
     */
    public LayoutBuilder gone() {
        visibility = View.GONE;
        return this;
    }

    public LayoutBuilder height(int height) {
        this.height = height;
        return this;
    }

    public LayoutBuilder heightMatchParent() {
        this.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }

    public LayoutBuilder heightWrapContent() {
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return this;
    }

    public LayoutBuilder invisible() {
        visibility = View.INVISIBLE;
        return this;
    }

    /**
     * leftTo(id) places this view to the left of id. It is stored in viewOnRight and written as
     * LEFT_OF.
     */
    public LayoutBuilder leftTo(int viewId) {
        viewOnRight = viewId;
        return this;
    }

    public LayoutBuilder marginBottom(int bottom) {
        marginBottom = bottom;
        return this;
    }

    public LayoutBuilder marginLeft(int left) {
        marginLeft = left;
        return this;
    }

    public LayoutBuilder marginRight(int right) {
        marginRight = right;
        return this;
    }

    public LayoutBuilder marginTop(int top) {
        marginTop = top;
        return this;
    }

    public LayoutBuilder paddingBottom(int bottom) {
        paddingBottom = bottom;
        return this;
    }

    public LayoutBuilder paddingLeft(int left) {
        paddingLeft = left;
        return this;
    }

    public LayoutBuilder paddingRight(int right) {
        paddingRight = right;
        return this;
    }

    public LayoutBuilder paddingTop(int top) {
        paddingTop = top;
        return this;
    }

    /**
     * rightTo(id) is the mirror case: it is stored in viewOnLeft and written as RIGHT_OF.
     */
    public LayoutBuilder rightTo(int viewId) {
        viewOnLeft = viewId;
        return this;
    }

    /**
     * Accepts any int and compares it as is with the view's visibility during apply.
     */
    public LayoutBuilder visibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public LayoutBuilder visible() {
        visibility = View.VISIBLE;
        return this;
    }

    public LayoutBuilder width(int width) {
        this.width = width;
        return this;
    }

    public LayoutBuilder widthMatchParent(){
        this.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return this;
    }

    public LayoutBuilder widthWrapContent(){
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return this;
    }
}
