/*
 * Hosts a web page for replying to a forum thread and connects native image capture to it. A photo
 * that is taken or picked is cropped and then uploaded on a worker thread. handlerBitmap brings
 * the server's answer back to the main thread, passes it to the page's getImgId and stores it in
 * imageIds. Tapping reply, from the button or the action bar, passes the stored IDs to the page's
 * SubmitForm. The embedded ReplyBBSFragment reads the page's JSON answer and closes the screen
 * with RESULT_OK on success. The thread comes from the bbs_detail_item extra, which must be
 * present before the fragment builds its URL.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.WebCommitResult;
import cn.lorrato.util.PFUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhangwo.source.HttpsRequest;
import com.zhangwo.source.SiteTools;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.firefox.event.ICallBack;

public class BBSReplyActivity extends ActionBarActivity implements View.OnClickListener{

	private RelativeLayout btnPickImage, btnTakePhoto;
	private TextView btnReplyBBS;
	
	private ReplyBBSFragment  fragment;
		
	/**
	 * Thread being answered; its fid and tid go into the reply page URL, and its fid goes into
	 * image uploads.
	 */
	private BBSDetailModel bbsItem;
	
	/**
	 * Upload results in the order the uploads finished, kept for the screen's life and sent as one
	 * array on submit; a null result is stored as well and later becomes a JavaScript null.
	 */
	private final ArrayList<String> imageIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_bbs);
		initActionBar();
		// getInitValue runs before initView, so bbsItem is set before the fragment is created and
		// later reads it.
		getInitValue();
		initView();
	}
	
	private void getInitValue(){
		bbsItem = (BBSDetailModel) getIntent().getSerializableExtra("bbs_detail_item");
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo flow: a taken or picked photo is cropped from temUri into upLoadUri, and when the
		// crop returns OK the file at upLoadUri is uploaded.
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_TAKE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				PFUtils.photoCrop(this, temUri, upLoadUri);
			}
			break;
		case ActivityRequestCode.REQUEST_PICK_PHOTO:
			// A pick that returns no data, as when it is cancelled, leaves here without cropping
			// anything.
			if (data == null)
				return;
			temUri = data.getData();
			
			if ((temUri != null) && (resultCode == Activity.RESULT_OK)) {
				PFUtils.photoCrop(this, temUri, upLoadUri);
			}
			break;
		case ActivityRequestCode.REQUEST_RESIZE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// post to server 
				postBitmap(this, bbsItem.getFid()+"", upLoadUri.getPath());

			}
			break;
		}
	}
	
	
	/**
	 * Uploads through the API manager under the key request_upload_image; the callback touches the
	 * fragment only while the activity is alive, because the answer can arrive after the screen
	 * has closed.
	 */
	private void sendImage(){
		fragment.setShowHintProgress(true);
		getAPIManager("request_upload_image", new ICallBack<APIManagerEvent<APIResult>>() {
			@Override
			public void CallBackFunction(APIManagerEvent<APIResult> event) {
				if(isActivityAlive()){
					fragment.setShowHintProgress(false);
					if(event.data != null){
						// 模拟上传成功
						fragment.getTTC().GotoUrl("javascript:getImgId("+14+")", false);
					}
				}
			}
		}, null).sendImage(this, bbsItem.getFid()+"", upLoadUri.getPath());
	}

	/**
	 * Sends the file with field name Filedata, the form fields uploadsubmit, uid and fid, and the
	 * web view session cookie on a new thread so the network call stays off the main thread; the
	 * result string comes back through handlerBitmap as what = 1, and the progress shown here is
	 * hidden there.
	 */
	private void postBitmap(Context context,String fid,final String filepath) {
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
	 * Built with the activity on the main thread, so handleMessage runs there and can update the
	 * fragment and imageIds, which the upload thread does not touch.
	 */
	Handler handlerBitmap = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            if (msg.what == 1) {  
            	String result = (String)msg.obj;
            	fragment.setShowHintProgress(false);
            	fragment.getTTC().GotoUrl("javascript:getImgId("+toJsLiteral(result)+")", false);
            	imageIds.add(result);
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
	
	
	
	private void initView(){
		btnReplyBBS = (TextView) findViewById(R.id.btnReply);
        btnReplyBBS.setOnClickListener(this);
        
        btnPickImage = (RelativeLayout) findViewById(R.id.btnPickImage);
        btnTakePhoto = (RelativeLayout) findViewById(R.id.btnTakePhoto);
        btnReplyBBS.setOnClickListener(this);
        btnPickImage.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        
        fragment = new ReplyBBSFragment();
        // The fragment loads the reply page once its view exists, reading bbsItem from this
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(19, true);
		// The custom icon is hidden so that only the custom title text shows.
		getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
		getSupportActionBar().setCustomTextVisible(View.VISIBLE);
		getSupportActionBar().setCustomText("回复");
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReply:
			replyBBS();
			break;
		case R.id.btnTakePhoto:
			// The camera writes to temUri, the same URI that is cropped when REQUEST_TAKE_PHOTO
			// returns OK.
			PFUtils.takePhoto(this, temUri);
			break;
		case R.id.btnPickImage:
			PFUtils.pickFromGrallery(this);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onCustomClick(View customView) {
		super.onCustomClick(customView);
		replyBBS();
	}

	/**
	 * Builds a JavaScript array from imageIds for SubmitForm. IDs 12 and 7 first give ['12','7',
	 * and cutting the trailing comma yields ['12','7']. With no IDs, the concatenated null
	 * produces SubmitForm(null).
	 */
	private void replyBBS(){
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


	/**
	 * Web view fragment for the reply form; its page reports uploads and submissions back through
	 * onJsRequestFinish.
	 */
	public static class ReplyBBSFragment extends BaseWebViewFragment{
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// setUrl runs before loadUrl, so the address built from the thread is in place when
			// getRequsetUrl is read.
			initWebView(view);
			setUrl();
			loadUrl(getRequsetUrl());
		}
		
		@Override
		protected void onJsRequestFinish(String jsonData) {
			super.onJsRequestFinish(jsonData);
			// A plain success answer marks an image upload and leaves the screen open; any other
			// text is parsed as the WebCommitResult of the form submit.
			if("success".equalsIgnoreCase(jsonData)){
				showToast("上传成功");
			}else{
				try {
					Gson gson = new Gson();
					WebCommitResult commitResult = gson.fromJson(jsonData,new TypeToken<WebCommitResult>(){}.getType());
					if (null != commitResult) {
						// Only this messageval counts as success and returns RESULT_OK to the
						// caller. Otherwise the server text is shown. Bad JSON or a missing
						// message object ends in the catch, which says the reply failed.
						if ("post_reply_succeed".equals(commitResult.getMessage().getMessageval())) {
							getActivity().setResult(Activity.RESULT_OK);
							showToast("回复成功");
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
			// The cast requires this fragment to sit in BBSReplyActivity, and a missing
			// bbs_detail_item extra leaves bbsItem null so getFid throws; for fid 3 and tid 88 the
			// address ends mobile.php?ac=reply&fid=3&tid=88.
			BBSDetailModel bbsItem = ((BBSReplyActivity) getActivity()).bbsItem;
			StringBuffer url = new StringBuffer();
			url.append("http://app.site.example/");
			url.append("mobile.php?ac=" + "reply");
			url.append("&fid=" + bbsItem.getFid());
			url.append("&tid=" + bbsItem.getTid());
			super.setUrl(url.toString());
		}

	}

	@Override
	public void onHomeUp() {
		super.onHomeUp();
		setResult(Activity.RESULT_OK);
		finish();
	}
}
