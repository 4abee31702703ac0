/*
 * Stand-in for the ShareSDK one-key share UI: nothing is shared. show() logs what it was
 * given (tag "OnekeyShare") and keeps the instance in OnekeyShare.last.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	/** The last instance whose show() was called. */
	public static OnekeyShare last;

	public String platform;
	public String title;
	public String text;
	public String url;
	public String imageUrl;
	public String imagePath;
	public boolean silent;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		last = this;
		Log.i("OnekeyShare", "share platform=" + platform + " title=" + title + " text=" + text + " url=" + url
				+ " imageUrl=" + imageUrl + " imagePath=" + imagePath);
	}
}
