/*
 * Lists the forum boards the user has saved, loaded from the shared database helper into a
 * FavoriteBoardAdapter. Loading is started three ways: the delayed programmatic refresh in
 * onViewCreated, which fires onPullDownToRefresh; an "updata_notify" event; and activity results
 * with any request code other than four excluded codes. Tapping a board opens BoardDetailActivity.
 */
package cn.lorrato.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorrato.activity.BoardDetailActivity;
import cn.lorrato.adapter.FavoriteBoardAdapter;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.base.BaseListFragment;
import cn.lorrato.model.bbs.Forum;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.firefox.event.ICallBack;

/**
 * 我收藏的版块
 *
 */
public class FavoriteBoardFragment extends BaseListFragment<Forum> {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Registers a reload whenever the "updata_notify" event fires.
		AddEventListener("updata_notify", new ICallBack() {
			@Override
			public void CallBackFunction(Object e) {
				getDataFromDataBase();
			}
		});
		 
		mRefreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshView.setRefreshing(true);
				mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}, 500);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These four request codes fall through to break and do not reload; any other code
		// re-queries the boards.
		switch (requestCode) {
			case ActivityRequestCode.REQUEST_BOARD_DETAIL:
			case ActivityRequestCode.REQUEST_SEND_BBS_FOR_RESULT:
			case ActivityRequestCode.REQUEST_BBS_FOR_RESULT:
			case ActivityRequestCode.REQUEST_REPLY_BBS_FOR_RESULT:
				break;
	
			default:
				getDataFromDataBase();
				break;
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position,
			long id) {
		Forum child = (Forum) parent.getItemAtPosition(position);
		gotoBoardDetail(child);
	}

	/** initialization adapter */
	private void getDataFromDataBase() {
		// getChildItems is called with the content resolver and null as its second argument, and a
		// null helper gives a null result.
		new AsyncTask<PhotoFonsDataBaseHelper, Integer, List<Forum>>(){
			@Override
			protected List<Forum> doInBackground(
					PhotoFonsDataBaseHelper... params) {
				return null != params[0] ? 
						params[0].getChildItems(getmResolver(), null) : null;
			}
			
			@Override
			protected void onPostExecute(List<Forum> result) {
				super.onPostExecute(result);
				
				// A new adapter is installed before addItems is called, so each load fills a new
				// adapter rather than the previous one.
				FavoriteBoardAdapter adapter = new FavoriteBoardAdapter(getActionBarActivity());
				setAdapter(adapter);
				
				setListAdapter();
				
				addItems(result, true);
				notifyDataSetChanged();
				stopRefreshOrLoadMore();
			}
		}.execute(PhotoFonsDataBaseHelper.getInstance());
	}
	
	/** 进入版块，包含帖子列表或者本版的子版块列表 */
	private void gotoBoardDetail(Forum child) {
		Intent i = new Intent(getActivity(), BoardDetailActivity.class);
		i.putExtra("key_extra_forum", child);
		// Started through the activity rather than this fragment, so the result arrives at the
		// host activity's onActivityResult.
		getActivity().startActivityForResult(i, ActivityRequestCode.REQUEST_BOARD_DETAIL);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromDataBase();
	}
}
