/*
 * Lists a news article's comments in a pull-to-refresh list and lets a logged-in user post a new
 * one. Pulling down reloads page one into a new adapter; pulling up fetches the next page and
 * appends it. A submitted comment, whether it succeeds or fails, ends with autoRefresh, which
 * starts a refresh of the list. The progress bar's visibility doubles as the flag that a
 * submission is in flight.
 */
package cn.lorrato.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.lorrato.R;
import cn.lorrato.adapter.NewsCommentAdapter;
import cn.lorrato.api.Api;
import cn.lorrato.model.CommentRes;
import cn.lorrato.model.NewsComment;
import cn.lorrato.util.OptGson;
import cn.lorrato.util.PFUtils;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class ArticleCommentActivity extends ActionBarActivity implements View.OnClickListener {
	
	private PullToRefreshListView mListView;
	private EditText mComment;
	private View mSubmit;
	private ProgressBar mProgressBar;
	private NewsCommentAdapter mNewsCommentAdapter;
	
	/**
	 * Pages start at 1. Pull-down resets to 1 and replaces the list. Pull-up advances one page and
	 * appends; a failed pull-up steps back, so the next one asks for the same page again.
	 */
	private int mCurrentPage = 1;
	
	/**
	 * Read from the intent in onCreate; stays -1 when the extra is missing.
	 */
	private int mNewsId = -1;
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadNewsComments(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadNewsComments(true);
		}
		
	};
	
	/**
	 * The page counter changes before the request is sent. Example: on page 3, a pull-up asks for
	 * page 4; if it fails the counter returns to 3, and Math.max keeps a failed pull-up from page
	 * 1 at 1.
	 */
	private void loadNewsComments(final boolean append) {
		if(append) {
			mCurrentPage++;
		} else {
			mCurrentPage = 1;
		}
		
		Api.getInstance().getNewsComment(mNewsId, mCurrentPage, new TextHttpResponseHandler("UTF-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(statusCode == 200) {
					CommentRes<NewsComment> commentRes = OptGson.optFromJson(responseString, new TypeToken<CommentRes<NewsComment>>(){}.getType());
					if(commentRes != null) {
						List<NewsComment> newsComments = commentRes.getAllcomments();
						// The window-token check skips updating a list that is no longer attached
						// to a window.
						if(newsComments != null && hasWindowToken()) {
							// A pull-up with no adapter yet builds a new one instead of appending.
							if(append && mNewsCommentAdapter != null) {
								mNewsCommentAdapter.append(newsComments);
							} else {
								mListView.setAdapter(mNewsCommentAdapter = new NewsCommentAdapter(newsComments));
							}
						}
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(append) {
					mCurrentPage = Math.max(1, mCurrentPage - 1);
				}
			}
			
			@Override
			public void onFinish() {
				// Runs after success and failure alike, so the refresh indicator is always
				// cleared.
				mListView.onRefreshComplete();
			}
			
		});
		
	}
	
	private void commentArticle(int newsId, String comment) {
		Api.getInstance().commentNews(newsId, 
								PFUtils.getPFApplication(this).getLoginCookieStr(),
								comment,
									new TextHttpResponseHandler("UTF-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(ArticleCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				
				// Refreshing here reloads from page one.
				autoRefresh();
				
			}
			
		});
	}

	private boolean hasWindowToken() {
		return mListView != null && mListView.getWindowToken() != null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_comment);
		
		initActionBar();
		
		mListView = (PullToRefreshListView) findViewById(R.id.article_comment_listview);
		mListView.setOnRefreshListener(mRefreshListener);
		mComment = (EditText) findViewById(R.id.article_comment);
		mProgressBar = (ProgressBar) findViewById(R.id.article_comment_progress);
		mSubmit = findViewById(R.id.article_comment_submit);
		mSubmit.setOnClickListener(this);
		
		mNewsId = getIntent().getIntExtra("key_news_id", -1);
		
		autoRefresh();
		
	}

	private void autoRefresh() {
		if(mListView != null) {
			// Any refresh still running is ended first; then only manual refresh is allowed until,
			// 500 ms later, a refresh is started and both pull directions are restored.
			if(mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			mListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.setRefreshing(true);
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {
		if(isLogin(true)) {
			// A visible progress bar means a comment is still being sent, so a second submit is
			// refused.
			if(mProgressBar.getVisibility() == View.VISIBLE) {
				Toast.makeText(this, "正在提交评论", Toast.LENGTH_SHORT).show();
				return ;
			}
			String comment = mComment.getText().toString();
			if(!TextUtils.isEmpty(comment)) {
				
				commentArticle(mNewsId, comment);
				
				// The text box is cleared as soon as the request is sent, before its outcome is
				// known.
				mComment.setText("");
				
			} else {
				Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(19, true);
	}

	@Override
	protected void onHomeUp() {
		finish();
	}
	
}
