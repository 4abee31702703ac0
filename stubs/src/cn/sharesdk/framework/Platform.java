/*
 * Stand-in for the ShareSDK social sign-in/share framework: a platform account. No service is
 * contacted: authorize() binds at once and answers through the listener's onComplete,
 * removeAccount unbinds. The binding is kept in SharedPreferences, so it persists.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final SharedPreferences preferences;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		this.preferences = context.getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE);
	}

	public boolean isValid() {
		return preferences.getBoolean(name, false);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		preferences.edit().putBoolean(name, true).commit();
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public void removeAccount(boolean removeCookie) {
		preferences.edit().remove(name).commit();
	}
}
