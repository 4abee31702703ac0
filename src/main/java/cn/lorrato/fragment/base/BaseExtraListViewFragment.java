/*
 * Base for screens with a pull-to-refresh expandable list that keeps at most one group open and
 * remembers which group was open. The positions map is static, so the remembered group outlives
 * the fragment and is shared by every instance; -1 means there is no group to restore.
 * initExpListView must run on the inflated view before an adapter is set or data is refreshed,
 * because it assigns the list view those calls use. After each refresh notifyDataSetChanged
 * reopens the remembered group, and expanding it calls back into the listener, which records it
 * again.
 */
package cn.lorrato.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import cn.lorrato.R;
import cn.lorrato.adapter.base.PhotofonsExpandableBaseAdapter;
import cn.lorrato.model.bbs.ExpandModeData;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.HashMap;
import java.util.List;

public class BaseExtraListViewFragment<T> extends PhotoFonsBaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView> {

	protected PullToRefreshExpandableListView mRefreshView;

	private ExpandableListView mExpListView;
	private PhotofonsExpandableBaseAdapter<T> mExpAdapter;

	public enum PositionType {
		BOARD_GROUP_POSITION,
		FAVORITE_BOARD_GROUP_POSITION,
		DEFAULT
	};

	// 保存论坛和收藏之间切换时用于展开上一次位置
	private final static HashMap<PositionType, Integer> positions = new HashMap<PositionType, Integer>();
	static {
		positions.put(PositionType.BOARD_GROUP_POSITION, 0);
		positions.put(PositionType.FAVORITE_BOARD_GROUP_POSITION, 0);
		positions.put(PositionType.DEFAULT, 0);
	}

	private PositionType type = PositionType.DEFAULT;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_expandable_listview, container, false);
	}

	protected void initExpListView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		mRefreshView = (PullToRefreshExpandableListView) view.findViewById(R.id.baseExpListView);
		mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshView.setOnRefreshListener(this);
		mExpListView = mRefreshView.getRefreshableView();

		// Collapsing every other group keeps only one group open, and the index is then recorded
		// for the current type.
		mExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int count = mExpListView.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						mExpListView.collapseGroup(i);
					}
				}
				changeGroupPosition(groupPosition);
			}
		});
	}

	/**
	 * For the board and favorite types an expanded group is stored under the current type. A
	 * collapsed or unknown index, or any call with the default type, sets both entries to -1. For
	 * example, type BOARD_GROUP_POSITION with group 3 open stores 3, while the same call after the
	 * user closed group 3 stores -1 under both.
	 */
	protected void changeGroupPosition(int groupPosition) {
		switch (type) {
			case BOARD_GROUP_POSITION:
			case FAVORITE_BOARD_GROUP_POSITION:
				if (mExpListView.isGroupExpanded(groupPosition)) {
					positions.put(type, groupPosition);
				} else {
					positions.put(PositionType.BOARD_GROUP_POSITION, -1);
					positions.put(PositionType.FAVORITE_BOARD_GROUP_POSITION, -1);
				}
				break;
			default:
				positions.put(PositionType.BOARD_GROUP_POSITION, -1);
				positions.put(PositionType.FAVORITE_BOARD_GROUP_POSITION, -1);
				break;
		}
	}

	protected void setExpAdapter() {
		setExpAdapter(mExpAdapter);
	}

	/**
	 * A null adapter is ignored and the earlier one stays attached. setmExpAdapter only stores an
	 * adapter, and setExpAdapter() then attaches the stored one.
	 */
	protected void setExpAdapter(PhotofonsExpandableBaseAdapter<T> _ExpAdapter) {
		if (_ExpAdapter != null) {
			this.mExpAdapter = _ExpAdapter;
			mExpListView.setAdapter(mExpAdapter);
		}
	}

	protected PhotofonsExpandableBaseAdapter<T> getmExpAdapter() {
		return mExpAdapter;
	}

	protected void setmExpAdapter(PhotofonsExpandableBaseAdapter<T> mExpAdapter) {
		this.mExpAdapter = mExpAdapter;
	}

	protected ExpandableListView getmExpListView() {
		return mExpListView;
	}

	protected void addGroupItems(List<? extends ExpandModeData<T>> items, boolean isStart) {
		mExpAdapter.addGroupItems(items, isStart);
	}

	protected void addGroupItems(List<ExpandModeData<T>> items) {
		mExpAdapter.addGroupItems(items);
	}

	protected void addGroupItem(ExpandModeData<T> item) {
		mExpAdapter.addGroupItem(item);
	}

	protected void addChildItems(int groupIndex, List<T> items, boolean isStart) {
		mExpAdapter.addChildItems(groupIndex, items, isStart);
	}

	protected void addChildItems(int groupIndex, List<T> items) {
		mExpAdapter.addChildItems(groupIndex, items);
	}

	protected void addChildItem(int groupIndex, T item) {
		mExpAdapter.addChildItem(groupIndex, item);
	}

	protected void notifyDataSetChanged() {
		if (mExpAdapter != null) {
			mExpAdapter.notifyDataSetChanged();
		}
		// Example: with BOARD_GROUP_POSITION stored as 2, a refresh with five groups expands group
		// 2. A refresh with two groups passes -1 instead, clearing both entries so nothing is
		// reopened next time. With the default type the stored 0 opens group 0 whenever a group
		// exists.
		if (positions.get(getType()) != -1) {
			if (mExpAdapter.getGroupCount() > positions.get(getType())) {
				mExpListView.expandGroup(positions.get(getType()));
			} else {
				changeGroupPosition(-1);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

	}

	public void stopRefreshOrLoadMore() {
		if (mRefreshView != null) {
			mRefreshView.onRefreshComplete();
		}
	}

	public PositionType getType() {
		return type;
	}

	public void setType(PositionType type) {
		this.type = type;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Checks the remembered group once more: if the user collapsed it, both entries are reset
		// to -1 so it is not reopened later.
		changeGroupPosition(positions.get(type));
	}
}
