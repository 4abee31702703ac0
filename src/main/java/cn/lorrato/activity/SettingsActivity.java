/*
 * Settings screen. Each row opens another screen, opens a dialog or flips a preference, and one
 * row clears cached content. Switches store 0 when checked and 1 when not, which matches how
 * initView reads them. Clearing runs in an AsyncTask, and afterwards a Handler chain updates and
 * then removes the progress toast. While that toast exists, another clear is refused.
 */
package cn.lorrato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.util.WoPreferences;

import java.io.File;

public class SettingsActivity extends ActionBarActivity implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener {

	private View mBindShareAcount, mAppRecommend, mQRCode,
			mFontSize, mNavPage, mClearContentLoaded;

	private CheckBox mLoadImageUnder2GOr3G, mAutoPush;

	private int mFontSizeValue;
	/**
	 * Non-null from the start of a clear until the Handler's message 0; the clear row ignores
	 * clicks during that time.
	 */
	private Toast mCleanerToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initActionBar();
		initView();
	}
	
	private void initActionBar() {
		ActionBarActivity.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(19, true);
		actionBar.getCustomIcon().setVisibility(View.GONE);
		actionBar.setCustomText("设置");
		actionBar.setCustomTextVisible(View.VISIBLE);
	}

	private void initView() {
		mBindShareAcount = findViewById(R.id.settings_item_share);
		mAppRecommend = findViewById(R.id.settings_item_recommend);
		mQRCode = findViewById(R.id.settings_item_qrcode);
		mFontSize = findViewById(R.id.settings_item_fontsize);
		mLoadImageUnder2GOr3G = (CheckBox) findViewById(R.id.settings_loadimg_switchor);
		// A stored value of 0 means the switch is on.
		mLoadImageUnder2GOr3G.setChecked(
				WoPreferences.queryDownloadImgMode() == 0);
		mAutoPush = (CheckBox) findViewById(R.id.settings_pushing_switchor);
		mAutoPush.setChecked(WoPreferences.queryAutoPushMsg() == 0);

		mNavPage = findViewById(R.id.settings_item_navpage);

		mClearContentLoaded = findViewById(R.id.settings_item_content_clear);
		
		mBindShareAcount.setOnClickListener(this);
		mAppRecommend.setOnClickListener(this);
		mQRCode.setOnClickListener(this);
		mFontSize.setOnClickListener(this);
		mLoadImageUnder2GOr3G.setOnCheckedChangeListener(this);
		mAutoPush.setOnCheckedChangeListener(this);
		mNavPage.setOnClickListener(this);
		mClearContentLoaded.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBindShareAcount)) {
			startActivity(new Intent(this, PatformSharedActivity.class));
		} else if (v.equals(mAppRecommend)) {
			StartActivityHelper.startActivityToAppRecommend(this);
		} else if (v.equals(mQRCode)) {
			StartActivityHelper.startActivityToQRCode(this);
		} else if (v.equals(mFontSize)) {
			showFontSizeSettingDialog();
		} else if( v.equals(mNavPage)) {
			StartActivityHelper.startActivityToConfigWelcomePage(this);
		} else if(v.equals(mClearContentLoaded) && mCleanerToast == null) {
			mCleanerToast = Toast.makeText(this, "正在清理...", Toast.LENGTH_LONG);
			mCleanerToast.show();
			new AsyncTask<String, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					// Deletes the files under the application's external cache and the database
					// history off the main thread, then hands over to mHandler with message 2.
					deleteFile(LorraToApplication.getInstance().getExternalCacheDir());
					PFUtils.getPFApplication(SettingsActivity.this).deleteDatabaseHistory();
					mHandler.sendEmptyMessage(2);
					return true;
				}

			}.execute("");
		}
	}

	/**
	 * Removes every file below the folder recursively but keeps the folders. This overload takes a
	 * File, so it is separate from Context.deleteFile(String). A null or non-directory argument
	 * does nothing.
	 */
	private void deleteFile(File file) {
		if(file != null && file.isDirectory()) {
			File[] listFiles = file.listFiles();
			int length = listFiles != null
					? listFiles.length : 0;
			for(int i = 0; i < length; i++) {
				if(listFiles[i].isFile()) {
					listFiles[i].delete();
				} else if(listFiles[i].isDirectory()) {
					deleteFile(listFiles[i]);
				}
			}
		}
	}
	/**
	 * The current size, an index from 0 to 2 into the three labels, preselects the list. A tap
	 * only updates mFontSizeValue; the value is saved only when the confirm button is pressed.
	 */
	private void showFontSizeSettingDialog() {
		mFontSizeValue = WoPreferences.getFontSize();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置字体大小");
		builder.setSingleChoiceItems(new String[] {"小号", "中号", "大号"}, mFontSizeValue,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFontSizeValue = which;
			}
		});
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				WoPreferences.setFontSize(mFontSizeValue);
			}
		});

		builder.create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.equals(mLoadImageUnder2GOr3G)) {
			WoPreferences.setDownloadImgMode(isChecked ? 0 : 1);
		} else if(buttonView.equals(mAutoPush)) {
			WoPreferences.setAutoPushMsg(isChecked ? 0 : 1);
		}
	}
	/**
	 * Message 2 waits 2 s and then sends 1. Message 1 shows the done text and sends 0 after 1.5 s,
	 * and 0 cancels the toast and clears the field. A new clear is therefore allowed about 3.5 s
	 * after the work ends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				mCleanerToast.setText("已完成清理");
				mCleanerToast.show();
				sendEmptyMessageDelayed(0, 1500);
			} else if(msg.what == 2){
				sendEmptyMessageDelayed(1, 2000);
			} else if(msg.what == 0){
				mCleanerToast.cancel();
				mCleanerToast = null;
			}
		}
	};

	/**
	 * Home-up closes the screen.
	 */
	@Override
	protected void onHomeUp() {
		super.onHomeUp();
		finish();
	}
}
