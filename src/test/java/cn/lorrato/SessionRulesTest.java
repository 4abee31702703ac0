/*
 * Checks session rules on the application object without screens. A login is written to the
 * preferences and cleared by logout. Per-user database files are deleted by name. The chat adapter
 * merges pages by conversation. A bare base fragment accepts calls before it is attached. The
 * helpers build a session from a name only, create empty database files, and report which files
 * still exist, in argument order.
 */
package cn.lorrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.lorrato.adapter.ChatAdapter;
import cn.lorrato.db.bbs.UserInfoSharedPreferences;
import cn.lorrato.fragment.base.PhotoFonsBaseFragment;
import cn.lorrato.model.Notify;
import cn.lorrato.model.zhangwo.UserSession;

public class SessionRulesTest extends AppTestBase {

	@Test
	public void loginIsKeptInThePreferencesAndLogoutClearsIt() {
		LorraToApplication app = LorraToApplication.getInstance();
		UserSession session = login("alice", "alice123");

		UserSession stored = UserInfoSharedPreferences.getUserInfo();
		assertEquals("alice", stored.getUsername());
		// The stored uid must be 1, the id the blog URL check in PersonalCenterTest also uses.
		assertEquals(1, stored.getUid());
		assertEquals(session.getWebViewCookies(), stored.getWebViewCookies());
		assertEquals(session.getHeadurl(), stored.getHeadurl());
		assertEquals(session.getWebViewCookies(), app.getLoginCookieStr());
		// A login leaves two databases named after the user, reported in this order.
		assertArrayEquals(new String[] { "alice.db", "alice_photofons_favorite.db" }, app.listDatabase());

		app.logout();
		assertFalse(app.isLogin());
		assertNull(UserInfoSharedPreferences.getUserInfo());
		// After logout the cookie string is empty, not null.
		assertEquals("", app.getLoginCookieStr());
		// a guest is refused by the server
		assertTrue(post("mobile.php?ac=countmythread", "").contains("to_login"));
	}

	private static UserSession user(String name) {
		UserSession u = new UserSession();
		u.setUsername(name);
		return u;
	}

	/**
	 * Returns one flag per name, in the order given, so all files can be compared in one array.
	 */
	private static boolean[] exist(String... names) {
		boolean[] r = new boolean[names.length];
		for (int i = 0; i < names.length; i++) {
			r[i] = RuntimeEnvironment.getApplication().getDatabasePath(names[i]).exists();
		}
		return r;
	}

	private static void create(String... names) {
		for (String name : names) {
			// Opening and closing creates an empty database file; 0 is the private mode and no
			// cursor factory is needed.
			RuntimeEnvironment.getApplication().openOrCreateDatabase(name, 0, null).close();
		}
	}

	/** Clearing the cache as "ann" deletes ann's databases and not those of "joann". */
	@Test
	public void deleteDatabaseHistoryDeletesOnlyTheUsersDatabases() {
		LorraToApplication app = LorraToApplication.getInstance();
		// One user's name is contained in the other's, so deletion has to tell the two users'
		// files apart rather than match any name that contains the current user's.
		app.setUserSession(user("joann"));
		create("joann.db", "joann_photofons_favorite.db");
		app.logout();
		app.setUserSession(user("ann"));
		create("ann.db", "ann_photofons_favorite.db");

		// With a session set, only that user's two files are removed.
		app.deleteDatabaseHistory();
		assertTrue(Arrays.equals(new boolean[] { false, false, true, true },
				exist("ann.db", "ann_photofons_favorite.db", "joann.db", "joann_photofons_favorite.db")));
		assertArrayEquals(new String[] { "joann.db", "joann_photofons_favorite.db" }, app.listDatabase());

		// a guest clears every user's databases
		app.logout();
		app.deleteDatabaseHistory();
		assertTrue(Arrays.equals(new boolean[] { false, false }, exist("joann.db", "joann_photofons_favorite.db")));
		// When no user databases remain, listDatabase returns null rather than an empty array.
		assertNull(app.listDatabase());
	}

	private static List<Notify> notifies(int... pmids) {
		List<Notify> list = new ArrayList<Notify>();
		for (int pmid : pmids) {
			// Each Notify's url carries its pmid, which this test treats as the conversation key.
			list.add(new Gson().fromJson("{\"message\":\"m" + pmid + "\",\"url\":\"mobile.php?ac=mypm&op=view&pmid="
					+ pmid + "\"}", Notify.class));
		}
		return list;
	}

	/** A page that repeats a conversation already listed adds only the new ones. */
	@Test
	public void chatAdapterKeepsOneEntryPerConversation() {
		ChatAdapter adapter = new ChatAdapter(notifies(1, 2));
		adapter.addAll(notifies(2, 3));
		// Pages 1,2 and then 2,3 merge to three entries: the repeated 2 is dropped and 3 is
		// appended last.
		assertEquals(3, adapter.getCount());
		assertEquals("m3", ((Notify) adapter.getItem(2)).getMessage());
		adapter.addAll(notifies(1, 3));
		// A page holding only known conversations changes nothing.
		assertEquals(3, adapter.getCount());
		// Without a list yet it shows nothing, then adopts the first page.
		ChatAdapter empty = new ChatAdapter(null);
		assertEquals(0, empty.getCount());
		empty.addAll(notifies(1));
		assertEquals(1, empty.getCount());
	}

	/** Before it is attached and given a callback target, a fragment takes both without failing. */
	@Test
	public void aBaseFragmentBeforeItIsAttached() {
		PhotoFonsBaseFragment fragment = new PhotoFonsBaseFragment();
		// The callback and login-check calls reach a fragment with no activity; none may throw or
		// raise a toast.
		fragment.CallBackFunction("updata_notify");
		fragment.setNeedCheckLogin(true);
		fragment.setUserVisibleHint(true);
		assertNull(lastToast());
	}
}
