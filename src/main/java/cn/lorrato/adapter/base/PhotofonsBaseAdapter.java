package cn.lorrato.adapter.base;

import android.widget.BaseAdapter;

import cn.lorrato.activity.PhotoFonsBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. Subclasses only build the rows.
 */
public abstract class PhotofonsBaseAdapter<T> extends BaseAdapter {
	private List<T> mData = new ArrayList<T>();
	protected PhotoFonsBaseActivity mActivity;

	public PhotofonsBaseAdapter(PhotoFonsBaseActivity activity) {
		this.mActivity = activity;
	}

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(T item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		addItems(items, false);
	}

	/**
	 * isStart replaces the current items (first page); otherwise the items are appended. A null
	 * list adds nothing, but with isStart it still clears.
	 */
	public void addItems(List<T> items, boolean isStart) {
		if (isStart) {
			mData.clear();
		}
		if (items != null) {
			mData.addAll(items);
		}
		notifyDataSetChanged();
	}
}
