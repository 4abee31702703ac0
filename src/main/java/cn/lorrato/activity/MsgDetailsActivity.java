/*
 * Shows one message thread in a web view and lets the user reply. The Notify passed under
 * "key_extra_chatmsg" supplies a relative URL, which is loaded into the web view. When the page
 * finishes, injected JavaScript reads the page's hidden "pmid" input and hands it back to getPMID
 * through the "ZW" interface. A reply needs a logged-in user, a captured pmid and non-empty text.
 * It is then posted through Api, and the server's message or a failure toast is shown.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.lorrato.R;
import cn.lorrato.api.Api;
import cn.lorrato.model.Notify;
import cn.lorrato.util.PFUtils;
import cn.lorrato.widget.DWebView;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息详细
 * 
 */
public class MsgDetailsActivity extends ActionBarActivity implements
	View.OnClickListener {

    private ActionBar mActionBar;
    private EditText mEditor;
    private View mSubmit;
    private ProgressBar mProgress;
    private String mPmid;
    /**
     * Set from the page by getPMID and null until a page has finished loading, which is why the
     * reply handler reports an id failure while it is empty.
     */
    private Notify mNotify;

    private DWebView.onPageLoad mOnPageLoad = new DWebView.onPageLoad() {

	@Override
	public void pageStart(WebView view, String url) {
	}

	// Runs after every page load, including reloads, so mPmid always reflects the page currently
	// shown.
	@Override
	public void pageFinished(WebView view, String url) {
	    // 获取隐藏域的pmid
	    view.loadUrl("javascript:window.ZW.getPMID(document.getElementById(\"pmid\").value);");
	}

	@Override
	public void pageError() {

	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_chatmsg);

	mProgress = (ProgressBar) findViewById(R.id.progress);
	mSubmit = findViewById(R.id.submit);
	mEditor = (EditText) findViewById(R.id.editor);
	// viewbox is assigned before addWebView is called, and dwebview is not touched until after
	// that call.
	this.viewbox = (FrameLayout) findViewById(R.id.chatmsg_viewbox);
	addWebView();

	initActionBar();

	mSubmit.setOnClickListener(this);

	Intent intent = getIntent();
	mNotify = (Notify) intent
		.getSerializableExtra("key_extra_chatmsg");

	// The Notify's URL is relative and is appended to the site root.
	String url = "http://app.example/" + mNotify.getUrl();

	// Registered under "ZW" before loadUrl, so the window.ZW call injected in pageFinished can
	// reach getPMID.
	dwebview.addJavascriptInterface(this, "ZW");
	dwebview.setOnPageLoad(mOnPageLoad);
	dwebview.loadUrl(url);

    }

    private void initActionBar() {
	mActionBar = getSupportActionBar();
	mActionBar.setDisplayOptions(19, true);
    }

    @Override
    protected void onHomeUp() {
	finish();
    }

    @Override
    protected void onDestroy() {

	if (dwebview != null) {
	    // Clearing the listener stops pageFinished from running script on a web view that is being
	    // destroyed.
	    dwebview.setOnPageLoad(null);
	}

	super.onDestroy();
    }

    /**
     * Invoked from page JavaScript on a WebView background thread, not the UI thread; it only
     * stores the value.
     */
    @JavascriptInterface
    public void getPMID(String pmid) {
	mPmid = pmid;

    }

    @Override
    public void onClick(View v) {
	if (isLogin(true)) {
	    // Checks run in order: missing id first, then empty text, and the request is sent only if
	    // both pass.
	    if (TextUtils.isEmpty(mPmid)) {
		Toast.makeText(this, "获取id失败,请刷新重试", Toast.LENGTH_SHORT).show();
	    } else if (mEditor.getText().length() < 1) {
		Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
	    } else {
		// The progress bar is shown for the request and hidden again in both callbacks.
		mProgress.setVisibility(View.VISIBLE);
		Api.getInstance().replyMessage(
			mPmid,
			mEditor.getText().toString(),
			new TextHttpResponseHandler("UTF-8") {
			    @Override
			    public void onFailure(int statusCode, Header[] headers,
				    String body, Throwable throwable) {
				mProgress.setVisibility(View.GONE);
				PFUtils.toast(MsgDetailsActivity.this, "回复失败");
			    }

			    @Override
			    public void onSuccess(int statusCode,
				    Header[] headers, String body) {
				mProgress.setVisibility(View.GONE);

				// A good reply is a JSON object whose "msg" object holds "msgstr". That text is
				// shown, the editor is cleared, and return skips the generic toast. A non-200
				// code, an empty body or any parse error falls through to the failure toast.
				if (statusCode == 200
					&& !TextUtils.isEmpty(body)) {
				    try {
					JSONObject response = new JSONObject(
						body);
					JSONObject msg = response
						.optJSONObject("msg");
					PFUtils.toast(MsgDetailsActivity.this,
						msg.optString("msgstr"));
					mEditor.setText("");
					return;
				    } catch (Exception e) {
					e.printStackTrace();
				    }
				}

				PFUtils.toast(MsgDetailsActivity.this, "回复失败");

			    }
			});
	    }
	}
    }
}
