package cn.lorrato.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorrato.javascript.BaseWebInterFace;

/**
 * WebView of the zhangwo pages. Its client passes page start, finish and error to the onPageLoad
 * set by setOnPageLoad, if any.
 */
public class DWebView extends WebView {

	/** Page load callbacks, called on the main thread. */
	public interface onPageLoad {
		void pageStart(WebView view, String url);

		void pageFinished(WebView view, String url);

		void pageError();
	}

	private onPageLoad mOnPageLoad;

	public DWebView(Context context) {
		super(context);
	}

	public DWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** null removes the callbacks. */
	public void setOnPageLoad(onPageLoad onPageLoad) {
		mOnPageLoad = onPageLoad;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void _init(Context context) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Links of the page's own host open in this view, those of other hosts in the browser, away
	 * from the bridge; load events go to the onPageLoad callbacks.
	 */
	public void _initWebViewClient() {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view.getUrl() != null && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(view.getUrl()).getHost())) {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mOnPageLoad != null) {
					mOnPageLoad.pageStart(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mOnPageLoad != null) {
					mOnPageLoad.pageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mOnPageLoad != null) {
					mOnPageLoad.pageError();
				}
			}
		});
	}

	@SuppressLint("JavascriptInterface")
	public void _addJavaScriptInterFace(BaseWebInterFace webinterface) {
		addJavascriptInterface(webinterface, BaseWebInterFace.JAVA_SCRIPT_OBJECT_NAME);
	}
}
