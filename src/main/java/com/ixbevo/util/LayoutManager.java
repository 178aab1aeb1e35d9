/*
 * Measures and positions a single view by hand, for code that lays out its children itself. with
 * stores the target view, the width and height setters build MeasureSpecs into two fields, and
 * measure passes them to View.measure. layoutIn or one of the set* anchor methods then place the
 * view using its measured size, so placement needs a prior measure. Methods that read or move the
 * view do nothing, or return 0 or null, when no view is set. The static describeMeasureSpec
 * helpers turn specs into readable text.
 */
package com.ixbevo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 先调用 with 指定要处理的 view，之后便可以链式调用其他方法来
 * 测量和放置这个 view。
 */
public class LayoutManager {
    /**
     * Both specs start at 0, which is UNSPECIFIED with size 0, until a setter replaces them. They
     * persist across with calls, so a new view reuses the previous specs unless they are reset.
     */
    protected int heightMeasureSpec, widthMeasureSpec;
    protected View view;

    /**
     * Splits the spec into mode and size, and the last branch covers any other mode bits. Example:
     * makeMeasureSpec(120, AT_MOST) reads as "at most 120".
     */
    public static String describeMeasureSpec(int spec) {
        String ret;
        int mode = View.MeasureSpec.getMode(spec);
        int size = View.MeasureSpec.getSize(spec);

        if (mode == View.MeasureSpec.AT_MOST)
            ret = "at most " + size;
        else if (mode == View.MeasureSpec.EXACTLY)
            ret = "exactly " + size;
        else if (mode == View.MeasureSpec.UNSPECIFIED)
            ret = "unspecified (" + size + ")";
        else
            ret = "invalid mode (" + size + ")";

        return ret;
    }

    public static String describeMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        return "width " + describeMeasureSpec(widthMeasureSpec) + " height " +
                describeMeasureSpec(heightMeasureSpec);
    }

    public String describeMeasureSpec() {
        return describeMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the view's own params object through a cast, so edits change the view directly.
     * Returns null when no view is set or the params are of another type.
     */
    public FrameLayout.LayoutParams getFrameLayoutParams() {
        FrameLayout.LayoutParams ret = null;

        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof FrameLayout.LayoutParams) {
                ret = (FrameLayout.LayoutParams) lp;
            }
        }

        return ret;
    }

    /**
     * Same contract as getFrameLayoutParams, for LinearLayout params.
     */
    public LinearLayout.LayoutParams getLinearLayoutParams() {
        LinearLayout.LayoutParams ret = null;

        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof LinearLayout.LayoutParams) {
                ret = (LinearLayout.LayoutParams) lp;
            }
        }

        return ret;
    }

    /**
     * Matches any MarginLayoutParams, including the Frame, Linear and Relative ones, so margins
     * can be read under any of those containers.
     */
    public ViewGroup.MarginLayoutParams getMarginLayoutParams() {
        ViewGroup.MarginLayoutParams ret = null;

        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ret = (ViewGroup.MarginLayoutParams) lp;
            }
        }

        return ret;
    }

    /**
     * Returns 0 when no view is set; otherwise returns the size from the last measure pass.
     */
    public int getMeasuredHeight() {
        int ret = 0;
        if (view != null) {
            ret = view.getMeasuredHeight();
        }
        return ret;
    }

    public int getMeasuredWidth() {
        int ret = 0;
        if (view != null) {
            ret = view.getMeasuredWidth();
        }
        return ret;
    }

    public RelativeLayout.LayoutParams getRelativeLayoutParams() {
        RelativeLayout.LayoutParams ret = null;

        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof RelativeLayout.LayoutParams) {
                ret = (RelativeLayout.LayoutParams) lp;
            }
        }

        return ret;
    }

    /**
     * AT_MOST lets the view pick any height up to the given one. EXACTLY forces that height, and
     * UNSPECIFIED ignores it.
     */
    public LayoutManager heightAtMost(int height) {
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        return this;
    }

    public LayoutManager heightExactly(int height) {
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        return this;
    }

    public LayoutManager heightUnspecified() {
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return this;
    }

    /**
     * Reproduces part of RelativeLayout placement for an already measured view. It uses the
     * parent's current width and height, so the parent must already be laid out. Only
     * parent-alignment rules, centering rules and margins are read; anchor rules such as BELOW are
     * ignored.
     */
    public void layoutIn(RelativeLayout parent) {
        if (view != null && parent != null) {

            // Adds the view when it sits under another parent or none, before its position is
            // computed.
            if (view.getParent() != parent)
                UIUtil.addViewToViewGroup(parent, view);

            int pw = parent.getWidth();
            int ph = parent.getHeight();
            int cw = view.getMeasuredWidth();
            int ch = view.getMeasuredHeight();

            // Without RelativeLayout params, the view is centered on both axes with no margins.
            boolean centerX = true;
            boolean centerY = true;
            boolean alignLeft = false;
            boolean alignRight = false;
            boolean alignTop = false;
            boolean alignBottom = false;
            int ml = 0;
            int mr = 0;
            int mt = 0;
            int mb = 0;
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;

                // CENTER_IN_PARENT implies centering on both axes. A rule counts as set only when
                // it equals RelativeLayout.TRUE.
                boolean centerInParent = rlp.getRules()[RelativeLayout.CENTER_IN_PARENT] == RelativeLayout.TRUE;
                centerX = centerInParent || rlp.getRules()[RelativeLayout.CENTER_HORIZONTAL] == RelativeLayout.TRUE;
                centerY = centerInParent || rlp.getRules()[RelativeLayout.CENTER_VERTICAL] == RelativeLayout.TRUE;
                alignLeft = rlp.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE;
                alignRight = rlp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE;
                alignTop = rlp.getRules()[RelativeLayout.ALIGN_PARENT_TOP] == RelativeLayout.TRUE;
                alignBottom = rlp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE;

                ml = rlp.leftMargin;
                mr = rlp.rightMargin;
                mt = rlp.topMargin;
                mb = rlp.bottomMargin;
            }

            // Horizontal priority is align left, then align right, then center, then plain left
            // margin; vertical works the same way. With both alignments set, the left edge wins
            // and the view is not stretched. Example: parent width 300, child 100, margins 20 and
            // 0, centered gives (300 - 100 + 20 - 0) / 2 = 110, so the view spans 110 to 210.
            int cl = alignLeft ? ml : (alignRight ? pw - cw - mr :
                    (centerX ? (pw - cw + ml - mr) / 2 : ml));
            int ct = alignTop ? mt : (alignBottom ? ph - ch - mb :
                    (centerY ? (ph - ch + mt - mb) / 2 : mt));

            view.layout(cl, ct, cl + cw, ct + ch);
        }
    }

    /**
     * Uses whatever specs the setters left. measure(int, int) only prepares those specs, so call
     * this afterwards.
     */
    public LayoutManager measure() {
        if (view != null) {
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        return this;
    }

    /**
     * Does not measure anything. It shrinks the bounds by the view's margins and stores them as
     * AT_MOST specs. Example: maxW 100 with margins 10 and 20 gives "at most 70", and a margin sum
     * above the bound clamps to 0.
     */
    public LayoutManager measure(int maxW, int maxH) {
        int mt = 0, mr = 0, mb = 0, ml = 0;
        ViewGroup.MarginLayoutParams mllp = getMarginLayoutParams();

        if (mllp != null) {
            mt = mllp.topMargin;
            mr = mllp.rightMargin;
            mb = mllp.bottomMargin;
            ml = mllp.leftMargin;
        }

        int availW = Math.max(0, maxW - ml - mr);
        int availH = Math.max(0, maxH - mt - mb);
        return widthAtMost(availW).heightAtMost(availH);
    }

    /** 以 view 已测量的大小，把它的中心放在 (x, y) */
    public LayoutManager setCenter(int x, int y) {
        if (view != null) {
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int l = x - w / 2;
            int t = y - h / 2;
            int r = l + w;
            int b = t + h;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /**
     * Horizontally centered on x with the bottom edge at y, so the view extends upward from y.
     */
    public LayoutManager setCenterBottom(int x, int y) {
        if (view != null) {
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int l = x - w / 2;
            int b = y;
            int r = l + w;
            int t = b - h;
            view.layout(l, t, r, b);
        }

        return this;
    }

    public LayoutManager setCenterTop(int x, int y) {
        if (view != null) {
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int l = x - w / 2;
            int t = y;
            int r = l + w;
            int b = t + h;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /**
     * Left edge at x and bottom edge at y, so the view extends right and up.
     */
    public LayoutManager setLeftBottom(int x, int y) {
        if (view != null) {
            int l = x;
            int b = y;
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int t = b - h;
            int r = x + w;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /** 参考 {@link #setRightCenter(int, int)} */
    public LayoutManager setLeftCenter(int x, int y) {
        if (view != null) {
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int l = x;
            int t = y - h / 2;
            int r = x + w;
            int b = t + h;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /**
     * Places the left-top corner at (x, y), the origin View.layout itself uses.
     */
    public LayoutManager setLeftTop(int x, int y) {
        if (view != null) {
            int l = x;
            int t = y;
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int r = x + w;
            int b = t + h;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /**
     * Right-bottom corner at (x, y), so the view extends left and up.
     */
    public LayoutManager setRightBottom(int x, int y) {
        if (view != null) {
            int r = x;
            int b = y;
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int t = b - h;
            int l = r - w;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /** 这些 setLeftX, setRightX, setCenterX, etc 是使用 view 已测量的大小 */
    public LayoutManager setRightCenter(int x, int y) {
        if (view != null) {
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            // Right edge at x, vertically centered on y, with the same odd-size rounding as
            // setCenter.
            int r = x;
            int t = y - h / 2;
            int l = r - w;
            int b = t + h;
            view.layout(l, t, r, b);
        }

        return this;
    }

    /**
     * Right-top corner at (x, y), so the view extends left and down.
     */
    public LayoutManager setRightTop(int x, int y) {
        if (view != null) {
            int r = x;
            int t = y;
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int l = r - w;
            int b = t + h;
            view.layout(l, t, r, b);
        }
        return this;
    }

    public LayoutManager widthAtMost(int width) {
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        return this;
    }

    public LayoutManager widthExactly(int width) {
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        return this;
    }

    /**
     * UNSPECIFIED ignores the size, so 0 is passed.
     */
    public LayoutManager widthUnspecified() {
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return this;
    }

    /**
     * Replaces the target view but keeps the current specs, so chained calls measure the new view
     * with them.
     */
    public LayoutManager with(View view) {
        this.view = view;
        return this;
    }
}
