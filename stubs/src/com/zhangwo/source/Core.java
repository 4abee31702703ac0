/*
 * Stand-in for the com.zhangwo.source core helper: window set-up of an activity, display
 * metrics, device id, phone number, version code and lookup of string resources by name.
 */
package com.zhangwo.source;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;

public class Core {

	private final Context context;

	public Core(Context context) {
		this.context = context;
	}

	/**
	 * The app draws its own title bar, so the window gets none. Must run before setContentView.
	 */
	public void _initWindow() {
		if (context instanceof Activity) {
			((Activity) context).requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	public DisplayMetrics _getDisplay() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The Android id stands for the device id.
	 */
	public String _getIMEI() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * "" when the number is unknown or reading it is not permitted.
	 */
	public String _getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public int _getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Each name is looked up as a string resource of the app (a name with no such resource stands
	 * for itself); the texts are joined in order.
	 */
	public String _getMessageByName(String[] names) {
		StringBuilder sb = new StringBuilder();
		if (names != null) {
			for (String name : names) {
				int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
				sb.append(id != 0 ? context.getString(id) : name);
			}
		}
		return sb.toString();
	}
}
