/*
 * Stand-in for the org.firefox http library: an HTTP request (POST unless set otherwise) with
 * form params, an optional file param (sent as multipart/form-data) and a Cookie header.
 * Request() runs it on a worker thread with java.net.HttpURLConnection and dispatches an
 * HttpsEvent "request_complete" with the body as result on the main thread ("" on failure).
 */
package org.firefox.http;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.firefox.event.EventDispatcher;

public class HttpsRequest extends EventDispatcher {

	private final String url;
	private String method = "POST";
	private final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	private String fileField;
	private String filePath;
	private String cookie;

	public HttpsRequest(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addFileParam(String name, String filePath) {
		this.fileField = name;
		this.filePath = filePath;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void Request() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = com.zhangwo.source.HttpsRequest.openUrl(url, method, params,
						fileField, filePath, cookie);
				handler.post(new Runnable() {
					@Override
					public void run() {
						HttpsEvent e = new HttpsEvent(HttpsEvent.REQUEST_COMPLETE);
						e.result = result;
						DispatchEvent(e);
					}
				});
			}
		}).start();
	}
}
