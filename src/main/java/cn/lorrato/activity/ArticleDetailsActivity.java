/*
 * Shows one news article in a pull-to-refresh WebView and lets the user open its comments,
 * bookmark it in a local database and share it. The article comes from the launching intent,
 * either as an Article or as an ArticleTopHots that is turned into an Article with only id, title,
 * URL and image set. After each page load, injected scripts report the article's date, comment
 * count, description and share URL back through a JavaScript bridge. The bookmark toggle stays
 * disabled until an article is known, and its checked state is read from a database helper opened
 * with the logged-in user's name.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;

import cn.lorrato.R;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.db.ArticleHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.model.Article;
import cn.lorrato.model.ArticleTopHots;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.widget.ShareDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.Serializable;

public class ArticleDetailsActivity extends ActionBarActivity implements
		View.OnClickListener {
	private Article mArticle;
	private View mComment;
	private CheckedTextView mStore;
	private View mShare;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private PullToRefreshWebView mRefreshView;
	private ArticleHelper mArticleHelper;
	private ShareDialog mShareDialog;
	private String mUrlShared;
	private ArticleTopHots mHotArticle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_details);
		// Read once here; its runtime type decides further down which of the two article forms was
		// passed.
		Serializable articleExtra=getIntent().getSerializableExtra(
				"key_article");
		initActionBar();
		mRefreshView = (PullToRefreshWebView) findViewById(R.id.article_details_content);
		mWebView = mRefreshView.getRefreshableView();
		mWebView.setWebViewClient(mWebViewClient);

		mWebSettings = mWebView.getSettings();
		mWebSettings.setSupportZoom(false);
		mWebSettings.setBuiltInZoomControls(true);
		// JavaScript must be on for the bridge calls that onPageFinished injects.
		mWebSettings.setJavaScriptEnabled(true);

		mRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// Reloads whatever URL the view shows now, which may be a same-host page
						// reached by a link rather than the article URL.
						refreshView.getRefreshableView().loadUrl(
								refreshView.getRefreshableView().getUrl());
					}
				});

		mComment = findViewById(R.id.article_details_comment);
		mStore = (CheckedTextView) findViewById(R.id.article_details_store);
		// Disabled until an article is known; enabled only once the article branch below has run.
		mStore.setEnabled(false);
		mShare = findViewById(R.id.article_details_share);

		mComment.setOnClickListener(this);
		mStore.setOnClickListener(this);
		mShare.setOnClickListener(this);

		if (articleExtra instanceof Article) {
			mArticle = (Article) articleExtra;
			if (mArticle != null) {
				// Shows the count carried by the list item at once; setComments replaces it after
				// the page loads.
				getSupportActionBar().setCustomText(mArticle.getNewsComments()+"");
			}
		}else if (articleExtra instanceof ArticleTopHots) {
			mHotArticle=(ArticleTopHots) articleExtra;
			if (mHotArticle!=null) {
				// Only id, title, URL and image come from the hot item; description, date and
				// comment count start empty or zero until the bridge fills them, so the action bar
				// keeps its initial "0".
				mArticle=new Article(mHotArticle.getAid(), 0,
						mHotArticle.getTitle(), "",
						mHotArticle.getNewsurl(),"", "", 0,
						0, mHotArticle.getImgurl(),0);
			}
		}

		if (mArticle != null) {

			// Registered under the name the injected scripts call, window.LorraTo, and before
			// loadUrl so the first page can reach it.
			mWebView
					.addJavascriptInterface(
							new ArticleHotsJavascriptInterface(),
							"LorraTo");
			// While logged out no helper is created and the toggle stays unchecked;
			// onActivityResult reruns this after a login.
			updateStoreState();
			mStore.setEnabled(true);
			mWebView.loadUrl(mArticle.getNewsurl());
		}

	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(19, true);
		actionBar.setCustomIcon(R.drawable.icon_head_comment);
		actionBar.getCustomIcon().setVisibility(View.VISIBLE);
		actionBar.setCustomTextVisible(View.VISIBLE);
		// Starts at zero until a comment count is known.
		actionBar.setCustomText("0");
	}

	private void showShareDialog() {
		// The dialog is made once and reused; its builder reads mArticle and mUrlShared at click
		// time, so bridge values that arrive later still go into the share.
		if (mShareDialog == null) {
			mShareDialog = new ShareDialog(this) {

				@Override
				public ShareBuilder onShareClick() {
					ShareBuilder builder = null;
					if (mArticle != null) {
						String des = mArticle.getDes();
						if (!TextUtils.isEmpty(des)) {
							// A 30-character description becomes its first 24 characters plus
							// "..."; one of 24 or fewer is kept whole, and an empty or null one is
							// passed unchanged.
							des = des.substring(0,
									Math.min(des.length(), 24));
							if (des.length() < mArticle.getDes().length()) {
								des += "...";
							}
						}
						builder = ShareBuilder
								.create(getApplicationContext())
								.setText(mArticle.getTitle(), des)
								.setImageUrl(mArticle.getImgurl())
								.setUrl(mUrlShared);

					}
					// Null when no article was given.
					return builder;
				}
			};
			mShareDialog.setOwnerActivity(this);
		}
		mShareDialog.show();
	}

	/**
	 * Creates the helper lazily on the first call made while logged in; while logged out it
	 * returns false and leaves the helper null, and once created it is kept.
	 */
	private boolean isArticleHelperOk() {
		if (mArticleHelper == null) {
			if (isLogin()) {
				mArticleHelper = new ArticleHelper(
						new LorraToOpenHelper(this, mPFApplication
								.getUserSession().getUsername(), 2));
			} else {
				return false;
			}
		}
		return true;
	}

	private void updateStoreState() {
		if (isArticleHelperOk()) {
			if (mStore != null) {
				// A stored row with this id means the article is bookmarked.
				Article article = mArticleHelper.query(mArticle.getId());
				mStore.setChecked(article != null);
				mStore.setText(mStore.isChecked() ? "已收藏" : "收藏");
			}
		}
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages of other hosts open in the browser, not in this view that carries the bridge.
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mArticle.getNewsurl()).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown at each page start; hidden again on finish or on error.
			showProgressBarCenter();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressBar();
			// Each loadUrl runs one page function and passes its result to the bridge; this
			// repeats after every finished page, including refreshes and same-host links, so the
			// values reflect the last page loaded.
			view.loadUrl("javascript:window.LorraTo.setTime(getTime())");
			view.loadUrl("javascript:window.LorraTo.setComments(getcomments())");
			view.loadUrl("javascript:window.LorraTo.setDes(getcontent())");
			view.loadUrl("javascript:window.LorraTo.setShareUrl(getshareurl())");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hideProgressBar();
		}
	};

	final class ArticleHotsJavascriptInterface {

		@JavascriptInterface
		public void setTime(String time) {
			mArticle.setDateline(time);

		}

		@JavascriptInterface
		public void setComments(final String comments) {
			// The count must be a decimal integer string such as "12"; the action bar shows the
			// raw string.
			mArticle.setNewsComments(Integer.valueOf(comments));
			// The bridge calls in on a thread of the WebView's; the action bar is set on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ArticleDetailsActivity.this
							.getSupportActionBar() != null) {
						ArticleDetailsActivity.this.getSupportActionBar()
								.setCustomText(comments);
					}
				}
			});

		}

		@JavascriptInterface
		public void setDes(String des) {
			mArticle.setDes(des);
		}

		@JavascriptInterface
		public void setShareUrl(String url) {
			// Kept for the share dialog; until a page reports it, the share carries a null URL.
			mUrlShared = url;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT:
			if (resultCode == RESULT_OK) {
				// A successful login makes a database helper available, so the toggle is re-read.
				updateStoreState();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mComment)) {
			StartActivityHelper.startActivityToNewsComment(this,
					mArticle.getId());

		} else if (v.equals(mStore)) {
			if (isLogin(true)) {
				if (mStore.isChecked()) {
					// Delete and save report success, so the toggle ends unchecked only after a
					// successful delete and checked only after a successful save; on failure it
					// keeps its old state.
					mStore.setChecked(!mArticleHelper.delete(mArticle.getId()));
				} else {
					mStore.setChecked(mArticleHelper.save(mArticle));
				}
				mStore.setText(mStore.isChecked() ? "已收藏" : "收藏");
			}
		} else if (v.equals(mShare)) {
			showShareDialog();
		}
	}

	@Override
	protected void onCustomClick(View view) {
		// The action bar's custom area opens the same comment screen as the comment button.
		StartActivityHelper.startActivityToNewsComment(this,
				mArticle.getId());
	}

	@Override
	protected void onHomeUp() {
		finish();
	}
}
