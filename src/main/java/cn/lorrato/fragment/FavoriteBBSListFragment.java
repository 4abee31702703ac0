/*
 * Shows the user's favorite threads by overriding the base list fragment's data load. isFav
 * reports true to the base class. getBBSListData queries the shared database helper on a
 * background thread and adds the rows to the list. Returning from any started activity reloads the
 * list.
 */
package cn.lorrato.fragment;

import android.content.Intent;
import android.os.AsyncTask;

import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.base.BBSBaseListFragment;
import cn.lorrato.model.bbs.BBSDetailModel;

import java.util.List;

public class FavoriteBBSListFragment extends BBSBaseListFragment {
	@Override
	public boolean isFav() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getBBSListData(true);
	}
	
	/**
	 * The _isStart flag is ignored; each call loads the full set of favorites.
	 */
	@Override
	protected void getBBSListData(boolean _isStart) {
		new AsyncTask<PhotoFonsDataBaseHelper, Integer, List<BBSDetailModel>>() {

			@Override
			protected List<BBSDetailModel> doInBackground(
					PhotoFonsDataBaseHelper... params) {
				return null != params[0] ? 
						params[0].getFavoriteThread(getmResolver()) : null;
			}
			
			
			@Override
			protected void onPostExecute(List<BBSDetailModel> result) {
				super.onPostExecute(result);
				// A null result leaves the current items unchanged.
				if (null != result) {
					addItems(result, true);
					notifyDataSetChanged();
				}
				// Reached for null results too, so the refresh or load-more indicator always ends.
				stopRefreshOrLoadMore();
			}
		}.execute(PhotoFonsDataBaseHelper.getInstance());
	}
	
}
