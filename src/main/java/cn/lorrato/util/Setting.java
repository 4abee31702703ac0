package cn.lorrato.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的Activity列表与网络状态检查
 */
public class Setting {

	/**
	 * Every BaseActivity adds itself here in onCreate.
	 */
	public static List<Activity> activitylist = new ArrayList<Activity>();

	/**
	 * True when the active network is Wi-Fi and connected.
	 */
	public static boolean checkWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				&& info.isConnected();
	}

	/**
	 * True when any network is connected.
	 */
	public static boolean checkConn(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
