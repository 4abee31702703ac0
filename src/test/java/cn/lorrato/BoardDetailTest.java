/*
 * Tests a board's screen: threads and pinned threads in two tabs of a details fragment, paging,
 * favouriting the board in the local provider, and starting a new thread. It also covers
 * recreation and what a guest meets. open passes the Forum under key_extra_forum and sets the
 * activity up. Lists are compared by ForumData.tids against ForumData.serverTids for the same
 * query, in order.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.lorrato.activity.BBSSendActivity;
import cn.lorrato.activity.BoardDetailActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.BBSDetailsFragment;
import cn.lorrato.fragment.BBSHotsFragment;
import cn.lorrato.fragment.BoardContentFragment;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;

/** Job 11: a board's threads and pinned threads, paged; favourite the board; new thread. */
public class BoardDetailTest extends AppTestBase {

	private static BoardDetailActivity open(Forum board) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardDetailActivity.class)
				.putExtra("key_extra_forum", board);
		return Robolectric.buildActivity(BoardDetailActivity.class, intent).setup().get();
	}

	/**
	 * Finds the BBSDetailsFragment first, because the tab fragments sit in its child fragment
	 * manager rather than the activity's.
	 */
	private static PullToRefreshListView list(BoardDetailActivity activity, Class<? extends android.support.v4.app.Fragment> tab) {
		BBSDetailsFragment details = ForumData.fragment(activity.getSupportFragmentManager(), BBSDetailsFragment.class);
		return (PullToRefreshListView) ForumData.fragment(details.getChildFragmentManager(), tab).getView()
				.findViewById(R.id.baseListView);
	}



	@Test
	public void threadsPagedPinnedThreadsFavouriteAndNewThread() {
		login("alice", "alice123");
		Forum board = ForumData.board(2);
		BoardDetailActivity activity = open(board);
		// Moves the clock 600 ms so that work the screen posts with a delay at start runs before
		// the tab views are looked up.
		advance(600);
		PullToRefreshListView threads = list(activity, BoardContentFragment.class);
		PullToRefreshListView pinned = list(activity, BBSHotsFragment.class);
		// Waits until both tabs show at least one thread, since the two loads finish
		// independently.
		waitFor(() -> !ForumData.tids(threads.getRefreshableView()).isEmpty() && !ForumData.tids(pinned.getRefreshableView()).isEmpty());

		// expected starts as the server's page 1 and is extended with page 2 after the pull-up, so
		// the list must hold both pages in server order.
		List<String> expected = ForumData.serverTids("ac=forumdisplay&fid=2&page=1");
		assertEquals(expected, ForumData.tids(threads.getRefreshableView()));
		assertEquals(PullToRefreshBase.Mode.BOTH, threads.getMode());
		pull(threads, true);
		expected.addAll(ForumData.serverTids("ac=forumdisplay&fid=2&page=2"));
		waitFor(() -> ForumData.tids(threads.getRefreshableView()).size() == expected.size());
		assertEquals(expected, ForumData.tids(threads.getRefreshableView()));
		// After page 2 the mode drops from BOTH to PULL_FROM_START, so the screen offers no
		// further pull-up.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, threads.getMode());
		// The pinned tab holds only the first page of the toplist=yes query.
		assertEquals(ForumData.serverTids("ac=forumdisplay&fid=2&toplist=yes&page=1"), ForumData.tids(pinned.getRefreshableView()));

		CheckBox favourite = (CheckBox) activity.findViewById(R.id.tab_right_ctv);
		assertFalse(favourite.isChecked());
		favourite.performClick();
		assertTrue(favourite.isChecked());
		assertEquals("已经收藏", favourite.getText().toString());
		// The check reads the stored row from the provider, so the checkbox is known to reflect
		// real state and not only the view.
		assertTrue(PhotoFonsDataBaseHelper.getInstance().checkFavoriteBoardState(activity.getContentResolver(), board));
		favourite.performClick();
		assertFalse(PhotoFonsDataBaseHelper.getInstance().checkFavoriteBoardState(activity.getContentResolver(), board));
		assertEquals("收藏版块", favourite.getText().toString());

		activity.findViewById(R.id.btnGotoSendBBS).performClick();
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BBSSendActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("2", next.intent.getStringExtra("board_fid"));
		// The new-thread screen receives the board's fid as a string and is started for a result
		// with request code 20040.
		assertEquals(20040, next.requestCode);
	}

	/** Re-created by the system, as after rotation, the board shows its threads again. */
	@Test
	public void theBoardIsShownAgainAfterRecreation() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardDetailActivity.class)
				.putExtra("key_extra_forum", ForumData.board(2));
		// setup brings the first instance up to resumed; recreate then destroys it and builds a
		// new one from its saved state, which must load both tabs again.
		ActivityController<BoardDetailActivity> controller = Robolectric.buildActivity(BoardDetailActivity.class, intent).setup();
		advance(600);
		controller.recreate();
		advance(600);
		PullToRefreshListView threads = list(controller.get(), BoardContentFragment.class);
		PullToRefreshListView pinned = list(controller.get(), BBSHotsFragment.class);
		// The wait is the whole assertion: if either recreated tab stays empty, waitFor fails
		// after 20 seconds.
		waitFor(() -> !ForumData.tids(threads.getRefreshableView()).isEmpty() && !ForumData.tids(pinned.getRefreshableView()).isEmpty());
	}

	@Test
	public void aGuestIsSentToLoginToFavouriteOrPost() {
		Forum board = ForumData.board(2);
		BoardDetailActivity activity = open(board);
		CheckBox favourite = (CheckBox) activity.findViewById(R.id.tab_right_ctv);
		favourite.performClick();
		// A guest's click is undone: the box stays unchecked and the provider holds no row for the
		// board.
		assertFalse(favourite.isChecked());
		assertEquals("请先登录", lastToast());
		assertFalse(PhotoFonsDataBaseHelper.getInstance().checkFavoriteBoardState(activity.getContentResolver(), board));
		// The favourite click starts login for a result, whereas the new-thread button starts it
		// without one.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		activity.findViewById(R.id.btnGotoSendBBS).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
