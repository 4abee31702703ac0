package cn.lorrato.activity.zhangwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.activity.ActionBarActivity;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.bbs.WebCommitResult;
import cn.lorrato.model.zhangwo.UserSession;

import com.google.gson.Gson;
import com.zhangwo.source.SiteTools;

/**
 * Login screen: the site's login page (the "url" extra when given) is shown in a web fragment.
 * Its reply {"message":{"messageval","messagestr"},"session":{...}} is read here: on success the
 * session is stored and RESULT_OK returned, otherwise the server's text is shown and the screen
 * stays. Going up finishes without RESULT_OK.
 */
public class LoginActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity_favorite holds only the fragment container; the action bar comes from the base.
		setContentView(R.layout.activity_favorite);
		initActionBar();
		// After a restore the fragment manager brings the fragment back itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragmentFrameLayout, new LoginFragment()).commit();
		}
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(11, true);
		getSupportActionBar().setTitle(getTitleText(), null, false);
	}

	protected String getTitleText() {
		return "登录";
	}

	/** The page's own address when a caller gave one, else the site's login page. */
	protected String getPageUrl() {
		String url = getIntent().getStringExtra("url");
		return url != null && url.length() > 0 ? url : SiteTools.getMobileUrl("ac=login");
	}

	/** The messageval the server sends on success. */
	protected String getSucceedValue() {
		return "login_succeed";
	}

	private void onReply(String json) {
		try {
			Gson gson = new Gson();
			WebCommitResult result = gson.fromJson(json, WebCommitResult.class);
			if (getSucceedValue().equals(result.getMessage().getMessageval())) {
				UserSession session = gson.fromJson(json, SessionReply.class).session;
				LorraToApplication.getInstance().setUserSession(session);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showToast(result.getMessage().getMessagestr());
			}
		} catch (Exception e) {
			// Bad JSON or a reply without a message is only logged; the screen stays.
			e.printStackTrace();
		}
	}

	@Override
	protected void onHomeUp() {
		super.onHomeUp();
		finish();
	}

	/** Holder for the "session" part of the reply. */
	private static class SessionReply {
		UserSession session;
	}

	public static class LoginFragment extends BaseWebViewFragment {

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			initWebView(view);
			setUrl(((LoginActivity) getActivity()).getPageUrl());
			loadUrl(getRequsetUrl());
		}

		@Override
		protected void onJsRequestFinish(String jsonData) {
			super.onJsRequestFinish(jsonData);
			((LoginActivity) getActivity()).onReply(jsonData);
		}
	}
}
