/*
 * Keeps five int user settings in one private SharedPreferences file behind static getters and
 * setters. initPreferences fills the shared field once, and any getter or setter called before it
 * throws NullPointerException. Each setter writes with commit, so the value is on disk when it
 * returns, and no setter checks its argument against the values listed for that setting.
 */
package cn.lorrato.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置，保存在 SharedPreferences 中。initPreferences 必须先于其他方法调用。
 */
public class WoPreferences {

	private static final String PREFERENCES_NAME = "wo_preferences";
	private static final String KEY_DOWNLOAD_IMG_MODE = "download_img_mode";
	private static final String KEY_AUTO_PUSH_MSG = "auto_push_msg";
	private static final String KEY_FONT_SIZE = "font_size";
	private static final String KEY_NAV_MSG = "nav_msg";
	private static final String KEY_DEFAULT_PAGE = "default_page";

	private static SharedPreferences preferences;

	public static void initPreferences(Context context) {
		// Later calls keep the first instance, and the application context is used so this static
		// field holds no Activity.
		if (preferences == null) {
			preferences = context.getApplicationContext().getSharedPreferences(
					PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * 2G/3G下加载图片：0 开启（默认），1 关闭
	 */
	public static int queryDownloadImgMode() {
		return preferences.getInt(KEY_DOWNLOAD_IMG_MODE, 0);
	}

	public static void setDownloadImgMode(int mode) {
		// commit blocks until the write finishes, and its boolean success result is dropped.
		preferences.edit().putInt(KEY_DOWNLOAD_IMG_MODE, mode).commit();
	}

	/**
	 * 自动推送消息：0 开启（默认），1 关闭
	 */
	public static int queryAutoPushMsg() {
		return preferences.getInt(KEY_AUTO_PUSH_MSG, 0);
	}

	public static void setAutoPushMsg(int value) {
		preferences.edit().putInt(KEY_AUTO_PUSH_MSG, value).commit();
	}

	/**
	 * 字体大小：0 小号，1 中号（默认），2 大号
	 */
	public static int getFontSize() {
		return preferences.getInt(KEY_FONT_SIZE, 1);
	}

	public static void setFontSize(int size) {
		preferences.edit().putInt(KEY_FONT_SIZE, size).commit();
	}

	/**
	 * 启动后：0 显示导航页（默认，新安装时），1 直接打开默认页面
	 */
	public static int getNavMsg() {
		return preferences.getInt(KEY_NAV_MSG, 0);
	}

	public static void setNavMsg(int value) {
		preferences.edit().putInt(KEY_NAV_MSG, value).commit();
	}

	/**
	 * 默认打开的标签页（LorraToActivity 的 tab 值），默认 0
	 */
	public static int getDefaultPage() {
		return preferences.getInt(KEY_DEFAULT_PAGE, 0);
	}

	public static void setDefaultPage(int page) {
		preferences.edit().putInt(KEY_DEFAULT_PAGE, page).commit();
	}
}
