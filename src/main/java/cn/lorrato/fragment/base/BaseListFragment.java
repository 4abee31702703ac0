/*
 * Base for screens that show a pull-to-refresh ListView backed by a PhotofonsBaseAdapter, with a
 * page counter for paged loading. The list starts with pull-down only. Clicks and pull gestures
 * come back to this fragment, and subclasses override those callbacks and feed items in through
 * the add methods.
 */
package cn.lorrato.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorrato.R;
import cn.lorrato.adapter.base.PhotofonsBaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class BaseListFragment<T> extends PhotoFonsBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PhotofonsBaseAdapter<T> mAdapter;
	protected PullToRefreshListView mRefreshView;

	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		mRefreshView = (PullToRefreshListView) view.findViewById(R.id.baseListView);
		mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setOnItemClickListener(this);
	}

	/**
	 * true also enables pulling from the end to load more, while false leaves pull-down only.
	 */
	protected void setRefreshAndLoadmoreMode(boolean enable) {
		mRefreshView.setMode(enable ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/**
	 * 起始页
	 */
	public int getPage(boolean isStart) {
		// Each call changes the counter: calls with true, false, false return 1, 2, 3, and a later
		// true starts again at 1.
		if (isStart) {
			page = 1;
		} else {
			page += 1;
		}
		return page;
	}

	/**
	 * An adapter must have been set before this is called.
	 */
	public List<T> getData() {
		return mAdapter.getData();
	}

	protected void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void setListAdapter() {
		setListAdapter(mAdapter);
	}

	/**
	 * A null adapter is ignored. setAdapter only stores an adapter, and setListAdapter() then
	 * attaches the stored one to the view.
	 */
	protected void setListAdapter(PhotofonsBaseAdapter<T> _adapter) {
		if (_adapter != null) {
			this.mAdapter = _adapter;
			mRefreshView.setAdapter(mAdapter);
		}
	}

	protected void setAdapter(PhotofonsBaseAdapter<T> adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void addItem(T item) {
		mAdapter.addItem(item);
	}

	public void addItems(List<T> items) {
		mAdapter.addItems(items);
	}

	public void addItems(List<T> items, boolean isStart) {
		mAdapter.addItems(items, isStart);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	public void stopRefreshOrLoadMore() {
		// The check lets this be called before the view exists.
		if (mRefreshView != null) {
			mRefreshView.onRefreshComplete();
		}
	}
}
