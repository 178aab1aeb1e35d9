/*
 * A horizontally scrolling tab bar built from the child sections of a Section. setSection stores
 * the section, clears the cached sizes, recolours the background and indicator, rebuilds one
 * button per child and jumps to a position. Tab size and text size are worked out lazily from the
 * section's details, scaled by display density, with dimension resources as fallback. setPosition
 * centres the chosen tab and slides the indicator. Layout events from tabsContainer repeat that
 * scroll, and clicks are fired as EventOnClickTabButton with the tab index. Child views are found
 * in onFinishInflate, so inflation must finish before setSection or setPosition is called.
 */
package com.ixbevo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbevo.express.R;
import com.ixbevo.express.model.Section;
import com.ixbevo.express.model.Size;
import com.ixbevo.util.UIUtil;
import com.ixbevo.util.event.Event;
import com.ixbevo.util.event.Listener;
import com.ixbevo.util.event.ListenerRefs;

import java.util.List;

public class SectionTabbar extends RelativeLayout implements View.OnClickListener, Listener<EJLinearLayout> {
	public final ListenerRefs<SectionTabbar> listeners = new ListenerRefs<>();

	public static final String EventOnClickTabButton = "EventOnClickTabButton";

	protected ImageView backgroundView;
	protected HorizontalScrollView scrollView;
	protected ImageView indicator;
	protected EJLinearLayout tabsContainer;

	protected Section section;
	protected float textSize;
	protected Size tabSize;

	/**
	 * Index of the selected tab; positionOffset is the fraction of a tab the indicator has moved
	 * past it.
	 */
	protected int position;
	protected float positionOffset;

	public SectionTabbar(Context context) {
		super(context);
	}
	public SectionTabbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SectionTabbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Button createTabButton(String title) {
		Button btn = new Button(getContext());

		btn.setTextColor(Color.WHITE);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setText(title);
		// Text size is set in pixels because getTextSize already returns a density-scaled value.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());

		btn.setGravity(Gravity.CENTER);
		btn.setSingleLine(true);

		btn.setPadding(0, 0, 0, 0);
		btn.setOnClickListener(this);

		return btn;
	}

	private void createTabButtons() {
		tabsContainer.removeAllViews();

		Size ts = getTabSize();
		final List<Section> sections = section == null ? null : section.getSections();
		if (sections != null) {
			for (Section s : sections) {
				Button btn = createTabButton(s.getName());
				// Every button gets the same fixed pixel width and height from getTabSize, so tab
				// i starts at i times the tab width, which the scroll and indicator maths rely on.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ts.getWidth(), ts.getHeight());
				tabsContainer.addView(btn, lp);
			}
		}
	}

	public Section getClosestSection() {
		return section == null ? null : section.getSection(position);
	}

	public int getPosition() {
		return position;
	}

	public Section getSection() {
		return section;
	}

	/**
	 * Tries to keep the same child selected when the section changes. It looks up the currently
	 * selected child in the new list, and idx is -1 when that child is absent or the new section
	 * has no children.
	 */
	public void setSection(Section section) {
		Section oldSection = getClosestSection();
		final List<Section> sections = section == null ? null : section.getSections();
		int idx = (sections == null) ? -1 : sections.indexOf(oldSection);
		setSection(section, idx);
	}

	/**
	 * Cached until setSection clears it. A "tab-size" detail is treated as dp, so a parsed 80x40
	 * at density 2 becomes 160x80 px. If there is no section or nothing can be parsed, the
	 * tab-width and tabbar-height dimensions are used instead.
	 */
	public Size getTabSize() {
		if (tabSize == null && section != null) {
			tabSize = Size.parse(section.getDetailString("tab-size"));
			if (tabSize != null) {
				float density = getResources().getDisplayMetrics().density;
				tabSize.setWidth((int)(tabSize.getWidth() * density));
				tabSize.setHeight((int)(tabSize.getHeight() * density));
			}
		}
		if (tabSize == null) {
			int w = getResources().getDimensionPixelSize(R.dimen.tabbar_tab_width);
			int h = getResources().getDimensionPixelSize(R.dimen.tabbar_height);
			tabSize = Size.create(w, h);
		}
		return tabSize;
	}

	/**
	 * A value of 0 means "not yet computed". For example, a "tab-font-size" of 14 at density 1.5
	 * gives 21 px. A missing detail defaults to 0 and so falls through to the dimension resource.
	 */
	public float getTextSize() {
		if (textSize == 0 && section != null) {
			float density = getResources().getDisplayMetrics().density;
			textSize = section.getDetailFloat("tab-font-size", 0) * density;
		}
		if (textSize == 0) {
			textSize = getResources().getDimensionPixelSize(R.dimen.tabbar_text_size);
		}
		return textSize;
	}

	protected void layoutIndicator() {
		Resources res = getResources();
		if (res != null) {
			int w = getTabSize().getWidth();
			// With w = 160, position 2 and offset 0.25, x = 160 * 2.25 = 360, so the indicator
			// sits a quarter of the way into the third tab and keeps its current height.
			int x = (int)(w * (position + positionOffset));
			indicator.layout(x, 0, x + w, indicator.getHeight());
		}
	}

	@Override
	public void on(EJLinearLayout source, Event event) {
		// Scrolling again after tabsContainer lays out re-centres the selected tab once its
		// buttons have real positions.
		if (event.is(EJLinearLayout.EventOnLayout)) {
			scrollToCurrentTab(true);
		}
	}

	@Override
	public void onClick(View v) {
		// indexOfChild gives -1 for a view that is not a direct child, so only the tab buttons
		// fire an index.
		int idx = tabsContainer.indexOfChild(v);
		if (idx != -1) {
			listeners.fire(this, EventOnClickTabButton, idx);
		}
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		backgroundView = UIUtil.findViewById(this, R.id.tabbarBackgroundView, ImageView.class);
		scrollView = UIUtil.findViewById(this, R.id.tabbarScrollView, HorizontalScrollView.class);
		scrollView.setSmoothScrollingEnabled(true);
		indicator = UIUtil.findViewById(this, R.id.indicator, ImageView.class);
		tabsContainer = UIUtil.findViewById(this, R.id.tabsContainer, EJLinearLayout.class);

		// Registered through addWeak, so the container's layout events reach on().
		tabsContainer.listeners.addWeak(this);
	}

	private void scrollToCurrentTab(boolean animated) {
		setPosition(position, 0, true, animated);
	}

	public void setPosition(int position, float offset, boolean scroll, boolean animated) {
		this.position = position;
		this.positionOffset = offset;

		if (scroll) {
			// Center the selected tab in the scroll view
			int w = getTabSize().getWidth();
			// This left edge puts the middle of the tab at the middle of the viewport. For
			// example, w = 160, position 3 and a viewport 480 wide give x = 480 + 80 - 240 = 320.
			int x = w * position + w / 2 - scrollView.getWidth() / 2;
			if (animated)
				scrollView.smoothScrollTo(x, 0);
			else
				scrollView.scrollTo(x, 0);
		}

		// The indicator is moved whether or not scrolling was requested.
		layoutIndicator();
	}

	public void setSection(Section section, int position) {
		this.section = section;
		// Clearing both caches makes getTabSize and getTextSize read the new section's details
		// before createTabButtons uses them.
		this.tabSize = null;
		textSize = 0;

		backgroundView.setBackgroundColor(section == null ? 0xff6f6f6f : section.getDetailColor("tab-color", 0xff6f6f6f));
		indicator.setBackgroundColor(section == null ? 0xff9c9c9c : section.getDetailColor("tab-highlight-color", 0xff9c9c9c));

		createTabButtons();
		setPosition(position, 0, true, false);
	}
}
