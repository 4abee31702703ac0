/*
 * A bottom-anchored share sheet with buttons for three platforms and a cancel button; subclasses
 * supply the content by implementing onShareClick. Each platform button carries its platform name
 * as a view tag. onClick hands that name to the ShareBuilder the subclass returns, which fills an
 * OnekeyShare and shows it. The window is positioned in the constructor, but the buttons are found
 * only in onCreate, so these fields stay null until the dialog is first shown.
 */
package cn.lorrato.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.lorrato.R;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;

/** 分享对话框. 
 * 目前可以分享至微信、朋友圈及新浪微博. */
public abstract class ShareDialog extends Dialog implements View.OnClickListener {
	
	private View mWx, mPyq, mSina, mCancel;

	public ShareDialog(Context context) {
		this(context, R.style.Dialog_NoFrame);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Context context) {
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		mWx = findViewById(R.id.album_share_wx);
		mWx.setTag(Wechat.NAME);
		mPyq = findViewById(R.id.album_share_pyq);
		mPyq.setTag(WechatMoments.NAME);
		mSina = findViewById(R.id.album_share_sina);
		mSina.setTag(SinaWeibo.NAME);
		mCancel = findViewById(R.id.album_share_cancel);
		// The null tag is what makes onClick treat this button as cancel.
		mCancel.setTag(null);
		mWx.setOnClickListener(this);
		mPyq.setOnClickListener(this);
		mSina.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// If onShareClick returns null, nothing happens. Sharing does not dismiss the dialog; only
		// cancel does.
		if (v.getTag() != null) {
			ShareBuilder sb = onShareClick();
			if (sb != null) {
				sb.setPlatform((String) v.getTag(), false)
						.sharePage();
			}
		} else {
			dismiss();
		}
	}
	
	public abstract ShareBuilder onShareClick();
	
	/** 分享内容类. */
	public static final class ShareBuilder {
		Context context;
		OnekeyShare oks;
		boolean captureView;
		String platform;
		private String title, text, imageUrl, url;

		public ShareBuilder(Context context, OnekeyShare oks) {
			super();
			this.context = context;
			this.oks = oks;
			// ShareSDK is initialised every time a builder is made.
			ShareSDK.initSDK(context);
		}
		
		ShareBuilder setPlatform(String platform, boolean captureView) {
			this.platform = platform;
			this.captureView = captureView;
			return this;
		}

		public ShareBuilder setText(String title, String text) {
			this.title = title;
			this.text = text;
			return this;
		}

		public ShareBuilder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public ShareBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		/**
		 * Sina Weibo gets one combined text, e.g. title A, text B and url u give 【A】Bu. WeChat and
		 * Moments get the fields separately, with a file in the external cache directory as the
		 * image when imageUrl is empty. Any other platform gets no content from this builder.
		 */
		public void sharePage() {
			if (SinaWeibo.NAME.equals(platform)) {
				oks.setText("【" + title + "】" + text + url);
			} else if (Wechat.NAME.equals(platform)
					|| WechatMoments.NAME.equals(platform)) {
				oks.setTitle(title);
				oks.setText(text);
				oks.setUrl(url);
				if (!TextUtils.isEmpty(imageUrl)) {
					oks.setImageUrl(imageUrl);
				} else {
					oks.setImagePath(new File(context.getExternalCacheDir(), "ic_lorrato.png").getPath());
				}
			}
			oks.setPlatform(platform);
			oks.setSilent(true);
			oks.show(context);
		}
		
		public static ShareBuilder create(Context context) {
			return new ShareBuilder(context, new OnekeyShare());
		}
	}
}
