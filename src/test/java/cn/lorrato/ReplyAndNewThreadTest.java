/*
 * Exercises the two web-backed forum forms, reply and new thread, through the photo flow and
 * submission. The camera or gallery is answered with a file that write() creates. cropAndUpload
 * then answers the crop request, waits for the page to receive the upload id and checks the
 * uploaded content with post. Submission is tested in two halves: the button must load a
 * SubmitForm call into the WebView, and the test then gives the server's answer to the page's ZW
 * bridge through finish. Further tests cover re-creation and the refusal of an empty reply.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.lorrato.activity.BBSReplyActivity;
import cn.lorrato.activity.BBSSendActivity;
import cn.lorrato.javascript.bbs.TTCJavaScript;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.WebCommitResult;

/**
 * Job 13: the reply and new-thread forms; a taken or picked photo is cropped, uploaded and its id
 * handed to the page; the server's answer to the submitted form closes the screen or is shown.
 */
public class ReplyAndNewThreadTest extends AppTestBase {

	/**
	 * Writes the text as UTF-8 to the file behind a file URI, as the camera or crop app would
	 * leave a photo. Only the path is read, so other URI schemes fail. An IOException is rethrown
	 * unchecked, so callers need no throws clause.
	 */
	private static void write(Uri uri, String content) {
		try {
			Files.write(new File(uri.getPath()).toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The crop app answers with the cropped photo; the upload's id reaches the page. */
	private static String cropAndUpload(Activity activity, Uri source, Uri output, String photo) {
		// The crop request must be the next for-result start. Its source is the earlier photo and
		// its output is the screen's upload URI.
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(source, crop.intent.getData());
		assertEquals(output, crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The cropped content is written before the result is delivered, so the file exists when
		// the screen reacts.
		write(output, photo);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		WebView web = webView(activity);
		// The id reaches the page as a javascript:getImgId(...) load, which is polled for.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:getImgId("));
		// Every non-digit is removed, so a loaded URL of javascript:getImgId('17') yields 17; any
		// other digit in the call would corrupt the id.
		String id = shadowOf(web).getLastLoadedUrl().replaceAll("\\D", "");
		// Fetching the attachment must return exactly the cropped text, which shows the crop
		// output was uploaded rather than the original.
		assertEquals(photo, post("mobile.php?ac=attachment&aid=" + id, ""));
		return id;
	}

	/**
	 * setup() brings the screen to resumed, so its form page has already been loaded when this
	 * returns.
	 */
	private static BBSReplyActivity openReply(BBSDetailModel thread) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSReplyActivity.class)
				.putExtra("bbs_detail_item", thread);
		return Robolectric.buildActivity(BBSReplyActivity.class, intent).setup().get();
	}

	@Test
	public void replyWithATakenPhotoIsPostedAndClosesWithResultOk() {
		login("alice", "alice123");
		BBSReplyActivity activity = openReply(ForumData.thread(2, "2"));
		WebView web = webView(activity);
		// The form page must be addressed with the board and thread of the passed item.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://app.site.example/mobile.php?ac=reply&fid=2&tid=2&"));

		activity.findViewById(R.id.btnTakePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen tells the camera where to save. The test writes there and returns no data
		// intent, as a camera given EXTRA_OUTPUT does.
		Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(taken, "taken photo");
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String id = cropAndUpload(activity, taken, activity.upLoadUri, "cropped photo");

		activity.findViewById(R.id.btnReply).performClick();
		// The button only asks the page to submit, passing the upload ids as a JavaScript array.
		assertEquals("javascript:SubmitForm(['" + id + "'])", shadowOf(web).getLastLoadedUrl());
		TTCJavaScript zw = (TTCJavaScript) shadowOf(web).getJavascriptInterface("ZW");
		// The test posts the form itself and feeds the server's answer to the bridge's finish, as
		// the page would after its own submit.
		zw.finish(post("mobile.php?ac=reply&fid=2&tid=2", "message=同去同去&aids=" + id));
		advance(100);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The thread read back must hold both the reply text and a link to the attachment.
		String page = post("mobile.php?ac=viewthread&tid=2&page=1", "");
		assertTrue(page.contains("同去同去"));
		assertTrue(page.contains("aid=" + id));
	}

	@Test
	public void newThreadWithAPickedPhotoIsPostedAndClosesWithResultOk() {
		login("bob", "bob123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBSSendActivity.class).putExtra("board_fid", "3");
		BBSSendActivity activity = Robolectric.buildActivity(BBSSendActivity.class, intent).setup().get();
		WebView web = webView(activity);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://app.site.example/mobile.php?ac=newthread&fid=3&"));

		activity.findViewById(R.id.btnPickImage).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The picked file is placed in the external cache dir so write() can create it there.
		Uri picked = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.jpg"));
		write(picked, "picked photo");
		// Unlike the camera, the gallery answers with the chosen URI as the intent's data.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		String id = cropAndUpload(activity, picked, activity.upLoadUri, "cropped pick");

		activity.findViewById(R.id.btnSendBBS).performClick();
		assertEquals("javascript:SubmitForm(['" + id + "'])", shadowOf(web).getLastLoadedUrl());
		TTCJavaScript zw = (TTCJavaScript) shadowOf(web).getJavascriptInterface("ZW");
		zw.finish(post("mobile.php?ac=newthread&fid=3", "subject=湖边日出&message=凌晨的湖面&location=&aids=" + id));
		advance(100);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The board's first page lists the newest thread first, so index 0 is the thread just
		// created.
		BBSDetailModel newest = ForumData.threads("ac=forumdisplay&fid=3&page=1").getForumPosts().get(0);
		assertEquals("湖边日出", newest.getPostTitle());
		assertEquals("bob", newest.getUsername());
	}

	/** A rotation re-creates either form screen, which shows its form once again. */
	@Test
	public void theFormsComeBackOnceWhenTheScreenIsRecreated() {
		login("alice", "alice123");
		Intent reply = new Intent(RuntimeEnvironment.getApplication(), BBSReplyActivity.class)
				.putExtra("bbs_detail_item", ForumData.thread(2, "2"));
		Intent send = new Intent(RuntimeEnvironment.getApplication(), BBSSendActivity.class).putExtra("board_fid", "3");
		for (ActivityController<? extends Activity> screen : Arrays.asList(
				Robolectric.buildActivity(BBSReplyActivity.class, reply).setup(),
				Robolectric.buildActivity(BBSSendActivity.class, send).setup())) {
			screen.recreate();
			// Exactly one child in the container shows re-creation did not stack a second form
			// fragment on the restored one.
			assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_layout)).getChildCount());
			// One pattern covers both screens, since the loop body does not know which one it
			// holds.
			assertTrue(shadowOf(webView(screen.get())).getLastLoadedUrl().matches(".*ac=(reply&fid=2&tid=2|newthread&fid=3)&.*"));
		}
	}

	@Test
	public void anEmptyReplyIsRefusedWithTheServersMessage() {
		login("alice", "alice123");
		BBSReplyActivity activity = openReply(ForumData.thread(2, "3"));
		WebView web = webView(activity);
		activity.findViewById(R.id.btnReply).performClick();
		// With no uploads the argument is null, not an empty array.
		assertEquals("javascript:SubmitForm(null)", shadowOf(web).getLastLoadedUrl());
		String reply = post("mobile.php?ac=reply&fid=2&tid=3", "message=&aids=");
		TTCJavaScript zw = (TTCJavaScript) shadowOf(web).getJavascriptInterface("ZW");
		zw.finish(reply);
		advance(100);

		WebCommitResult refused = new Gson().fromJson(reply, WebCommitResult.class);
		// post_sm_isnull is the server's code for an empty message, and the toast must show its
		// text.
		assertEquals("post_sm_isnull", refused.getMessage().getMessageval());
		assertEquals(refused.getMessage().getMessagestr(), lastToast());
		assertFalse(activity.isFinishing());
		// A refused post keeps the screen open with no result set, which reads as RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
