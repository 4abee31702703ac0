/*
 * Lets the user bind or unbind a Sina Weibo account through ShareSDK. The bind label keeps its
 * Platform in its tag: a click starts authorization when the platform is not valid, or removes the
 * account when it is. Authorization callbacks reach the UI only as messages to mhandler, which was
 * created with the activity on the main thread. Message what 0 means error, 1 complete and 2
 * cancelled. isDone blocks clicks while an authorization is pending, and any message clears it.
 */
package cn.lorrato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrato.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

public class PatformSharedActivity extends Activity implements View.OnClickListener {

	private TextView mSinaBind;
	private String mBinded = "取消绑定";
	private String mUnbinded = "绑定账号";
	/**
	 * False from authorize() until mhandler receives a result, so repeated taps start no second
	 * authorization.
	 */
	private boolean isDone = true;

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every result, whether failure, success or cancel, allows clicks again.
			isDone = true;
			switch (msg.what) {
			case 0:
				Toast.makeText(PatformSharedActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// obj is the clicked label; its tagged platform is checked again so the text
				// matches the real binding state.
				TextView tv = (TextView) msg.obj;
				Platform platform = (Platform) tv.getTag();
				tv.setText(platform.isValid() ? mBinded : mUnbinded);
				break;
			case 2:
				Toast.makeText(PatformSharedActivity.this, "授权已取消", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		findViewById(R.id.share_home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSinaBind = (TextView) findViewById(R.id.share_bind_sina);
		// The SDK is initialised before getPlatform is called.
		ShareSDK.initSDK(this);
		Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		mSinaBind.setTag(sinaWeibo);
		mSinaBind.setText(sinaWeibo.isValid() ? mBinded : mUnbinded);
		mSinaBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(isDone){
			Platform weibo = (Platform) v.getTag();
			if (!weibo.isValid()) {
				isDone = false;
				weibo.setPlatformActionListener(new PlatformActionListenerImpl(v));
				weibo.authorize();
			} else {
				// Unbinding is done at once, so the label is updated here directly rather than
				// through mhandler.
				weibo.removeAccount(true);
				((TextView) v).setText(weibo.isValid() ? mBinded : mUnbinded);
			}
		}
	}

	final class PlatformActionListenerImpl implements PlatformActionListener {
		final View v;

		PlatformActionListenerImpl(View view) {
			this.v = view;
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			mhandler.sendEmptyMessage(2);
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			if (v != null) {
				mhandler.sendMessage(Message.obtain(mhandler, 1, v));
			}
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			mhandler.sendEmptyMessage(0);
		}
	}
}
