package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.activity.zhangwo.RegisterActivity;
import cn.lorrato.javascript.bbs.TTCJavaScript;

public class LoginTest extends AppTestBase {

	/** The bridge the page script calls as window.ZW. */
	static TTCJavaScript bridge(WebView webView) {
		return (TTCJavaScript) shadowOf(webView).getJavascriptInterface("ZW");
	}

	@Test
	public void wrongPasswordShowsTheServersMessageThenLoginStoresTheSession() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView page = webView(activity);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("ac=login"));

		bridge(page).finish(post("mobile.php?ac=login", "username=alice&password=wrong"));
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		assertFalse(activity.isFinishing());
		assertFalse(LorraToApplication.getInstance().isLogin());

		bridge(page).finish(post("mobile.php?ac=login", "username=alice&password=alice123"));
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		LorraToApplication app = LorraToApplication.getInstance();
		assertTrue(app.isLogin());
		assertEquals("alice", app.getUserSession().getUsername());
		assertTrue(app.getLoginCookieStr().contains("lt_auth=1_b5561c7deda698a8"));
	}

	@Test
	public void theLoginPagesLinkOpensRegisterWhichLogsTheNewUserIn() {
		// The login page's register link hands its JSON to the bridge, which opens the register screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Matcher link = Pattern.compile("GotoUrl\\('(\\{[^']*\\})',false\\)").matcher(get("mobile.php?ac=login"));
		assertTrue(link.find());
		bridge(webView(login)).GotoUrl(link.group(1), false);
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		WebView page = webView(activity);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("mobile.php?ac=register"));

		bridge(page).finish(post("mobile.php?ac=register",
				"username=dave&password=dave123&password2=dave123&email=dave@example.com"));
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		LorraToApplication app = LorraToApplication.getInstance();
		assertEquals("dave", app.getUserSession().getUsername());
		// the stored cookie lets the app in as dave: the server counts his threads
		assertEquals("{\"myThreads\":0}", post("mobile.php?ac=countmythread", "").replace(" ", ""));
	}

	/**
	 * Offline, with the page's calls on a thread of their own as on a device: the register link
	 * still opens the register screen, and a cached page's name loads that file.
	 */
	@Test
	public void offlineTheBridgeStillNavigates() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView page = webView(login);
		Matcher link = Pattern.compile("GotoUrl\\('(\\{[^']*\\})',false\\)").matcher(get("mobile.php?ac=login"));
		assertTrue(link.find());
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		onBridgeThread(() -> bridge(page).GotoUrl(link.group(1), false));
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
		onBridgeThread(() -> bridge(page).GotoUrl("news_view_3.html", false));
		assertEquals("/sdcard/zhangwo/html/news_view_3.html", Uri.parse(shadowOf(page).getLastLoadedUrl()).getPath());
	}

	/** Calls the bridge on a thread of its own, as the web view does, then runs what it posted. */
	private static void onBridgeThread(Runnable call) throws InterruptedException {
		Throwable[] thrown = {null};
		Thread thread = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		thread.start();
		thread.join();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
