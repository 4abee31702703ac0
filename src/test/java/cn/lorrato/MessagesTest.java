/*
 * Tests the private message screens end to end against the server. It covers the conversation
 * list, replying from a conversation or from a notice, re-creation, and the send form.
 * conversations reads the logged-in user's first page of messages straight from the server. Each
 * test compares what the app shows or sent with that list, mostly its latest entry. Pages reach
 * the activities through the ZW JavaScript interface, so the tests call that interface with the
 * JSON a page would pass and then press the native reply or send buttons.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.lorrato.activity.MsgDetailsActivity;
import cn.lorrato.activity.MsgSendActivity;
import cn.lorrato.activity.MsgSpaceActivity;
import cn.lorrato.activity.MsgViewActivity;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.Notify;

public class MessagesTest extends AppTestBase {

	/** The logged-in user's conversations on the server, latest first. */
	private static JsonArray conversations() {
		// Each call re-reads the server, so after a reply the first entry reflects the new
		// message.
		return new Gson().fromJson(post("mobile.php?ac=mypm&op=my&page=1", ""), JsonObject.class).getAsJsonArray("pmlist");
	}

	private static JsonObject latestConversation() {
		return conversations().get(0).getAsJsonObject();
	}

	@Test
	public void messagesListOpensAConversationWhereAReplyIsSent() {
		login("alice", "alice123");
		MsgSpaceActivity space = Robolectric.buildActivity(MsgSpaceActivity.class).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) space.findViewById(R.id.base_list_refreshview);
		ListView list = refresh.getRefreshableView();
		// The outer adapter also counts header and footer rows, so a count above 2 means both
		// conversations have loaded. The wrapped adapter below holds the rows alone.
		waitFor(() -> list.getAdapter() != null && !refresh.isRefreshing() && list.getAdapter().getCount() > 2);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		JsonArray server = conversations();
		assertEquals(2, server.size());
		assertEquals(2, adapter.getCount());
		for (int i = 0; i < 2; i++) {
			// Rows must follow the server's order, latest first.
			assertEquals(server.get(i).getAsJsonObject().get("message").getAsString(), ((Notify) adapter.getItem(i)).getMessage());
		}
		// pull-up asks for page 2, which holds nothing more
		pull(refresh, true);
		waitFor(() -> !refresh.isRefreshing());
		// The count is still 2 after the pull, because the empty page appends nothing.
		assertEquals(2, adapter.getCount());

		int first = 0;
		// List positions include header rows, so the first Notify is found by type instead of
		// being assumed at position 0.
		while (!(list.getItemAtPosition(first) instanceof Notify)) {
			first++;
		}
		list.performItemClick(null, first, 0);
		Intent open = shadowOf(space).getNextStartedActivity();
		assertEquals(MsgDetailsActivity.class.getName(), open.getComponent().getClassName());

		String url = ((Notify) open.getSerializableExtra("key_extra_chatmsg")).getUrl();
		// The tapped row is the latest conversation, and its url travels in the intent unchanged.
		assertEquals(server.get(0).getAsJsonObject().get("url").getAsString(), url);

		MsgDetailsActivity details = Robolectric.buildActivity(MsgDetailsActivity.class, open).setup().get();
		// The details web view loads the conversation url prefixed with the app's server base.
		assertEquals("http://app.example/" + url, shadowOf(details.dwebview).getLastLoadedUrl());
		// the page hands over its hidden pmid
		((MsgDetailsActivity) shadowOf(details.dwebview).getJavascriptInterface("ZW"))
				.getPMID(url.substring(url.lastIndexOf('=') + 1));
		// getPMID received the text after the url's last '=', so for a url ending in pmid=1 it got
		// "1". This is set before the reply is sent.
		EditText editor = (EditText) details.findViewById(R.id.editor);
		editor.setText("可以，周末面交");
		details.findViewById(R.id.submit).performClick();
		waitFor(() -> "回复成功".equals(lastToast()));
		// A successful reply clears the editor. The server's latest conversation then carries the
		// sent text under the same url.
		assertEquals("", editor.getText().toString());
		JsonObject latest = latestConversation();
		assertEquals(url, latest.get("url").getAsString());
		assertEquals("可以，周末面交", latest.get("message").getAsString());
	}

	@Test
	public void noticeOpensItsMessageWhereAReplyIsSent() {
		login("alice", "alice123");
		MsgSpaceActivity space = Robolectric.buildActivity(MsgSpaceActivity.class).setup().get();
		// Choosing the notice tab changes fragments; advancing the clock lets that run before the
		// fragments are searched.
		space.findViewById(R.id.activity_notification_rb_notify).performClick();
		advance(100);
		BaseWebViewFragment notices = null;
		// The loop keeps the last BaseWebViewFragment it finds, and the test then requires that
		// fragment to be shown.
		for (Fragment f : space.getSupportFragmentManager().getFragments()) {
			if (f instanceof BaseWebViewFragment) {
				notices = (BaseWebViewFragment) f;
			}
		}
		assertNotNull(notices);
		assertFalse(notices.isHidden());
		WebView page = ((PullToRefreshWebView) notices.getView().findViewById(R.id.baseWebView)).getRefreshableView();
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("mobile.php?ac=mynotice&op=notice"));

		// tapping the notice of bob's message
		LoginTest.bridge(page).GotoUrl("{\"url\":\"mobile.php?ac=mypm&op=view&pmid=1\"}");
		// The started activity can appear a turn later, so the test waits until one is queued.
		waitFor(() -> shadowOf(space).peekNextStartedActivity() != null);
		Intent open = shadowOf(space).getNextStartedActivity();
		assertEquals(MsgViewActivity.class.getName(), open.getComponent().getClassName());

		MsgViewActivity view = Robolectric.buildActivity(MsgViewActivity.class, open).setup().get();
		WebView message = webView(view);
		assertTrue(shadowOf(message).getLastLoadedUrl().contains("/mobile.php?ac=mypm&op=view&pmid=1"));
		// the page's getPMID() answers through ZW.finish
		LoginTest.bridge(message).finish("{\"pmid\":1}");
		advance(100);
		EditText reply = (EditText) view.findViewById(R.id.editReply);
		reply.setText("好的，几点出发？");
		view.findViewById(R.id.btnReply).performClick();
		waitFor(() -> "回复成功".equals(lastToast()));
		// RESULT_OK reports the reply to the caller, and the reply box is emptied too.
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		assertEquals("", reply.getText().toString());
		JsonObject latest = latestConversation();
		assertEquals("mobile.php?ac=mypm&op=view&pmid=1", latest.get("url").getAsString());
		assertEquals("好的，几点出发？", latest.get("message").getAsString());
	}

	/** A rotation re-creates the message screens, which show their pages once again. */
	@Test
	public void messageScreensComeBackOnceWhenRecreated() {
		login("alice", "alice123");
		ActivityController<MsgSpaceActivity> space = Robolectric.buildActivity(MsgSpaceActivity.class).setup();
		// Both intents are built now but used only after the space screen is re-created. view
		// carries a conversation url in json, and send carries a target uid.
		Intent view = new Intent(space.get(), MsgViewActivity.class).putExtra("json", "{\"url\":\"mobile.php?ac=mypm&op=view&pmid=1\"}");
		Intent send = new Intent(space.get(), MsgSendActivity.class).putExtra("data_type", "uid").putExtra("uid", "2");
		space.recreate();
		// After recreate the content area must hold exactly 2 children, with no extra copies from
		// re-creation.
		assertEquals(2, ((ViewGroup) space.get().findViewById(R.id.activity_notify_content)).getChildCount());
		space.get().findViewById(R.id.activity_notification_rb_notify).performClick();
		advance(100);
		for (Fragment f : space.get().getSupportFragmentManager().getFragments()) {
			// Once the notice tab is chosen, only the web view fragment is shown and every other
			// fragment is hidden.
			assertEquals(f instanceof BaseWebViewFragment, !f.isHidden());
		}
		for (ActivityController<? extends FragmentActivity> screen : Arrays.asList(
				Robolectric.buildActivity(MsgViewActivity.class, view).setup(),
				Robolectric.buildActivity(MsgSendActivity.class, send).setup())) {
			screen.recreate();
			// Exactly one added fragment may exist after recreate, so restoring state must not add
			// a second copy of the page fragment.
			assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null && f.isAdded()).count());
			// The last url is the view page for pmid 1 or the add page for uid 2, followed by more
			// query parameters.
			assertTrue(shadowOf(webView(screen.get())).getLastLoadedUrl().matches(".*mypm&op=(view&pmid=1|add&uid=2)&.*"));
		}
	}

	@Test
	public void sendFormClosesOnTheServersSuccessOnly() {
		login("alice", "alice123");
		MsgSendActivity send = Robolectric.buildActivity(MsgSendActivity.class).setup().get();
		WebView page = webView(send);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://app.example/mobile.php?ac=mypm&op=add"));
		send.findViewById(R.id.btnSendMsg).performClick();
		// The send button asks the page to submit its form through a javascript: url instead of
		// posting natively.
		assertEquals("javascript:SubmitForm()", shadowOf(page).getLastLoadedUrl());

		// the page posts its form and hands the reply to ZW.finish
		LoginTest.bridge(page).finish(post("mobile.php?ac=mypm&op=add", "touser=alice&message=hi"));
		// The server refuses a message to oneself. Its message becomes the toast, and the form
		// stays open.
		waitFor(() -> "不能给自己发消息".equals(lastToast()));
		assertFalse(send.isFinishing());

		LoginTest.bridge(page).finish(post("mobile.php?ac=mypm&op=add", "touser=bob&message=明早六点湖边见"));
		// Only the server's success closes the screen with RESULT_OK, and the message becomes the
		// newest conversation.
		waitFor(send::isFinishing);
		assertEquals("发送成功", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		assertEquals("明早六点湖边见", latestConversation().get("message").getAsString());
	}
}
