/*
 * Robolectric tests of AlbumActivity, started by open with the fup, subtype and album id extras.
 * They check the page counter in the action bar title, storing and unstoring photos in each user's
 * own AlbumHelper database, and a guest's detour through LoginActivity. They also check the
 * DownloadManager request, the WeChat share and the dialog offered after flinging past the last
 * photo. photos reads an album the same way the viewer receives it, so stored rows can be compared
 * with server data.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.lorrato.activity.AlbumActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.db.AlbumHelper;
import cn.lorrato.db.LorraToOpenHelper;
import cn.lorrato.model.Album;
import cn.lorrato.model.AlbumRes;
import cn.lorrato.model.BaseModel;
import cn.lorrato.widget.AlbumCoverDialog;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

public class AlbumActivityTest extends AppTestBase {

	@Test
	public void viewerPagesTheAlbumFavouritesDownloadsSharesAndOpensTheNeighbour() {
		AlbumActivity activity = open(4, 12, "101");
		ViewPager pager = activity.findViewById(R.id.base_pager_contentview);
		// The pager gets its adapter only after the album has loaded, so the test polls until
		// then.
		waitFor(() -> pager.getAdapter() != null);
		// The title counts pages from 1: "1/2" is the first of two photos.
		assertEquals("1/2", title(activity));
		pager.setCurrentItem(1, false);
		assertEquals("2/2", title(activity));

		// a guest is sent to log in first; after the login the photo is stored for the user
		CheckedTextView store = activity.findViewById(R.id.album_bottom_bar_store);
		store.performClick();
		assertEquals("请先登录", lastToast());
		// The login screen is started for a result; feeding RESULT_OK back below returns the
		// activity to a state where the second tap can store the photo.
		IntentForResult toLogin = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		login("alice", "alice123");
		shadowOf(activity).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		store.performClick();
		assertTrue(store.isChecked());
		assertEquals("已收藏", store.getText().toString());
		// The row is found by photo id 1002 and album 101, in alice's database only.
		assertEquals("晨雾二", helper(activity, "alice").query("1002", "101").getTitle());

		activity.findViewById(R.id.album_bottom_bar_download).performClick();
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(dm);
		// One tap queues one request for the photo on screen, with its URL and its title as the
		// description.
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("http://img.forum-site.example/photo/1002.jpg", request.getUri().toString());
		assertEquals("晨雾二", request.getDescription().toString());

		activity.findViewById(R.id.album_bottom_bar_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album_share_wx).performClick();
		// OnekeyShare.last holds the share just sent; its image URL is the album's, not the
		// photo's.
		assertEquals(Wechat.NAME, OnekeyShare.last.platform);
		assertEquals("晨雾二", OnekeyShare.last.title);
		assertEquals("http://img.forum-site.example/album/101.jpg", OnekeyShare.last.imageUrl);
		assertTrue(OnekeyShare.last.url.endsWith("api.php?ac=album&id=101"));

		// a fling past the last page offers the neighbours: album 101 has only a previous one, 102
		fling(pager);
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof AlbumCoverDialog && end.isShowing());
		View previous = end.findViewById(R.id.album_end_previous);
		assertEquals(View.VISIBLE, previous.getVisibility());
		assertEquals(View.GONE, end.findViewById(R.id.album_end_next).getVisibility());
		assertEquals("海边落日", ((TextView) previous.findViewById(R.id.adapter_camera_desc)).getText().toString());
		end.findViewById(R.id.album_end_previous_ok).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("key_extra_album_ID"));
		assertEquals(12, next.getIntExtra("key_extra_album_subtypeid", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withOnlyAnAlbumIdTheUsersStoredPhotosAreShown() {
		login("alice", "alice123");
		AlbumHelper alice = helper(LorraToApplication.getInstance(), "alice");
		alice.save(photos("101").get(0));
		alice.save(photos("201").get(1));

		// as the favourites screen starts it
		AlbumActivity activity = open(-1, -1, "201");
		ViewPager pager = activity.findViewById(R.id.base_pager_contentview);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", title(activity));
		CheckedTextView store = activity.findViewById(R.id.album_bottom_bar_store);
		assertTrue(store.isChecked());

		// unfavouriting removes the stored row
		store.performClick();
		assertFalse(store.isChecked());
		assertEquals("收藏", store.getText().toString());
		// queryAll returns null, not an empty list, once the album has no stored rows; the photo
		// from album 101 stays.
		assertNull(alice.queryAll("201"));
		assertEquals(1, alice.queryAll().size());
	}

	@Test
	public void eachUserKeepsOneRowPerAlbumPhotoInTheirOwnDatabase() {
		login("alice", "alice123");
		AlbumActivity activity = open(4, 12, "101");
		waitFor(() -> ((ViewPager) activity.findViewById(R.id.base_pager_contentview)).getAdapter() != null);
		activity.findViewById(R.id.album_bottom_bar_store).performClick();

		// storing the same photo again keeps one row
		AlbumHelper alice = helper(activity, "alice");
		// save returns false for a photo that is already stored, and the row count stays 1.
		assertFalse(alice.save(photos("101").get(0)));
		assertEquals(1, alice.queryAll("101").size());

		// bob's viewer of the same photo shows it as not stored
		login("bob", "bob123");
		AlbumActivity bobs = open(4, 12, "101");
		waitFor(() -> ((ViewPager) bobs.findViewById(R.id.base_pager_contentview)).getAdapter() != null);
		CheckedTextView store = bobs.findViewById(R.id.album_bottom_bar_store);
		assertFalse(store.isChecked());
		// Bob's own database holds no rows, while alice's row is untouched.
		assertNull(helper(bobs, "bob").queryAll());
		assertNotNull(alice.query("1001", "101"));
	}

	private static AlbumActivity open(int fup, int subtypeid, String albumId) {
		Intent intent = new Intent().putExtra("key_extra_album_fup", fup)
				.putExtra("key_extra_album_subtypeid", subtypeid).putExtra("key_extra_album_ID", albumId);
		return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
	}

	private static String title(AlbumActivity activity) {
		return activity.getSupportActionBar().getCustomText().toString();
	}

	private static AlbumHelper helper(Context context, String user) {
		// A fresh helper over the named user's database, so the test reads what the activity wrote
		// for that user.
		return new AlbumHelper(new LorraToOpenHelper(context, user, 2));
	}

	/** The album's photos as the server sends them to the viewer. */
	private static List<Album> photos(String albumId) {
		// The TypeToken keeps the generic type BaseModel<AlbumRes>, so Gson can fill the nested
		// list.
		BaseModel<AlbumRes> album = new Gson().fromJson(post("api.php?ac=album&id=" + albumId, ""),
				new TypeToken<BaseModel<AlbumRes>>() {
				}.getType());
		return album.getRes().getList();
	}

	/** A quick swipe to the left over the pager. */
	private static void fling(View view) {
		// One gesture at mid-height from x 300 to x 50 in 30 ms, with every event sharing down
		// time t; 250 px to the left that fast reads as a fling rather than a slow drag.
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
	}
}
