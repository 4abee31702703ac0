/*
 * Shows an article feed whose first row can be a carousel of top stories. The constructor splits
 * an ArticleRes into the article list and the slide list, and turns the carousel off when slides
 * are null or empty. With the carousel on, every article index in getCount, getItem and getView
 * shifts by one. All rows use adapter_article: the holder keeps both the carousel header and the
 * article block, getView toggles which is visible, and update fills the article fields.
 */
package cn.lorrato.adapter;

import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.Article;
import cn.lorrato.model.ArticleRes;
import cn.lorrato.model.ArticleTopHots;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.util.PFUtils;
import cn.lorrato.widget.AsyncImageView;
import cn.lorrato.widget.pagerindicator.CirclePageIndicator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {

	private List<Article> mData;
	private List<ArticleTopHots> mTopHots;
	/**
	 * When true, list position 0 is the carousel and article i sits at position i + 1.
	 */
	private boolean mShowTopHot = true;
	private DisplayImageOptions mDisplayOptions;

	public ArticleAdapter(ArticleRes data) {
		this.mData = data.getList();
		this.mTopHots = data.getSlide();
		if (mTopHots == null || mTopHots.size() <= 0) {
			mShowTopHot = false;
		}
		this.mDisplayOptions = ImageLoaderHelper.createCoverOptions();
	}

	/**
	 * Null or empty input returns without notifying; otherwise the list is adopted or extended in
	 * place.
	 */
	public void append(List<Article> append) {
		if (append == null || append.size() == 0) {
			return;
		}
		if (this.mData == null) {
			this.mData = append;
		} else {
			this.mData.addAll(append);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShowTopHot ? mData.size() + 1 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// With the carousel on, position 0 maps to null and position 3 maps to mData.get(2).
		return mShowTopHot ? (position == 0 ? null : mData.get(position - 1))
				: mData.get(position);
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
			// The carousel pager and indicator are wired only in rows inflated while the carousel
			// is on, and the flag is fixed after construction.
			if (mShowTopHot) {
				holder.hotArticlePager = (ViewPager) convertView
						.findViewById(R.id.adapter_article_hotpager);
				DisplayMetrics dm = parent.getContext().getResources()
						.getDisplayMetrics();
				// Pager height is 7/20 of the screen width, computed with integer division, plus
				// 32dp. On a 1080px-wide screen with density 3 that is 378 + 96 = 474px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels
								* 7 / 20 + TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 32f, dm)));
				holder.hotArticlePager.setLayoutParams(params);
				holder.hotArticlePager.setAdapter(new ArticleHotAdapter(
						holder.hotArticlePager, mTopHots));
				holder.indicator = (CirclePageIndicator) convertView
						.findViewById(R.id.adapter_article_indicator);
				holder.indicator.setViewPager(holder.hotArticlePager, 1);
				holder.hotArticlePager.setCurrentItem(0);
				// The dot indicator shows only when there is more than one slide.
				holder.indicator
						.setVisibility(holder.hotArticlePager.getAdapter()
								.getCount() > 1 ? View.VISIBLE : View.GONE);
			}
			holder.hotHeaderView = convertView
					.findViewById(R.id.adapter_article_hot);
			holder.articleContentView = convertView
					.findViewById(R.id.adapter_article_container);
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets both visibilities, since a recycled row may have been showing the other
		// block.
		if (mShowTopHot) {
			if (position == 0) {
				holder.hotHeaderView.setVisibility(View.VISIBLE);
				holder.articleContentView.setVisibility(View.GONE);
			} else {
				update(holder, mData.get(position - 1));
				holder.hotHeaderView.setVisibility(View.GONE);
				holder.articleContentView.setVisibility(View.VISIBLE);
			}
		} else {
			// Without the carousel, visibilities are never touched, so rows keep the layout's
			// defaults.
			update(holder, mData.get(position));
		}
		return convertView;
	}

	private void update(ViewHolder holder, Article article) {
		ImageLoader.getInstance().displayImage(article.getImgurl(),
				holder.articleCover, mDisplayOptions);
		holder.articleTitle.setText(Html.fromHtml(article.getTitle()));
		holder.articleSnapshort.setText(Html.fromHtml(article.getDes()));
		holder.articleComment.setText(Html.fromHtml(String.valueOf(article
				.getNewsComments())));
		// The dateline must be a decimal number string: it is parsed with Long.valueOf, passed
		// through PFUtils.convertTimeUnit and formatted with the MILLI date format. An empty
		// dateline clears the text so a recycled row shows no stale time.
		if (!TextUtils.isEmpty(article.getDateline())){
			long millis = PFUtils.convertTimeUnit(
					Long.valueOf(article.getDateline()), true);
			holder.articleTime.setText(Html.fromHtml(PFUtils.DateFormat.MILLI.dateFormat
					.format(millis)));
		} else {
			holder.articleTime.setText("");
		}
	}

	class ViewHolder {
		ViewPager hotArticlePager;
		CirclePageIndicator indicator;
		View hotHeaderView;
		View articleContentView;

		AsyncImageView articleCover;
		TextView articleTitle;
		TextView articleSnapshort;
		TextView articleComment;
		TextView articleTime;
	}

}
