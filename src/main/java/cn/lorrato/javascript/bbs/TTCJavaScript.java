/*
 * Bridge object that page JavaScript calls under the name ZW. Its annotated methods either keep
 * small pieces of page state (hash, title, comment count, write flag) for later reads, or wrap
 * their arguments in a JavaScriptEvent and pass it to an internal EventDispatcher. Java code
 * registers for those events through the IEventDispatcher methods. Navigation goes through
 * GotoUrl: on the UI thread it checks connectivity and picks the online or the offline path. Both
 * paths parse a JSON descriptor whose target field chooses between loading into the web view,
 * starting a mapped activity for result, or finishing the current activity with a result.
 */
package cn.lorrato.javascript.bbs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.lorrato.R;
import cn.lorrato.activity.PhotoFonsBaseActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.activity.zhangwo.RegisterActivity;
import cn.lorrato.model.zhangwo.UserSession;
import cn.lorrato.util.Setting;

import com.google.gson.Gson;
import com.zhangwo.source.SiteTools;

import java.io.File;
import java.util.HashMap;

import org.firefox.event.Event;
import org.firefox.event.EventDispatcher;
import org.firefox.event.ICallBack;
import org.firefox.event.IEventDispatcher;
import org.firefox.utils.DebugUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTCJavaScript implements IEventDispatcher {
	/** Request code used when a second-level activity is started. */
	public static final int ACTIVITY_RESULT_URL_NAME = 1001;
	/** Result code set when the current activity finishes with a URL to open. */
	public static final int ACTIVITY_RESULT_URL_FOR_FINISH = 1002;
	/** Name under which this object is exposed to the page's JavaScript. **/
	public static final String JAVA_SCRIPT_OBJECT_NAME = "ZW";
	/**
	 * Used to post work to the UI thread, start activities, set results and finish.
	 */
	private PhotoFonsBaseActivity context;
	private WebView webview;
	
	private OnWebFinishListener listener;
	
	/**
	 * Null until the page calls sethash; getPagehash returns whatever the page last stored.
	 */
	private String pagehash;
	/**
	 * Receives every event the bridge methods dispatch; the listener methods below forward to it.
	 */
	private IEventDispatcher dispater = new EventDispatcher();
	/**
	 * Stays false until SetMemberPerm receives JSON that contains the allowWrite key.
	 */
	private boolean allowWrite = false;
	
	/**
	 * Only the three-argument constructor sets this; the two-argument constructor leaves it null.
	 */
	private ProgressBar progress;
	private String newsTitle;
	/** Maps "ac_op" keys to activity class names. */
	private HashMap<String, String> activitylists;
	private String commentCount = null;

	/**
	 * Leaves progress null, so callers that show or hide the progress bar need the three-argument
	 * form.
	 */
	public TTCJavaScript(PhotoFonsBaseActivity _context, WebView _webview) {
		this.context = _context;
		this.webview = _webview;
	}
	
	public TTCJavaScript(PhotoFonsBaseActivity _context, WebView _webview, ProgressBar _progress) {
		this.context = _context;
		this.webview = _webview;
		this.progress = _progress;
	}
	
	/**
	 * Registration is delegated, so listeners added here are the ones that receive the bridge's
	 * events.
	 */
	@Override
	public void AddEventListener(String eventType, ICallBack callBack) {
		dispater.AddEventListener(eventType, callBack);
	}

	@Override
	public void RemoveEventListener(String eventType, ICallBack callBack) {
		dispater.RemoveEventListener(eventType, callBack);
	}

	@Override
	public boolean HasEventListener(String eventType) {
		return dispater.HasEventListener(eventType);
	}

	@Override
	public void RemoveAllEventListener() {
		dispater.RemoveAllEventListener();
	}

	@Override
	public void DispatchEvent(Event e) {
		dispater.DispatchEvent(e);
	}

	
	
	
	@JavascriptInterface
	public void openImage(String imageNumber){
		JavaScriptEvent e=new JavaScriptEvent(JavaScriptEvent.EVENT_OPEN_IMAGE);
		// The argument is passed on as the json field without parsing.
		e.setJson(imageNumber);
		dispater.DispatchEvent(e);
	}

	@JavascriptInterface
	public void getImageInfo(String json){
		// Expects an array of objects that each hold imgurl; for example,
		// [{"imgurl":"a"},{"imgurl":"b"}] yields strs {"a","b"}.
		JSONArray imageurls=null;
		try {
			imageurls = new JSONArray(json);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// imageurls is still null when parsing failed, so bad JSON and an empty array both end
		// without an event.
		if(imageurls==null||imageurls.length()==0){
			return;
		}
		String[] strs=new String[imageurls.length()];
		for(int i=0;i<imageurls.length();i++){
			try {
				strs[i]=imageurls.getJSONObject(i).getString("imgurl");
			} catch (JSONException e) {
				// A single element without imgurl aborts the whole call, so a partial list is
				// never dispatched.
				return;
			}
		}
		JavaScriptEvent e=new JavaScriptEvent(JavaScriptEvent.EVENT_GET_IMAGE_INFO);
		e.setStrs(strs);
		dispater.DispatchEvent(e);
	}

	@JavascriptInterface
	public ProgressBar setProgressBarVisible(boolean cVisiable){
		// The visibility change is posted with runOnUiThread, and progress is returned at once,
		// possibly before the runnable has run.
		if(cVisiable){
			context.runOnUiThread(new ProgressShowRunnable());
		}else{
			context.runOnUiThread(new ProgressHideRunnable());
		}
		return progress;
	}
	
	@JavascriptInterface
	public String getPagehash() {
		return pagehash;
	}

	@JavascriptInterface
	public void setLoadCachePrior() {
	}

	@JavascriptInterface
	public void sethash(String hash) {
		pagehash = hash;
	}
	
	
	/**
	 * Dispatches a JavaScriptEvent of type EVENT_GOTO_URL carrying the given parameters.
	 * @param param navigation parameters
	 */
	@JavascriptInterface
	public void GotoUrl(String param) {
		// This form performs no navigation itself; listeners for EVENT_GOTO_URL decide what to do
		// with the raw parameters.
		JavaScriptEvent e=new JavaScriptEvent(JavaScriptEvent.EVENT_GOTO_URL);
		e.setJson(param);
		dispater.DispatchEvent(e);
	}
	
	
	
	/**
	 * Navigates according to the given parameters.
	 * @param _params navigation parameters
	 * @param cRedirect true to dispatch an event, false to navigate directly
	 */
	@JavascriptInterface
	public void GotoUrl(final String _params, boolean cRedirect){
		// true hands the parameters to listeners as an event; false navigates here.
		if(cRedirect){
			GotoUrl(_params);
		}else{
			Log.d("params", _params);
			// The page calls the bridge on a background thread; views and the web view are used on the UI thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Connectivity is checked when the runnable runs, not when the page made the
					// call.
					if(Setting.checkConn(context)){
						gotoUrlWithNet(_params);
					}else{
						gotoUrlWithoutNet(_params);
					}
				}
			});
		}
	}
	
	@JavascriptInterface
	public void showSource(String html) {
		DebugUtils.d(html);
		
	}
	
	
	/**
	 * Navigates while a network connection is available.
	 * @param _params a URL, a javascript: or file:// string, or a JSON object
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	private void gotoUrlWithNet(String _params){
		if(!_params.startsWith("http")){
			if(_params.startsWith("javascript:")){
				webview.loadUrl(_params);
				return;
			}
			if(_params.startsWith("file://")){
				webview.loadUrl(_params);
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(_params);
				Intent intent = new Intent();
				String url = jsonObj.optString("url");
				int target = jsonObj.optInt("target");
				jsonObj.optInt("direction");
				String ac = jsonObj.optString("ac");
				String op = jsonObj.optString("op");
				int id = jsonObj.optInt("id");
				
				// A news/view request carries only an id extra, and its raw url field is used for
				// loading. Any other request gets a url extra resolved through getFinalUrl.
				if(!("news".equals(ac)&&"view".equals(op))){
					url = getFinalUrl(url, ac, op, id);
					intent.putExtra("url", url);
				}
				
				if("news".equals(ac)&&"view".equals(op)){
					intent.putExtra("id", id+"");
				}
				// target values: 0 loads into the web view, 1 opens the mapped activity for result
				// or loads the url when none is mapped, 2 returns the params to the caller and
				// finishes, and 3 opens the mapped activity and finishes. optInt yields 0 when the
				// key is missing, so a descriptor without target loads in place.
				if(target==1){
					String activityPackage = getSecondLevelActivityPackage(ac, op);
					if(activityPackage!=null){
						intent.setClassName(context, activityPackage);
						intent.putExtra("params", _params);
						context.startActivityForResult(intent, ACTIVITY_RESULT_URL_NAME);
					}else{
						webview.loadUrl(url );
					}
				}else if(target==2){
					intent.putExtra("params", _params);
					context.setResult(ACTIVITY_RESULT_URL_FOR_FINISH, intent);
					context.finish();
				}else if(target==3){
					String activityPackage = getSecondLevelActivityPackage(ac, op);
					if(activityPackage!=null){
						intent.setClassName(context, activityPackage);
						intent.putExtra("params", _params);
						context.startActivityForResult(intent, ACTIVITY_RESULT_URL_NAME);
						context.finish();
					}
				}else if(target==0){
					webview.loadUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			webview.loadUrl(_params);
		}
	}
	
	/**
	 * Builds the URL to load; news pages use a cached local file when not on WIFI and the file exists.
	 * @return the URL to load
	 */
	@JavascriptInterface
	private String getFinalUrl(String url,String ac,String op,int id){
		String resUrl = "";
		// For news on a non-WIFI network, a cached file named ac_op_id.html is preferred when it
		// exists; for example, news, list, 7 gives news_list_7.html. Otherwise, and for other
		// actions whose url does not start with http, the site base plus the output of
		// SiteTools.initGetParam is used.
		if(ac.equals("news")){
			ConnectivityManager connectivity_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivity_manager.getActiveNetworkInfo();
			if (networkinfo.getType() != ConnectivityManager.TYPE_WIFI){
				String tmpFileName = ac+"_"+op+"_"+id+".html";
				String tmpPath = "/mnt/sdcard/zhangwo/html/"+tmpFileName;
				File file = new File(tmpPath);
				if(file.exists()){
					resUrl = "file:///sdcard/zhangwo/html/"+tmpFileName;
				}else{
					resUrl = "http://app.site.example/" + SiteTools.initGetParam(url);
				}
			}else{
				resUrl = "http://app.site.example/" + SiteTools.initGetParam(url);
			}
			
		}else{
			if(!url.startsWith("http")){
				resUrl = "http://app.site.example/" + SiteTools.initGetParam(url);
			}else{
				// Absolute http URLs for non-news actions are returned unchanged.
				resUrl = url;
				
			}
		}
		return resUrl;
	}
	
	/**
	 * Navigates to locally stored pages while no network connection is available.
	 * @param _params a javascript: string, a JSON object or a local file name
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	private void gotoUrlWithoutNet(String _params) {
		// The web view is shown and progress hidden before any branch, so every offline navigation
		// ends with progress hidden.
		webview.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		if(_params.startsWith("javascript:")){
			webview.loadUrl(_params);
			return;
		}
		JSONObject jsonObj = null;
		try {
			// If parsing fails, jsonObj stays null, and the raw string is then treated as a file
			// name in the cached html directory.
			jsonObj = new JSONObject(_params);
		} catch (Exception e) {
			Log.d("paper", "**Exception*****");
		}
		
		if(jsonObj != null){
			Intent intent = new Intent(); 
			String url = jsonObj.optString("url");
			int target = jsonObj.optInt("target");
			jsonObj.optInt("direction");
			String ac = jsonObj.optString("ac");
			String op = jsonObj.optString("op");
			int id = jsonObj.optInt("id");
			int fid = jsonObj.optInt("fid");
			jsonObj.optInt("aid");
			int pid = jsonObj.optInt("pid");
			// paper/view is renamed to news so that it maps to the same cached file names as news
			// pages.
			if(ac.equals("paper")&&op.equals("view")){
				ac="news";
			}
			// Non-http URLs are mapped to local cache file names like ac_op_id.html
			if(!url.startsWith("http")){
				if(id==0&&fid!=0){
					url = ac+"_"+op+"_"+fid+".html";
				}else if(id!=0&&fid==0&&pid==0){
					url = ac+"_"+op+"_"+id+".html";
				}else if(pid!=0&&id==0&&fid==0){
					url = ac+"_list_"+pid+".html";
				}
			}
			// This extra is the bare file name; target 2 overwrites it with the full path in the
			// cached directory.
			intent.putExtra("url", url);
			if(target==1){
				String activityPackage = getSecondLevelActivityPackage(ac, op);
				if(activityPackage!=null){
					intent.setClassName(this.context, activityPackage);
					Log.d("aaa", _params);
					intent.putExtra("params", _params);
					context.startActivityForResult(intent, ACTIVITY_RESULT_URL_NAME);
				}else{
					webview.loadUrl( "file:///sdcard/zhangwo/html/" + url);
				}
			}else if(target==2){
				intent.putExtra("params", _params);
				intent.putExtra("url", "file:///sdcard/zhangwo/html/" + url);
				context.setResult(ACTIVITY_RESULT_URL_FOR_FINISH, intent);
				context.finish();
			}else if(target==3){
				String activityPackage = getSecondLevelActivityPackage(ac, op);
				if(activityPackage!=null){
					intent.setClassName(context, activityPackage);
					intent.putExtra("params", _params);
					context.startActivityForResult(intent, ACTIVITY_RESULT_URL_NAME);
					context.finish();
				}
			}else if(target==0){
				// target 0 loads url without the directory prefix, so a bare cache name is passed
				// to loadUrl as is.
				webview.loadUrl(url);
			}
		}else{
			webview.loadUrl("file:///sdcard/zhangwo/html/" + _params);
		}
	}
	
	@JavascriptInterface
	public void GotoPic(String _albumId) {
	}
	
	@JavascriptInterface
	public void GotoNewsPic(String _albumId, String _from) {
	}
	
	/**
	 * Dispatches a JavaScriptEvent of type EVENT_SHOW_MESSAGE.
	 * @param _message message text
	 * @param _status message status
	 */
	@JavascriptInterface
	public void ShowMessage(String _message, String _status){
		JavaScriptEvent e=new JavaScriptEvent(JavaScriptEvent.EVENT_SHOW_MESSAGE);
		e.setMessage(_message);
		e.setStatus(_status);
		DispatchEvent(e);
	}

	@JavascriptInterface
	public void SetMember(String _uid, String _username) {
		UserSession session = new UserSession();
		// A non-numeric uid makes Long.valueOf throw NumberFormatException; the session built here
		// is a local object.
		session.setUid(Long.valueOf(_uid));
		session.setUsername(_username);
	}

	/**
	 * Reads the "allowWrite" flag from the given JSON.
	 * @param jsonStr permission JSON
	 */
	@JavascriptInterface
	public void SetMemberPerm(String jsonStr) {
		// Null and the literal "undefined" are ignored. The flag changes only when the key is
		// present, and optBoolean gives false for a value that is not a boolean.
		if(jsonStr != null && !"undefined".equals(jsonStr)){
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				if(jsonObj.has("allowWrite")){
					allowWrite = jsonObj.optBoolean("allowWrite");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@JavascriptInterface
	public boolean getWritable() {
		return allowWrite;
	}

	@JavascriptInterface
	public void getFavState(String _id,String _type) {
	}

	@JavascriptInterface
	public void setFullScreen(String _status) {
	}

	/**
	 * Reloads the current page.
	 */
	@JavascriptInterface
	public void Referer() {
		webview.reload();

	}

	@JavascriptInterface
	public void finish(String res) {
		DebugUtils.d(res);
		// The result string goes unparsed as the json field of EVENT_FINISH_CALLBACK.
		JavaScriptEvent e=new JavaScriptEvent(JavaScriptEvent.EVENT_FINISH_CALLBACK);
		e.setJson(res);
		DispatchEvent(e);

	}

	
	/**
	 * Looks up the activity class for the given action.
	 * @param ac action
	 * @param op operation
	 * @return the activity class name, or null if none is registered
	 */
	@JavascriptInterface
	private String getSecondLevelActivityPackage(String ac, String op){
		// The key is ac_op, and the table is built on first use. The register and login keys end
		// in an underscore, so they match only an empty op, which optString returns for a missing
		// key: ac "login" with no op gives "login_".
		String key = ac+"_"+op;
		if(activitylists == null){
			activitylists = new HashMap<String, String>();
			activitylists.put("video_view", VideoView.class.getName());
			activitylists.put("register_", RegisterActivity.class.getName());
			activitylists.put("login_", LoginActivity.class.getName());
		}
		return activitylists.get(key);
	}
	
	
	
	
	
	
	/**
	 * 
	 * @param loadurl URL to load when the animation ends
	 * @param AnimationOrientation animation resource id
	 */
	@SuppressWarnings("unused")
	@JavascriptInterface
	private void webviewLoadUrl_AnimationOut(final String loadurl,final int AnimationOrientation){
		if(context==null||webview==null){
			return;
		}
		Animation animation;
		
		// Only the fade_right_out resource id selects that animation; any other id falls back to
		// fade_left_out.
		switch (AnimationOrientation) {
			case R.anim.fade_right_out:
				animation = AnimationUtils.loadAnimation(context, R.anim.fade_right_out);
				break;
			default:
				animation = AnimationUtils.loadAnimation(context, R.anim.fade_left_out);
				break;
		}
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// When the animation ends, the pending URL is loaded and progress is shown.
			@Override
			public void onAnimationEnd(Animation animation) {
				webview.loadUrl(loadurl);
				progress.setVisibility(View.VISIBLE);
				
			}
		});
		
	}
	
	
	@Deprecated
	void webviewLoadUrl_AnimationIn(int AnimationId){
		if(context==null||webview==null){
			return;
		}
	}

	@JavascriptInterface
	public String getNewsTitle() {
		return newsTitle;
	}

	@JavascriptInterface
	public void setNewsTitle(String _newsTitle) {
		this.newsTitle = _newsTitle;
	}
	
	@JavascriptInterface
	public String getCommentCount(){
		// Stored as the page's string and null until setCommentCount is called.
		return this.commentCount;
	}
	
	@JavascriptInterface
	public void setCommentCount(String _commentCount){
		this.commentCount = _commentCount;
	}
	
	/**
	 * Reads progress when run, so it is meant to be posted to the UI thread as
	 * setProgressBarVisible does.
	 */
	private class ProgressShowRunnable implements Runnable{
		@Override
		public void run() {
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	private class ProgressHideRunnable implements Runnable{

		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
		
	}
	
	
	public void setListener(OnWebFinishListener listener) {
		this.listener = listener;
	}

	public static interface OnWebFinishListener {
		public void onFinish(String _json);
	}
	
	@JavascriptInterface
	public void getTestInfo(String title,String info){
		DebugUtils.d(title+":"+info);
	}
	
	/**
	 * Dispatches the thread information as JSON in a JavaScriptEvent of type EVENT_GET_THREAD_INFO.
	 */
	@JavascriptInterface
	public void getThreadInfo(String title,String imageurl,String sendUsername,String sendinfo,String lastReplyinfo,String checkedReplyCountInfo){
		JavaScriptEvent e = new JavaScriptEvent(JavaScriptEvent.EVENT_GET_THREAD_INFO);
		// The six arguments are serialized with Gson into one JSON object keyed by parameter name;
		// the order of keys in the output follows HashMap and is not fixed.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("title", title);
		map.put("imageurl", imageurl);
		map.put("sendUsername", sendUsername);
		map.put("sendinfo", sendinfo);
		map.put("lastReplyinfo", lastReplyinfo);
		map.put("checkedReplyCountInfo", checkedReplyCountInfo);
		e.setJson(new Gson().toJson(map));
		DispatchEvent(e);
	}
	
	
}
