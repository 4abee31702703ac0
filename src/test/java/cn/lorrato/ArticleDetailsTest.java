/*
 * Tests the article details screen: the URL it loads and which links its web view client hands to
 * the browser. It also covers the page data that comes in through the LorraTo bridge, per-user
 * favourites in a local database, and the share dialog. topNews fetches articles from the server,
 * open starts the screen with one of them, and playPage feeds the page's getter results into the
 * bridge. favourites opens a given user's database so the test can check what a click stored.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.lorrato.activity.ArticleDetailsActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.db.ArticleHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.model.Article;
import cn.lorrato.model.ArticleRes;
import cn.lorrato.model.ArticleTopHots;
import cn.lorrato.model.BaseModel;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

public class ArticleDetailsTest extends AppTestBase {

	@Test
	public void slideArticleReportsFavouritesAndShares() throws Exception {
		// A tapped slide hands its ArticleTopHots (no time, summary or comments of its own).
		ArticleTopHots slide = topNews().getSlide().get(0);
		// A slide is passed as ArticleTopHots rather than Article, which is why open takes any
		// Serializable.
		ArticleDetailsActivity activity = open(slide);
		WebView web = webOf(activity);
		assertEquals(slide.getNewsurl(), shadowOf(web).getLastLoadedUrl());
		// A link to another host opens in the browser, not in the view that carries the bridge.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/a.html"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// The same page with only a fragment added stays in the web view, so the method returns
		// false.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, slide.getNewsurl() + "#top"));
		playPage(web);
		// The header shows the comment count that the page handed over through setComments during
		// playPage.
		assertEquals("6", ((TextView) activity.findViewById(R.id.header_custom_text)).getText().toString());

		// A guest's favourite asks for login; after it the article goes into alice's database.
		CheckedTextView store = activity.findViewById(R.id.article_details_store);
		store.performClick();
		assertEquals("请先登录", lastToast());
		Intent toLogin = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		login("alice", "alice123");
		// The login result is delivered by hand, and the box stays unchecked, so coming back from
		// login does not favourite the article by itself.
		shadowOf(activity).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertFalse(store.isChecked());
		store.performClick();
		assertTrue(store.isChecked());
		assertEquals("已收藏", store.getText().toString());
		// The saved row joins the slide's title with the time, summary and comment count that the
		// page supplied through the bridge.
		Article saved = favourites(activity, "alice").query(7);
		assertEquals("春季摄影大赛开幕", saved.getTitle());
		assertEquals("投稿截止到五月底", saved.getDes());
		assertEquals("1700518400", saved.getDateline());
		assertEquals(6, saved.getNewsComments());
		store.performClick();
		assertEquals("收藏", store.getText().toString());
		// Unfavouriting deletes the row, so the query for id 7 returns null.
		assertNull(favourites(activity, "alice").query(7));

		// Share to WeChat: title, the page's summary, the slide's image and the page's share address.
		activity.findViewById(R.id.article_details_share).performClick();
		// The share button opens a dialog, album_share_wx picks the platform, and OnekeyShare.last
		// holds the share that was built.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.album_share_wx).performClick();
		OnekeyShare shared = OnekeyShare.last;
		assertEquals(Wechat.NAME, shared.platform);
		assertEquals("春季摄影大赛开幕", shared.title);
		assertEquals("投稿截止到五月底", shared.text);
		assertEquals(slide.getImgurl(), shared.imageUrl);
		assertEquals(slide.getNewsurl(), shared.url);
	}

	@Test
	public void favouritesKeepOneRowPerArticleInEachUsersDatabase() throws Exception {
		login("alice", "alice123");
		Article article = topNews().getList().get(1);
		ArticleDetailsActivity first = open(article);
		// Each of two screens for the same article favourites it, yet one row results, so a second
		// store for the same id adds no duplicate.
		ArticleDetailsActivity second = open(article);
		first.findViewById(R.id.article_details_store).performClick();
		second.findViewById(R.id.article_details_store).performClick();
		assertEquals(1, favourites(first, "alice").queryAll().size());

		// Another user sees the article as not favourited: his own database holds nothing.
		LorraToApplication.getInstance().logout();
		login("bob", "bob123");
		// A screen opened while bob is logged in reads his database, where the article is absent.
		CheckedTextView bobs = open(article).findViewById(R.id.article_details_store);
		assertFalse(bobs.isChecked());
		// queryAll gives null, not an empty list, when the user's database holds no rows.
		assertNull(favourites(first, "bob").queryAll());

		// Unfavouriting in alice's screen leaves no row.
		LorraToApplication.getInstance().logout();
		login("alice", "alice123");
		// Alice's row outlives bob's session, so her new screen opens already checked.
		CheckedTextView alices = open(article).findViewById(R.id.article_details_store);
		assertTrue(alices.isChecked());
		alices.performClick();
		assertNull(favourites(first, "alice").queryAll());
	}

	/**
	 * Fetches the top news JSON and unwraps the res of its BaseModel; the tests take both slides
	 * and list articles from it.
	 */
	static ArticleRes topNews() {
		BaseModel<ArticleRes> model = new Gson().fromJson(get("mpi.php?ac=topnews"),
				new TypeToken<BaseModel<ArticleRes>>() {
				}.getType());
		return model.getRes();
	}

	/**
	 * The article goes under key_article, and after setup the activity has already loaded the
	 * article's URL into its web view.
	 */
	static ArticleDetailsActivity open(Serializable article) {
		Intent intent = new Intent(LorraToApplication.getInstance(), ArticleDetailsActivity.class);
		intent.putExtra("key_article", article);
		return Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup().get();
	}

	static WebView webOf(ArticleDetailsActivity activity) {
		return ((PullToRefreshWebView) activity.findViewById(R.id.article_details_content))
				.getRefreshableView();
	}

	/**
	 * Plays the article page: once loaded, the activity asks it for time, comments, summary and
	 * share address, which its script hands to the LorraTo bridge on a thread of the WebView's.
	 */
	static void playPage(WebView web) throws Exception {
		String page;
		// The page text is fetched straight from the last loaded URL so that its getter functions
		// can be read from the source.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object bridge = shadowOf(web).getJavascriptInterface("LorraTo");
		// Each pair names the bridge method to call and the page function whose string result
		// feeds it; for example, setTime receives what getTime returns.
		String[][] calls = {{"setTime", "getTime"}, {"setComments", "getcomments"},
				{"setDes", "getcontent"}, {"setShareUrl", "getshareurl"}};
		ExecutorService bridgeThread = Executors.newSingleThreadExecutor();
		for (String[] call : calls) {
			// Matches a function written exactly as function name(){return "...";} and captures
			// the quoted literal with its escapes; a function written any other way fails the
			// assert that names it.
			Matcher m = Pattern.compile("function " + call[1] + "\\(\\)\\{return (\"(?:[^\"\\\\]|\\\\.)*\");\\}")
					.matcher(page);
			assertTrue(call[1], m.find());
			// Gson reads the captured literal as a JSON string, which undoes its escapes. Each
			// call runs on the separate thread and is awaited with get, so the calls happen one at
			// a time and off the main thread.
			bridgeThread.submit(() -> ReflectionHelpers.callInstanceMethod(bridge, call[0],
					ClassParameter.from(String.class, new Gson().fromJson(m.group(1), String.class)))).get();
		}
		bridgeThread.shutdown();
		// Runs whatever main-looper work the bridge calls posted, so the caller sees their effect
		// on the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the named user's own database, since each user's favourites are kept apart.
	 */
	private static ArticleHelper favourites(Activity context, String user) {
		return new ArticleHelper(new LorraToOpenHelper(context, user, 2));
	}
}
