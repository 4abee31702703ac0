package cn.lorrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.ResourceListData;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.model.zhangwo.UserSession;
import forum.ForumServer;

/**
 * Runs the app in Robolectric against the forum server of stubs/server, which each test class
 * starts on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static ForumServer server;

	@BeforeClass
	public static void startServer() {
		server = ForumServer.start(0);
		server.useForApp();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The stored session outlives one test's application, so each test starts as a guest; the
	 * external storage is mounted, as a device has it.
	 */
	@Before
	public void startAsGuest() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LorraToApplication.getInstance().logout();
	}

	/**
	 * Runs the main looper until the condition holds, giving background requests real time and
	 * moving the clock on 100 ms a step for delayed messages.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			advance(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Plays a form page's part: posts the form to the site as the page script does and returns
	 * the server's reply, which the page hands to the app's bridge.
	 */
	protected static String post(String pathAndQuery, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					System.getProperty("lorrato.site") + "/" + pathAndQuery).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			LorraToApplication app = LorraToApplication.getInstance();
			if (app != null && app.isLogin()) {
				c.setRequestProperty("Cookie", app.getLoginCookieStr());
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return body.toString(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** GETs a page or JSON from the site, as a page script or the web view does. */
	protected static String get(String pathAndQuery) {
		try (InputStream in = new URL(System.getProperty("lorrato.site") + "/" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plays the user's pull on a pull-to-refresh view as the library does when a pull is released:
	 * sets the pull direction and the refreshing state, then calls its OnRefreshListener2.
	 * isRefreshing() holds until the code calls onRefreshComplete.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected static void pull(PullToRefreshBase view, boolean up) {
		if (view.isRefreshing()) {
			throw new AssertionError("the view refreshes and takes no pull");
		}
		ReflectionHelpers.setField(view, "mCurrentMode",
				up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		ReflectionHelpers.callInstanceMethod(PullToRefreshBase.class, view, "setState",
				ReflectionHelpers.ClassParameter.from(PullToRefreshBase.State.class,
						PullToRefreshBase.State.REFRESHING),
				ReflectionHelpers.ClassParameter.from(boolean[].class, new boolean[] {true}));
		PullToRefreshBase.OnRefreshListener2 l = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (up) {
			l.onPullUpToRefresh(view);
		} else {
			l.onPullDownToRefresh(view);
		}
	}

	/** Waits until the code starts a refresh with setRefreshing, which calls the listener. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected static void awaitRefresh(PullToRefreshBase view) {
		boolean[] started = {false};
		view.setOnPullEventListener((refreshView, state, direction) ->
				started[0] |= state == PullToRefreshBase.State.MANUAL_REFRESHING);
		waitFor(() -> started[0]);
	}

	/** Stores the server's navigation tabs in the provider as the start screen does. */
	protected static List<SecondNavigation> storeServerTabs() {
		List<SecondNavigation> tabs = new Gson().<APIResult<ResourceListData<SecondNavigation>>>fromJson(
				get("api.php?ac=subnav"), new TypeToken<APIResult<ResourceListData<SecondNavigation>>>() {
				}.getType()).getRes().getList();
		ContentResolver cr = LorraToApplication.getInstance().getContentResolver();
		PhotoFonsDataBaseHelper.insertSecondNavigations(cr, tabs);
		// The provider is filled on a thread of its own.
		waitFor(() -> PhotoFonsDataBaseHelper.getSecondNavigationData(cr).size() == tabs.size());
		return tabs;
	}

	/** The web view of a screen's web fragment (fragment_base_webview). */
	protected static WebView webView(Activity activity) {
		return ((PullToRefreshWebView) activity.findViewById(R.id.baseWebView)).getRefreshableView();
	}

	/** The list's own adapter, without the header and footer views. */
	protected static ListAdapter shown(PullToRefreshListView view) {
		ListAdapter a = view.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Logs in on the server's login page and stores the session as the login screen does. */
	protected static UserSession login(String username, String password) {
		String reply = post("mobile.php?ac=login", "username=" + username + "&password=" + password);
		UserSession session = new Gson().fromJson(
				new Gson().fromJson(reply, JsonObject.class).get("session"), UserSession.class);
		LorraToApplication.getInstance().setUserSession(session);
		return session;
	}
}
