/*
 * Splash screen that waits three seconds, shows any start images fetched in that time, then loads
 * the navigation list and opens the next screen. When a network is up, the list comes from the
 * server and is saved to the local database. Without a network, or after a server error or an
 * empty reply, it is read from the database instead. With no list at all, the app exits after a
 * short toast. One Handler drives the timing: message 1 shows the next image and message 0 exits.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.lorrato.R;
import cn.lorrato.api.APIManager;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.api.Api;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.model.BaseModel;
import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.ResourceListData;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.model.bbs.StartImagesModel;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.WoPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhangwo.source.PushService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.firefox.event.ICallBack;

public class PhotoFonsStartActivity extends PhotoFonsBaseActivity {

	/**
	 * Filled asynchronously by witchAdvertisementComing. Only a list that arrives before the
	 * three-second check is played.
	 */
	private List<StartImagesModel> mAdvertisement;
	private ImageView mSplash;
	/**
	 * Index of the next image to show; playAD advances it once per image.
	 */
	private int mADIndex = 0;

	private List<SecondNavigation> mNavigationModels;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photofons_start);

		mSplash = (ImageView) findViewById(R.id.imgStart);

		witchAdvertisementComing();
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// With no images, the navigation request starts right away.
				if (mAdvertisement != null && !mAdvertisement.isEmpty()) {
					playAD();
				}else{
					requestSubNavs();
				}
			}
		}, 3000);

		PushService.setContext(this);
		PushService.actionStart(getApplicationContext());

		writeAppIconToDisk();
	}

	/**
	 * Back does nothing on this screen. It is left only through finish in the goto methods or
	 * through the app exit.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Copies the launcher icon asset to the external cache in 512-byte chunks on a background
	 * thread. The copy runs only when the file is missing or empty, so later launches skip it.
	 */
	private void writeAppIconToDisk() {
		final File ic_launcher = new File(getExternalCacheDir(), "ic_lorrato.png");
		if (!ic_launcher.exists() || ic_launcher.length() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream is = getAssets().open("ic_lorrato.png");
							FileOutputStream fos = new FileOutputStream(ic_launcher)) {
						byte[] buffer = new byte[512];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * A stored value of 0 means the navigation screen comes next; any other value opens the main
	 * tabs.
	 */
	private boolean getIsShowNavigationState() {
		return WoPreferences.getNavMsg() == 0;
	}

	private void requestSubNavs() {
		// Stops the delayed callbacks when the window or its decor view is gone.
		if(getWindow() == null || getWindow().getDecorView() == null) {
			return;
		}
		if(isNetworkConnected()) {
			getAndSaveSecondNavigationData();
		} else {
			getLocalSecondNavigationData();
		}
	}

	/**
	 * Fallback path. When the database is empty there is nothing to show, so after the toast,
	 * message 0 exits the app 1.5 seconds later.
	 */
	private void getLocalSecondNavigationData() {
		List<SecondNavigation> navigationModels =
				PhotoFonsDataBaseHelper.getSecondNavigationData(getmResolver());
		if(navigationModels == null || navigationModels.isEmpty()) {
			showToast("获取分类失败");
			handler.sendEmptyMessageDelayed(0, 1500);
		}else{
			getNavigationsSuccess(navigationModels);
		}
	}

	private void getNavigationsSuccess(List<SecondNavigation> navigationModels) {
		this.mNavigationModels = navigationModels;
		gotoNextActivity();
	}

	/**
	 * Each call shows one image and schedules message 1 five seconds later, which calls back here.
	 * Once the index passes the end, the navigation request starts. Example: two images take 3 + 5
	 * + 5 = 13 seconds before navigation is requested.
	 */
	private void playAD(){
		if(mADIndex < mAdvertisement.size()){
			StartImagesModel ad = mAdvertisement.get(mADIndex++);
			ImageLoader.getInstance().displayImage(ad.getUrl(), mSplash);
			handler.sendEmptyMessageDelayed(1, 5 * 1000);
		}else{
            requestSubNavs();
		}
	}

	private void gotoNextActivity(){
        if(getIsShowNavigationState()) {
            gotoNavigation();
        } else {
            gotoMainTabs();
        }
	}
	
	private void gotoMainTabs(){
		Intent intent = new Intent(this, LorraToActivity.class);
		intent.putExtra("tab", WoPreferences.getDefaultPage());
		// Both target screens receive the list under "serializable_nav". finish removes the
		// splash, so back does not return to it.
		intent.putExtra("serializable_nav", (Serializable) mNavigationModels);
		startActivity(intent);
		finish();
	}
	
	private void gotoNavigation() {
		Intent intent = new Intent(this, NavigationActivity.class);
		intent.putExtra("serializable_nav", (Serializable)mNavigationModels);
		startActivity(intent);
		finish();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				playAD();
			}else if(msg.what == 0){
				PFUtils.getPFApplication(PhotoFonsStartActivity.this).exit();
			}
		}
	};



	/**
	 * Parses the reply as a BaseModel that wraps a list of start images. Failure and finish do
	 * nothing, which leaves the list null, so the splash goes straight to navigation.
	 */
	protected void witchAdvertisementComing() {
		Api.getInstance().getAd(new TextHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				BaseModel<ResourceListData<StartImagesModel>> res = new Gson().
						fromJson(responseString,
						new TypeToken<BaseModel<ResourceListData<StartImagesModel>>>() {
				}.getType());
				if (res != null && res.getRes() != null) {
					mAdvertisement = res.getRes().getList();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	protected void getAndSaveSecondNavigationData() {
		// The request sends no parameters.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

		APIManager apiManager = new APIManager("request_navigation_data",
				new ICallBack<APIManagerEvent<APIResult<ResourceListData<SecondNavigation>>>>() {

					@Override
					public void CallBackFunction(
							APIManagerEvent<APIResult<ResourceListData<SecondNavigation>>> e) {
						// The server list replaces the inherited navigationModels. It is saved and
						// used only while the window is active and the list is non-empty. An empty
						// list or a reply without res falls back to the local copy, as an error does.
						navigationModels = e.data.getRes() == null ? null : e.data.getRes().getList();
						if (isActivityAlive() &&
								navigationModels != null && !navigationModels.isEmpty()) {
							PhotoFonsDataBaseHelper.insertSecondNavigations(getmResolver(), navigationModels);
							getNavigationsSuccess(navigationModels);
						} else if (navigationModels == null || navigationModels.isEmpty()) {
							getLocalSecondNavigationData();
						}
					}
				});

		// A request error reads the local copy instead.
		apiManager.AddEventListener("error", new ICallBack<APIManagerEvent<?>>() {

			@Override
			public void CallBackFunction(APIManagerEvent<?> e) {
				getLocalSecondNavigationData();
			}
		});

		apiManager.getSecondNavigationData(pairs);
	}

}
