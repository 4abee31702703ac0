/*
 * Stand-in for the com.zhangwo.source debug helper: writes messages and stack traces to the
 * Android log.
 */
package com.zhangwo.source;

import android.util.Log;

public class DEBUG {

	private static final String TAG = "DEBUG";

	public static void o(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static String WoGetStactTrace(Throwable e) {
		return Log.getStackTraceString(e);
	}

	public static void WoPrintStackTrace(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}
}
