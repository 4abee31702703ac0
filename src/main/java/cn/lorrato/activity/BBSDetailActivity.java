/*
 * Shows one forum thread in a web fragment with reply, share, bookmark and an action-bar switch
 * between all posts and the posts of the item's uid. The thread model comes from the intent and is
 * read by both the activity and the fragment through getActivity(). After each page load the
 * fragment runs page scripts; the image URLs and fid they report are used for sharing, the
 * big-image viewer and bookmarking. Bookmarks go through PhotoFonsDataBaseHelper, and the checkbox
 * is put back to its previous state when login, a missing fid or the storage call stops the
 * change.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrato.R;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.javascript.bbs.JavaScriptEvent;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.firefox.event.ICallBack;

public class BBSDetailActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private BBSDetailModel bbsItem;

	private TextView btnReplyBBS;
	private Button btnShare;
	private CheckBox boxFavorite;

	/**
	 * Label of the action-bar toggle; the current text names the view the next tap switches to.
	 */
	private static final String sCustomAuthor = "只看楼主";
	private static final String sCustomAll = "查看全部";
	private BBSDetailWebFragment mContent;
	private ShareDialog mShareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_detail);
		initActionBar();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ActivityRequestCode.REQUEST_REPLY_BBS_FOR_RESULT:
			if (resultCode == RESULT_OK) {
				// After a successful reply the fragment reloads as if pulled down; no refresh view
				// is passed.
				mContent.onPullDownToRefresh(null);
			}
			break;
		default:
			break;
		}
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(19, true);

		// Only the text part of the custom area is used, as the view switch.
		getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
		getSupportActionBar().setCustomTextVisible(View.VISIBLE);
		getSupportActionBar().setCustomText(sCustomAuthor);
	}

	private void initView() {

		bbsItem = (BBSDetailModel) getIntent().getSerializableExtra("bbs_detail_item");

		btnReplyBBS = (TextView) findViewById(R.id.btnReply);
		btnShare = (Button) findViewById(R.id.btnShare);
		boxFavorite = (CheckBox) findViewById(R.id.boxFavorite);
		btnShare.setClickable(false);
		btnReplyBBS.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		// Runs before the listener is attached, so setting the initial checked state does not
		// trigger a save or delete.
		initStoredState();
		boxFavorite.setOnCheckedChangeListener(this);

		mContent = new BBSDetailWebFragment();
		// The fragment reads bbsItem from this activity in onViewCreated, so bbsItem must be set
		// first, as it is above.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentFrameLayout, mContent).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReply:
			gotoRelpyBBS();
			break;
		case R.id.btnShare:
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(this){

					@Override
					public ShareBuilder onShareClick() {
						String query = "&tid=" + bbsItem.getTid();
						String url = "http://app.bbs-host.example/mobile.php?ac=viewthread" + query;
						// Uses the first image reported by the last loaded page, or null when none
						// has been reported yet.
						String imgUrl = (mContent.imageUrls != null && mContent.imageUrls.length > 0)
								? mContent.imageUrls[0] : null;
						return ShareBuilder
								.create(BBSDetailActivity.this)
								.setText(new StringBuilder(bbsItem.getPostTitle())
								.append("  作者:")
								.append(bbsItem.getUsername()).toString(),
								"分享一个帖子，欢迎来中国摄影人网上家园！")
								.setImageUrl(imgUrl)
								.setUrl(url);
					}
				};
			}
			mShareDialog.show();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		addOrDeleteFavorite();
	}

	private void initStoredState() {
		if (isLogin()) {
			boxFavorite.setChecked(PhotoFonsDataBaseHelper.getInstance().checkFavoriteState(getmResolver(), bbsItem));
			boxFavorite.setText(boxFavorite.isChecked() ? "已收藏" : "收藏");
		}
	}

	private void addOrDeleteFavorite() {
		// Logged out: the tap is undone.
		if (!isLogin(true)) {
			boxFavorite.setChecked(!boxFavorite.isChecked());
		} else {
			if (boxFavorite.isChecked()) {
				// Without a fid, which the page scripts supply, the thread cannot be stored and
				// the box is unchecked again.
				if (TextUtils.isEmpty(bbsItem.getFid())) {
					boxFavorite.setChecked(false);
					return;
				}
				// On a failed insert the box goes back to unchecked and a toast is shown; a failed
				// delete below likewise leaves it checked.
				if (PhotoFonsDataBaseHelper.getInstance().insertFavoriteThread(getmResolver(), bbsItem)) {
					boxFavorite.setChecked(true);
				} else {
					boxFavorite.setChecked(false);
					showToast("操作失败");
				}
			} else {
				if (PhotoFonsDataBaseHelper.getInstance().deletFavoriteThread(getmResolver(), bbsItem)) {
					boxFavorite.setChecked(false);
				} else {
					boxFavorite.setChecked(true);
					showToast("操作失败");
				}
			}
			boxFavorite.setText(boxFavorite.isChecked() ? "已收藏" : "收藏");
		}
	}

	void deleteFavorite() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		ICallBack<APIManagerEvent<APIResult<String>>> callback = new ICallBack<APIManagerEvent<APIResult<String>>>() {

			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
				// The callback can arrive after the activity is gone, so the toast is shown only
				// while it is alive.
				if (isActivityAlive()) {
					showToast("已取消收藏");
				}
			}
		};
		getAPIManager("request_delete_bbs_favorite", callback, null).deletBBsFavorite(params);
	}

	void addFavorite() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		ICallBack<APIManagerEvent<APIResult<String>>> callback = new ICallBack<APIManagerEvent<APIResult<String>>>() {

			@Override
			public void CallBackFunction(APIManagerEvent<APIResult<String>> event) {
				if (isActivityAlive()) {
					showToast("收藏成功");
				}
			}
		};
		getAPIManager("request_add_bbs_favorite", callback, null).addBBsFavorite(params);
	}

	private void gotoRelpyBBS() {
		// Replying is blocked while the thread page is still loading.
		if (mContent.isLoading()) {
			Toast.makeText(getApplicationContext(), "文章加载中...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isLogin(true)) {
			Intent intent = new Intent(getApplicationContext(), BBSReplyActivity.class);
			if (bbsItem != null) {
				// The reply screen gets the thread; its result is handled in onActivityResult,
				// which reloads the page.
				intent.putExtra("bbs_detail_item", bbsItem);
			}
			startActivityForResult(intent, ActivityRequestCode.REQUEST_REPLY_BBS_FOR_RESULT);
		}
	}

	@Override
	public void onHomeUp() {
		super.onHomeUp();
		finish();
	}

	@Override
	protected void onCustomClick(View view) {
		super.onCustomClick(view);
		// With the text sCustomAuthor, a tap loads the uid-only URL from page 1 and the label
		// becomes sCustomAll; the next tap restores the full thread, also from page 1.
		if (sCustomAuthor.equals(getSupportActionBar().getCustomText())) {
			mContent.listAuthorItems();
			mContent.loadUrl();
			getSupportActionBar().setCustomText(sCustomAll);
		} else {
			mContent.setUrl();
			mContent.loadUrl();
			getSupportActionBar().setCustomText(sCustomAuthor);
		}
	}

	public static class BBSDetailWebFragment extends BaseWebViewFragment {
		/**
		 * Filled by getImage after a page load; used for sharing and handed whole to the big-image
		 * viewer.
		 */
		String[] imageUrls;
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initWebView(view);
			// Base URL and page 1 are set before the first load.
			setUrl();
			loadUrl(getRequsetUrl());
		}

		@Override
		protected String getRequsetUrl() {
			return super.getRequsetUrl();
		}

		public void loadUrl() {
			super.loadUrl(getRequsetUrl());
		}

		@Override
		protected void onPageLoadFinished() {
			super.onPageLoadFinished();
			// The second script passes the page's shown images to the ZW bridge; the third passes
			// the fid attribute of #tzList_z to ShowMessage.
			getTTC().GotoUrl("javascript:handler1()",false);
			loadUrl("javascript:window.ZW.getImageInfo(getShowImages());");
			loadUrl("javascript:ShowMessage($('#tzList_z').attr('fid'),100);");
		}

		@Override
		protected boolean onDoJsShowMessage(JavaScriptEvent e) {
			// Stores the message as the thread's fid, which bookmarking needs before it can save.
			BBSDetailModel bbsItem = ((BBSDetailActivity) getActivity()).bbsItem;
			if (bbsItem != null) {
				bbsItem.setFid(e.getMessage());
			}
			return true;
		}

		@Override
		protected void getImage(String[] urls) {
			super.getImage(urls);
			imageUrls = urls;
		}

		@Override
		protected void openImage(String index) {
			Intent intent = new Intent(getActivity(), ShowBigImageActivity.class);
			intent.putExtra("image_url", imageUrls);
			// The viewer gets every image URL plus the tapped position, passed on as the string it
			// arrived as.
			intent.putExtra("image_pos", index);
			startActivity(intent);
		}

		@Override
		public HashMap<String, String> onWebGotoUrlCallBack(String json) {
			HashMap<String, String> res = super.onWebGotoUrlCallBack(json);
			// A result such as page "3" sets page 3 and reloads; results without a page are only
			// passed through.
			if (res.get("page") != null && !TextUtils.isEmpty(res.get("page"))) {
				setPage(Integer.valueOf(res.get("page")));
				loadUrl(getRequsetUrl());
			}
			return res;
		}

		/**
		 * Full-thread URL built from the tid; going back to it also resets to page 1.
		 */
		private void setUrl() {
			BBSDetailModel bbsItem = ((BBSDetailActivity) getActivity()).bbsItem;
			StringBuffer url = new StringBuffer("http://app.bbs-host.example/");
			url.append("mobile.php?ac=viewthread");
			url.append("&tid=" + bbsItem.getTid());
			super.setUrl(url.toString());
			setPage(1);
		}

		public void listAuthorItems() {
			BBSDetailModel bbsItem = ((BBSDetailActivity) getActivity()).bbsItem;
			StringBuffer url = new StringBuffer("http://app.bbs-host.example/");
			url.append("mobile.php?ac=viewthread");
			url.append("&tid=" + bbsItem.getTid());
			// Same URL as the full thread plus the item's uid as authorid, again from page 1.
			url.append("&authorid=").append(bbsItem.getUid());
			super.setUrl(url.toString());
			setPage(1);
		}
	}
}
