/*
 * Pages through albums in a ViewPager, one full view per album with title, description and image,
 * and reports page changes to an optional OnPageChangedListener. The constructor hooks its own
 * SimpleOnPageChangeListener into the pager, so selection events flow from the pager to
 * mSimplePageListener and then to mOnPageChangedListener. Pages are inflated in instantiateItem
 * and added to the container. The view itself serves as the page key that isViewFromObject
 * compares and destroyItem removes.
 */
package cn.lorrato.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.model.Album;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressWarnings("deprecation")
public class AlbumPreviewPagerAdapter extends PagerAdapter {
	
	protected ViewPager mViewPager;
	protected List<Album> mAlbums;
	protected String mCoverBgUrl = null;
	private OnPageChangedListener mOnPageChangedListener;
	
	public AlbumPreviewPagerAdapter(ViewPager pager,List<Album> albums){
		this.mViewPager = pager;
		this.mAlbums = albums;
		// mSimplePageListener is a field initializer, which Java runs before this constructor
		// body, so it is already non-null here.
		this.mViewPager.setOnPageChangeListener(mSimplePageListener);
	}
	
	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.mOnPageChangedListener = onPageChangedListener;
	}
	
	public CharSequence getPageTitle(int position) {
		// Builds a one-based counter: position 2 of 5 albums gives "3/5", and an empty list gives
		// an empty title.
		return getCount()==0 ? "" :(position + 1) + "/" +getCount();
	}
	
	@Override
	public int getCount() {
		return mAlbums == null? 0 : mAlbums.size();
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
		View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_album, container, false);
		ProgressBar progressbar = (ProgressBar) contentView.findViewById(R.id.adapter_album_progressbar);
		TextView title = (TextView) contentView.findViewById(R.id.adapter_album_title);
		TextView desc = (TextView) contentView.findViewById(R.id.adapter_album_picdesc);
		AsyncImageView asyncImage = (AsyncImageView) contentView.findViewById(R.id.adapter_album_asyncimg);
		Album model = mAlbums.get(position);
		title.setText(Html.fromHtml(model.getTitle()));
		desc.setText(Html.fromHtml(model.getDes()));
		// ProgressImageLoadingListener is given the page's progress bar so the image load can
		// drive it; no DisplayImageOptions are passed here.
		ImageLoader.getInstance().displayImage(model.getImgurl(), asyncImage, new ImageLoaderHelper.ProgressImageLoadingListener(progressbar));
		container.addView(contentView);
		return contentView;
	}

	private final ViewPager.SimpleOnPageChangeListener mSimplePageListener = new ViewPager.SimpleOnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			if (mOnPageChangedListener != null) {
				// Positions beyond the list report a null album instead of throwing.
				mOnPageChangedListener.onChanged(position, position < mAlbums.size() ? mAlbums.get(position)
						: null);
			}
		}
	};
	
	/**监听对ViewPager的滑动*/
	public interface OnPageChangedListener {
		public void onChanged(int position,Album model);
	}

}
