/*
 * Adapts a string array to a list view, one row per string in the platform's one-line text row; a
 * recycled row is filled again rather than inflated anew.
 */
package cn.lorrato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One plain text row per string.
 */
public class StringListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mData;

	public StringListAdapter(Context context, String[] data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows instead of failing.
		return mData == null ? 0 : mData.length;
	}

	@Override
	public String getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's one-line row is a bare TextView, which the cast below relies on.
			convertView = LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mData[position]);
		return convertView;
	}

}
