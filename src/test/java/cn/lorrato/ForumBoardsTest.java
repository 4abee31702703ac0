/*
 * Tests the forum home inside the main screen, opened on its bubble tab with a second-level tab
 * chosen by an extra. It covers the board groups loaded from the server and written to a cache
 * file, and a pre-filled cache shown without the server. It also covers the latest threads, my
 * threads and favourite boards tabs. The helpers reach each tab's list through BBSFragment's child
 * fragment manager. cacheFile names board_data in the app's object disk cache directory, which
 * tests delete or fill before opening the screen.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.firefox.utils.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.lorrato.activity.BoardDetailActivity;
import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.BBSFragment;
import cn.lorrato.fragment.BBSMySpaceFragment;
import cn.lorrato.fragment.BBSSpotNewsFragment;
import cn.lorrato.fragment.BoardFragment;
import cn.lorrato.fragment.FavoriteBoardFragment;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.model.bbs.ForumList;

/** Jobs 9 and 10: the forum home's boards (from the server, kept in the disk cache) and its other tabs. */
public class ForumBoardsTest extends AppTestBase {

	private static String cacheFile() {
		return LorraToApplication.getInstance().getObjectDiskCacheDir().getPath() + "/board_data";
	}

	/**
	 * tab selects the main screen's bubble tab, and tab_second selects which of the forum home's
	 * tabs to show.
	 */
	private static LorraToActivity openForum(int tabSecond) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorraToActivity.class)
				.putExtra("tab", LorraToActivity.TAB_BUBBLE).putExtra("tab_second", tabSecond);
		return Robolectric.buildActivity(LorraToActivity.class, intent).setup().get();
	}

	private static BBSFragment forum(LorraToActivity activity) {
		return ForumData.fragment(activity.getSupportFragmentManager(), BBSFragment.class);
	}

	/**
	 * The boards tab uses an expandable list whose groups are ForumList and whose children are
	 * Forum.
	 */
	private static PullToRefreshExpandableListView boardList(LorraToActivity activity) {
		BoardFragment boards = ForumData.fragment(forum(activity).getChildFragmentManager(), BoardFragment.class);
		return (PullToRefreshExpandableListView) boards.getView().findViewById(R.id.baseExpListView);
	}

	private static PullToRefreshListView list(LorraToActivity activity, Class<? extends android.support.v4.app.Fragment> tab) {
		return (PullToRefreshListView) ForumData.fragment(forum(activity).getChildFragmentManager(), tab)
				.getView().findViewById(R.id.baseListView);
	}


	@Test
	public void boardsComeFromTheServerAreCachedAndOpenTheirThreadList() {
		// Deleting the cache file makes the boards come from the server, and the test then finds
		// them written back to the file.
		new java.io.File(cacheFile()).delete();
		LorraToActivity activity = openForum(LorraToActivity.TAB_SECOND_DEFAULT);
		PullToRefreshExpandableListView view = boardList(activity);
		ExpandableListView list = view.getRefreshableView();
		// Waits for the first group to appear, since the server load finishes on its own schedule.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("摄影交流", ((ForumList) adapter.getGroup(0)).getName());
		assertEquals("站务", ((ForumList) adapter.getGroup(1)).getName());
		assertEquals("器材讨论", ((Forum) adapter.getChild(0, 0)).getName());
		assertEquals("作品展示", ((Forum) adapter.getChild(0, 1)).getName());
		// The cache holds the same groups as a serialized list, read back here with
		// FileUtils.ReadObjectFile.
		@SuppressWarnings("unchecked")
		List<ForumList> cached = (List<ForumList>) FileUtils.ReadObjectFile(cacheFile());
		assertEquals(2, cached.size());
		assertEquals("器材讨论", cached.get(0).getForums().get(0).getName());

		// A child gets a flat list position only once its group is expanded; getFlatListPosition
		// then maps group 0, child 0 to the row to click.
		list.expandGroup(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BoardDetailActivity.class.getName(), next.intent.getComponent().getClassName());
		// The board screen is started for a result with request code 20030, with the chosen Forum
		// under KEY_EXTRA_FORUM.
		assertEquals(20030, next.requestCode);
		Forum board = (Forum) next.intent.getSerializableExtra(BoardFragment.KEY_EXTRA_FORUM);
		assertEquals(2, board.getFid());
		assertEquals("器材讨论", board.getName());
	}

	@Test
	public void aFreshBoardListShowsTheCachedGroupsWithoutTheServer() {
		List<ForumList> groups = ForumData.groups();
		// Only the second group is cached, so a list showing exactly that one group must have come
		// from the cache.
		FileUtils.WriteObjectFile(cacheFile(), new ArrayList<>(groups.subList(1, 2)));

		LorraToActivity activity = openForum(LorraToActivity.TAB_SECOND_DEFAULT);
		ExpandableListView list = boardList(activity).getRefreshableView();
		// There is one group right after setup, so the cache is already shown while the screen is
		// built.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Three more seconds pass and the count stays at 1, so within that time the cached list is
		// not replaced by the server's two groups.
		advance(3000);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("站务", ((ForumList) list.getExpandableListAdapter().getGroup(0)).getName());
	}

	@Test
	public void latestThreadsMyThreadsAndFavouriteBoardsTabs() {
		login("alice", "alice123");
		Forum board = ForumData.board(3);
		// Stores board 3 as a favourite in the provider before the screen opens, so the favourites
		// tab has a row to show.
		PhotoFonsDataBaseHelper.getInstance().insertFavoriteBoard(
				RuntimeEnvironment.getApplication().getContentResolver(), board);

		LorraToActivity activity = openForum(LorraToActivity.TAB_SECOND_MYBBS);
		advance(600);
		PullToRefreshListView[] tabs = {list(activity, BBSSpotNewsFragment.class),
				list(activity, BBSMySpaceFragment.class), list(activity, FavoriteBoardFragment.class)};
		ListView latest = tabs[0].getRefreshableView();
		ListView mine = tabs[1].getRefreshableView();
		ListView favourites = tabs[2].getRefreshableView();
		// The favourites list may have no adapter until its load ends, hence the null check before
		// the count.
		waitFor(() -> !ForumData.tids(latest).isEmpty() && !ForumData.tids(mine).isEmpty() && favourites.getAdapter() != null
				&& favourites.getAdapter().getCount() > 0);

		assertEquals(ForumData.serverTids("ac=viewnewthread&page=1"), ForumData.tids(latest));
		assertEquals(ForumData.serverTids("ac=mythread&page=1"), ForumData.tids(mine));
		// Alice has three threads on the server, and every BBSDetailModel row in the tab carries
		// her name; rows of other types are skipped.
		assertEquals(3, ForumData.tids(mine).size());
		for (int i = 0; i < mine.getAdapter().getCount(); i++) {
			if (mine.getAdapter().getItem(i) instanceof BBSDetailModel) {
				assertEquals("alice", ((BBSDetailModel) mine.getAdapter().getItem(i)).getUsername());
			}
		}

		int position = -1;
		// Takes the last Forum row, since the adapter may hold rows of other types; position stays
		// -1 if there is none.
		for (int i = 0; i < favourites.getAdapter().getCount(); i++) {
			if (favourites.getAdapter().getItem(i) instanceof Forum) {
				position = i;
			}
		}
		assertEquals("作品展示", ((Forum) favourites.getAdapter().getItem(position)).getName());
		favourites.performItemClick(null, position, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BoardDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, ((Forum) next.getSerializableExtra("key_extra_forum")).getFid());
	}

	@Test
	public void myThreadsAskAGuestToLogIn() {
		LorraToActivity activity = openForum(LorraToActivity.TAB_SECOND_MYBBS);
		PullToRefreshListView view = list(activity, BBSMySpaceFragment.class);
		ListView mine = view.getRefreshableView();
		advance(600);
		// A pull-down made as a guest loads nothing: the tab shows a toast and its list stays
		// without threads.
		pull(view, false);
		assertEquals("您尚未登录", lastToast());
		assertTrue(ForumData.tids(mine).isEmpty());
	}

}
