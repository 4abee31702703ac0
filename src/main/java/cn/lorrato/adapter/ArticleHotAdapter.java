/*
 * Supplies the top-story carousel pages. Each page inflates adapter_article_tophots, loads the
 * slide image with cover options and sets the slide title. Pages are keyed by their own view,
 * added to the container on creation and removed on destroy. One shared click listener opens the
 * article detail screen for a slide.
 */
package cn.lorrato.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.ArticleTopHots;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleHotAdapter extends PagerAdapter {

	private ViewPager mViewPager;
	private List<ArticleTopHots> mData;
	private LayoutInflater mLayoutInfalter;
	private DisplayImageOptions mDisplayOptions;

	public ArticleHotAdapter(ViewPager pager, List<ArticleTopHots> data) {
		this.mViewPager = pager;
		this.mData = data;
		// The inflater is taken once from the pager's context and reused for every page.
		this.mLayoutInfalter = LayoutInflater.from(pager.getContext());
		mDisplayOptions = ImageLoaderHelper.createCoverOptions();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View contentView = mLayoutInfalter.inflate(
				R.layout.adapter_article_tophots, container, false);
		AsyncImageView aiv = (AsyncImageView) contentView
				.findViewById(R.id.adapter_article_tophots_iv);
		aiv.setOnClickListener(mListener);
		ImageLoader.getInstance().displayImage(mData.get(position).getImgurl(),
				aiv, mDisplayOptions);
		TextView tv = (TextView) contentView
				.findViewById(R.id.adapter_article_tophots_title);
		tv.setText(mData.get(position).getTitle());
		container.addView(contentView);
		return contentView;
	}
	
	/**
	 * One listener serves all pages. It reads the pager's current item instead of a stored
	 * position, so a tap opens the slide the pager is showing, through StartActivityHelper.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ArticleTopHots model = mData.get(mViewPager.getCurrentItem());
			StartActivityHelper.startActivityToArticleDetails(v.getContext(), model);
		}
	};

}
