/*
 * Tests the favourites screen against data stored the way the app's favourite buttons store it.
 * One article, one album photo, one board and one thread are read from the server. They are saved
 * through the article and album helpers and the forum database helper. The activity's tabs are
 * then checked to show exactly those. open starts the activity and records its tab fragment's
 * child manager in tabs, which tab searches, so open must run before tab or articles. A last login
 * as another user must show no articles.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.lorrato.activity.MyFavoriteActivity;
import cn.lorrato.db.AlbumHelper;
import cn.lorrato.db.ArticleHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.FavoriteAlbumFragment;
import cn.lorrato.fragment.FavoriteArticleListFragment;
import cn.lorrato.fragment.FavoriteBBSListFragment;
import cn.lorrato.fragment.FavoriteBoardFragment;
import cn.lorrato.fragment.MyFavoriteTabFragment;
import cn.lorrato.model.Album;
import cn.lorrato.model.Article;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;

public class MyFavoritesTest extends AppTestBase {

	private final Gson gson = new Gson();
	private FragmentManager tabs;

	/** The first item of a list in the server's answer to path. */
	private <T> T first(String path, Class<T> type, String... keys) {
		// Keys are followed one level at a time, and when the current value is an array its first
		// element is used. For the forum list, "forumlist" then "forums" gives the forums of the
		// first group.
		JsonElement e = gson.fromJson(post(path, ""), JsonObject.class);
		for (String key : keys) {
			e = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject().get(key) : e.getAsJsonObject().get(key);
		}
		// The last key must name an array, and its first element is converted to type.
		return gson.fromJson(e.getAsJsonArray().get(0), type);
	}

	private <T extends Fragment> T tab(Class<T> type) {
		for (Fragment f : tabs.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getName());
	}

	private MyFavoriteActivity open() {
		MyFavoriteActivity activity = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFavoriteTabFragment) {
				// Keeps the child manager of the last matching fragment. tabs is left as it was
				// when none is found.
				tabs = f.getChildFragmentManager();
			}
		}
		// Advancing 600 ms lets the tab fragments be created and start loading before they are
		// searched.
		advance(600);
		return activity;
	}

	private ListAdapter articles() {
		PullToRefreshListView refresh = (PullToRefreshListView) tab(FavoriteArticleListFragment.class).getView()
				.findViewById(R.id.base_list_refreshview);
		// Waits for an adapter and for the refresh to end, then unwraps the header adapter so the
		// count holds only favourite rows.
		waitFor(() -> refresh.getRefreshableView().getAdapter() != null && !refresh.isRefreshing());
		return ((HeaderViewListAdapter) refresh.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	@Test
	public void showsTheFavouritesTheUserStored() {
		login("alice", "alice123");
		// stored as the favourite buttons of the article, photo, board and thread screens do
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		Article article = first("mpi.php?ac=topnews", Article.class, "res", "list");
		// Both helpers open storage for alice, the user now logged in.
		assertTrue(new ArticleHelper(new LorraToOpenHelper(context, "alice", 2)).save(article));
		Album photo = first("api.php?ac=album&id=102", Album.class, "res", "list");
		assertTrue(new AlbumHelper(new LorraToOpenHelper(context, "alice", 2)).save(photo));
		Forum board = first("mobile.php?ac=forumapi", Forum.class, "forumlist", "forums");
		PhotoFonsDataBaseHelper.getInstance().insertFavoriteBoard(resolver, board);
		BBSDetailModel thread = first("mobile.php?ac=forumdisplay&fid=2&page=1", BBSDetailModel.class, "forumPosts");
		assertTrue(PhotoFonsDataBaseHelper.getInstance().insertFavoriteThread(resolver, thread));

		MyFavoriteActivity activity = open();
		ListAdapter articles = articles();
		assertEquals(1, articles.getCount());
		assertEquals(article.getTitle(), ((Article) articles.getItem(0)).getTitle());

		PullToRefreshGridView photos = (PullToRefreshGridView) tab(FavoriteAlbumFragment.class).getView()
				.findViewById(R.id.album_cardstyle_refreshview);
		GridView grid = photos.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && !photos.isRefreshing());
		assertEquals(1, grid.getAdapter().getCount());
		// The grid adapter's item is compared directly with the photo's album id.
		assertEquals(photo.getAlbumid(), grid.getAdapter().getItem(0));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.base_pager_contentview);
		// Selecting page 3 and advancing the clock brings up the board and thread tabs before they
		// are searched.
		pager.setCurrentItem(3);
		advance(600);
		FavoriteBoardFragment boards = tab(FavoriteBoardFragment.class);
		waitFor(() -> !((PullToRefreshBase<?>) boards.getView().findViewById(R.id.baseListView)).isRefreshing());
		assertEquals(1, boards.getData().size());
		assertEquals(board.getName(), boards.getData().get(0).getName());
		FavoriteBBSListFragment threads = tab(FavoriteBBSListFragment.class);
		// The thread list is waited on until its data is non-empty.
		waitFor(() -> !threads.getData().isEmpty());
		assertEquals(1, threads.getData().size());
		assertEquals(thread.getTid(), threads.getData().get(0).getTid());

		// another user has favourites of his own
		LorraToApplication.getInstance().logout();
		login("bob", "bob123");
		open();
		// bob stored nothing, so his article tab is empty even though alice's rows remain.
		assertEquals(0, articles().getCount());
	}
}
