/*
 * Covers the settings screen and the screens it leads to. Each preference choice is made with a
 * real click and checked through WoPreferences, and each entry's started intent is checked by
 * class name. click returns the plain started intent. open checks an intent's target and builds
 * that screen from it, so a destination can be driven further. Because preferences persist between
 * tests, the @After method restores the defaults after every test.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.lorrato.activity.PatformSharedActivity;
import cn.lorrato.activity.SettingsActivity;
import cn.lorrato.activity.SimpleWebActivity;
import cn.lorrato.activity.zhangwo.CaptureActivity;
import cn.lorrato.activity.zhangwo.RecommendAppViewActivity;
import cn.lorrato.activity.zhangwo.SelectDefaultPageActivity;
import cn.lorrato.util.WoPreferences;

public class SettingsTest extends AppTestBase {

	/** WoPreferences keeps its SharedPreferences across tests: put the defaults back. */
	@After
	public void resetPreferences() {
		// The font size resets to 1, while the other preferences reset to 0.
		WoPreferences.setFontSize(1);
		WoPreferences.setDownloadImgMode(0);
		WoPreferences.setAutoPushMsg(0);
		WoPreferences.setNavMsg(0);
		WoPreferences.setDefaultPage(0);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails with the expected class name before anything is built if the intent targets
		// another screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void settingsEntriesStoreTheChoicesAndOpenTheirScreens() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		settings.findViewById(R.id.settings_item_fontsize).performClick();
		AlertDialog fontDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is chosen and confirmed with the neutral button; the stored size equals that item
		// index.
		shadowOf(fontDialog).clickOnItem(2);
		fontDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// advance(0) runs work already posted to the main looper after the dialog closes.
		advance(0);
		assertEquals(2, WoPreferences.getFontSize());

		CheckBox loadImages = (CheckBox) settings.findViewById(R.id.settings_loadimg_switchor);
		CheckBox push = (CheckBox) settings.findViewById(R.id.settings_pushing_switchor);
		// Both switches start checked, and one click stores 1 for each, so for these preferences 0
		// means on and 1 means off.
		assertTrue(loadImages.isChecked() && push.isChecked());
		loadImages.performClick();
		push.performClick();
		assertEquals(1, WoPreferences.queryDownloadImgMode());
		assertEquals(1, WoPreferences.queryAutoPushMsg());

		assertEquals(SelectDefaultPageActivity.class.getName(),
				click(settings, R.id.settings_item_navpage).getComponent().getClassName());
		assertEquals(PatformSharedActivity.class.getName(),
				click(settings, R.id.settings_item_share).getComponent().getClassName());
		assertEquals(CaptureActivity.class.getName(),
				click(settings, R.id.settings_item_qrcode).getComponent().getClassName());
		// The recommend entry's intent is turned into a running screen to check what its web view
		// loaded.
		RecommendAppViewActivity recommend = open(RecommendAppViewActivity.class,
				click(settings, R.id.settings_item_recommend));
		assertTrue(shadowOf(recommend.dwebview).getLastLoadedUrl().endsWith("ac=recommend"));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws IOException {
		// The file sits in a nested folder of the external cache dir, so the clear must reach
		// subfolders.
		File cached = new File(LorraToApplication.getInstance().getExternalCacheDir(), "objects/board_data");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		assertTrue(cached.exists());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		settings.findViewById(R.id.settings_item_content_clear).performClick();
		// The first toast is checked at once; the finished toast comes only after the clearing
		// work, hence waitFor.
		assertEquals("正在清理...", lastToast());
		waitFor(() -> "已完成清理".equals(lastToast()));
		assertFalse(cached.exists());
	}

	@Test
	public void startPageChoiceIsStored() {
		SelectDefaultPageActivity select = Robolectric.buildActivity(SelectDefaultPageActivity.class).setup().get();
		View pages = select.findViewById(R.id.ll_cate_page);
		// The page choices stay hidden until the message start page is switched on.
		assertEquals(View.GONE, pages.getVisibility());

		select.findViewById(R.id.cb_default_msg).performClick();
		assertEquals(1, WoPreferences.getNavMsg());
		assertEquals(View.VISIBLE, pages.getVisibility());
		select.findViewById(R.id.img_cb).performClick();
		// img_cb stores page 2 and unchecks the news choice, so only one page is selected.
		assertEquals(2, WoPreferences.getDefaultPage());
		assertFalse(((CheckBox) select.findViewById(R.id.news_cb)).isChecked());

		// Switching off again stores 0 and hides the choices.
		select.findViewById(R.id.cb_default_msg).performClick();
		assertEquals(0, WoPreferences.getNavMsg());
		assertEquals(View.GONE, pages.getVisibility());
	}

	@Test
	public void bindAccountAuthorizesAndUnbindsTheWeiboAccount() {
		PatformSharedActivity share = Robolectric.buildActivity(PatformSharedActivity.class).setup().get();
		TextView sina = (TextView) share.findViewById(R.id.share_bind_sina);
		assertEquals("绑定账号", sina.getText().toString());

		sina.performClick();
		// The bound label appears only after the clock moves forward, while unbinding changes it
		// at once.
		advance(100);
		assertEquals("取消绑定", sina.getText().toString());
		sina.performClick();
		assertEquals("绑定账号", sina.getText().toString());
	}

	@Test
	public void qrCodeWithAnAddressOpensIt() throws Exception {
		// The site address comes from the lorrato.site system property, so the code carries a full
		// URL the screen can open.
		String address = System.getProperty("lorrato.site") + "/mobile.php?ac=recommend";
		// A 200 by 200 QR code is painted pixel by pixel, set bits black, so the camera result
		// holds a decodable image.
		BitMatrix matrix = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				photo.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The bitmap goes in the data extra, as a camera answers when no EXTRA_OUTPUT was given.
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		SimpleWebActivity web = open(SimpleWebActivity.class, shadowOf(capture).getNextStartedActivity());
		// The decoded text is passed on unchanged as mUrl.
		assertEquals(address, web.getIntent().getStringExtra("mUrl"));
		assertTrue(capture.isFinishing());
	}
}
