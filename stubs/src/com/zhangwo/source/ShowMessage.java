/*
 * Stand-in for the com.zhangwo.source message helper: shows a message as a Toast.
 */
package com.zhangwo.source;

import android.content.Context;
import android.widget.Toast;

public class ShowMessage {

	private final Context context;

	private ShowMessage(Context context) {
		this.context = context;
	}

	public static ShowMessage getInstance(Context context) {
		return new ShowMessage(context);
	}

	public void _showToast(String message, int length) {
		Toast.makeText(context, message, length).show();
	}
}
