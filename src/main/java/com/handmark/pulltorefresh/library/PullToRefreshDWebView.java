/*
 * Wires a DWebView into PullToRefreshBase. Each constructor sets a refresh listener that reloads
 * the page and a WebChromeClient that ends the refresh once loading reaches 100 percent. The two
 * ready checks let a pull start only at the top or the bottom of the scaled page. Saved state
 * carries the WebView's own state in the same Bundle.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.lorrato.widget.DWebView;

/**
 * Pull-to-refresh around a DWebView, as PullToRefreshWebView is for a WebView: pulling reloads the
 * page, and the refresh ends when the page has loaded.
 */
public class PullToRefreshDWebView extends PullToRefreshBase<DWebView> {

	/**
	 * Static and shared by all instances; it reaches the web view through the refreshView
	 * argument, and a later setOnRefreshListener call replaces it.
	 */
	private static final OnRefreshListener<DWebView> defaultOnRefreshListener = new OnRefreshListener<DWebView>() {

		@Override
		public void onRefresh(PullToRefreshBase<DWebView> refreshView) {
			refreshView.getRefreshableView().reload();
		}

	};

	/**
	 * If another chrome client is set on the WebView, this one is replaced and no longer ends the
	 * refresh.
	 */
	private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				onRefreshComplete();
			}
		}

	};

	public PullToRefreshDWebView(Context context) {
		super(context);
		setOnRefreshListener(defaultOnRefreshListener);
		mRefreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshDWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(defaultOnRefreshListener);
		mRefreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected DWebView createRefreshableView(Context context, AttributeSet attrs) {
		DWebView webView = new DWebView(context, attrs);
		webView.setId(R.id.webview);
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Content height is in page units, so it is scaled to pixels and floored: content 1000 at
		// scale 1.5 is 1500 px, so an 800 px view is ready to pull up once scrollY reaches 700.
		float exactContentHeight = (float) Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale());
		return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
	}

	@Override
	protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
		super.onPtrRestoreInstanceState(savedInstanceState);
		mRefreshableView.restoreState(savedInstanceState);
	}

	@Override
	protected void onPtrSaveInstanceState(Bundle saveState) {
		super.onPtrSaveInstanceState(saveState);
		mRefreshableView.saveState(saveState);
	}
}
