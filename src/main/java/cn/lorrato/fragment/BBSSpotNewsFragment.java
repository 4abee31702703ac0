/*
 * Shows the newest posts across the forum as a paged pull-to-refresh list, with no forum argument.
 * Each load requests one page. Posts that arrive are added through the base list, load-more is
 * disabled once the returned page equals the page count, and the finish runnable always stops the
 * refresh indicator.
 */
package cn.lorrato.fragment;

import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.fragment.base.BBSBaseListFragment;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;

import java.util.List;

import org.firefox.event.ICallBack;

public class BBSSpotNewsFragment extends BBSBaseListFragment {

	@Override
	public boolean isFav() {
		return false;
	}

	@Override
	protected void getBBSListData(final boolean _isStart) {

		getAPIManager("request_bbs_new_list_data",new ICallBack<APIManagerEvent<APIResult<List<BBSDetailModel>>>>() {
					@Override
					public void CallBackFunction(APIManagerEvent<APIResult<List<BBSDetailModel>>> e) {

						// An empty or missing post list changes nothing, so the current items stay
						// on screen.
						if (isActivityAlive() && e != null
								&& e.data.getForumPosts() != null
								&& !e.data.getForumPosts().isEmpty()) {
							addItems(e.data.getForumPosts(), _isStart);
							//是否是最后一页
							if (e.data.getPage() == e.data.getPages()) {
								setRefreshAndLoadmoreMode(false);
							} else {
								setRefreshAndLoadmoreMode(true);
							}
							notifyDataSetChanged();
						}

					}

				}, new Runnable() {

					@Override
					public void run() {
						stopRefreshOrLoadMore();
					}

				}).getBBSNewListData(getPage(_isStart) + "");

	}

}
