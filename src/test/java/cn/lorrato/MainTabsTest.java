/*
 * Tests the main activity's tab switching and its header notify icon. mainTabs starts the activity
 * on the article tab. shownTab idles the main looper and then finds the single fragment that is
 * not hidden, and click taps a view and reports the tab that results. The notify tests differ by
 * login. A logged-in user with unread messages sees the animated icon, which opens the messages
 * screen. A guest taps the still icon and is sent to log in.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.activity.MsgSpaceActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.fragment.AlbumFragment;
import cn.lorrato.fragment.ArticleFragment;
import cn.lorrato.fragment.BBSFragment;
import cn.lorrato.fragment.CenterPersonerFragment;

public class MainTabsTest extends AppTestBase {

	private static LorraToActivity mainTabs() {
		Intent intent = new Intent(LorraToApplication.getInstance(), LorraToActivity.class);
		intent.putExtra("tab", LorraToActivity.TAB_ARTICLE);
		return Robolectric.buildActivity(LorraToActivity.class, intent).setup().get();
	}

	/** The one fragment that is not hidden. */
	private static Class<?> shownTab(LorraToActivity activity) {
		// Idling runs whatever the click posted to the main looper before the fragments are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		Class<?> shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// Fails if a second fragment is visible, so a switch that leaves the old tab shown
				// is caught.
				assertEquals(null, shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	private static Class<?> click(LorraToActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shownTab(activity);
	}

	@Test
	public void radioButtonsSwitchTheFourTabsAndTheHeaderIconOpensTheUserTab() {
		LorraToActivity activity = mainTabs();
		assertEquals(ArticleFragment.class, shownTab(activity));
		assertEquals(AlbumFragment.class, click(activity, R.id.main_lorrato_tab_camera));
		assertEquals(BBSFragment.class, click(activity, R.id.main_lorrato_tab_bubble));
		assertEquals(CenterPersonerFragment.class, click(activity, R.id.main_lorrato_tab_user));
		assertEquals(ArticleFragment.class, click(activity, R.id.main_lorrato_tab_article));

		// The header icon reaches the user tab and must also check its radio button, keeping the
		// radio group in step with the shown tab.
		assertEquals(CenterPersonerFragment.class, click(activity, R.id.header_user_icon));
		assertEquals(R.id.main_lorrato_tab_user,
				((RadioGroup) activity.findViewById(R.id.main_lorrato_tab)).getCheckedRadioButtonId());
	}

	@Test
	public void unreadMessagesAnimateTheNotifyIconWhichOpensTheMessages() {
		login("alice", "alice123");
		LorraToActivity activity = mainTabs();
		View anim = activity.findViewById(R.id.header_custom_anim);
		// The unread check is asynchronous, so the test waits for the animated icon instead of
		// asserting at once.
		waitFor(() -> anim.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.header_custom_icon).getVisibility());

		anim.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MsgSpaceActivity.class.getName(), next.getComponent().getClassName());
		// A null second poll shows the click started exactly one activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Opening the messages hides the animation again.
		assertEquals(View.GONE, anim.getVisibility());
	}

	/** isLogin(true): a guest is told to log in and sent to the login screen. */
	@Test
	public void guestTappingTheNotifyIconIsSentToLogin() {
		LorraToActivity activity = mainTabs();
		// Advancing a second first lets pending header work run; the guest still sees no
		// animation.
		advance(1000);
		assertEquals(View.GONE, activity.findViewById(R.id.header_custom_anim).getVisibility());

		activity.findViewById(R.id.header_custom_icon).performClick();
		assertEquals("请先登录", lastToast());
		// This pop discards the entry in the plain started-activity queue. The login screen's
		// intent and request code are read from the for-result queue below.
		shadowOf(activity).getNextStartedActivity();
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(10000, login.requestCode);
		assertFalse(activity.isFinishing());
	}
}
