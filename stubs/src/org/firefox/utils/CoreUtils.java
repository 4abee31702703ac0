/*
 * Stand-in for the org.firefox utils library: keeps a context and reports the type of the
 * active network (a ConnectivityManager.TYPE_* value, -1 when there is none).
 */
package org.firefox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CoreUtils {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static int GetActiveNetWorkType() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}
}
