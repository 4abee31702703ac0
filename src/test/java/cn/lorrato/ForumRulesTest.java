/*
 * Tests the rules other forum tests rely on. These cover how APIManager turns a reply into its
 * typed event or an ERROR event, and what a posted thread dispatches. They also check that a
 * provider cursor closes its database, that the board list reports a stopped server, and that
 * favourites are kept per user with observers told. Listeners gather events into plain lists, and
 * the tests poll with waitFor until enough have arrived. They then check order and exact count, so
 * a duplicate dispatch fails.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.fragment.BBSFragment;
import cn.lorrato.fragment.BoardFragment;
import forum.ForumServer;

import cn.lorrato.api.APIManager;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.db.bbs.PhotoFonsProvider;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.model.bbs.ResourceListForumData;

/** The rules the forum jobs rest on: APIManager's events and the provider's favourite databases. */
public class ForumRulesTest extends AppTestBase {

	/**
	 * Both the requested type and ERROR feed one list, so it keeps the order of dispatch and a
	 * test can check that a reply produced exactly one of the two.
	 */
	private static List<APIManagerEvent<?>> listen(APIManager api, String type) {
		List<APIManagerEvent<?>> events = new ArrayList<>();
		api.AddEventListener(type, e -> events.add((APIManagerEvent<?>) e));
		api.AddEventListener(APIManagerEvent.ERROR, e -> events.add((APIManagerEvent<?>) e));
		return events;
	}

	@Test
	public void aGoodReplyDispatchesTheTypedEventAndABadOneAnError() {
		String type = APIManagerEvent.REQUEST_BOARD_EXPANDABLE_DATA;
		APIManager api = new APIManager(type, e -> {
		});
		List<APIManagerEvent<?>> events = listen(api, type);
		api.getBoardExpandableData();
		// The request runs asynchronously. Waiting for the first event and then asserting size 1
		// catches a reply that is dispatched twice or as both events.
		waitFor(() -> !events.isEmpty());
		assertEquals(1, events.size());
		assertEquals(type, events.get(0).getType());
		// The server's forum list, as read into ResourceListForumData, has two groups.
		assertEquals(2, ((ResourceListForumData) events.get(0).data).getForumlist().size());

		// Three bad bodies are tried: an empty one, a forumlist that is a string instead of an
		// array, and a bare number. Each must reach ERROR with the failure message and no typed
		// event.
		for (String bad : new String[] {"", "{\"forumlist\":\"none\"}", "1"}) {
			APIManager failing = new APIManager(type, e -> {
			});
			List<APIManagerEvent<?>> got = listen(failing, type);
			// dispatchResult is called directly, without a request, so the reply body is exactly
			// the given string.
			failing.dispatchResult(bad, type, ResourceListForumData.class);
			assertEquals(bad, APIManagerEvent.ERROR, got.get(0).getType());
			assertEquals(bad, "加载失败", got.get(0).errorMsg);
			assertEquals(bad, 1, got.size());
			// the same manager's next good reply comes as the typed event, not the old error
			failing.dispatchResult(get("mobile.php?ac=forumapi&version=1"), type, ResourceListForumData.class);
			assertEquals(bad, type, got.get(1).getType());
		}
	}

	/** Posting a thread: its reply comes once as the typed event, then the completion event. */
	@Test
	public void aPostedThreadsReplyComesOnceAsItsOwnEvent() {
		APIManager api = new APIManager(APIManagerEvent.REQUEST_SEND_BBS, e -> {
		});
		List<APIManagerEvent<?>> events = listen(api, APIManagerEvent.REQUEST_SEND_BBS);
		api.AddEventListener(APIManagerEvent.REQUEST_COMPLETE, e -> events.add((APIManagerEvent<?>) e));
		api.sendBBS(Arrays.asList(new BasicNameValuePair("subject", "Hello"), new BasicNameValuePair("message", "Hi all")));
		// The send reply and the completion event can arrive on later turns. The test waits for
		// two, then asserts there are no more.
		waitFor(() -> events.size() >= 2);
		assertEquals(APIManagerEvent.REQUEST_SEND_BBS, events.get(0).getType());
		assertNotNull(events.get(0).data);
		assertEquals(APIManagerEvent.REQUEST_COMPLETE, events.get(1).getType());
		assertEquals(2, events.size());
	}

	/** Closing a cursor of the provider closes the database it reads from. */
	@Test
	public void closingTheProvidersCursorClosesItsDatabase() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(PhotoFonsProvider.THREAD_FAVORITE_URI, null, null, null, null);
		Cursor inner = c;
		// The resolver's cursor may be wrapped in several CursorWrapper layers; unwrapping down to
		// the SQLiteCursor reaches the database the query used.
		while (inner instanceof CursorWrapper) {
			inner = ((CursorWrapper) inner).getWrappedCursor();
		}
		SQLiteDatabase db = ((SQLiteCursor) inner).getDatabase();
		c.close();
		assertFalse(db.isOpen());
	}

	@Test
	public void theBoardListSaysSoWhenTheServerFails() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorraToActivity.class)
				.putExtra("tab", LorraToActivity.TAB_BUBBLE);
		// Starting on the forum tab creates BBSFragment and its nested BoardFragment, so the
		// expandable list can be reached through their fragment managers.
		LorraToActivity activity = Robolectric.buildActivity(LorraToActivity.class, intent).setup().get();
		BBSFragment forum = ForumData.fragment(activity.getSupportFragmentManager(), BBSFragment.class);
		PullToRefreshExpandableListView view = (PullToRefreshExpandableListView) ForumData
				.fragment(forum.getChildFragmentManager(), BoardFragment.class).getView().findViewById(R.id.baseExpListView);
		// Stopping the server before the clock is advanced makes the board list's request fail.
		server.stop();
		try {
			advance(600);
			waitFor(() -> !view.isRefreshing());
		} finally {
			server = ForumServer.start(0);
			server.useForApp();
		}
		assertTrue(ShadowToast.showedToast("加载失败"));
		// No group appears after the failed load.
		assertEquals(0, view.getRefreshableView().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void eachUserHasTheirOwnFavouritesAndObserversAreTold() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		PhotoFonsDataBaseHelper db = PhotoFonsDataBaseHelper.getInstance();
		// The board and the thread are both taken from the server's own listings of board 2.
		Forum board = ForumData.board(2);
		BBSDetailModel thread = ForumData.thread(2, "3");
		List<Boolean> told = new ArrayList<>();
		// The observer's handler runs on the main looper, so changes are recorded only when the
		// clock is advanced. Only the count of recorded calls is checked.
		resolver.registerContentObserver(PhotoFonsProvider.THREAD_FAVORITE_URI, false,
				new ContentObserver(new Handler(Looper.getMainLooper())) {
					@Override
					public void onChange(boolean selfChange) {
						told.add(selfChange);
					}
				});

		login("alice", "alice123");
		db.insertFavoriteBoard(resolver, board);
		assertTrue(db.insertFavoriteThread(resolver, thread));
		advance(100);
		// Two inserts give one notification here, because the board insert does not notify this
		// URI.
		assertEquals(1, told.size());

		// Under another login every check misses, so favourites are stored per user.
		login("bob", "bob123");
		assertFalse(db.checkFavoriteBoardState(resolver, board));
		assertFalse(db.checkFavoriteState(resolver, thread));
		assertTrue(db.getFavoriteThread(resolver).isEmpty());
		// After logout, getChildItems with a null argument also returns nothing.
		LorraToApplication.getInstance().logout();
		assertTrue(db.getChildItems(resolver, null).isEmpty());

		login("alice", "alice123");
		assertTrue(db.checkFavoriteBoardState(resolver, board));
		assertEquals("3", db.getFavoriteThread(resolver).get(0).getTid());
		db.deletFavoriteThread(resolver, thread);
		advance(100);
		// Deleting the thread adds the second notification.
		assertEquals(2, told.size());
		assertFalse(db.checkFavoriteState(resolver, thread));
	}
}
