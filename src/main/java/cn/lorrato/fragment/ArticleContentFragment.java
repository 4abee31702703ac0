/*
 * Shows the article list of one navigation tab in a pull-to-refresh list. The tab comes from the
 * arguments in onCreate. onViewCreated sets this fragment as the item-click and refresh listener
 * and, after 500 ms, starts the first refresh and enables pulling from both ends. Each pull goes
 * through refreshData, which picks a request through ArticleType by the tab's type. The response
 * then updates mArticleAdapter, which is replaced on pull-down and appended to on pull-up.
 */
package cn.lorrato.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorrato.R;
import cn.lorrato.adapter.ArticleAdapter;
import cn.lorrato.api.Api;
import cn.lorrato.model.Article;
import cn.lorrato.model.ArticleRes;
import cn.lorrato.model.BaseModel;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.util.OptGson;
import cn.lorrato.util.StartActivityHelper;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.Serializable;

import org.apache.http.Header;

public class ArticleContentFragment extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mRefreshView;

	private ArticleAdapter mArticleAdapter;

	/**
	 * Holds the value sent with the latest request: 1 for a pull-down, or the last shown article's
	 * id for a pull-up.
	 */
	private int mPage = -1;

	private SecondNavigation mTab;

	private Api mApi;

	/**
	 * Maps a tab kind to its pair of API calls: the plain call fetches the first list, and the
	 * "more" call takes the page value.
	 */
	private enum ArticleType {

		TopNews {
			void get(Api api, SecondNavigation tab, boolean next, int page,
					ResponseHandlerInterface responseHandler) {
				// The top-news first load sends no tab id, and its paged call takes page before
				// tab id, the reverse of getMoreNews below.
				if (next)
					api.getMoreTopnews(page, tab.getId(), responseHandler);
				else
					api.getTopnews(responseHandler);
			}
		},
		Others {
			void get(Api api, SecondNavigation tab, boolean next, int page,
					ResponseHandlerInterface responseHandler) {
				if (next)
					api.getMoreNews(tab.getId(), page, responseHandler);
				else
					api.getNews(tab.getId(), responseHandler);
			}
		};

		abstract void get(Api api, SecondNavigation tab, boolean next,
				int page, ResponseHandlerInterface responseHandler);
	}

	public ArticleContentFragment(SecondNavigation sn) {
		Bundle args = new Bundle();
		args.putSerializable("tab", sn);
		setArguments(args);
	}

	/**
	 * Used when the system re-creates the fragment; onCreate takes the tab from its arguments.
	 */
	public ArticleContentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mTab = (SecondNavigation) getArguments().getSerializable("tab");
		this.mApi = Api.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article_content, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRefreshView = (PullToRefreshListView) view
				.findViewById(R.id.base_list_refreshview);
		mRefreshView.setOnItemClickListener(this);
		mRefreshView.setOnRefreshListener(this);
		// Manual-only mode keeps the user from pulling until the delayed runnable switches to
		// BOTH.
		mRefreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRefreshView.setRefreshing(true);
				mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}, 500);
	}

	/**
	 * Returns the id of the last adapter item when it is an Article, else -1; with no adapter it
	 * is also -1. Example: a last article with id 870 gives 870.
	 */
	private int getPageId() {
		Object object = null;
		if (mArticleAdapter != null) {
			object = mArticleAdapter.getItem(mArticleAdapter.getCount() - 1);

			if (object instanceof Article) {
				Article article = (Article) object;
				return article.getId();
			}
		}

		return -1;
	}

	private void refreshData(final boolean next) {
		if (mTab != null) {
			String type = mTab.getType();
			// A pull-up sends the last article's id rather than a counter, so the next request is
			// keyed to the last shown article instead of a page count.
			this.mPage = next ? getPageId() : 1;
			TextHttpResponseHandler responseHandler = new TextHttpResponseHandler(
					"UTF-8") {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					if (statusCode == 200) {
						BaseModel<ArticleRes> result = OptGson
								.optFromJson(responseBody,
										new TypeToken<BaseModel<ArticleRes>>() {
										}.getType());
						if (result != null) {
							// Status 200 with a parseable body updates the list; other outcomes
							// leave it unchanged.
							ArticleContentFragment.this.updateAdapter(
									result.getRes(), next);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable error) {

				}

				@Override
				public void onFinish() {
					// Runs once the request ends, whether it succeeded or failed, so the refresh
					// indicator stops.
					mRefreshView.onRefreshComplete();
				}
			};
			// Only a tab type equal to "topnews" uses the top-news calls; every other type uses
			// the Others calls.
			if (type.equals("topnews"))
				ArticleType.TopNews.get(mApi, mTab, next, mPage,
						responseHandler);
			else
				ArticleType.Others.get(mApi, mTab, next, mPage, responseHandler);
		}
	}

	private void updateAdapter(ArticleRes articleRes, boolean next) {
		// Skips the update when the list is no longer attached to a window, for example after the
		// fragment's view is gone.
		if (hasWindowToken(mRefreshView.getRefreshableView())) {
			// A pull-up with an existing adapter appends. A pull-down, or a first pull-up with no
			// adapter, builds a new adapter from the whole response.
			if (next && mArticleAdapter != null)
				mArticleAdapter.append(articleRes.getList());
			else {
				mArticleAdapter = new ArticleAdapter(articleRes);
				mRefreshView.getRefreshableView().setAdapter(mArticleAdapter);
			}
		}
	}

	private boolean hasWindowToken(View contentView) {
		return contentView != null && contentView.getWindowToken() != null;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getAdapter().getItem(position);
		// Only Serializable items open the details screen; a click on anything else does nothing.
		if (obj instanceof Serializable)
			StartActivityHelper.startActivityToArticleDetails(getActivity(),
					(Serializable) obj);
	}

}
