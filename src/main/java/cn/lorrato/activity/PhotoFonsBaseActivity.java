/*
 * Base activity that links the photo screens' content provider to their fragments and offers
 * shared helpers. onCreate registers two content observers, and each change they report becomes an
 * "updata_notify" event sent to every PhotoFonsBaseFragment. Activity results are forwarded to
 * each attached fragment. Other helpers build API managers that toast errors and run a completion
 * callback, create the app's storage folders on demand, make thumbnails and check connectivity.
 * The observers and the resolver field depend on onCreate having run.
 */
package cn.lorrato.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lorrato.LorraToApplication;
import cn.lorrato.activity.zhangwo.BaseActivity;
import cn.lorrato.api.APIManager;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.db.bbs.PhotoFonsProvider;
import cn.lorrato.fragment.base.PhotoFonsBaseFragment;
import cn.lorrato.model.bbs.SecondNavigation;

import java.io.File;
import java.util.List;

import org.firefox.event.Event;
import org.firefox.event.ICallBack;
import org.firefox.utils.FileUtils;

public class PhotoFonsBaseActivity extends BaseActivity {

	/**
	 * Set in onCreate. registerContentObserver and onDestroy use it directly, so they need
	 * onCreate to have run first, while getmResolver fills it lazily.
	 */
	private ContentResolver mResolver;
	private ContentObserver mBoardObserver, mFavoriteObserver;

	protected List<SecondNavigation> navigationModels;

	/**
	 * Both URIs point into the images disk cache folder and stay null when the application reports
	 * no such folder.
	 */
	public Uri temUri;
	public Uri upLoadUri;
	public PhotoFonsBaseActivity() {
		File uploadFile = LorraToApplication.getInstance().getImagesDiskCacheDir();
		if(uploadFile != null) {
			temUri = Uri.fromFile(new File(uploadFile, "photofons_image_tem.jpg"));
			upLoadUri = Uri.fromFile(new File(uploadFile, "photofons_image_upload.jpg"));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentResolver();
	}

	/**
	 * Each observer gets a Handler created here, during onCreate on the main thread, so onChange
	 * runs there and may touch fragments. Passing true also reports changes to URIs below each
	 * base URI.
	 */
	private void initContentResolver() {
		mResolver = getContentResolver();
		mResolver.registerContentObserver(PhotoFonsProvider.BOARD_CHILD_URI, true,
				mBoardObserver = new ContentObserver(new Handler()) {

			@Override
			public boolean deliverSelfNotifications() {
				return super.deliverSelfNotifications();
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				onContentObserverChange(selfChange);
			}
		});

		mResolver.registerContentObserver(PhotoFonsProvider.THREAD_FAVORITE_URI, true,
				mFavoriteObserver = new ContentObserver(new Handler()) {
			@Override
			public boolean deliverSelfNotifications() {
				return super.deliverSelfNotifications();
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				onContentObserverChange(selfChange);
			}
		});
	}

	/** The two observers of initContentResolver end with the activity. */
	@Override
	protected void onDestroy() {
		mResolver.unregisterContentObserver(mBoardObserver);
		mResolver.unregisterContentObserver(mFavoriteObserver);
		super.onDestroy();
	}

	/**
	 * Subclasses may override this. The default tells each PhotoFonsBaseFragment to refresh and
	 * skips other fragments and null slots in the manager's list.
	 */
	protected void onContentObserverChange(boolean selfChange) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments == null || fragments.isEmpty()) {
			return;
		}
		for(Fragment f : fragments) {
			if(f != null && f instanceof PhotoFonsBaseFragment) {
				((PhotoFonsBaseFragment) f).DispatchEvent(new Event("updata_notify"));
			}
		}
	}
	/**
	 * After the default handling, the result is also passed to each fragment in the manager's list
	 * that is not detached. Null slots are skipped, and an empty or null list ends here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if(fragments == null || fragments.isEmpty()) {
			return;
		}
		for(Fragment f : fragments) {
			if(f != null && !f.isDetached()) {//未被销毁
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public ContentResolver getmResolver() {
		if(mResolver == null)
			mResolver = getContentResolver();
		return mResolver;
	}

	public void registerContentObserver(Uri uri, boolean notifyForDescendents,
			ContentObserver observer) {
		mResolver.registerContentObserver(uri, notifyForDescendents, observer);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both the "error" and "request_complete" events run onComplete, so a caller can finish up in
	 * one place. An error also shows its message as a toast. onComplete may be null.
	 */
	public APIManager getAPIManager(String type, ICallBack callBack, final Runnable onComplete) {
		APIManager apiManager = new APIManager(type, callBack);
		apiManager.AddEventListener("error",
				new ICallBack<APIManagerEvent>() {

			@Override
			public void CallBackFunction(APIManagerEvent e) {
				showToast(e.errorMsg);
				if(onComplete != null) {
					onComplete.run();
				}
			}
		});
		apiManager.AddEventListener("request_complete",
				new ICallBack() {

			@Override
			public void CallBackFunction(Object e) {
				if(onComplete != null) {
					onComplete.run();
				}
			}
		});
		return apiManager;
	}

	/**
	 * Returns the "image" folder under the app root, created if needed and ending in a separator.
	 * It returns null when the root or the folder cannot be had.
	 */
	public final String getAppImageFilePath() {
		String rootPath = getAppRootFilePath();
		if (TextUtils.isEmpty(rootPath))
			return null;

		return getFilePath(getAppRootFilePath() + "image");
	}

	public final String getAppDataFilePath() {
		String rootPath = getAppRootFilePath();
		if (TextUtils.isEmpty(rootPath))
			return null;

		return getFilePath(getAppRootFilePath() + "data");
	}

	/**
	 * Appends "photofons" to the system folder path and makes sure that directory exists. Because
	 * getFilePath ends its result with File.separator, a child name can be appended directly: if
	 * GetFolderPath gives "/sd/", the root is "/sd/photofons/" and the image folder is
	 * "/sd/photofons/image/".
	 */
	public final String getAppRootFilePath() {
		String systemRootPath;
		String apkRootPath;

		systemRootPath = FileUtils.GetFolderPath(this);
		if (TextUtils.isEmpty(systemRootPath))
			return null;

		apkRootPath = systemRootPath + "photofons";
		return getFilePath(apkRootPath);
	}

	/**
	 * Creates the directory when it is missing and then checks again. A null result therefore
	 * means the directory still does not exist after the attempt; otherwise the path comes back
	 * with File.separator added.
	 */
	public final String getFilePath(String filePath) {
		if (FileUtils.IsFileExist(filePath))
			return filePath + File.separator;
		else {
			FileUtils.CreatDir(filePath);
			if (FileUtils.IsFileExist(filePath))
				return filePath + File.separator;
			else
				return null;
		}
	}
	/**
	 * Decodes the whole file at the URI's path, then crops and scales it to width by height.
	 */
	@SuppressLint("NewApi")
	public Bitmap getThumbnail(Uri uri, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	@SuppressLint("NewApi")
	public Bitmap getThumbnail(String path, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * Reports whether the activity's window is currently active. The navigation callback checks it
	 * before saving and moving on.
	 */
	public boolean isActivityAlive() {
		return getWindow().isActive();
	}

	/**
	 * A network counts as connected only when an active network exists and reports isConnected.
	 * Otherwise a network-error toast is shown when requested, and the method returns false.
	 */
	public boolean isNetworkConnected(boolean isShowToast) {
		ConnectivityManager connManager = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		} else {
			if(isShowToast) {
				showToast("网络链接异常");
			}
			return false;
		}
	}

	/**
	 * Shows the toast on failure.
	 */
	public boolean isNetworkConnected() {
		return isNetworkConnected(true);
	}
}
