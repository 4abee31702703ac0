/*
 * Shows the forum boards as an expandable list: each group is a ForumList holding child Forums,
 * and tapping a child opens that board's detail screen. Data comes from three places: the saved
 * instance state after recreation, the serialized file "board_data" in the app's object disk
 * cache, and the network on pull-down. A network response replaces the shown groups and is written
 * to that file. The file is read again whenever a detail, post or reply screen returns success. On
 * a first visit with nothing cached, the fragment starts a refresh by itself.
 */
package cn.lorrato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.lorrato.LorraToApplication;
import cn.lorrato.activity.BoardDetailActivity;
import cn.lorrato.adapter.BoardExpandableAdapter;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.base.BaseExtraListViewFragment;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.model.bbs.ForumList;
import cn.lorrato.model.bbs.ResourceListForumData;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.List;

import org.firefox.event.ICallBack;
import org.firefox.utils.CoreUtils;
import org.firefox.utils.FileUtils;

public class BoardFragment extends
		BaseExtraListViewFragment<Forum> {

	public final static String KEY_EXTRA_FORUM = "key_extra_forum";
	private List<ForumList> mBoardData;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		CoreUtils.setContext(getActivity());
		
		setType(PositionType.BOARD_GROUP_POSITION);

		initView(view);
		
		// Only pull-down is allowed, because the board list comes in one response and has no
		// further pages.
		mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		if(savedInstanceState != null){
			//恢复内容
			mBoardData = (List<ForumList>) savedInstanceState.getSerializable("boardExpandableData");
			// The restored list is only there if onSaveInstanceState found it non-empty.
			addGroupItems(mBoardData, true);
			notifyDataSetChanged();
			
		}else{
			

			getDataFromLocal();

			/**第一次进来，手动刷新并在网络不稳定，
			 * 如果已经保存状态。第二次进来不需判断**/
			if (mBoardData == null || mBoardData.isEmpty()) {
				if (isNetworkConnected()) {
					// While the network is up, the mode is briefly set to manual refresh only.
					// After 500 ms the view shows the refreshing state, and PULL_FROM_START is
					// restored so the user can pull again.
					mRefreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
					
					mRefreshView.postDelayed(new Runnable() {

	                    @Override
	                    public void run() {
	                        mRefreshView.setRefreshing(true);
	                        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	                    }

	                }, 500);

				} else {
					showToast("网络连接有误!");
				}
			}
		}

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		// Only a non-empty list is saved. The cast needs the list held in mBoardData to be
		// serializable.
		if (mBoardData != null && !mBoardData.isEmpty()) {
			outState.putSerializable("boardExpandableData", (Serializable) mBoardData);
		}
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_BOARD_DETAIL:
		case ActivityRequestCode.REQUEST_SEND_BBS_FOR_RESULT:
		case ActivityRequestCode.REQUEST_BBS_FOR_RESULT:
		case ActivityRequestCode.REQUEST_REPLY_BBS_FOR_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				/**从本地缓存刷新**/
				getDataFromLocal();
			}
			break;
		}
	}

	/**
	 * The read path must match the one in store(). Whatever the file yields replaces mBoardData
	 * and the groups on screen.
	 */
	private void getDataFromLocal() {
		mBoardData = (List<ForumList>) FileUtils
				.ReadObjectFile(LorraToApplication.getInstance()
						.getObjectDiskCacheDir().getPath() + "/board_data");
		addGroupItems(mBoardData, true);
		notifyDataSetChanged();
	}

	private void initView(View view) {
		super.initExpListView(view);
		setExpAdapter(new BoardExpandableAdapter(getActionBarActivity(), true));
		getmExpListView().setOnChildClickListener(onChildClickListener);
	}

	

	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The child is found by position: first the group at groupPosition, then its forum at
			// childPosition. Returning true marks the click as handled.
			Forum child = ((ForumList) getmExpAdapter().getGroup(groupPosition)).getForums().get(childPosition);
			gotoBoardDetail(child);
			return true;
		}
	};

	private void getBoardData() {

		getAPIManager("request_board_expandable_data",new ICallBack<APIManagerEvent<ResourceListForumData>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<ResourceListForumData> e) {
						// The same list is shown and then stored, so the next local read matches
						// what is on screen.
						mBoardData = e.data.getForumlist();
						addGroupItems(mBoardData, true);
						notifyDataSetChanged();
						store(e.data.getForumlist());

					}

				}, new Runnable() {

					@Override
					public void run() {
						stopRefreshOrLoadMore();
					}

				}).getBoardExpandableData();
	}

	private void store(List<ForumList> list) {
		FileUtils.WriteObjectFile(LorraToApplication.getInstance()
				.getObjectDiskCacheDir().getPath() + "/board_data", list);
	}

	
	
	private void gotoBoardDetail(Forum child) {
		Intent intent = new Intent(getActivity(), BoardDetailActivity.class);
		intent.putExtra(KEY_EXTRA_FORUM, child);
		// The request starts from the activity, so REQUEST_BOARD_DETAIL reaches this fragment's
		// onActivityResult only if the host activity passes the result on.
		getActivity().startActivityForResult(intent,
				ActivityRequestCode.REQUEST_BOARD_DETAIL);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// A pull-down is the only path that reaches the network. Local reads happen elsewhere.
		getBoardData();
	}
}
