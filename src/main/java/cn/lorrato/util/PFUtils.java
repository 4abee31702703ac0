/*
 * Static helpers that cast the application context to LorraToApplication, show short toasts, and
 * start the camera, gallery and crop screens with startActivityForResult. Each of those results
 * returns to the calling activity's onActivityResult under its ActivityRequestCode constant.
 * FileDownloader hands a URL to the system DownloadManager, and convertTimeUnit switches between
 * seconds and milliseconds.
 */
package cn.lorrato.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lorrato.LorraToApplication;
import cn.lorrato.constrants.ActivityRequestCode;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用工具：应用对象、提示、拍照/选图/裁切、下载、时间
 */
public class PFUtils {

	/**
	 * 日期格式，dateFormat 格式化毫秒时间
	 */
	public enum DateFormat {
		/**
		 * Locale.CHINA fixes the formatter's symbols whatever the device locale, and the one
		 * formatter built here is shared by every use of MILLI.
		 */
		MILLI("yyyy-MM-dd HH:mm");

		public final SimpleDateFormat dateFormat;

		DateFormat(String pattern) {
			dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
		}
	}

	public static LorraToApplication getPFApplication(Context context) {
		// Throws ClassCastException if the application object is not a LorraToApplication.
		return (LorraToApplication) context.getApplicationContext();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 拍照，照片写入 output，结果码 REQUEST_TAKE_PHOTO
	 */
	public static void takePhoto(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, ActivityRequestCode.REQUEST_TAKE_PHOTO);
	}

	/**
	 * 从相册选图，选中的 Uri 在结果 Intent 的 data 中，结果码 REQUEST_PICK_PHOTO
	 */
	public static void pickFromGrallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, ActivityRequestCode.REQUEST_PICK_PHOTO);
	}

	/**
	 * 裁切 source，结果写入 output，结果码 REQUEST_RESIZE_PHOTO
	 */
	public static void photoCrop(Activity activity, Uri source, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		// With return-data false the cropped image is not carried in the result Intent; it is
		// written to output instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, ActivityRequestCode.REQUEST_RESIZE_PHOTO);
	}

	public static FileDownloader getFileDownloader(Context context) {
		return new FileDownloader(context);
	}

	/**
	 * 通过系统 DownloadManager 下载文件到 Pictures/lorrato
	 */
	public static class FileDownloader {

		private final Context mContext;

		FileDownloader(Context context) {
			// Keeps only the application context, so a downloader held longer than an activity
			// does not keep that activity alive.
			mContext = context.getApplicationContext();
		}

		/**
		 * @return the download id
		 */
		public long enqueueDM(String url, String title, String description) {
			DownloadManager dm = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(url);
			String fileName = uri.getLastPathSegment();
			if (TextUtils.isEmpty(fileName)) {
				fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			}
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(title);
			request.setDescription(description);
			request.setNotificationVisibility(
					DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
					"lorrato/" + fileName);
			// The returned id identifies this download in later DownloadManager queries.
			return dm.enqueue(request);
		}
	}

	/**
	 * toMillis 为 true 时把秒换算为毫秒，否则把毫秒换算为秒
	 */
	public static long convertTimeUnit(long time, boolean toMillis) {
		// Integer division truncates, so 1999 ms gives 1 s, while 2 s gives 2000 ms.
		return toMillis ? time * 1000L : time / 1000L;
	}
}
