/*
 * Shows the album covers of one navigation tab as a pull-to-refresh grid or list, chosen by its
 * AlbumStyle. The style and tab travel in the arguments bundle and are read back in onCreate, so
 * the no-argument constructor also works when the fragment is re-created. The view starts in
 * manual-refresh-only mode. A delayed first refresh then opens both pull directions, and each pull
 * calls loadData, whose response handler parses the JSON and passes a list to updateAdapter. mPage
 * and mAdapter are shared between calls: a pull-down replaces the adapter with page 1, and a
 * pull-up appends the next page.
 */
package cn.lorrato.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.lorrato.R;
import cn.lorrato.adapter.AlbumCoverAdapter;
import cn.lorrato.api.Api;
import cn.lorrato.model.AlbumCover;
import cn.lorrato.model.BaseModel;
import cn.lorrato.model.Msg;
import cn.lorrato.model.MsgBaseModel;
import cn.lorrato.model.SingleListRes;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.util.OptGson;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.util.TimeUtils;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AlbumContentFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private AlbumStyle mStyle;

	private SecondNavigation mTab;

	/**
	 * This is the 1-based page of the latest list shown. It is set when a request's page arrives,
	 * so a failed or empty pull-up asks for the same page again.
	 */
	private int mPage = 1;

	private AlbumCoverAdapter mAdapter;

	public AlbumContentFragment() {
	}

	/**
	 * Packs style and tab into the arguments rather than fields, so onCreate reads them the same
	 * way after a re-creation.
	 */
	public AlbumContentFragment(AlbumStyle style, SecondNavigation tab) {
		Bundle args = new Bundle();
		args.putSerializable("style", style);
		args.putSerializable("tab", tab);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStyle = (AlbumStyle) getArguments().getSerializable("style");
		mTab = (SecondNavigation) getArguments().getSerializable("tab");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(this.mStyle.LAYOUT_ID, container,
				false);
		// Card layouts hold a pull-to-refresh grid and Landscape layouts a list; the two branches
		// differ only in view type and view id.
		if (AlbumStyle.Card.equals(mStyle)) {
			PullToRefreshGridView refreshView = (PullToRefreshGridView) contentView
					.findViewById(R.id.album_cardstyle_refreshview);
			// Manual-only mode blocks user pulls until init switches to BOTH, so no pull-up can
			// run before the first load has started.
			refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			refreshView.setOnItemClickListener(this);
			refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadData(refreshView, false);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadData(refreshView, true);
				}
			});
			init(refreshView);
		} else if (AlbumStyle.Landscape.equals(mStyle)) {
			PullToRefreshListView refreshView = (PullToRefreshListView) contentView
					.findViewById(R.id.base_list_refreshview);
			refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			refreshView.setOnItemClickListener(this);
			refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					loadData(refreshView, false);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					loadData(refreshView, true);
				}
			});
			init(refreshView);
		}
		return contentView;
	}

	/**
	 * Waits 500 ms on the view's queue, then starts a refresh in code and turns on pulling from
	 * both ends, so the first page loads without a gesture.
	 */
	private void init(final PullToRefreshBase<?> refreshView) {
		refreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.setRefreshing(true);
				refreshView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}, 500);
	}

	/**
	 * next is false for a pull-down and true for a pull-up. The requested page is committed to
	 * mPage only in onSuccess, once a list has arrived.
	 */
	private void loadData(final PullToRefreshBase<?> refreshView, final boolean next) {
		String fup = String.valueOf(mTab.getFup());
		String subid = String.valueOf(mTab.getId());
		// Pull-down resets to page 1. Pull-up asks for the page after the last one shown, so pages
		// 1, 2, 3 are requested in turn.
		final int page = next ? this.mPage + 1 : 1;
		// Only a pull-down records a time, under the key fup + "_" + id; for fup 4 and id 12 the
		// key is "4_12".
		if (!next) {
			TimeUtils.getInstance(null)
					.setTime(fup + "_" + subid);
		}
		Api.getInstance().getAlbumsBySubtypeId(mTab.getId(), page,
				new TextHttpResponseHandler("UTF-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						if (statusCode == 200) {
							MsgBaseModel status = OptGson.optFromJson(
									responseBody, MsgBaseModel.class);
							if (status != null) {
								Msg msg = status.getMsg();
								// Only a message variable equal to "list_sucess" goes on;
								// "list_empty" or any other value leaves the shown list unchanged.
								if (!"list_empty".equals(msg.getMsgvar())
										&& "list_sucess".equals(msg
												.getMsgvar())) {
									// The same body is parsed a second time, now into the full
									// typed result; the first parse only read the status message.
									BaseModel<SingleListRes<AlbumCover>> result = OptGson
											.optFromJson(
													responseBody,
													new TypeToken<BaseModel<SingleListRes<AlbumCover>>>() {
													}.getType());
									if (result != null) {
										SingleListRes<AlbumCover> res = result
												.getRes();
										if (res != null && res.getList() != null) {
											// Example: with mPage 2, a pull-up requests page 3,
											// and once page 3 arrives mPage becomes 3; a pull-down
											// sets it back to 1.
											mPage = page;
											updateAdapter(next,
													refreshView.getRefreshableView(),
													res);
										}

									}
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
					}

					@Override
					public void onFinish() {
						// Runs after success and failure alike, so the refresh indicator is hidden
						// whatever the outcome.
						refreshView.onRefreshComplete();
					}
				});
	}

	private void updateAdapter(boolean next, View content,
			SingleListRes<AlbumCover> res) {
		// The response can arrive after the view has left its window; the list is then dropped and
		// mAdapter is not touched.
		if (hasWindowToken(content)) {
			// A pull-up with no adapter yet builds a new adapter, as a pull-down does, instead of
			// appending.
			if (next && mAdapter != null) {
				mAdapter.append(res.getList());
			} else {
				mAdapter = new AlbumCoverAdapter(res.getList(), mStyle);
				// The refreshable view is a GridView for Card and a ListView for Landscape, so the
				// cast follows its runtime type.
				if (content instanceof GridView) {
					((GridView) content).setAdapter(mAdapter);
				} else if (content instanceof ListView) {
					((ListView) content).setAdapter(mAdapter);
				}
			}
		}
	}

	/**
	 * True only when the view exists and is attached to a window.
	 */
	private boolean hasWindowToken(View contentView) {
		return contentView != null && contentView.getWindowToken() != null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the album screen with the tab's fup and id and the clicked item's id as text.
		StartActivityHelper.startActivityToAlbum(view.getContext(),
				mTab.getFup(), mTab.getId(),
				String.valueOf(parent.getAdapter().getItemId(position)));
	}

}
