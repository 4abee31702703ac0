/*
 * Stand-in for the org.firefox utils library: debug output to the Android log.
 */
package org.firefox.utils;

import android.util.Log;

public class DebugUtils {

	private static final String TAG = "DebugUtils";

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void PrintStackTrace(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
