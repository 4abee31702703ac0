/*
 * Turns plain text into a SpannableString in which each occurrence of a known tag is drawn as its
 * paired bitmap. Pairs whose tag does not occur are dropped first. Then every occurrence of each
 * remaining tag gets its own ImageSpan, so the characters stay the same and only how they are
 * drawn changes.
 */
package cn.lorrato.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Vector;

public class EditTextUtils {

	/**
	 * 
	 * @param editString
	 *            str串
	 * @param pairs
	 *            存入的(标签，bitmap)对
	 * @return 返回Spannable串 获取所有的标签，然后获取span对应的开始位置以及结束位置，然后设置spannable
	 *         * */
	public static SpannableString getImageEditSpannable(String editString,
			Vector<TabImagePairsModel> pairs) {
		// Only pairs whose tag appears at least once are kept, so the do-while below always starts
		// at a real match.
		Vector<TabImagePairsModel> _pairs = new Vector<TabImagePairsModel>();
		for (TabImagePairsModel item : pairs) {
			if (editString.contains(item.getImageTab()))
				_pairs.add(item);
		}

		SpannableString spannable = new SpannableString(editString);
		for (TabImagePairsModel item : _pairs) {
			// 逐个替换标签
			int indexStart = 0;
			int indexEnd = 0;
			indexStart = editString.indexOf(item.getImageTab(), indexEnd);
			do {
				Drawable drawable = new BitmapDrawable(item.getBitmap());
				// 设置显示图标的位置
				drawable.setBounds(0, 0, 100, 100);
				ImageSpan span = new ImageSpan(drawable,
						ImageSpan.ALIGN_BASELINE);
				// Each span covers exactly the tag's characters, and the next search starts where
				// the match ended; for "a[x]b[x]" and tag "[x]" the spans are 1..4 and 5..8.
				indexEnd = indexStart + item.getImageTab().length();
				spannable.setSpan(span, indexStart, indexEnd,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				indexStart = editString.indexOf(item.getImageTab(), indexEnd);

			} while (indexStart > 0);

		}
		return spannable;
	}

	// 标签和bitmap的对
	public static class TabImagePairsModel {

		private String imageTab;
		private Bitmap bitmap;

		public TabImagePairsModel() {
			super();
		}

		public TabImagePairsModel(String imageTab, Bitmap bitmap) {
			super();
			this.imageTab = imageTab;
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public String getImageTab() {
			return imageTab;
		}

		public void setImageTab(String imageTab) {
			this.imageTab = imageTab;
		}
	}

}
