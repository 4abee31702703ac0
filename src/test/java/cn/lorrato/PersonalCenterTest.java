/*
 * Follows a guest through the personal-center page of the main screen, in order: login, the
 * post-login state, where each entry leads, the jump to my threads, and logout. The page is a
 * pager fragment, so view() looks it up by tag on every call instead of holding views. tap()
 * clicks and returns the plain started intent, or null. Each step relies on the session state the
 * step before it left.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.activity.MsgSendActivity;
import cn.lorrato.activity.MsgSpaceActivity;
import cn.lorrato.activity.MyFavoriteActivity;
import cn.lorrato.activity.SimpleWebActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.widget.AsyncImageView;

public class PersonalCenterTest extends AppTestBase {

	/**
	 * Must be set before view() or tap() is called; both dereference it.
	 */
	private LorraToActivity activity;

	private View view(int id) {
		// The tag must match exactly the one the screen gives this fragment; a miss returns null
		// and getView() then throws.
		return activity.getSupportFragmentManager().findFragmentByTag("PF:switcher: CenterPersoner4")
				.getView().findViewById(id);
	}

	/** Taps the entry and returns the screen it opened (null: none). */
	private Intent tap(int id) {
		view(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void guestLogsInThenSeesThreadCountAndOpensEntriesThenLogsOut() {
		// TAB_USER in the tab extra opens the main screen directly on the personal-center page.
		activity = Robolectric.buildActivity(LorraToActivity.class,
				new Intent().putExtra("tab", LorraToActivity.TAB_USER)).setup().get();
		TextView count = (TextView) view(R.id.textMyBBS);
		// With no session the label carries no count.
		assertEquals("我的帖子", count.getText().toString());
		assertEquals(View.GONE, view(R.id.btnLoginOut).getVisibility());

		// a guest is asked to log in first
		assertNull(tap(R.id.btnMyFavorite));
		assertEquals("请先登录", lastToast());
		view(R.id.btnLoginRegist).performClick();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// 10000 is the same login request code the navigation menu uses.
		assertEquals(10000, login.requestCode);

		// the login screen stores the session and answers RESULT_OK
		String headurl = login("alice", "alice123").getHeadurl();
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		// The head icon's pending load must begin with the session's head URL; startsWith allows
		// extra text after it.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(
				new ImageViewAware((AsyncImageView) view(R.id.center_personer_headicon))).startsWith(headurl));
		// The count arrives asynchronously, so the label is polled until it shows three threads.
		waitFor(() -> count.getText().toString().equals("我的帖子  (3)"));
		assertEquals(View.VISIBLE, view(R.id.btnLoginOut).getVisibility());
		assertEquals(View.GONE, view(R.id.btnLoginRegist).getVisibility());

		assertEquals(MsgSendActivity.class.getName(), tap(R.id.btnSendMsg).getComponent().getClassName());
		assertEquals(MyFavoriteActivity.class.getName(), tap(R.id.btnMyFavorite).getComponent().getClassName());
		assertEquals(MsgSpaceActivity.class.getName(), tap(R.id.btnNotification).getComponent().getClassName());
		Intent blog = tap(R.id.btnMyBlog);
		assertEquals(SimpleWebActivity.class.getName(), blog.getComponent().getClassName());
		// Only the fixed part of the blog URL is checked; id=1 matches the uid stored for this
		// user in SessionRulesTest.
		assertTrue(blog.getStringExtra("mUrl").contains("blog.php?mod=list_mob&id=1&"));
		// my threads: the forum tab on its "my threads" page
		view(R.id.btnMyBBS).performClick();
		// The clock is moved forward so work posted with a delay after the click runs before the
		// checks.
		advance(500);
		assertEquals(R.id.main_lorrato_tab_bubble,
				((RadioGroup) activity.findViewById(R.id.main_lorrato_tab)).getCheckedRadioButtonId());
		// Item 2 of the forum tab's pager is the my-threads page.
		assertEquals(2, ((ViewPager) activity.getSupportFragmentManager().findFragmentByTag("PF:switcher: BBS3")
				.getView().findViewById(R.id.base_pager_contentview)).getCurrentItem());

		view(R.id.btnLoginOut).performClick();
		assertEquals("注销成功", lastToast());
		assertFalse(LorraToApplication.getInstance().isLogin());
		// Logout also drops the count from the label.
		assertEquals("我的帖子", count.getText().toString());
		assertEquals(View.VISIBLE, view(R.id.btnLoginRegist).getVisibility());
	}
}
