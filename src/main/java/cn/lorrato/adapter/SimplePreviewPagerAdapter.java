/*
 * Pages through an array of image URLs, one full page per URL with a progress bar while the image
 * loads. Each page view is created in instantiateItem, added to the pager container and returned
 * as the page's key object, which is why isViewFromObject compares identity and destroyItem can
 * remove that same object.
 */
package cn.lorrato.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.lorrato.R;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimplePreviewPagerAdapter extends PagerAdapter {

    private String[] mUrlArr;

    public SimplePreviewPagerAdapter(String[] urlArr) {
        mUrlArr = urlArr;
    }

    @Override
    public int getCount() {
        return mUrlArr.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Shows a one-based counter, e.g. position 0 of 5 URLs gives "1/5".
        return (position + 1) + "/" + mUrlArr.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_simple_preview, container, false);
        AsyncImageView imageView = (AsyncImageView) contentView.findViewById(R.id.simple_preview_img);
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.simple_preview_progress);
        // The page's progress bar is handed to ImageLoaderHelper.ProgressImageLoadingListener,
        // which receives this load's callbacks.
        ImageLoader.getInstance().displayImage(mUrlArr[position], imageView,
                new ImageLoaderHelper.ProgressImageLoadingListener(progressBar));
        // The page must be added to the container here, because the pager does not add the
        // returned object itself.
        container.addView(contentView);
        return contentView;
    }

}
