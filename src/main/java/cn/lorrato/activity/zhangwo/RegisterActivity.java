package cn.lorrato.activity.zhangwo;

import com.zhangwo.source.SiteTools;

/**
 * Register screen: the login screen with the site's register page; "register_succeed" stores the
 * new user's session and returns RESULT_OK, as a login does.
 */
public class RegisterActivity extends LoginActivity {

	@Override
	protected String getTitleText() {
		return "注册";
	}

	@Override
	protected String getPageUrl() {
		String url = getIntent().getStringExtra("url");
		return url != null && url.length() > 0 ? url : SiteTools.getMobileUrl("ac=register");
	}

	@Override
	protected String getSucceedValue() {
		return "register_succeed";
	}
}
