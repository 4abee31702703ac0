/*
 * Lists news comments, each row showing avatar, user name, time, location and text. getView
 * inflates or recycles a row and caches its views in a holder kept in the tag, then updateItem
 * binds the comment at that position. append adds to the held list in place and triggers a redraw;
 * avatars load asynchronously through the shared ImageLoader with display options created once in
 * the constructor.
 */
package cn.lorrato.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.NewsComment;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsCommentAdapter extends BaseAdapter {
	private List<NewsComment> mData;
	private DisplayImageOptions mDisplayOptions;

	public NewsCommentAdapter(List<NewsComment> data) {
		mData = data;
		mDisplayOptions = ImageLoaderHelper.createHeaderOptions();
	}

	/**
	 * Adds every given comment with no duplicate check, so appending the same page twice shows its
	 * rows twice. The list passed to the constructor is modified directly.
	 */
	public void append(List<NewsComment> append) {
		mData.addAll(append);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so getView is never asked for a position.
		return mData == null ? 0 : mData.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the NewsComment stored at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_comment, parent, false);
			holder = new ViewHolder();
			holder.header = (AsyncImageView) convertView.findViewById(R.id.news_comment_headicon);
			holder.username = (TextView) convertView.findViewById(R.id.news_comment_username);
			holder.commentTime = (TextView) convertView.findViewById(R.id.news_comment_comtime);
			holder.location = (TextView) convertView.findViewById(R.id.news_comment_location);
			holder.content = (TextView) convertView.findViewById(R.id.news_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateItem(position, holder);
		return convertView;
	}

	/**
	 * Binding is split out of getView so it runs the same way for new and recycled rows. A null
	 * comment leaves the row's previous content in place.
	 */
	private void updateItem(int position, ViewHolder holder) {
		final NewsComment newsComment = mData.get(position);
		if (newsComment != null && holder != null) {
			ImageLoader.getInstance().displayImage(newsComment.getIcon(), holder.header, mDisplayOptions);
			holder.username.setText(newsComment.getName());
			holder.commentTime.setText(newsComment.getCommentTime());
			holder.location.setText(newsComment.getLocation());
			holder.content.setText(newsComment.getContent());
		}
	}

	class ViewHolder {
		AsyncImageView header;
		TextView username;
		TextView commentTime;
		TextView location;
		TextView content;
	}

}
