/*
 * Shows the user's saved articles from a per-user local database in a pull-to-refresh list.
 * onViewCreated opens the article helper for the session user, then starts a refresh after 500 ms;
 * the library routes it to onPullDownToRefresh, which calls loadDataFromLocal. A background task
 * queries all articles and attaches an ArticleStoredAdapter. Returning from any started activity
 * reloads the list, and tapping an Article opens its details.
 */
package cn.lorrato.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorrato.R;
import cn.lorrato.adapter.ArticleStoredAdapter;
import cn.lorrato.db.ArticleHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.model.Article;
import cn.lorrato.model.zhangwo.UserSession;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.StartActivityHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Acts as its own refresh and item-click listener, both registered in onCreateView.
 */
public class FavoriteArticleListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView mRefreshView;
	/**
	 * Stays null when no session exists, and loads then return null without querying.
	 */
	private ArticleHelper mArticleHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_article_content, container, false);
		mRefreshView = (PullToRefreshListView) layout.findViewById(R.id.base_list_refreshview);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setOnItemClickListener(this);
	    return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		UserSession session = PFUtils.getPFApplication(getActivity()).getUserSession();
		if (session != null) {
			mArticleHelper = new ArticleHelper(new LorraToOpenHelper(getActivity(), session.getUsername(), 2));
		}
		// Pulling is disabled first, so the only way to start loading is the delayed setRefreshing
		// call, which fires the pull-down listener. Pull-from-start is enabled after that.
		mRefreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRefreshView.setRefreshing(true);
				mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}, 500);
		
	}
	
	/**
	 * Runs on refreshView, and onActivityResult passes mRefreshView here, which is still null if
	 * the view was never created.
	 */
	protected void loadDataFromLocal(final PullToRefreshBase<?> refreshView) {
		new AsyncTask<ArticleHelper, Integer, List<Article>>() {
			
			@Override
			protected List<Article> doInBackground(ArticleHelper... params) {
				// params[0] is mArticleHelper; with no session it is null and the query is
				// skipped.
				ArticleHelper helper = params[0];
				if (helper != null) {
					return helper.queryAll();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Article> result) {
				super.onPostExecute(result);
				if (refreshView != null) {
					// The adapter is set only when the view is a PullToRefreshListView; other
					// refresh views just end their refresh.
					if (refreshView instanceof PullToRefreshListView) {
						PullToRefreshListView refresh = (PullToRefreshListView) refreshView;
						
						ArticleStoredAdapter adapter = new ArticleStoredAdapter(result);
						refresh.setAdapter(adapter);
					}
					// Always clears the refreshing state once the result arrives.
					refreshView.onRefreshComplete();
			    }
			}
		}.execute(mArticleHelper);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item through the parent's adapter, and the instanceof check ignores any
		// position that does not hold an Article.
		Object obj = parent.getAdapter().getItem(position);
		if (obj instanceof Article) {
			StartActivityHelper.startActivityToArticleDetails(getActivity(), (Article)obj);
		}
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	loadDataFromLocal(refreshView);
	}

	/**
	 * Never triggered, because the mode is only ever PULL_FROM_START or manual.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	/**
	 * Reloads for every request and result code, so the list reflects changes made in the started
	 * screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		loadDataFromLocal(mRefreshView);
	}
}
