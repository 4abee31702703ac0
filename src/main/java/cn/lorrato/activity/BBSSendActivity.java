/*
 * Hosts a web page for starting a new thread on a board and feeds native photos and a location
 * request into it. The board's fid comes from the board_fid extra and is used both for the page
 * URL and for image uploads. Photos are captured or picked, cropped, uploaded on a worker thread
 * and passed to the page's getImgId through handlerBitmap, with each result kept in imageIds.
 * Sending, from the button or the action bar, hands those IDs to SubmitForm. SendBBSFragment reads
 * the page's JSON answer and closes the screen with RESULT_OK when the thread was created.
 */
package cn.lorrato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.WebCommitResult;
import cn.lorrato.util.PFUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhangwo.source.HttpsRequest;
import com.zhangwo.source.SiteTools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.firefox.event.ICallBack;

public class BBSSendActivity extends ActionBarActivity implements View.OnClickListener{

	private RelativeLayout btnPickImage, btnTakePhoto;
	private TextView btnSendBBS;
	
	private ImageView selectaddress, getgps;
	
	private TextView gpsinfo;
	private ProgressBar gpsprogress;
	private ImageView gpstag;
	
	private SendBBSFragment  fragment;
		
	/**
	 * Board id as text from the intent; if the extra is missing it is null, and both URLs then
	 * carry fid=null.
	 */
	private String boardFid;
	
	/**
	 * Upload results in completion order, sent as one JavaScript array on submit; a null result is
	 * kept and becomes a JavaScript null.
	 */
	private final ArrayList<String> imageIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_bbs);
		// boardFid is read before initView, so it is set when the fragment later builds its URL.
		boardFid = getIntent().getStringExtra("board_fid");
		initActionBar();
		initView();
	}
	
	
	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(19, true);
		getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
		getSupportActionBar().setCustomTextVisible(View.VISIBLE);
		getSupportActionBar().setCustomText("发布新帖");
	}
	
	private void initView(){
		
		gpsprogress = (ProgressBar)findViewById(R.id.gpsprogress);
		gpstag = (ImageView)findViewById(R.id.gpstag);
		gpsinfo = (TextView)findViewById(R.id.gpsinfo);
		getgps = (ImageView)findViewById(R.id.getgps);
		selectaddress = (ImageView)findViewById(R.id.selectaddress);
		btnSendBBS = (TextView) findViewById(R.id.btnSendBBS);
        
        btnPickImage = (RelativeLayout) findViewById(R.id.btnPickImage);
        btnTakePhoto = (RelativeLayout) findViewById(R.id.btnTakePhoto);
        
		
		selectaddress.setOnClickListener(this);
		getgps.setOnClickListener(this);

		btnSendBBS.setOnClickListener(this);
        btnPickImage.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        
        fragment = new SendBBSFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo flow: taken or picked images are cropped from temUri into upLoadUri, and an OK
		// crop triggers the upload of the file at upLoadUri.
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				PFUtils.photoCrop(this, temUri, upLoadUri);
			}
			break;
		case ActivityRequestCode.REQUEST_PICK_PHOTO:
			// No data, as with a cancelled pick, returns at once without cropping.
			if (data == null) {
				return;
			}
			temUri = data.getData();
			
			if ((temUri != null) && (resultCode == Activity.RESULT_OK)) {
				PFUtils.photoCrop(this, temUri, upLoadUri);
			}
			break;
		case ActivityRequestCode.REQUEST_RESIZE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// post to server
				postBitmap(this, boardFid, upLoadUri.getPath());
			}
			break;
		}
	}

	/**
	 * Posts the file at filepath with field name Filedata, the form fields uploadsubmit, uid and
	 * fid, and the web view cookie on a new thread so the network call stays off the main thread;
	 * the answer string returns through handlerBitmap as what = 1.
	 */
	private void postBitmap(Context context, String fid, final String filepath) {
		final String siteUrl = SiteTools.getMobileUrl("ac=uploadattach" + "&fid=" + fid);
		int uid = (int) LorraToApplication.getInstance().getUserSession().getUid();
		
		final ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("uploadsubmit", "aa"));
		list.add(new BasicNameValuePair("uid", uid +""));
		list.add(new BasicNameValuePair("fid",fid));
		
		// CookieSyncManager is created before CookieManager is used, the order older Android
		// releases need.
		CookieSyncManager.createInstance(context);  
        CookieManager.getInstance();  
        
        final String cookie = LorraToApplication.getInstance().getUserSession().getWebViewCookies();
        fragment.setShowHintProgress(true);
        new Thread(new Runnable() {
            @Override  
            public void run() {  
               String result = HttpsRequest.openUrl(siteUrl, "POST", list, "Filedata", filepath,cookie);
               Message message = handlerBitmap.obtainMessage();
               message.what = 1;
               message.obj = result;
               handlerBitmap.sendMessage(message);
            }  
        }).start(); 
	}
	
	/**
	 * Bound to the main thread when the activity is built, so the page call and the imageIds
	 * update happen there; progress is hidden after every message, not only after what = 1.
	 */
	Handler handlerBitmap = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            if (msg.what == 1) {  
            	String result = (String)msg.obj;
            	fragment.getTTC().GotoUrl("javascript:getImgId(" + toJsLiteral(result) + ")", false);
            	imageIds.add(result);
            }  
            if(fragment != null){
            	fragment.setShowHintProgress(false);
            }
        }  
    };  

	private static String toJsLiteral(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('\'');
		return sb.toString();
	}
	
	/**
	 * Uploads through the API manager under request_upload_image; the callback updates the page
	 * only while the activity is alive, since the upload can finish after the screen closes.
	 */
	private void sendImage() {
		fragment.setShowHintProgress(true);
		getAPIManager("request_upload_image", new ICallBack<APIManagerEvent<APIResult>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult> event) {
				if(isActivityAlive()){
					fragment.setShowHintProgress(false);
					fragment.getTTC().GotoUrl("javascript:getImgId("+14+")", false);
				}
			}
		}, null).sendImage(this, boardFid, upLoadUri.getPath());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The location button only calls the page's codeLatLng; no native location code runs here.
		case R.id.getgps:
			fragment.getTTC().GotoUrl("javascript:codeLatLng()", false);
			break;
		case R.id.btnSendBBS:
			sendBBS();
			break;
		case R.id.btnTakePhoto:
			PFUtils.takePhoto(this, temUri);
			break;
		case R.id.btnPickImage:
			PFUtils.pickFromGrallery(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a JavaScript array from imageIds for SubmitForm. IDs 5 and 9 first give ['5','9', and
	 * cutting the last comma yields ['5','9']. With no IDs, the concatenated null gives
	 * SubmitForm(null).
	 */
	private void sendBBS(){
		fragment.setShowHintProgress(true);
    	if(imageIds.size() != 0){
    		StringBuilder myStr = new StringBuilder();
    		myStr.append("[");
    		for (int i = 0; i < imageIds.size(); i++) {
				myStr.append(toJsLiteral(imageIds.get(i))).append(",");
			}
    		String replaceStr = myStr.toString();
    		replaceStr = replaceStr.substring(0, replaceStr.length()-1);
    		String finalImageIds = replaceStr + "]";
    		
    		fragment.getTTC().GotoUrl("javascript:SubmitForm("+finalImageIds+")", false);
    	}else{
    		fragment.getTTC().GotoUrl("javascript:SubmitForm("+null+")", false);
    	}
	}
	
	
	@Override
	public void onCustomClick(View customView) {
		super.onCustomClick(customView);
		sendBBS();
	}
	
	
	@Override
	public void onHomeUp() {
		super.onHomeUp();
		setResult(Activity.RESULT_OK);
		finish();
	}





	/**
	 * Web view fragment for the new-thread form; upload and submit answers from its page arrive in
	 * onJsRequestFinish.
	 */
	public static class SendBBSFragment extends BaseWebViewFragment{
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// setUrl runs before loadUrl, so the board address is in place when getRequsetUrl is
			// read.
			initWebView(view);
			setUrl();
			loadUrl(getRequsetUrl());
		}
		
		@Override
		protected void onPageLoadFinished() {
			super.onPageLoadFinished();
			
		}
		
		@Override
		protected void onJsRequestFinish(String jsonData) {
			super.onJsRequestFinish(jsonData);
			// A bare success answer marks an image upload and keeps the screen open; any other
			// text is treated as the form's JSON result.
			if("success".equalsIgnoreCase(jsonData)){
				showToast("上传成功");
			}else{
				try {
					Gson gson = new Gson();
					WebCommitResult commitResult = gson.fromJson(jsonData,new TypeToken<WebCommitResult>(){}.getType());
					if(null != commitResult){
						// Only this messageval closes the screen with RESULT_OK. Parse errors or a
						// missing message object are caught and said to have failed.
						if ("post_newthread_succeed".equals(commitResult.getMessage().getMessageval())){
							showToast("成功发布帖子");
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						} else {
							showToast(commitResult.getMessage().getMessagestr());
						}
					}else{
						showToast("获取返回数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("获取返回数据失败");
				}
				
			}
		}
		
		/**
		 * 加载网页地址
		 */
		private void setUrl() {
			// For a boardFid of 12 the address ends mobile.php?ac=newthread&fid=12; the cast
			// requires the fragment to sit in BBSSendActivity.
			StringBuffer url = new StringBuffer();
			url.append("http://app.site.example/");
			url.append("mobile.php?ac=" + "newthread");
			// Reads boardFid from the host activity when the view is created.
			url.append("&fid=" + ((BBSSendActivity) getActivity()).boardFid);
			super.setUrl(url.toString());
		}

		
	}
	
}
