/*
 * Shows a pull-to-refresh web view that loads the URL from the "mUrl" extra, with zoom turned off
 * and wide viewport on; the header home view closes the screen.
 */
package cn.lorrato.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.lorrato.R;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 用户WEB显示内容
 **/
public class SimpleWebActivity extends FragmentActivity implements View.OnClickListener{

	private PullToRefreshWebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_web_layout);
		findViewById(R.id.header_home).setOnClickListener(this);
		mWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		mWebView.getRefreshableView().getSettings().setBuiltInZoomControls(false);
		mWebView.getRefreshableView().getSettings().setSupportZoom(false);
		// Lets page scripts open new windows on their own.
		mWebView.getRefreshableView().getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getRefreshableView().getSettings().setUseWideViewPort(true);
		mWebView.getRefreshableView().loadUrl(getIntent().getStringExtra("mUrl"));
	}

	@Override
	public void onClick(View v) {
		// Only the header home view has this listener.
		finish();
	}
}
