/*
 * Lists stored articles with the same adapter_article row layout as the main feed, but without any
 * carousel or comment count. Views are cached in a ViewHolder set as the row tag. Each bind loads
 * the cover image and fills title, description and time, hiding the description or time view when
 * it is empty.
 */
package cn.lorrato.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.Article;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleStoredAdapter extends BaseAdapter {

	private List<Article> mData;
	private DisplayImageOptions mDisplayOptions;

	public ArticleStoredAdapter(List<Article> data) {
		this.mData = data;
		this.mDisplayOptions = ImageLoaderHelper.createCoverOptions();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Article itself; getItemId is just the position.
		return mData.get(position);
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
					R.layout.adapter_article, parent, false);
			holder = new ViewHolder();
			holder.articleCover = (AsyncImageView) convertView
					.findViewById(R.id.adapter_article_cover);
			holder.articleTitle = (TextView) convertView
					.findViewById(R.id.adapter_article_title);
			holder.articleSnapshort = (TextView) convertView
					.findViewById(R.id.adapter_article_snapshot);
			holder.articleTime = (TextView) convertView
					.findViewById(R.id.adapter_article_time);
			holder.articleComment = (TextView) convertView
					.findViewById(R.id.adapter_article_comment);
			// The comment count is hidden once at inflation, and this adapter never fills it.
			holder.articleComment.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Article article = mData.get(position);
		// A null entry leaves the row as it was, so a recycled view keeps its previous article's
		// content.
		if (article != null) {
			ImageLoader.getInstance().displayImage(article.getImgurl(),
					holder.articleCover, mDisplayOptions);
			holder.articleTitle.setText(Html.fromHtml(article.getTitle()));
			holder.articleSnapshort.setText(Html.fromHtml(article.getDes()));
			// Visibility is set both ways because the row may be reused from one whose state
			// differed.
			if (TextUtils.isEmpty(article.getDes())) {
				holder.articleSnapshort.setVisibility(View.GONE);
			} else {
				holder.articleSnapshort.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(article.getDateline())) {
				// Unlike the main feed, the dateline is shown as given and rendered as HTML, not
				// parsed as a number.
				holder.articleTime.setText(Html.fromHtml(article.getDateline()));
				holder.articleTime.setVisibility(View.VISIBLE);
			} else {
				holder.articleTime.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		AsyncImageView articleCover;
		TextView articleTitle;
		TextView articleSnapshort;
		TextView articleTime;
		TextView articleComment;
	}

}
