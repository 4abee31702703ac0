/*
 * Lists the logged-in user's own posts, page by page, on the shared list base. Loading needs a
 * login. Without one, a toast is shown and the refresh indicator is stopped at once, and no
 * request is made. When the favorites screen returns success, the list is reloaded from the first
 * page.
 */
package cn.lorrato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.base.BBSBaseListFragment;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;

import java.util.List;

import org.firefox.event.ICallBack;

public class BBSMySpaceFragment extends BBSBaseListFragment {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_FAVORITE_FOR_RESULT:
			// A successful result reloads the list from the first page.
			if (resultCode == Activity.RESULT_OK) {
				getBBSListData(true);
			}
			break;
		}
	}

	@Override
	public boolean isFav() {
		return false;
	}

	@Override
	protected void getBBSListData(final boolean _isStart) {
		if (!isLogin()) {
			Toast.makeText(getActivity(), "您尚未登录", Toast.LENGTH_SHORT).show();
			// This stop is needed because no request runs here, so no finish runnable will end the
			// pull-to-refresh state.
			stopRefreshOrLoadMore();
		} else {

			getAPIManager("request_bbs_mine_list_data",new ICallBack<APIManagerEvent<APIResult<List<BBSDetailModel>>>>() {
				@Override
				public void CallBackFunction(
						APIManagerEvent<APIResult<List<BBSDetailModel>>> e) {

					if (isActivityAlive() && e != null
							&& e.data.getForumPosts() != null
							&& !e.data.getForumPosts().isEmpty()) {
						addItems(e.data.getForumPosts(), _isStart);
						// Unlike the other post lists, the page count is not checked here, so
						// load-more stays on. A request that returns no posts leaves the list as
						// it was.
						setRefreshAndLoadmoreMode(true);
						notifyDataSetChanged();
					}

				}

			}, new Runnable() {

				@Override
				public void run() {
					stopRefreshOrLoadMore();
				}

			}).getBBSMineListData(getPage(_isStart) + "");
		}
	}

}
