/*
 * Base for forum post lists: it fills a pull-to-refresh list of BBSDetailModel items, opens a
 * detail screen on tap and keeps the loaded items across state saves. Subclasses supply isFav and
 * getBBSListData. Both pull gestures call getBBSListData, with true for the first page and false
 * for the next.
 */
package cn.lorrato.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorrato.activity.BBSDetailActivity;
import cn.lorrato.adapter.BaseBBSListItemAdapter;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.model.bbs.BBSDetailModel;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.List;

public abstract class BBSBaseListFragment extends BaseListFragment<BBSDetailModel> {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new BaseBBSListItemAdapter(getActionBarActivity(), isFav()));
		// The first load starts only when no login is needed or the user is logged in. During the
		// 500 ms wait the list accepts only programmatic refresh. The refresh indicator is then
		// shown and pull-down is allowed again.
		if (!isNeedCheckLogin() || isLogin()) {
			mRefreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			mRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshView.setRefreshing(true);
					mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}, 500);
		}
	}

	public abstract boolean isFav();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A missing or empty list is not saved, so useSavedInstanceState then returns false. The
		// adapter's list must implement Serializable for this cast to hold.
		if (getData() != null && !getData().isEmpty()) {
			outState.putSerializable("bbs_list_data", (Serializable) getData());
		}
	}

	/**
	 * Restores the list saved under "bbs_list_data" into the adapter and redraws it, returning
	 * true only when such a list was found.
	 */
	protected boolean useSavedInstanceState(Bundle savedInstanceState) {
		boolean useSavedInstanceState = false;
		if (savedInstanceState != null && savedInstanceState.containsKey("bbs_list_data")) {
			List<BBSDetailModel> data = (List<BBSDetailModel>) savedInstanceState.getSerializable("bbs_list_data");
			addItems(data);
			notifyDataSetChanged();
			useSavedInstanceState = true;
		}
		return useSavedInstanceState;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(getActivity(), BBSDetailActivity.class);
		intent.putExtra("bbs_detail_item", (BBSDetailModel) parent.getItemAtPosition(position));
		// The activity starts the detail screen, so the result reaches the activity's
		// onActivityResult, not this fragment's.
		getActivity().startActivityForResult(intent, ActivityRequestCode.REQUEST_SEND_BBS_FOR_RESULT);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getBBSListData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getBBSListData(false);
	}

	/**
	 * 获取论坛列表信息
	 */
	protected abstract void getBBSListData(boolean isStart);

}
