/*
 * Feeds album cover rows to a list or grid. Each row is inflated from adapter_camera once, and its
 * views are cached in a ViewHolder stored as the view's tag, then rebound on every getView call.
 * The AlbumStyle chosen at construction fixes both the image scale ratio and whether the full or
 * the small image URL is loaded. setData replaces the backing list and append extends it, and both
 * notify observers.
 */
package cn.lorrato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.fragment.AlbumStyle;
import cn.lorrato.model.AlbumCover;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumCoverAdapter extends BaseAdapter {

	/**
	 * Null is allowed and counts as zero rows; in that case append adopts the list it is given.
	 */
	private List<AlbumCover> mData;

	private DisplayImageOptions mDisplayOptions;
	private AlbumStyle mStyle;

	public AlbumCoverAdapter(List<AlbumCover> data, AlbumStyle style) {
		this.mData = data;
		this.mStyle = style;
		mDisplayOptions = ImageLoaderHelper.createCoverOptions();
	}

	public void setData(List<AlbumCover> data) {
		this.mData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends into the current list object itself, so a list passed to the constructor or to
	 * setData grows too; notifyDataSetChanged makes attached views redraw.
	 */
	public void append(List<AlbumCover> data) {
		if (this.mData == null) {
			this.mData = data;
		} else {
			this.mData.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getAlbumid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_camera, parent, false);
			holder = new ViewHolder();
			holder.bitmap = (AsyncImageView) convertView
					.findViewById(R.id.adapter_camera_iv);
			// The ratio is set only at inflation, which is enough because mStyle is never
			// reassigned after construction.
			holder.bitmap.setScaleOptions(mStyle.RATIOVALUE, false);
			holder.time = (TextView) convertView
					.findViewById(R.id.adapter_camera_time);
			holder.desc = (TextView) convertView
					.findViewById(R.id.adapter_camera_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumCover model = mData.get(position);
		ImageLoader.getInstance().displayImage(
				mStyle == AlbumStyle.Landscape ? model.getImg() : model
						.getSmallImg(), holder.bitmap, mDisplayOptions);
		holder.desc.setText(model.getAlbumname());
		return convertView;
	}

	final class ViewHolder {
		public AsyncImageView bitmap;
		public TextView follow;
		public TextView time;
		public TextView desc;
	}

}
