/*
 * Sets up the image loader singleton with a disk cache and supplies display presets for cover
 * images, the splash background and round header pictures. init has to run before the loader
 * displays anything; the preset builders only return options that callers hand to their display
 * requests. ProgressImageLoadingListener ties a progress bar's visibility to a load's life cycle.
 */
package cn.lorrato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import cn.lorrato.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {

	public static void init(Context context) {
		// Cache files live in a "bitmap" subfolder of the loader's cache directory, which is
		// created here if it is missing.
		File directory = new File(StorageUtils.getCacheDirectory(context),
				"bitmap");
		if (directory != null && !directory.exists())
			directory.mkdirs();

		ImageLoaderConfiguration config = null;
		try {
			// The primary setup caps the disk cache at 512 * 1024 * 1024 = 536870912 bytes with
			// LRU eviction and names files by hash code. It runs queued tasks newest first and
			// keeps one size of each image in memory.
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.denyCacheImageMultipleSizesInMemory()
					.diskCache(
							new LruDiskCache(directory,
									new HashCodeFileNameGenerator(),
									512 * 1024 * 1024L))
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple()).build();
		} catch (IOException e) {
			// LRU磁盘缓存创建失败时改用不限大小的磁盘缓存
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.denyCacheImageMultipleSizesInMemory()
					.diskCache(new UnlimitedDiskCache(directory))
					.diskCacheSize(512 * 1024 * 1024)
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.defaultDisplayImageOptions(
							DisplayImageOptions.createSimple()).build();
		} finally {
			// Init sits in finally so whichever configuration was built, primary or fallback,
			// reaches the singleton; the null check skips init when none was built.
			if (config != null)
				ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * Cover images show the default icon while loading, for an empty URI and on failure. They are
	 * cached in memory and on disk, follow EXIF orientation and decode as RGB_565, two bytes per
	 * pixel with no alpha.
	 */
	public static DisplayImageOptions createCoverOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Same as the cover preset, but with the start background as placeholder and no memory
	 * caching, so the splash image is kept only on disk.
	 */
	public static DisplayImageOptions createSplashOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_start_bg)
				.showImageForEmptyUri(R.drawable.img_start_bg)
				.showImageOnFail(R.drawable.img_start_bg).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Header pictures are drawn through CircleBitmapDisplayer, which crops them to a circle.
	 */
	public static DisplayImageOptions createHeaderOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_header_default)
				.showImageForEmptyUri(R.drawable.ic_header_default)
				.showImageOnFail(R.drawable.ic_header_default)
				.displayer(new CircleBitmapDisplayer()).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static class ProgressImageLoadingListener implements
			ImageLoadingListener {

		ProgressBar progressBar;

		public ProgressImageLoadingListener(ProgressBar progressBar) {
			super();
			this.progressBar = progressBar;
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			// The bar is shown only when loading starts; cancel, complete and failure all hide it,
			// and a null bar is allowed throughout.
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

	}
}
