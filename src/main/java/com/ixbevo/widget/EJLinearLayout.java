/*
 * A LinearLayout that, after each measure, layout and size-change pass, first lets the superclass
 * do its work and then fires a named event to its listeners with that pass's arguments. Each kind
 * of event reuses one info object that is overwritten on every call, so a listener should read the
 * values inside its callback and not keep the object.
 */
package com.ixbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbevo.util.event.ListenerRefs;

public class EJLinearLayout extends LinearLayout {
	public final ListenerRefs<EJLinearLayout> listeners = new ListenerRefs<>();

	public static final String EventOnMeasure = "EventOnMeasure";
	/**
	 * Shared across every measure pass and handed to listeners, so its fields only hold the values
	 * of the latest pass.
	 */
	private final MeasureSpecInfo measureSpecInfo = new MeasureSpecInfo();

	public static final String EventOnLayout = "EventOnLayout";
	private final LayoutInfo layoutInfo = new LayoutInfo();

	public static final String EventOnSizeChanged = "EventOnSizeChanged";
	private final SizeChangeInfo sizeChangeInfo = new SizeChangeInfo();

	public EJLinearLayout(Context context) {
		super(context);
	}

	public EJLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		listeners.fire(this, EventOnLayout, layoutInfo.set(changed, l, t, r, b));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The superclass runs first, so the measured width and height are already set when
		// listeners receive the event.
		listeners.fire(this, EventOnMeasure, measureSpecInfo.set(widthMeasureSpec, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		listeners.fire(this, EventOnSizeChanged, sizeChangeInfo.set(w, h, oldw, oldh));
	}

	//////////////// Listener Infos ////////////////
	public static class SizeChangeInfo {
		public int width;
		public int height;
		public int oldWidth;
		public int oldHeight;

		public SizeChangeInfo set(int w, int h, int oldw, int oldh) {
			width = w;
			height = h;
			oldWidth = oldw;
			oldHeight = oldh;
			return this;
		}
	}

	public static class MeasureSpecInfo {
		public int widthMeasureSpec;
		public int heightMeasureSpec;

		public int widthMode;
		public int widthSize;
		public int heightMode;
		public int heightSize;

		/**
		 * Splits each packed spec into mode and size with View.MeasureSpec, so listeners need not
		 * decode it; an EXACTLY spec of 300 px gives widthMode EXACTLY and widthSize 300. Returns
		 * this, so it can be passed straight to fire.
		 */
		public MeasureSpecInfo set(int widthSpec, int heightSpec) {
			widthMeasureSpec = widthSpec;
			heightMeasureSpec = heightSpec;
			widthMode = View.MeasureSpec.getMode(widthSpec);
			widthSize = View.MeasureSpec.getSize(widthSpec);
			heightMode = View.MeasureSpec.getMode(heightSpec);
			heightSize = View.MeasureSpec.getSize(heightSpec);
			return this;
		}
	}

	public static class LayoutInfo {
		public boolean changed;
		public int left;
		public int top;
		public int right;
		public int bottom;

		/**
		 * Returns this, so onLayout can fill it and fire it in one expression.
		 */
		public LayoutInfo set(boolean changed, int left, int top, int right, int bottom) {
			this.changed = changed;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			return this;
		}
	}
}
