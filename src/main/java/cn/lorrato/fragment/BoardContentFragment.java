/*
 * Shows the post list of one board, page by page. The board arrives as a serialized Forum under
 * "forum" in the arguments and is restored in onCreate. Its fid and the page number are sent to
 * the API manager. Results that are not empty are added, load-more is switched off on the last
 * page, and the finish runnable ends the refresh.
 */
package cn.lorrato.fragment;

import android.os.Bundle;

import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.fragment.base.BBSBaseListFragment;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;

import java.util.List;

import org.firefox.event.ICallBack;

public class BoardContentFragment extends BBSBaseListFragment {

	private Forum mForum;

	public BoardContentFragment() {
	}

	/**
	 * The arguments bundle is what the system restores when it recreates the fragment through the
	 * empty constructor, so mForum is only read back in onCreate.
	 */
	public BoardContentFragment(Forum forum) {
		Bundle args = new Bundle();
		args.putSerializable("forum", forum);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mForum = (Forum) getArguments().getSerializable("forum");
	}

	@Override
	public boolean isFav() {
		return false;
	}

	@Override
	protected void getBBSListData(final boolean _isStart) {

		// The trailing getBBSListData call belongs to the API manager, not to this override, so it
		// does not recurse. The fid and page are sent as strings.
		getAPIManager("request_bbs_list_data",new ICallBack<APIManagerEvent<APIResult<List<BBSDetailModel>>>>() {
					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<List<BBSDetailModel>>> e) {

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

				}).getBBSListData(mForum.getFid() + "",
						getPage(_isStart) + "");
	}

}
