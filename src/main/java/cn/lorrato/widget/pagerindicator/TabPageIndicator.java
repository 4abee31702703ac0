/*
 * Builds a horizontally scrolling row of TextView tabs from the pager's adapter and keeps the
 * selected tab in step with the pager both ways. A tap reads the tab's index from its tag and goes
 * through setCurrentItem, which moves the pager and calls selectTab; swipes reach selectTab
 * through onPageSelected. selectTab marks one tab selected, which switches its colour through
 * TAB_TEXT_COLOR, and scrolls the strip to centre that tab.
 */
package cn.lorrato.widget.pagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip of a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a tab
 * shows its page, and the selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener {

	/**
	 * Selected tabs take the first colour and all others the second; the state_selected entry must
	 * come first, because the first entry whose states match is used and the empty set matches
	 * everything.
	 */
	private static final ColorStateList TAB_TEXT_COLOR = new ColorStateList(
			new int[][] { { android.R.attr.state_selected }, {} }, new int[] {
					Color.rgb(0x1e, 0x90, 0xff), Color.DKGRAY });

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private int mSelectedTabIndex;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the tab row stretch to the strip's full width when the tabs are narrower, so the
		// row's gravity can place them.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setGravity(Gravity.CENTER);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** Where the tabs sit in the strip when they do not fill it, e.g. Gravity.LEFT. */
	public void setTabLayoutGravity(int gravity) {
		mTabLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setViewPager(ViewPager pager) {
		// Setting the same pager again neither rebuilds the tabs nor adds the listener twice; tabs
		// are built from the adapter only when a different pager is set.
		if (mViewPager == pager) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = pager;
		pager.addOnPageChangeListener(this);
		populateTabs();
		selectTab(pager.getCurrentItem());
	}

	public void setViewPager(ViewPager pager, int initialPosition) {
		setViewPager(pager);
		setCurrentItem(initialPosition);
	}

	/** Shows the page at item. Does nothing before a pager is set. */
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setCurrentItem(item);
		// selectTab is called directly too, so the tab changes even when the pager was already on
		// item and sends no selection callback.
		selectTab(item);
	}

	private void populateTabs() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		int padH = (int) (14 * density);
		int padV = (int) (10 * density);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			// The click listener casts this index back to Integer.
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(TAB_TEXT_COLOR);
			tab.setPadding(padH, padV, padH, padV);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		requestLayout();
	}

	private void selectTab(int position) {
		int count = mTabLayout.getChildCount();
		if (count == 0) {
			return;
		}
		// Clamps to the existing tabs: position 5 with 3 tabs selects 2, and -1 selects 0.
		mSelectedTabIndex = Math.max(0, Math.min(position, count - 1));
		for (int i = 0; i < count; i++) {
			mTabLayout.getChildAt(i).setSelected(i == mSelectedTabIndex);
		}
		final View tab = mTabLayout.getChildAt(mSelectedTabIndex);
		// Posted so the scroll uses the tab's laid-out position, which is not yet set right after
		// populateTabs. A tab with left 300 and width 80 in a 360 px strip scrolls to 300 - 140 =
		// 160, and smoothScrollTo clamps that to the scroll range.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
