/*
 * Drives the navigation menu screen and inspects the intent each button starts. Each check builds
 * a fresh menu with a one-entry tab list. click performs a real tap, and next empties both of
 * Robolectric's started-activity queues, so a later check sees only the newest start. Tab buttons
 * must forward the tab list and finish the menu. Settings and login open for a result with fixed
 * request codes. Messages and my-threads go to login first and continue only when the login screen
 * answers RESULT_OK.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.activity.MsgSpaceActivity;
import cn.lorrato.activity.NavigationActivity;
import cn.lorrato.activity.SettingsActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.model.bbs.SecondNavigation;

public class NavigationTest extends AppTestBase {

	/**
	 * One entry makes the forwarded list non-empty; JUnit builds a new instance per test method,
	 * so the initializer refills it for every test.
	 */
	private final ArrayList<SecondNavigation> tabs = new ArrayList<SecondNavigation>();
	{
		tabs.add(new SecondNavigation());
	}

	/** The menu as the start screen opens it, with the navigation tabs. */
	private NavigationActivity menu() {
		Intent intent = new Intent(LorraToApplication.getInstance(), NavigationActivity.class);
		intent.putExtra("serializable_nav", tabs);
		// setup() runs create, start and resume, so the views and click listeners exist when get()
		// returns.
		return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
	}

	/**
	 * Taps the view with the given id and returns the for-result start it caused, or null when the
	 * tap started nothing.
	 */
	private static IntentForResult click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return next(activity);
	}

	/** The next screen started (null when none), taken off both of Robolectric's lists. */
	private static IntentForResult next(Activity activity) {
		// The plain queue is emptied and its value dropped; the tab checks read .intent from the
		// for-result entry even for plain starts.
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Each call builds its own menu, so a menu finished by one button never affects the next
	 * check.
	 */
	private void assertOpensTab(int button, int tab) {
		NavigationActivity menu = menu();
		Intent next = click(menu, button).intent;
		assertEquals(LorraToActivity.class.getName(), next.getComponent().getClassName());
		// The -1 default makes a missing extra fail instead of matching tab 0.
		assertEquals(tab, next.getIntExtra("tab", -1));
		assertEquals(tabs, next.getSerializableExtra("serializable_nav"));
		// Tab buttons replace the menu, so it must be finishing after the start.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuOpensTheTabsSettingsAndLogin() {
		assertOpensTab(R.id.art_btn, LorraToActivity.TAB_ARTICLE);
		assertOpensTab(R.id.camera_btn, LorraToActivity.TAB_CAMERA);
		assertOpensTab(R.id.bbs_btn, LorraToActivity.TAB_BUBBLE);

		IntentForResult settings = click(menu(), R.id.settings_btn);
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Request codes are compared literally, so a changed code in the menu fails here.
		assertEquals(40001, settings.requestCode);

		IntentForResult login = click(menu(), R.id.login_btn);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(10000, login.requestCode);
	}

	@Test
	public void messagesAndMyThreadsOpenAfterLogin() {
		NavigationActivity menu = menu();
		IntentForResult login = click(menu, R.id.notify_btn);
		assertEquals("请先登录", lastToast());
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// login stores a session, but the menu learns of it only through the result delivered
		// next.
		login("alice", "alice123");
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, null);
		// After RESULT_OK the menu itself starts the message list, which next() picks up.
		IntentForResult messages = next(menu);
		assertEquals(MsgSpaceActivity.class.getName(), messages.intent.getComponent().getClassName());
		assertEquals(40002, messages.requestCode);

		// Logging out and building a new menu repeats the flow for my-threads as a guest.
		LorraToApplication.getInstance().logout();
		menu = menu();
		login = click(menu, R.id.mybbs_btn);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Going back from the login screen without logging in opens nothing.
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertNull(next(menu));
		// A cancelled login leaves the menu open for another try.
		assertFalse(menu.isFinishing());

		login("alice", "alice123");
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, null);
		// A later RESULT_OK on the same menu now starts the forum tab.
		Intent myThreads = next(menu).intent;
		assertEquals(LorraToActivity.class.getName(), myThreads.getComponent().getClassName());
		assertEquals(LorraToActivity.TAB_BUBBLE, myThreads.getIntExtra("tab", -1));
		// tab_second picks the page inside the forum tab; the -1 default catches a missing extra.
		assertEquals(LorraToActivity.TAB_SECOND_MYBBS, myThreads.getIntExtra("tab_second", -1));
		assertTrue(menu.isFinishing());
	}
}
