/*
 * Base for screens that show pages in a pull-to-refresh WebView tied to a JavaScript bridge.
 * initWebView wires up the view, a centred progress indicator and a TTCJavaScript object that
 * pages reach as window.ZW. Bridge events are routed to hooks subclasses can override, such as
 * openImage, getImage, onWebGotoUrlCallBack and onJsRequestFinish, and these handlers also hide
 * the progress indicator. Pages are first read cache first, and once a page finishes or the user
 * pulls down, the normal cache mode applies. getRequsetUrl builds the address from the stored url,
 * user preferences, screen size and the page counter.
 */
package cn.lorrato.fragment.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.lorrato.R;
import cn.lorrato.javascript.bbs.JavaScriptEvent;
import cn.lorrato.javascript.bbs.TTCJavaScript;
import cn.lorrato.util.WoPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.firefox.event.ICallBack;
import org.firefox.utils.CoreUtils;
import org.firefox.utils.DebugUtils;

public class BaseWebViewFragment extends PhotoFonsBaseFragment implements PullToRefreshBase.OnRefreshListener2<WebView> {

	private PullToRefreshWebView mRefreshWebView;
	private TTCJavaScript ttc; // JS访问对象
	private WebChromeClient webChromeClient;
	private WebView mWebView;
	private ProgressBar progress; // 网页加载提示
	private int page = 1;
	private String mUrl;
	private boolean mIsLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_webview, container, false);
	}

	protected void initWebView(View view) {
		// The progress bar is made first because TTCJavaScript receives it in its constructor.
		initProgress(getActivity(), (FrameLayout) view.findViewById(R.id.progress_layout));
		mRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.baseWebView);
		mRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshWebView.setOnRefreshListener(this);
		mWebView = mRefreshWebView.getRefreshableView();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// Cached copies are preferred until the first page finishes loading.
		setWebCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		ttc = new TTCJavaScript(getActionBarActivity(), mWebView, progress);

		ttc.AddEventListener("event_open_image", new ICallBack<JavaScriptEvent>() {
			@Override
			public void CallBackFunction(final JavaScriptEvent e) {
				BaseWebViewFragment.this.openImage(e.getJson());
				setShowHintProgress(false);
			}
		});

		ttc.AddEventListener("event_get_image_info", new ICallBack<JavaScriptEvent>() {
			@Override
			public void CallBackFunction(final JavaScriptEvent e) {
				// Work that touches views is posted so it runs on the view's thread.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						getImage(e.getStrs());
						setShowHintProgress(false);
					}
				});
			}
		});

		ttc.AddEventListener("event_goto_url", new ICallBack<JavaScriptEvent>() {
			@Override
			public void CallBackFunction(final JavaScriptEvent e) {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						onWebGotoUrlCallBack(e.getJson());
						setShowHintProgress(false);
					}
				});

			}
		});

		// 处理操作返还数据
		ttc.AddEventListener("event_finish_callback", new ICallBack<JavaScriptEvent>() {
			@Override
			public void CallBackFunction(final JavaScriptEvent e) {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						setShowHintProgress(false);
						onJsRequestFinish(e.getJson());
					}
				});
			}
		});

		ttc.AddEventListener("event_show_message", new ICallBack<JavaScriptEvent>() {
			@Override
			public void CallBackFunction(final JavaScriptEvent e) {
				// A subclass that returns true from onDoJsShowMessage handles the message itself,
				// and no toast is shown. This check runs on the calling thread, before anything is
				// posted.
				if (!onDoJsShowMessage(e)) {
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							showToast(e.getMessage());
							setShowHintProgress(false);
						}
					});
				}
			}

		});

		initwebChromeClient();
		initWebClient();
		// Registered last, under the name that pages call as window.ZW.
		addJavascriptInterface(ttc, "ZW");

	}

	protected boolean onDoJsShowMessage(JavaScriptEvent e) {
		return false;
	}

	protected void getFavoriteThreadInfo(Map<String, String> map) {
	}

	protected void addJavascriptInterface(Object ttc, String interfaceName) {
		mWebView.addJavascriptInterface(ttc, interfaceName);
	}


	protected void setPullPushAbleMode(boolean pull, boolean push) {
		// Any running refresh is ended first. Pull alone gives PULL_FROM_START and both give BOTH,
		// while push alone or neither gives DISABLED, so push is never enabled by itself.
		mRefreshWebView.onRefreshComplete();
		mRefreshWebView.setMode(pull && push ? PullToRefreshBase.Mode.BOTH : pull ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 查看大图
	 */
	protected void openImage(String json) {

	}

	/**
	 * 获取图片属性
	 */
	protected void getImage(String[] strings) {

	}

	protected void onJsRequestFinish(String json) {
		DebugUtils.d(json);
	}

	protected void onPageLoadFinished() {

	}

	public void setFid(String fid) {

	}
	
	public TTCJavaScript getTTC() {
		return ttc;
	}
	
	/**
	 * Parses a JSON object into string keys and values, or returns null for null or empty input.
	 * Subclasses can override this to act on the bridge's goto-url event.
	 */
	public HashMap<String, String> onWebGotoUrlCallBack(final String json) {
		Type type = new TypeToken<HashMap<String, String>>() {}.getType();
		HashMap<String, String> hashMap = null;
		if (json != null && !TextUtils.isEmpty(json)) {
			hashMap = new Gson().fromJson(json, type);
		}
		return hashMap;
	}

	protected void setPage(int page) {
		this.page = page;
	}

	protected int getPage() {
		return page;
	}

	/**
	 * 添加Post请求参数
	 * 
	 * @param url
	 *            访问地址
	 * @param postData
	 *            请求参数
	 */
	public void postUrl(String url, byte[] postData) {
		mWebView.postUrl(url, postData);
	}

	/**
	 * mUrl must be set with setUrl first. Images are requested with downloadimgmode 0 only when
	 * the preference is 0 and the active network is not Wi-Fi. Font sizes 0, 1 and 2 map to
	 * minute, middle and maximum, and any other value adds no font parameter. For a stored url
	 * with no query, on Wi-Fi, with font 1, a 1080 by 1920 screen and page 2, the result ends with
	 * ?downloadimgmode=1&font=middle&display=1080*1920&page=2&system=android.
	 */
	protected String getRequsetUrl() {
		String url = mUrl;

		// CoreUtils is given the application context before the network type is read.
		CoreUtils.setContext(getActionBarActivity().getApplicationContext());
		if ((WoPreferences.queryDownloadImgMode() == 0 && CoreUtils.GetActiveNetWorkType() != ConnectivityManager.TYPE_WIFI)) {
			url = addParmas(url, "downloadimgmode", "0");
		} else {
			url = addParmas(url, "downloadimgmode", "1");
		}

		if (WoPreferences.getFontSize() == 0) {
			url = addParmas(url, "font", "minute");
		} else if (WoPreferences.getFontSize() == 1) {
			url = addParmas(url, "font", "middle");
		} else if (WoPreferences.getFontSize() == 2) {
			url = addParmas(url, "font", "maximum");
		}

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		url = addParmas(url, "display", width + "*" + height);
		url = addParmas(url, "page", getPage() + "");
		url = addParmas(url, "system", "android");

		return url;

	}

	/**
	 * Only the presence of a ? decides the separator, so the first parameter gets ? and later ones
	 * get &.
	 */
	protected String addParmas(String url, String key, String value) {
		if (url.contains("?")) {
			url += "&";
		} else {
			url += "?";
		}
		url += key + "=" + value;
		return url;
	}

	protected void setUrl(String url) {
		this.mUrl = url;
	}

	protected void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	protected void reload() {
		mWebView.reload();
	}

	private void initwebChromeClient() {
		webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}
		};
		mWebView.setWebChromeClient(webChromeClient);
	}

	private void initWebClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// mIsLoading stays true until onPageFinished, and isLoading reports it.
				mIsLoading = true;

				setShowHintProgress(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages of other hosts open in the browser, not in this view that carries the bridge.
				if (mUrl != null && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Same-host links, and every link while mUrl is null, load in this view with the
				// progress shown.
				setShowHintProgress(true);
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				mIsLoading = false;

				mRefreshWebView.onRefreshComplete();

				// From here on, loads follow the normal cache rules instead of preferring cached
				// copies.
				setWebCacheMode(WebSettings.LOAD_DEFAULT);
				

				// Passes the content of the page's html element, wrapped in head tags, back
				// through the bridge's showSource method.
				view.loadUrl("javascript:window.ZW.showSource(" +
						"'<head>'+" +
						"document.getElementsByTagName('html')[0].innerHTML+" + 
						"'</head>');");
				onPageLoadFinished();

				setShowHintProgress(false);
			}
		});
	}

	@SuppressLint("NewApi")
	private void initProgress(Context context, FrameLayout webviewContainer) {
		// An earlier indicator is hidden before a new one is created, but it stays in its
		// container.
		if (progress != null)
			setShowHintProgress(false);

		progress = new ProgressBar(getActivity());
		// 0 is a fully transparent colour.
		progress.setBackgroundColor(0);

		progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_blue_move));
		progress.setIndeterminate(false);


		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		webviewContainer.addView(progress, params);

		setShowHintProgress(true);
	}

	public void setShowHintProgress(boolean isShow) {
		// Does nothing until initProgress has made the indicator. GONE also frees the space it
		// takes in the layout.
		if (progress == null)
			return;

		if (isShow) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}

	}

	public void stopRefreshAndLoading() {
		mRefreshWebView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
		// Pull-down switches to the normal cache mode before reloading, so the reload follows
		// normal cache rules rather than preferring cached copies.
		setWebCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

	}

	public void setWebCacheMode(int mode) {
		mWebView.getSettings().setCacheMode(mode);
	}
	
	public boolean isLoading() {
		return mIsLoading;
	}
}
