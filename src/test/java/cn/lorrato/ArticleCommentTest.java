/*
 * Drives the article comment screen against the test forum server. It loads comments a page at a
 * time through pull-ups and survives a pull-up made while the server is down. It then posts a
 * comment first as a guest and again after login. Each check waits for the list to leave its
 * refreshing state before it reads the wrapped adapter through shown.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lorrato.activity.ArticleCommentActivity;
import forum.ForumServer;

public class ArticleCommentTest extends AppTestBase {

	@Test
	public void commentsArePagedAndAPostedCommentIsStoredAndShown() {
		ArticleCommentActivity activity = open(7);
		PullToRefreshListView list = activity.findViewById(R.id.article_comment_listview);
		awaitRefresh(list);
		waitFor(() -> !list.isRefreshing());
		assertEquals(5, shown(list).getCount());
		assertEquals("冲一冲", content(list, 0));
		// A pull-up that fails leaves its page to the next one.
		server.stop();
		// The finally block starts a new server on a fresh free port and points the app at it,
		// even if the failed pull times out. Later steps and the class's closing stop then still
		// have a running server.
		try {
			pull(list, true);
			waitFor(() -> !list.isRefreshing());
		} finally {
			server = ForumServer.start(0);
			server.useForApp();
		}
		assertEquals(5, shown(list).getCount());
		pull(list, true);
		waitFor(() -> !list.isRefreshing());
		// The next page holds one comment here, so the count goes from 5 to 6 and that comment
		// lands at position 5.
		assertEquals(6, shown(list).getCount());
		assertEquals("已经报名了", content(list, 5));

		// A guest is sent to login first.
		EditText box = activity.findViewById(R.id.article_comment);
		box.setText("Nice light, thanks");
		activity.findViewById(R.id.article_comment_submit).performClick();
		assertEquals("请先登录", lastToast());
		login("alice", "alice123");
		// The second click, made after login, posts the comment, and the emptied box shows that
		// the screen cleared its input.
		activity.findViewById(R.id.article_comment_submit).performClick();
		assertEquals("", box.getText().toString());

		// Once the server has it, the screen reloads the first page, which starts with it.
		awaitRefresh(list);
		// This is checked against the server while the screen reloads, so the comment is known to
		// be stored and not only shown.
		assertTrue(get("pc.php?ac=comment&op=list&type=news&id=7&page=1").contains("Nice light, thanks"));
		waitFor(() -> !list.isRefreshing());
		// The count is back to one page of five rows, so the reload replaces the paged list
		// instead of adding to it.
		assertEquals(5, shown(list).getCount());
		assertEquals("Nice light, thanks", content(list, 0));
	}

	@Test
	public void anEmptyCommentIsRefused() {
		login("alice", "alice123");
		ArticleCommentActivity activity = open(6);
		activity.findViewById(R.id.article_comment_submit).performClick();
		assertEquals("评论内容不能为空", lastToast());
		// The progress view stays hidden, so the empty box is refused before any request, and the
		// server still lists a single comment for news 6.
		assertEquals(View.GONE, activity.findViewById(R.id.article_comment_progress).getVisibility());
		assertEquals(1, new Gson().fromJson(get("pc.php?ac=comment&op=list&type=news&id=6&page=1"),
				JsonObject.class).getAsJsonArray("allcomments").size());
	}

	/**
	 * Passes the news id under the key_news_id extra; setup brings the activity up to resumed
	 * before the test touches it.
	 */
	private static ArticleCommentActivity open(int newsId) {
		Intent intent = new Intent(LorraToApplication.getInstance(), ArticleCommentActivity.class);
		intent.putExtra("key_news_id", newsId);
		return Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
	}

	/**
	 * Inflates the row at a position of the wrapped adapter with no recycled view, then reads its
	 * comment text view.
	 */
	private static String content(PullToRefreshListView list, int position) {
		View row = shown(list).getView(position, null, list.getRefreshableView());
		return ((TextView) row.findViewById(R.id.news_comment_content)).getText().toString();
	}
}
