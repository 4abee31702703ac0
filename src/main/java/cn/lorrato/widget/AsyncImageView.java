/*
 * An ImageView whose height can be forced to a fixed fraction of its width, chosen either from a
 * layout attribute in init or later through setScaleOptions. onMeasure swaps the height spec for
 * an exact one computed by the chosen ScaleOptions. With no option set, it measures as a plain
 * ImageView.
 */
package cn.lorrato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.lorrato.R;

/** 用于显示网络图片的 ImageView, 可按比例设定高度. */
public class AsyncImageView extends ImageView {
	
	private int mDefaultDrawableRes = -1;
	
	public ScaleOptions mOptions;
	
	/**
	 * Each constant turns a width spec into an EXACTLY height spec, and integer division
	 * truncates. A width of 600 gives 280, 210 and 200 in order, and a width of 301 with
	 * Scale_300_200 gives 602 / 3 = 200.
	 */
	public enum ScaleOptions {
		Scale_600_280 {
			@Override
			int getHeightMeasureSpec(int widthSpecSize) {
				return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpecSize) * 7 / 15, MeasureSpec.EXACTLY);
			}
		},
		Scale_600_210 {
			@Override
			int getHeightMeasureSpec(int widthSpecSize) {
				return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpecSize) * 7 / 20, MeasureSpec.EXACTLY);
			}
		},
		Scale_300_200 {
			@Override
			int getHeightMeasureSpec(int widthSpecSize) {
				return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpecSize) * 2 / 3, MeasureSpec.EXACTLY);
			}
		};
		abstract int getHeightMeasureSpec(int widthSpec);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Skips init, so no option is set and measuring is left to the parent class.
	 */
	public AsyncImageView(Context context) {
		super(context);
	}
	
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.getResources().obtainAttributes(attrs, 
				new int[] { R.attr.defaultSrc, R.attr.ratioValue });
		if (a != null) {
			mDefaultDrawableRes = a.getResourceId(0, -1);
			// A missing attribute reads as 0, and any value other than the three listed leaves
			// mOptions unchanged.
			switch (a.getInt(1, 0)) {
				case 628: {
					mOptions = ScaleOptions.Scale_600_280;
					break;
				}
				case 621: {
					mOptions = ScaleOptions.Scale_600_210;
					break;
				}
				case 320: {
					mOptions = ScaleOptions.Scale_300_200;
					break;
				}
				default:
					break;
			}
			a.recycle();
		}
	}

	public void setScaleOptions(ScaleOptions options) {
		setScaleOptions(options, false);
	}
	
	public void setScaleOptions(ScaleOptions options, boolean invalidate) {
		mOptions = options;
		// Without invalidate, the new ratio takes effect only at the next layout pass that
		// something else requests.
		if (invalidate) {
			requestLayout();
			postInvalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, mOptions != null ? 
				mOptions.getHeightMeasureSpec(widthMeasureSpec) : heightMeasureSpec);
		
	}
}
