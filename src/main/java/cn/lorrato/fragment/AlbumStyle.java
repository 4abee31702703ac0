/*
 * Pairs each album display style with its layout resource and image scale option.
 */
package cn.lorrato.fragment;

import cn.lorrato.R;
import cn.lorrato.widget.AsyncImageView;

public enum AlbumStyle {

	/**
	 * @param LAYOUT_ID
	 *            --布局ID
	 * @param RATIOVALUE
	 *            --图片缩放比例
	 */
	Card(R.layout.frag_album_cardstyle,
			AsyncImageView.ScaleOptions.Scale_300_200), Landscape(
			R.layout.base_list2, AsyncImageView.ScaleOptions.Scale_600_210);

	public int LAYOUT_ID;
	public AsyncImageView.ScaleOptions RATIOVALUE;

	/**
	 * Each constant fixes both values once; AlbumContentFragment reads LAYOUT_ID when inflating.
	 */
	AlbumStyle(int layout, AsyncImageView.ScaleOptions ratio) {
		this.LAYOUT_ID = layout;
		this.RATIOVALUE = ratio;
	}
}
