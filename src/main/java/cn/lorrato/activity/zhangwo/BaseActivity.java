/*
 * Base activity that, on creation, loads private preferences, builds and initialises a Core window
 * helper, loads app preferences and registers itself in a global activity list. Subclasses assign
 * viewbox and optionally url, then call addWebView to fill the box with a pull-to-refresh web
 * view, a centered spinner and a JavaScript interface. The spinner lives in a static field shared
 * by every instance, so the static helpers act on whichever spinner was built last. The
 * ShowMessageByHandler overloads turn a resource id or core-named message into text and post a
 * toast through the handler.
 */
package cn.lorrato.activity.zhangwo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.lorrato.R;
import cn.lorrato.javascript.BaseWebInterFace;
import cn.lorrato.util.Setting;
import cn.lorrato.util.WoPreferences;
import cn.lorrato.widget.DWebView;

import com.handmark.pulltorefresh.library.PullToRefreshDWebView;
import com.zhangwo.source.Core;
import com.zhangwo.source.DEBUG;
import com.zhangwo.source.ShowMessage;

public class BaseActivity extends FragmentActivity {
	public SharedPreferences preferences;
	//对整个核心的处理
	public Core core;
	public DWebView dwebview;
	PullToRefreshDWebView mPullRefreshWebView;
	public BaseWebInterFace webinterface;
	public FrameLayout viewbox;
	
	//webview 初始化url
	public  String url = null;
	//对显示信息的一个handler
	public  Handler handler = new Handler();
	
	/**
	 * Null until addWebView or setProgressContext assigns it, so both static helpers need one of
	 * them to have run first.
	 */
	public static ProgressBar progress;
	public static boolean listshow = false;
	public static boolean progressshow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = this.getSharedPreferences("application_tab", Context.MODE_PRIVATE);
		core = new Core(this);
		core._initWindow();
		//核心数据加载
		WoPreferences.initPreferences(this);
		
		Setting.activitylist.add(this);
		
		isHaveNetwork();
	}
	

	
	/**
	 * true makes the shared spinner VISIBLE, false makes it GONE.
	 */
	public static void setProgressGone(boolean type) {
		if(type)
			progress.setVisibility(View.VISIBLE);
		else if(!type)
			progress.setVisibility(View.GONE);
	}
	
	@SuppressLint("NewApi")
	public static void setProgressContext(Context context,FrameLayout layout) {
		
		// A spinner built for another context is hidden and replaced by a new one added centered
		// to layout; otherwise the existing one is only hidden, so the spinner always ends GONE.
		if(progress.getContext() != context) {
			progress.setVisibility(View.GONE);
			progress = new ProgressBar(context);
			progress.setBackgroundColor(Color.TRANSPARENT);
			progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_blue_move));
			progress.setIndeterminate(false);
			FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			layout.addView(progress, layoutparams);
			progress.setVisibility(View.GONE);
		}
		else {
			progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载带有上拉刷新的网页页面
	 */
	protected void addWebView() {
		
		if(viewbox == null){
			DEBUG.o("viewbox is null!");
			
		}else{
			// Clearing first keeps repeated calls from stacking web views and spinners in the box.
			viewbox.removeAllViews();
			//添加webview
			LinearLayout webViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_webview, null);
			mPullRefreshWebView =  (PullToRefreshDWebView) webViewLayout.findViewById(R.id.pull_refresh_webview); 
			dwebview = mPullRefreshWebView.getRefreshableView();
			
			//加载旋转图片
			if(progress != null)
				progress.setVisibility(View.GONE);
			// The previous spinner is hidden before the static field is replaced, since it may
			// still sit in another activity's layout.
			progress= new ProgressBar(this);
			progress.setBackgroundColor(Color.TRANSPARENT);
			progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_blue_move));
			progress.setIndeterminate(false);
			progress.setVisibility(View.GONE);
			FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			viewbox.addView(progress, layoutparams);
		
			// The interface gets the freshly built spinner together with the web view.
			webinterface = new BaseWebInterFace(this, dwebview,progress);
			
			
			//添加所有布局框
			viewbox.addView(webViewLayout);
			
			//初始化webview的所有配置
			dwebview._init(this);
			//初始化webviewclient
			dwebview._initWebViewClient();
			//添加javascriptinterface
			dwebview._addJavaScriptInterFace(webinterface);
			// The first page is loaded only after settings, client and JavaScript interface are in
			// place; a null url leaves the view empty.
			if(url != null)
				webinterface.GotoUrl(url);
				
			
		}
	}
	
	
	
	/**
	 * 这个是用于异步中显示信息的函数
	 * @param message_stringid
	 * @param length
	 */
	public void ShowMessageByHandler(final int message_stringid,final int length) {
		// The resource id is resolved to text here, so the posted runnable carries only the final
		// string.
		final String message = BaseActivity.this.getString(message_stringid);
		ShowMessageByHandler(message,length);
	}
	public void ShowMessageByHandler(final String[] message,final int length) {
		final String message_string = core._getMessageByName(message);
		ShowMessageByHandler(message_string,length);
	}
	public void ShowMessageByHandler(final String message,final int length) {
		// Posting to the handler runs the toast on the thread that created the activity, so worker
		// threads can call this.
		if(handler != null){
			handler.post(new Runnable() {
				public void run() {
					ShowMessage showmessage = ShowMessage.getInstance(BaseActivity.this);
					showmessage._showToast(message,length);
				}
			});	
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Empty hooks for subclasses to override.
	 */
	protected void initWidget() {}
	protected void initOnClickListener() {}
	protected void initInterface() {}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isHaveNetwork() {
		
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items to the menu.
		return true;
	}
}
