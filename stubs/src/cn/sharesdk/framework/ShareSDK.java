/*
 * Stand-in for the ShareSDK social sign-in/share framework: the service is not rebuilt. It
 * keeps the context and hands out Platform objects by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
