/*
 * Sends a private message through a web form in SendMsgFragment. The intent's "data_type" extra
 * names which other extra to read, "pmid" or "uid". The fragment reads those values back from its
 * host to build the form URL. The send button and the action bar's custom text both run the page's
 * SubmitForm script. The page returns a JSON result to onJsRequestFinish, which shows its message
 * and closes the screen with RESULT_OK on "do_success"; going up also returns RESULT_OK.
 */
package cn.lorrato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.bbs.APIResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class MsgSendActivity extends ActionBarActivity implements
	View.OnClickListener {

    private EditText editUser;
    private EditText editContext;
    private TextView btnSendMsg;

    /**
     * Holds the key of the id extra. Only "pmid" and "uid" are recognized; any other value leaves
     * both ids null.
     */
    private String dataType;
    private String pmid;
    private String uid;

    private SendMsgFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_send_msg);

	// initData runs before initView because the fragment added there reads dataType, pmid and uid
	// from this activity when its view is created.
	initData();
	initActionBar();
	initView();

    }

    private void initData() {
	dataType = getIntent().getStringExtra("data_type");
	if (!TextUtils.isEmpty(dataType)) {
	    if ("pmid".equals(dataType)) {
		pmid = getIntent().getStringExtra(dataType);
	    } else if ("uid".equals(dataType)) {
		uid = getIntent().getStringExtra(dataType);
	    }
	}
    }

    private void initActionBar() {
	getSupportActionBar().setDisplayOptions(19, true);
	getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
	getSupportActionBar().setCustomTextVisible(View.VISIBLE);
	getSupportActionBar().setCustomText("发送");
    }

    private void initView() {
	editUser = (EditText) findViewById(R.id.editUser);
	editContext = (EditText) findViewById(R.id.editContext);
	btnSendMsg = (TextView) findViewById(R.id.btnSendMsg);
	btnSendMsg.setOnClickListener(this);

	fragment = new SendMsgFragment();
	// replace installs a new fragment on every onCreate, including after recreation.
	getSupportFragmentManager().beginTransaction()
		.replace(R.id.fragment_layout, fragment).commit();

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnSendMsg:
	    sendMsg();
	    break;
	default:
	    break;
	}
    }

    private void sendMsg() {
	// Runs the page's SubmitForm function; the outcome comes back through the fragment's
	// onJsRequestFinish.
	fragment.getTTC().GotoUrl("javascript:SubmitForm()", false);
    }

    @Override
    public void onCustomClick(View view) {
	super.onCustomClick(view);
	sendMsg();
    }

    @Override
    public void onHomeUp() {
	super.onHomeUp();
	setResult(Activity.RESULT_OK);
	finish();
    }

    public static class SendMsgFragment extends BaseWebViewFragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    initWebView(view);
	    setUrl();
	    loadUrl(getRequsetUrl());

	}

	@Override
	protected void onJsRequestFinish(String json) {
	    super.onJsRequestFinish(json);
	    // The anonymous TypeToken subclass keeps the full generic type APIResult<Map<String,
	    // String>> for Gson, which a plain class literal would lose.
	    Type collectionType = new TypeToken<APIResult<Map<String, String>>>() {
	    }.getType();
	    APIResult<Map<String, String>> result = new Gson().fromJson(json,
		    collectionType);
	    showToast(result.getMsg().getMsgstr());
	    // Only "do_success" closes the screen; any other result leaves the form open after the
	    // toast.
	    if ("do_success".equals(result.getMsg().getMsgvar())) {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	    }
	}

	/**
	 * For example, data_type "pmid" with pmid "12" gives the root plus
	 * mobile.php?ac=mypm&op=addto&pmid=12. No data_type gives op=add with no id. An unrecognized
	 * data_type appends nothing after the root.
	 */
	private void setUrl() {
	    // The cast requires the fragment to be hosted by MsgSendActivity.
	    MsgSendActivity host = (MsgSendActivity) getActivity();
	    String dataType = host.dataType, pmid = host.pmid, uid = host.uid;
	    StringBuffer url = new StringBuffer("http://app.example/");

	    if (TextUtils.isEmpty(dataType)) {
		url.append("mobile.php?ac=mypm&op=add");
	    } else {
		if ("pmid".equals(dataType)) {
		    url.append("mobile.php?ac=mypm&op=addto");
		    url.append("&" + dataType + "=" + pmid);
		} else if ("uid".equals(dataType)) {
		    url.append("mobile.php?ac=mypm&op=add");
		    url.append("&" + dataType + "=" + uid);
		}
	    }

	    super.setUrl(url.toString());
	}
    }
}
