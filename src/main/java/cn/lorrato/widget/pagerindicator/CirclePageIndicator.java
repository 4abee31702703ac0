/*
 * Draws a row of dots, one per page of the attached ViewPager's adapter, with the selected page's
 * dot filled. The page count is read from the adapter on every measure and draw. mCurrentPage
 * picks the filled dot; setViewPager and onPageSelected set it and then call invalidate to redraw.
 */
package cn.lorrato.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements
		ViewPager.OnPageChangeListener {

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A radius of 3 dp in pixels, e.g. 6 px at density 2, with a stroke a third of that, 2 px.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(mRadius / 3);
		mPaintStroke.setColor(Color.LTGRAY);
	}

	public void setViewPager(ViewPager pager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = pager;
		pager.addOnPageChangeListener(this);
		mCurrentPage = pager.getCurrentItem();
		// The new pager's page count may differ from the old one's, which changes the measured
		// width.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager pager, int initialPosition) {
		setViewPager(pager);
		pager.setCurrentItem(initialPosition);
		// Set here as well, so the dot is right even when the pager was already on that page and
		// no selection callback follows.
		mCurrentPage = initialPosition;
		invalidate();
	}

	private int getPageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0
				: mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Dot diameters plus a gap of one diameter between neighbours, plus one radius: for 3
		// pages at r 6 that is 36 + 24 + 6 = 66 px before padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2
				* mRadius + (count - 1) * mRadius * 2 + mRadius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 3 * mRadius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 4 * mRadius;
		float total = (count - 1) * step;
		// Centres the row in the padded width: with width 100, no padding, 3 pages and r 6, step
		// is 24 and total is 48, so the centres fall at 26, 50 and 74.
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (i == mCurrentPage) {
				// The filled disc is drawn before the ring, so the selected dot keeps its grey
				// outline on top.
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			}
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
