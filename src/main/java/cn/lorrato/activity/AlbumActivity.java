/*
 * Shows a swipeable pager of album photos, with an action bar and a bottom bar for jumping to the
 * last page, downloading, storing and sharing. Photos come from the server when the intent carries
 * the parent, sub-type and album ids, or from the logged-in user's local album database when only
 * the album id is given. Each page change goes through onChanged, which sets the title and puts
 * the current Album in the store button's tag. The bottom-bar buttons read the album back from
 * that tag, so they do nothing until a page has been shown. Finishing the pager and then flinging
 * opens a cover dialog that can restart this activity on a neighbouring album.
 */
package cn.lorrato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import cn.lorrato.R;
import cn.lorrato.adapter.AlbumPreviewPagerAdapter;
import cn.lorrato.api.Api;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.db.AlbumHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.model.Album;
import cn.lorrato.model.AlbumPreview;
import cn.lorrato.model.AlbumRes;
import cn.lorrato.model.BaseModel;
import cn.lorrato.util.AnimaUtils;
import cn.lorrato.util.OptGson;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.widget.AlbumCoverDialog;
import cn.lorrato.widget.ShareDialog;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class AlbumActivity extends ActionBarActivity implements
        AlbumPreviewPagerAdapter.OnPageChangedListener, AlbumCoverDialog.OnClickOptionsListener {

	/**
	 * Parent and sub-type ids from the intent, -1 when absent; passed on unchanged when moving to
	 * the next or previous album.
	 */
	private int mFupId;
	private int mSubId;
	private String mAlbumId;

	private ViewPager mPager;

	private View mBottomBar;

	private View mPageEnd;
	private View mDownload;
	private CheckedTextView mStore;
	private View mShare;
	private ActionBar mActionBar;

	private GestureDetectorCompat mGestureDetectorCompat;
	/**
	 * Only created after a successful remote load, so the fling gesture does nothing for locally
	 * loaded albums.
	 */
	private AlbumCoverDialog mAlbumCoverDialog;
	/**
	 * Created lazily by isAlbumHelperOk once a user is logged in, since the database is per user.
	 */
	private AlbumHelper mAlbumHelper;

	private ShareDialog mShareDialog;
	// album shared by the dialog, updated on every share
	private Album mShareAlbum;

	private GestureDetector.SimpleOnGestureListener mSimpleGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mActionBar != null) {
				if (mActionBar.actionBarIsShowing()) {
					hideBottomBar();
					mActionBar.hideActionBar();
				} else {
					mActionBar.showActionBar();
					showBottomBar();
				}
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Fires on any fling while the pager cannot scroll further forward, which in practice
			// means the last page is showing.
			if (mPager != null
					&& !ViewCompat.canScrollHorizontally(mPager, 1)) {
				if (mAlbumCoverDialog != null) {
					mAlbumCoverDialog.show();
				}
			}
			return false;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		initActionBar();
		initView();

		mGestureDetectorCompat = new GestureDetectorCompat(this,
				mSimpleGestureListener);

		mFupId = getIntent().getIntExtra("key_extra_album_fup", -1);
		mSubId = getIntent().getIntExtra("key_extra_album_subtypeid", -1);
		mAlbumId = getIntent().getStringExtra("key_extra_album_ID");

		// Example: fup -1, sub 5, album "a" loads from the local database; all three present loads
		// remotely; no album id loads nothing.
		if (mFupId == -1 || mSubId == -1 || TextUtils.isEmpty(mAlbumId)) {
			if (!TextUtils.isEmpty(mAlbumId)) {
				loadDataFromLocal();
			}
		} else {
			loadDataFromRemote();
		}

	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(19, true);
		mActionBar.setCustomTextVisible(View.VISIBLE);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		mPager = (ViewPager) findViewById(R.id.base_pager_contentview);
		// Touches on the pager are fed to the gesture detector for tap and fling handling.
		mPager.setOnTouchListener(mOnTouchListener);
		mBottomBar = findViewById(R.id.album_bottom_bar);
		mPageEnd = findViewById(R.id.album_bottom_bar_page_end);
		mDownload = findViewById(R.id.album_bottom_bar_download);
		mStore = (CheckedTextView) findViewById(R.id.album_bottom_bar_store);
		mShare = findViewById(R.id.album_bottom_bar_share);

		mPageEnd.setOnClickListener(mClickListener);
		mDownload.setOnClickListener(mClickListener);
		mStore.setOnClickListener(mClickListener);
		mShare.setOnClickListener(mClickListener);

		// Called early so the helper already exists for a logged-in user before any page is shown.
		isAlbumHelperOk();
	}

	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mGestureDetectorCompat != null)
				return mGestureDetectorCompat.onTouchEvent(event);
			return false;
		}

	};

	private void disableBottomElements() {
		mPageEnd.setEnabled(false);
		mDownload.setEnabled(false);
		mStore.setEnabled(false);
		mShare.setEnabled(false);
	}

	private void enableBottomElements() {
		mPageEnd.setEnabled(true);
		mDownload.setEnabled(true);
		mStore.setEnabled(true);
		mShare.setEnabled(true);
	}

	/**
	 * Bottom buttons stay disabled while the request runs and are enabled again in onFinish,
	 * whether it succeeded or failed.
	 */
	private void loadDataFromRemote() {
		Api.getInstance().getAlbumPhotosById(mAlbumId,
				new TextHttpResponseHandler("UTF-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (statusCode == 200
								&& !TextUtils.isEmpty(responseString)) {
							BaseModel<AlbumRes> albumBaseModel = OptGson
									.optFromJson(
											responseString,
											new TypeToken<BaseModel<AlbumRes>>() {
											}.getType());
							if (albumBaseModel != null) {
								AlbumRes albumRes = albumBaseModel.getRes();
								if (albumRes != null) {

									// The cover dialog is built from the same response, giving it
									// the data for the neighbouring albums.
									AlbumPreviewPagerAdapter adapter = new AlbumPreviewPagerAdapter(
											mPager, albumRes.getList());
									adapter.setOnPageChangedListener(AlbumActivity.this);

									mAlbumCoverDialog = new AlbumCoverDialog(
											AlbumActivity.this, albumRes);
									mAlbumCoverDialog
											.setOnClickOptionsListener(AlbumActivity.this);
									mPager.setAdapter(adapter);

									// The adapter must be set before this call, because onChanged
									// reads the page title from the pager's adapter.
									if (albumRes.getList() != null
											&& albumRes.getList().size() > 0) {
										onChanged(0, albumRes.getList().get(0));
									}
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showToast("加载失败");
					}

					@Override
					public void onStart() {
						disableBottomElements();
						showProgressBarCenter();
					}

					@Override
					public void onFinish() {
						enableBottomElements();
						hideProgressBar();
					}

				});
	}

	/**
	 * Pages through every stored album and opens on the one whose album id matches the intent; if
	 * none matches, the pager stays on the first page without calling onChanged.
	 */
	private void loadDataFromLocal() {
		if (isAlbumHelperOk()) {
			ArrayList<Album> albums = mAlbumHelper.queryAll();

			if (albums != null && albums.size() > 0) {
				AlbumPreviewPagerAdapter adapter = new AlbumPreviewPagerAdapter(
						mPager, albums);
				adapter.setOnPageChangedListener(AlbumActivity.this);
				mPager.setAdapter(adapter);
				for (int i = 0, size = albums.size(); i < size; i++) {
					if (albums.get(i).getAlbumid().equals(mAlbumId)) {
						mPager.setCurrentItem(i);
						onChanged(i, albums.get(i));
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns false while no user is logged in, leaving the helper null so a later call can create
	 * it after login.
	 */
	private boolean isAlbumHelperOk() {
		if (mAlbumHelper == null) {
			if (isLogin()) {
				mAlbumHelper = new AlbumHelper(new LorraToOpenHelper(this,
						mPFApplication.getUserSession().getUsername(),
						2));
			} else {
				return false;
			}
		}
		return true;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(mPageEnd)) {
				if (mPager != null && mPager.getAdapter() != null) {
					mPager.setCurrentItem(mPager.getAdapter().getCount() - 1,
							true);
				}
			} else {
				// The current album lives in mStore's tag, set by updateStoredState; the download,
				// store and share branches all need it to be an Album.
				Object object = mStore.getTag();
				if (object instanceof Album) {
					Album album;
					if (v.equals(mDownload)) {
						album = (Album) mStore.getTag();
						if (album != null && isNetworkConnected(true)) {
							if (!PFUtils.getPFApplication(AlbumActivity.this).sdcardIsOk()) {
								Toast.makeText(AlbumActivity.this, "SD卡不可用",
										Toast.LENGTH_SHORT).show();
							} else if (!TextUtils.isEmpty(album.getImgurl())) {
								PFUtils.getFileDownloader(AlbumActivity.this)
										.enqueueDM(album.getImgurl(),
												"佳友在线-美图下载",
												album.getTitle());
							}
						}
					} else if (v.equals(mStore)) {
						if (isLogin(true) && isAlbumHelperOk()) {
							album = (Album) v.getTag();
							if (album != null) {
								if (mStore.isChecked()) {
									// The checked state follows the database result: a failed
									// delete keeps it checked and a failed save keeps it
									// unchecked.
									mStore.setChecked(!mAlbumHelper.delete(
											album.getId(), album.getAlbumid()));
								} else {
									mStore.setChecked(mAlbumHelper.save(album));
								}
							}
							mStore.setText(mStore.isChecked() ? "已收藏" : "收藏");
						}
					} else if (v.equals(mShare)) {
						showShareDialog((Album) object);
					}
				}
			}
		}
	};

	private void showShareDialog(final Album album) {
		// Kept in a field because the dialog is created once and its onShareClick must read
		// whichever album was shared last.
		mShareAlbum = album;
		if (mShareDialog == null) {
			mShareDialog = new ShareDialog(this) {

				@Override
				public ShareBuilder onShareClick() {
					return ShareBuilder
							.create(AlbumActivity.this.getApplicationContext())
							.setText(mShareAlbum.getTitle(), "分享一幅精美的摄影作品，欢迎来中国摄影人网上家园！")
							.setImageUrl(mShareAlbum.getAlbumimg())
							.setUrl(mShareAlbum.getLink());
				}
			};
			mShareDialog.setOwnerActivity(this);
		}
		mShareDialog.show();
	}

	public void showBottomBar() {
		AnimaUtils.fadeIn(mBottomBar);
	}

	public void hideBottomBar() {
		AnimaUtils.fadeOut(mBottomBar);
	}

	public boolean bottomBarIsShowing() {
		return mBottomBar.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetectorCompat.onTouchEvent(event);
	}

	@Override
	public void onNext(AlbumPreview nextCover) {
		// Opens a new album page for the neighbouring album with the same parent and sub-type ids,
		// then finishes this one so the back stack does not grow per album.
		StartActivityHelper.startActivityToAlbum(this, mFupId, mSubId,
				nextCover.getId());
		finish();
	}

	@Override
	public void onPrevious(AlbumPreview preCover) {
		StartActivityHelper.startActivityToAlbum(this, mFupId, mSubId,
				preCover.getId());
		finish();
	}

	@Override
	public void onChanged(int position, Album album) {
		mActionBar.setCustomText(mPager.getAdapter().getPageTitle(position));
		updateStoredState(album);
	}

	private void updateStoredState(final Album album) {
		if (mStore != null) {
			mStore.setTag(album);
			if (album != null && isAlbumHelperOk()) {
				Album storedAlbum = mAlbumHelper.query(album.getId(), album.getAlbumid());
				mStore.setChecked(storedAlbum != null);
				mStore.setText(mStore.isChecked() ? "已收藏" : "收藏");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the store state is queried again, since the helper can only be
		// created once a user is logged in.
		if (requestCode == ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT
				&& resultCode == Activity.RESULT_OK) {
			if (mStore != null && mStore.getTag() != null) {
				updateStoredState((Album) mStore.getTag());
			}
		}
	}

	@Override
	protected void onHomeUp() {
		finish();
	}

}
