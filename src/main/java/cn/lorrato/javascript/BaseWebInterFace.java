package cn.lorrato.javascript;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.lorrato.widget.DWebView;

/**
 * Bridge of the zhangwo pages, registered on the DWebView as JAVA_SCRIPT_OBJECT_NAME. The progress
 * shows while a page opened by GotoUrl loads and hides when it has finished or failed.
 */
public class BaseWebInterFace {
	/** Name under which the page script reaches this object. */
	public static final String JAVA_SCRIPT_OBJECT_NAME = "ZW";

	private Activity mActivity;
	private DWebView mWebView;
	private ProgressBar mProgress;

	public BaseWebInterFace(Activity activity, DWebView webview, ProgressBar progress) {
		mActivity = activity;
		mWebView = webview;
		mProgress = progress;
		// A screen that sets its own onPageLoad replaces this one.
		mWebView.setOnPageLoad(new DWebView.onPageLoad() {
			@Override
			public void pageStart(WebView view, String url) {
			}

			@Override
			public void pageFinished(WebView view, String url) {
				mProgress.setVisibility(View.GONE);
			}

			@Override
			public void pageError() {
				mProgress.setVisibility(View.GONE);
			}
		});
	}

	/** Opens url in the web view. Page scripts call it off the main thread, so it is posted there. */
	@JavascriptInterface
	public void GotoUrl(final String url) {
		Runnable load = new Runnable() {
			@Override
			public void run() {
				mProgress.setVisibility(View.VISIBLE);
				mWebView.loadUrl(url);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			load.run();
		} else {
			mActivity.runOnUiThread(load);
		}
	}
}
