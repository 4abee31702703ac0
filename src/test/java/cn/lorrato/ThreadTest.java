/*
 * Robolectric tests of the thread screen BBSDetailActivity, opened with a thread model in the
 * "bbs_detail_item" extra. The first test stands in for the WebView: it calls the WebView client's
 * callbacks itself, feeds the JavaScript bridge "ZW" the data the page script would send, then
 * clicks the header, favourite, share and reply controls and checks the URLs loaded, the intents
 * started and the recorded share values. The second test re-creates the screen and compares
 * fragment and content-observer counts before and after.
 */
package cn.lorrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import cn.lorrato.activity.BBSDetailActivity;
import cn.lorrato.activity.BBSReplyActivity;
import cn.lorrato.activity.ShowBigImageActivity;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.db.bbs.PhotoFonsProvider;
import cn.lorrato.javascript.bbs.TTCJavaScript;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Job 12: the thread page, author-only / all posts, favourite, share, big images, reply. */
public class ThreadTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so the WebView has its first
	 * URL loaded when this returns.
	 */
	private static BBSDetailActivity open(BBSDetailModel thread) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSDetailActivity.class)
				.putExtra("bbs_detail_item", thread);
		return Robolectric.buildActivity(BBSDetailActivity.class, intent).setup().get();
	}

	/** The page's getShowImages(): the addresses of its post images. */
	private static String showImages(String page) {
		StringBuilder json = new StringBuilder("[");
		// Builds the JSON array by hand from each img tag of class "pic". A comma is added only
		// once the builder holds more than "[". For example, sources a and b give
		// [{"imgurl":"a"},{"imgurl":"b"}], and a page with no such tag gives "[]".
		Matcher m = Pattern.compile("<img class=\"pic\" src=\"([^\"]+)\"").matcher(page);
		while (m.find()) {
			json.append(json.length() > 1 ? "," : "").append("{\"imgurl\":\"").append(m.group(1)).append("\"}");
		}
		return json.append("]").toString();
	}

	@Test
	public void threadPageAuthorOnlyFavouriteShareImagesAndReply() {
		login("alice", "alice123");
		BBSDetailModel thread = ForumData.thread(2, "4");
		BBSDetailActivity activity = open(thread);
		WebView web = webView(activity);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://app.bbs-host.example/mobile.php?ac=viewthread&tid=4&"));
		assertTrue(url, url.contains("&page=1"));

		// The page loads; the app asks it for its images and board, and the page answers.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// A link to another host opens in the browser, not in the view that carries the bridge.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/a.html"));
		// getNextStartedActivity removes the intent it returns, so later checks only see intents
		// started after this point.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// A link on the thread's own host returns false, so the WebView loads it itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&page=2"));
		TTCJavaScript zw = (TTCJavaScript) shadowOf(web).getJavascriptInterface("ZW");
		// The page HTML is fetched with the loaded URL's path from "mobile.php" onward. Its image
		// list is then handed to the bridge, as the page script would do.
		String page = post(url.substring(url.indexOf("mobile.php")), "");
		zw.getImageInfo(showImages(page));
		zw.ShowMessage("2", "100");
		advance(100);
		// Index "0" selects the first image. The fixture page has one post image, so the array
		// holds just that address.
		zw.openImage("0");
		Intent big = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertArrayEquals(new String[] {"http://img.forum-site.example/bbs/85mm.jpg"},
				big.getStringArrayExtra("image_url"));
		assertEquals("0", big.getStringExtra("image_pos"));

		// From page 2 (the page's own link), author-only starts again at page 1.
		zw.GotoUrl("{\"page\":\"2\"}");
		advance(100);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&page=2"));
		// The first click switches to author-only (authorid=1) and resets to page 1 even though
		// page 2 was showing. The second click drops authorid again.
		activity.findViewById(R.id.header_custom_view).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("ac=viewthread&tid=4&authorid=1&"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&page=1"));
		activity.findViewById(R.id.header_custom_view).performClick();
		assertFalse(shadowOf(web).getLastLoadedUrl().contains("authorid"));

		CheckBox favourite = (CheckBox) activity.findViewById(R.id.boxFavorite);
		favourite.performClick();
		assertTrue(favourite.isChecked());
		assertEquals("已收藏", favourite.getText().toString());
		// The checked box alone is not enough, so the stored favourite state is also read back
		// through the database helper.
		assertTrue(PhotoFonsDataBaseHelper.getInstance().checkFavoriteState(activity.getContentResolver(), thread));

		activity.findViewById(R.id.btnShare).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.album_share_wx).performClick();
		// OnekeyShare.last holds the values of the most recent share. The title is the thread
		// subject followed by the author's name.
		assertEquals("晒晒我的新镜头  作者:alice", OnekeyShare.last.title);
		assertEquals("http://app.bbs-host.example/mobile.php?ac=viewthread&tid=4", OnekeyShare.last.url);
		assertEquals("http://img.forum-site.example/bbs/85mm.jpg", OnekeyShare.last.imageUrl);

		activity.findViewById(R.id.btnReply).performClick();
		ShadowActivity.IntentForResult reply = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BBSReplyActivity.class.getName(), reply.intent.getComponent().getClassName());
		// The reply screen is started for a result with request code 20042, and it gets the same
		// thread model.
		assertEquals(20042, reply.requestCode);
		assertEquals("4", ((BBSDetailModel) reply.intent.getSerializableExtra("bbs_detail_item")).getTid());
	}

	/** A rotation re-creates the screen: the page comes back once and the old screen's observers go. */
	@Test
	public void aRecreatedThreadScreenShowsItsPageOnceAndLeavesNoObserverBehind() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSDetailActivity.class)
				.putExtra("bbs_detail_item", ForumData.thread(2, "4"));
		ActivityController<BBSDetailActivity> screen = Robolectric.buildActivity(BBSDetailActivity.class, intent).setup();
		ShadowContentResolver resolver = shadowOf(screen.get().getContentResolver());
		// Observers registered by the first screen are counted before the rotation. An equal count
		// afterwards means the destroyed screen unregistered as many as the new one registered.
		int observers = resolver.getContentObservers(PhotoFonsProvider.THREAD_FAVORITE_URI).size();
		screen.recreate();
		// Exactly one child in the frame shows that the thread fragment was not added a second
		// time on re-creation.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragmentFrameLayout)).getChildCount());
		assertTrue(shadowOf(webView(screen.get())).getLastLoadedUrl().contains("ac=viewthread&tid=4&"));
		assertEquals(observers, resolver.getContentObservers(PhotoFonsProvider.THREAD_FAVORITE_URI).size());
	}

}
