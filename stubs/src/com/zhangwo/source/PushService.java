/*
 * Stand-in for the com.zhangwo.source push channel: the push service is not rebuilt; starting
 * it only records the context and logs.
 */
package com.zhangwo.source;

import android.content.Context;
import android.util.Log;

public class PushService {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void actionStart(Context ctx) {
		Log.i("PushService", "push channel not available, start ignored");
	}
}
