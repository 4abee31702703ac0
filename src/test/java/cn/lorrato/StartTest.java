/*
 * Checks how the start screen picks the next screen and the tab list. Online, it fetches the tabs
 * and opens the navigation menu. Offline, or when the server's list is empty, it uses the tabs
 * stored in the content provider. With the message start page set, it opens the main screen on the
 * chosen tab. With nothing stored it shows a toast and starts nothing. Tests seed the provider
 * with tab(), cut the network with goOffline(), and restore WoPreferences after each test.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import java.util.Arrays;
import java.util.List;

import org.junit.After;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.activity.NavigationActivity;
import cn.lorrato.activity.PhotoFonsStartActivity;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.util.WoPreferences;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartStoresTheServersTabsAndOpensNavigation() {
		ActivityController<PhotoFonsStartActivity> start =
				Robolectric.buildActivity(PhotoFonsStartActivity.class).setup();
		PhotoFonsStartActivity activity = start.get();
		// The start screen moves on asynchronously, so the test waits for a recorded start; peek
		// leaves it queued for the next read.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).peekNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		List<?> tabs = (List<?>) next.getSerializableExtra("serializable_nav");
		// A non-empty list shows the server's tabs reached the extra.
		assertFalse(tabs.isEmpty());
		// The provider is filled on a thread of its own.
		waitFor(() -> PhotoFonsDataBaseHelper.getSecondNavigationData(
				activity.getContentResolver()).size() == tabs.size());
		assertTrue(activity.isFinishing());
	}

	/** WoPreferences keeps its SharedPreferences across tests: put the first-run values back. */
	@After
	public void resetStartPreferences() {
		WoPreferences.setNavMsg(0);
		WoPreferences.setDefaultPage(0);
	}

	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) LorraToApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the start screen sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void offlineStartUsesTheStoredTabsAndOpensTheDefaultTab() {
		LorraToApplication app = LorraToApplication.getInstance();
		List<SecondNavigation> tabs = Arrays.asList(tab(7, 2, "头条", "topnews"), tab(12, 4, "图集", "album"));
		PhotoFonsDataBaseHelper.insertSecondNavigations(app.getContentResolver(), tabs);
		// Waiting for both rows ensures the stored tabs are readable before the start screen
		// queries them.
		waitFor(() -> PhotoFonsDataBaseHelper.getSecondNavigationData(app.getContentResolver()).size() == 2);
		// NavMsg 1 with default page TAB_BUBBLE makes the start skip the menu and open that tab
		// directly.
		WoPreferences.setNavMsg(1);
		WoPreferences.setDefaultPage(LorraToActivity.TAB_BUBBLE);
		goOffline();

		PhotoFonsStartActivity activity = Robolectric.buildActivity(PhotoFonsStartActivity.class).setup().get();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent next = shadowOf(activity).peekNextStartedActivity();
		assertEquals(LorraToActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(LorraToActivity.TAB_BUBBLE, next.getIntExtra("tab", -1));
		List<?> passed = (List<?>) next.getSerializableExtra("serializable_nav");
		assertEquals(2, passed.size());
		// Order is kept: the second stored tab arrives second.
		assertEquals("图集", ((SecondNavigation) passed.get(1)).getName());
		assertTrue(activity.isFinishing());
	}

	/** An empty tab list from the server is taken as no answer: the stored tabs are used. */
	@Test
	public void anEmptyTabListFromTheServerFallsBackToTheStoredTabs() throws Exception {
		List<SecondNavigation> stored = storeServerTabs();
		// Port 0 takes a free loopback port; backlog 0 uses the system default.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", ex -> {
			// A well-formed answer whose list is empty, so parsing succeeds and the fallback must
			// still happen.
			byte[] body = "{\"msg\":{},\"res\":{\"list\":[]}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			// close() ends the exchange so the client sees a complete response.
			ex.close();
		});
		site.start();
		// HttpURLConnection requests (the tab list) go to this site; the others to the forum server.
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		try {
			PhotoFonsStartActivity activity = Robolectric.buildActivity(PhotoFonsStartActivity.class).setup().get();
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			assertEquals(stored.size(), ((List<?>) shadowOf(activity).peekNextStartedActivity()
					.getSerializableExtra("serializable_nav")).size());
		} finally {
			site.stop(0);
			// Runs even when an assertion fails, stopping the local site and pointing the app back
			// at the shared test server for later tests.
			server.useForApp();
		}
	}

	@Test
	public void offlineStartWithoutStoredTabsSaysSo() {
		goOffline();
		PhotoFonsStartActivity activity = Robolectric.buildActivity(PhotoFonsStartActivity.class).setup().get();
		// Stops at the toast: 1.5 s later the start screen exits the application.
		waitFor(() -> "获取分类失败".equals(lastToast()));

		// Nothing is started, and the screen is not yet finishing because the test ends before the
		// delayed exit.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Builds a tab with the four given fields set; every other field keeps its default.
	 */
	private static SecondNavigation tab(int id, int fup, String name, String type) {
		SecondNavigation n = new SecondNavigation();
		n.setId(id);
		n.setFup(fup);
		n.setName(name);
		n.setType(type);
		return n;
	}
}
