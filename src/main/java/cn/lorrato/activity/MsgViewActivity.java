/*
 * Shows one private message in a web page and sends the user's reply to it. onCreate parses the
 * "json" extra into item before building the views, because the nested fragment builds its URL
 * from item through its host. When the page finishes loading, the fragment runs getPMID() in it;
 * the answer comes back to onJsRequestFinish, which stores the message id in the host's pmid. The
 * reply button and the action bar text both call gotoSendMsg. On success it refreshes the page,
 * clears the input and sets RESULT_OK.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.bbs.MessageNormal;
import cn.lorrato.model.bbs.MsgModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.firefox.event.ICallBack;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgViewActivity extends ActionBarActivity implements
		View.OnClickListener {
	private EditText editReply;
	private MsgModel item;
	private MsgViewWebFragment fragment;
	private TextView btnReplyBBS;
	/**
	 * Message id reported by the page; 0 until the first answer arrives.
	 */
	private int pmid;
	/**
	 * Key looked up in the page's answer; onJsRequestFinish sets it to "pmid".
	 */
	private String dataType;

	/**
	 * Reaches its host only through casts of getActivity(), so it only works when attached to a
	 * MsgViewActivity whose item is already parsed.
	 */
	public static class MsgViewWebFragment extends BaseWebViewFragment {

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initWebView(view);
			setUrl();
			loadUrl(getRequsetUrl());
		}

		private void setUrl() {
			// The page address is this base plus item.getUrl(), so item must be set before the
			// view is created.
			StringBuffer url = new StringBuffer("http://app.sample-host.example/");
			url.append(((MsgViewActivity) getActivity()).item.getUrl());
			super.setUrl(url.toString());
		}

		@Override
		protected void onJsRequestFinish(String json) {
			super.onJsRequestFinish(json);
			// The answer is read as a map of names to integers; for example {"pmid":42} sets the
			// host's pmid to 42.
			Type type = new TypeToken<Map<String, Integer>>() {
			}.getType();
			Map<String, Integer> map = new Gson().fromJson(json, type);
			MsgViewActivity host = (MsgViewActivity) getActivity();
			host.dataType = "pmid";
			// An answer without a "pmid" key leaves pmid as it was. Until one arrives, pmid stays
			// 0 and gotoSendMsg sends nothing.
			if (map != null && map.get(host.dataType) != null) {
				host.pmid = map.get(host.dataType);
			}
		}

		@Override
		protected void onPageLoadFinished() {
			super.onPageLoadFinished();
			// ask the page for the message id; the answer arrives in onJsRequestFinish
			getTTC().GotoUrl("javascript:getPMID()", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsed before setContentView and initView, because the fragment's setUrl reads item.
		parseMessageItem(getIntent().getStringExtra("json"));
		setContentView(R.layout.activity_msg_view);
		initActionBar();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	/**
	 * Gson maps the JSON text onto a MsgModel; only its URL is used here.
	 */
	public void parseMessageItem(String result) {
		Type type = new TypeToken<MsgModel>() {
		}.getType();
		item = new Gson().fromJson(result,
				type);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(19, true);
		getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
		getSupportActionBar().setCustomTextVisible(View.VISIBLE);
		getSupportActionBar().setCustomText("回复");
	}

	private void initView() {
		editReply = (EditText) findViewById(R.id.editReply);
		btnReplyBBS = (TextView) findViewById(R.id.btnReply);
		btnReplyBBS.setOnClickListener(this);
		fragment = new MsgViewWebFragment();
		// replace leaves this fragment as the only one in the container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentFrameLayout, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReply:
			gotoSendMsg();
			break;

		default:
			break;
		}
	}

	/**
	 * An empty reply, or one before the page has given its pmid, only shows a toast and sends
	 * nothing. Otherwise the reply goes to the current pmid, and the progress hint stays on until
	 * the callback runs.
	 */
	private void gotoSendMsg() {
		String replyStr = editReply.getText().toString();
		if (TextUtils.isEmpty(replyStr)) {
			showToast("回复内容不能为空");
		} else if (pmid == 0) {
			showToast("页面加载中...");
		} else {
			// The callback is registered first, then replyMsg sends the text and the pmid as a
			// decimal string.
			getAPIManager("request_reply_msg",
					new ICallBack<APIManagerEvent<String>>() {

						@Override
						public void CallBackFunction(APIManagerEvent<String> e) {
							JSONObject object = null;
							// The progress hint is cleared on every response, even one that does
							// not parse. An unparsable body says the reply failed.
							fragment.setShowHintProgress(false);
							try {
								object = new JSONObject(
										e.data);
							} catch (JSONException e1) {
								e1.printStackTrace();
								showToast("回复失败");
							}
							if (object != null) {
								String msg = object.optString("msg");
								if (!TextUtils.isEmpty(msg)) {
									MessageNormal message = new Gson()
											.fromJson(
													msg,
													MessageNormal.class);
									// "do_success" means the reply was accepted: the page reloads,
									// the input clears and the caller gets RESULT_OK. Any other
									// msgvar only shows the server's message text.
									if ("do_success".equals(message
											.getMsgvar())) {
										showToast(message.getMsgstr());
										fragment.onPullDownToRefresh(null);
										editReply.setText(null);
										setResult(RESULT_OK);
									} else {
										showToast(message.getMsgstr());
									}
								} else {
									showToast("回复失败");
								}
							}

						}
					}, null).replyMsg(replyStr, String.valueOf(pmid));

			// Set after the request is issued; the callback clears it on every response.
			fragment.setShowHintProgress(true);
		}
	}

	/**
	 * The action bar's custom text reads "回复", so tapping it sends the reply as the button does.
	 */
	@Override
	protected void onCustomClick(View view) {
		super.onCustomClick(view);
		gotoSendMsg();
	}

	@Override
	public void onHomeUp() {
		super.onHomeUp();
		finish();
	}
}
