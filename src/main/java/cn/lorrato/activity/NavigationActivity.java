/*
 * Runs a launcher menu with buttons for the main tabs, settings, login, notifications and the
 * user's own BBS posts. Tab buttons start LorraToActivity with a "tab" extra, plus "tab_second"
 * for my BBS, and finish this screen. Notifications and my BBS need a login: hasLogin starts the
 * login screen for a result, and mTarget records which action to resume once it returns. Coming
 * back from settings or notifications opens the article tab. Each started screen receives this
 * screen's "serializable_nav" extra.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.util.PFUtils;

public class NavigationActivity extends PhotoFonsBaseActivity implements
		View.OnClickListener {

	private Toast mToast;
	/**
	 * Action waiting on login: -1 none, 0 notifications, 1 my BBS.
	 */
	private int mTarget = -1;
	private Handler mHandler = new Handler();
	private boolean mExits = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT:
			// Resumes only on RESULT_OK, so a cancelled login stays here. gotoLogin leaves mTarget
			// as it was, so a login from the login button resumes whatever target an earlier
			// attempt set.
			if (resultCode == RESULT_OK && mTarget != -1) {
				if (mTarget == 0) {
					gotoNotify();
				} else {
					gotoMyBBS();
				}
			}
			break;
		case ActivityRequestCode.REQUEST_SETTINGS:
		// Returning from settings or notifications opens the article tab, which also finishes this
		// screen.
		case ActivityRequestCode.REQUEST_NOTIFY:
			gotoArtTab();
			break;
		default:
			break;
		}
	}

	private void initView() {
		findViewById(R.id.art_btn).setOnClickListener(this);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		findViewById(R.id.bbs_btn).setOnClickListener(this);
		findViewById(R.id.settings_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.notify_btn).setOnClickListener(this);
		findViewById(R.id.mybbs_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.art_btn:
			gotoArtTab();
			break;
		case R.id.camera_btn:
			gotoPhoto();
			break;
		case R.id.bbs_btn:
			gotoBBS();
			break;
		case R.id.settings_btn:
			gotoSettings();
			break;
		case R.id.login_btn:
			gotoLogin();
			break;
		case R.id.notify_btn:
			gotoNotify();
			break;
		case R.id.mybbs_btn:
			gotoMyBBS();
			break;
		// Any other id falls back to the article tab.
		default:
			gotoArtTab();
			break;
		}
	}

	private void gotoSettings() {
		mTarget = -1;
		Intent intent = new Intent(NavigationActivity.this,
				SettingsActivity.class);
		startActivityForResult(intent, ActivityRequestCode.REQUEST_SETTINGS);
	}

	/**
	 * Returns false when not logged in, after showing a toast and starting the login screen.
	 * Callers set mTarget before calling so the login result knows where to continue.
	 */
	private boolean hasLogin() {
		boolean result = true;
		if (!LorraToApplication.getInstance().isLogin()) {
			showToast("请先登录");
			Intent intent = new Intent(NavigationActivity.this,
					cn.lorrato.activity.zhangwo.LoginActivity.class);
			intent.putExtra("serializable_nav",
					getIntent().getSerializableExtra(
							"serializable_nav"));
			startActivityForResult(intent, ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT);
			result = false;
		}
		return result;
	}

	private void gotoNotify() {
		mTarget = 0;
		if (hasLogin()) {
			Intent intent = new Intent(NavigationActivity.this,
					MsgSpaceActivity.class);
			intent.putExtra("serializable_nav",
					getIntent().getSerializableExtra(
							"serializable_nav"));
			startActivityForResult(intent, ActivityRequestCode.REQUEST_NOTIFY);
		}
	}

	private void gotoLogin() {
		if (LorraToApplication.getInstance().isLogin()) {
			showToast("您已经登录");
		} else {
			Intent i = new Intent(NavigationActivity.this,
					cn.lorrato.activity.zhangwo.LoginActivity.class);
			i.putExtra("serializable_nav", getIntent()
					.getSerializableExtra(
							"serializable_nav"));
			startActivityForResult(i, ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT);
		}
	}

	private void gotoMyBBS() {
		mTarget = 1;
		if (hasLogin()) {
			Intent intent = new Intent(NavigationActivity.this,
					LorraToActivity.class);
			intent.putExtra("serializable_nav",
					getIntent().getSerializableExtra(
							"serializable_nav"));
			// LorraToActivity checks the BBS tab and then calls the BBSFragment's setCurrent(2).
			intent.putExtra("tab", LorraToActivity.TAB_BUBBLE);
			intent.putExtra("tab_second", LorraToActivity.TAB_SECOND_MYBBS);
			startActivity(intent);
			// Finishing removes this menu, so Back from the main screen does not come back here.
			finish();
		}
	}

	private void gotoBBS() {
		mTarget = -1;
		Intent intent = new Intent(NavigationActivity.this,
				LorraToActivity.class);
		intent.putExtra("serializable_nav", getIntent()
				.getSerializableExtra("serializable_nav"));
		intent.putExtra("tab", LorraToActivity.TAB_BUBBLE);
		startActivity(intent);
		finish();
	}

	private void gotoPhoto() {
		mTarget = -1;
		Intent intent = new Intent(NavigationActivity.this,
				LorraToActivity.class);
		intent.putExtra("serializable_nav", getIntent()
				.getSerializableExtra("serializable_nav"));
		intent.putExtra("tab", LorraToActivity.TAB_CAMERA);
		startActivity(intent);
		finish();
	}

	private void gotoArtTab() {
		mTarget = -1;
		Intent intent = new Intent(NavigationActivity.this,
				LorraToActivity.class);
		intent.putExtra("serializable_nav", getIntent()
				.getSerializableExtra("serializable_nav"));
		intent.putExtra("tab", LorraToActivity.TAB_ARTICLE);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The first press arms exit for three seconds; a second press in that time cancels the
		// toast, calls the application's exit and finishes.
		if (!mExits) {
			mToast = Toast.makeText(this, "再点一次退出", 3000);
			mToast.show();
			mExits = true;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mExits = false;
				}
			}, 3000l);
		} else {
			mToast.cancel();
			PFUtils.getPFApplication(this).exit();
			finish();
		}
	}
}
