/*
 * Lists the user's favorite albums from the local database in a pull-to-refresh grid or list. The
 * layout is chosen by mStyle, which stays Card, so the grid branch is the one used. Start-up
 * follows a fixed order: onCreateView disables pulling, init triggers a programmatic refresh after
 * 500 ms, and the refresh listener calls loadDataFromLocal. That method queries every album on a
 * background thread and installs an AlbumListAdapter. The lazily built helper is cached in
 * mAlbumHelper and reused by each reload.
 */
package cn.lorrato.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.lorrato.R;
import cn.lorrato.adapter.AlbumListAdapter;
import cn.lorrato.db.AlbumHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.model.Album;
import cn.lorrato.model.zhangwo.UserSession;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.StartActivityHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 我的收藏，影集
 * 
 */
public class FavoriteAlbumFragment extends Fragment implements AdapterView.OnItemClickListener {
	private AlbumStyle mStyle = AlbumStyle.Card;
	
	private AlbumHelper mAlbumHelper;
	
	/**
	 * Returns the cached helper, or builds it from the current user session's username. It returns
	 * null when there is no activity or no session, and the next call retries.
	 */
	private AlbumHelper getAlbumHelper() {
		if (getActivity() != null && mAlbumHelper == null) {
			UserSession session = PFUtils.getPFApplication(getActivity()).getUserSession();
			if (session != null) {
				mAlbumHelper = new AlbumHelper(new LorraToOpenHelper(getActivity(), session.getUsername(), 2));
			}
		}
		return mAlbumHelper;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The inflated layout must contain the id looked up in the matching branch below; a style
	    // that matches neither branch returns the layout with no listeners attached.
	    View layout = inflater.inflate(mStyle.LAYOUT_ID, container, false);
	    
		if (AlbumStyle.Card.equals(mStyle)) {
			final PullToRefreshGridView refreshView = (PullToRefreshGridView) layout.findViewById(R.id.album_cardstyle_refreshview);
			// Pulling is blocked until the delayed refresh in init has begun.
			refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			refreshView.setOnItemClickListener(this);
		    refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadDataFromLocal(refreshView);
				}

				// Pull-up never fires, because the mode only changes to PULL_FROM_START.
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					
				}
		    });
			
			init(refreshView);
		} else if (AlbumStyle.Landscape.equals(mStyle)) {
			final PullToRefreshListView refreshView = (PullToRefreshListView) layout.findViewById(R.id.base_list_refreshview);
			refreshView.setDividerDrawable(null);
			refreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			refreshView.setOnItemClickListener(this);
		    refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					loadDataFromLocal(refreshView);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
				}
		    });
			
			init(refreshView);
		}
		return layout;
	}
	
	/**
	 * After 500 ms on the UI thread, setRefreshing(true) makes the library invoke
	 * onPullDownToRefresh, which performs the first load. Only then is pulling from the top
	 * enabled for manual reloads.
	 */
	private void init(final PullToRefreshBase<?> refreshView) {
		refreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshView.setRefreshing(true);
				
				refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}, 500);
	}
	
	/**
	 * 从本地数据库获取影集
	 * 
	 * @param refreshView
	 */
	private void loadDataFromLocal(final PullToRefreshBase<?> refreshView) {
		new AsyncTask<AlbumHelper, Integer, List<Album>>() {
			
			@Override
			protected List<Album> doInBackground(AlbumHelper... params) {
				// The helper comes from getAlbumHelper and is null with no session. The query is
				// then skipped and null reaches onPostExecute.
				AlbumHelper helper = params[0];
				if (helper != null) {
					return helper.queryAll();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Album> result) {
				super.onPostExecute(result);
				if (refreshView != null) {
			    	View adapterView = refreshView.getRefreshableView();
			    	// A new AlbumListAdapter is built on every load and replaces the previous one,
			    	// with false passed as its third argument.
			    	if (adapterView instanceof ListView) {
			    		((ListView)adapterView).setAdapter(new AlbumListAdapter(result, mStyle, false));
			    	} else if (adapterView instanceof GridView) {
			    		((GridView) adapterView).setAdapter(new AlbumListAdapter(result, mStyle, false));
			    	}
			    	// Runs for either view type, so the refresh indicator ends even when neither
			    	// branch matched.
			    	refreshView.onRefreshComplete();
		    	}
			}
		}.execute(getAlbumHelper());
	}
	
	/**
	 * The item at the clicked position is cast to String and opens the album, with -1 for both
	 * numeric arguments.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StartActivityHelper.startActivityToAlbum(
						view.getContext(), -1, -1, (String) parent.getAdapter().getItem(position));
	}
}
