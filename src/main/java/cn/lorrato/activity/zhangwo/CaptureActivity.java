package cn.lorrato.activity.zhangwo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.lorrato.activity.SimpleWebActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code screen without a layout: asks the camera app for a picture (its thumbnail comes back in
 * extra "data"), decodes a QR code in it, opens an http(s) address in SimpleWebActivity and shows
 * any other text. Every outcome closes the screen.
 */
public class CaptureActivity extends Activity {

	private static final int REQUEST_CAPTURE = 50001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restore the camera request is already under way.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE)
			return;
		Bitmap bitmap = null;
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			Object extra = data.getExtras().get("data");
			if (extra instanceof Bitmap)
				bitmap = (Bitmap) extra;
		}
		if (bitmap == null) {
			toast("已取消扫描");
		} else {
			String text = decode(bitmap);
			if (text == null) {
				toast("未识别到二维码");
			} else if (text.toLowerCase().startsWith("http://") || text.toLowerCase().startsWith("https://")) {
				Intent intent = new Intent(this, SimpleWebActivity.class);
				intent.putExtra("mUrl", text);
				startActivity(intent);
			} else {
				toast(text);
			}
		}
		finish();
	}

	/** The QR code's text, or null when the picture holds none. */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binary, hints).getText();
		} catch (Exception e) {
			// NotFoundException, ChecksumException and FormatException all mean no readable code.
			return null;
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
