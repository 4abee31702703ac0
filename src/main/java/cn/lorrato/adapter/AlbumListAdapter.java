/*
 * Binds Album entries to rows built from the same adapter_camera layout as the cover list, caching
 * views in a ViewHolder kept as the row tag. Each bind loads the album image through the shared
 * ImageLoader with cover options and renders title and dateline as HTML. It also shows or hides
 * the text block according to the showDesc flag given at construction.
 */
package cn.lorrato.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.fragment.AlbumStyle;
import cn.lorrato.model.Album;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

	private List<Album> mData;
	private AlbumStyle mStyle;
	private boolean mShowDesc;

	private DisplayImageOptions mDisplayOptions;

	public AlbumListAdapter(List<Album> data, AlbumStyle style,
			boolean showDesc) {
		this.mData = data;
		this.mStyle = style;
		this.mShowDesc = showDesc;
		this.mDisplayOptions = ImageLoaderHelper.createCoverOptions();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the album id rather than the Album, so callers must treat the item as that id;
		// getItemId returns the position instead.
		return mData.get(position).getAlbumid();
	}

	@Override
	public long getItemId(int position) {
		return position;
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
			holder.bitmap.setScaleOptions(mStyle.RATIOVALUE);
			holder.desclayout = convertView
					.findViewById(R.id.adapter_camera);
			holder.time = (TextView) convertView
					.findViewById(R.id.adapter_camera_time);
			holder.desc = (TextView) convertView
					.findViewById(R.id.adapter_camera_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album model = mData.get(position);
		ImageLoader.getInstance().displayImage(model.getImgurl(),
				holder.bitmap, mDisplayOptions);
		// Title and dateline may hold HTML markup, which Html.fromHtml turns into styled text.
		holder.desc.setText(Html.fromHtml(model.getTitle()));
		holder.time.setText(Html.fromHtml(model.getDateline()));
		// Set on each bind from the constructor flag; with showDesc false, the time and title
		// views are still filled but stay hidden.
		holder.desclayout.setVisibility(mShowDesc ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	final class ViewHolder {
		public AsyncImageView bitmap;
		public TextView follow;
		public TextView time;
		public TextView desc;
		public View desclayout;
	}

}
