/*
 * Runs the main screen: four content fragments share one container, and a radio group of tabs
 * chooses which one is shown. onCreate adds the fragments hidden, or recovers them by tag after a
 * restore. It then checks the tab named by the "tab" extra, which fires onCheckedChanged and so
 * show. Last, it passes "tab_second" to that fragment's setCurrent. mCurrent holds the visible
 * fragment so the next show can hide it. Every tab change and every resume asks the server about
 * new messages and sets the action bar icon to match, and Back must be pressed twice within three
 * seconds to leave.
 */
package cn.lorrato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.lorrato.R;
import cn.lorrato.api.Api;
import cn.lorrato.fragment.AlbumFragment;
import cn.lorrato.fragment.ArticleFragment;
import cn.lorrato.fragment.BBSFragment;
import cn.lorrato.fragment.CenterPersonerFragment;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.StartActivityHelper;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class LorraToActivity extends ActionBarActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	/**
	 * Indexed by the TAB_* constants 0 to 3; the order must match mContentFragTags and the radio
	 * ids handled in onCheckedChanged, or the casts in setTabSecond fail.
	 */
	private Fragment[] mContentFragArr;
	private Fragment mCurrent = null;
	private FragmentManager mFragManager;
	/**
	 * Tag i belongs to mContentFragArr[i]; the same strings find the fragments again after a
	 * restore, so changing one loses that fragment's restored state.
	 */
	private String[] mContentFragTags = { "PF:switcher:Article1",
			"PF:switcher:Camera2",
			"PF:switcher: BBS3",
			"PF:switcher: CenterPersoner4" };

	private Handler mHandler;
	private Toast mToast;

	public static final int TAB_ARTICLE = 0;
	public static final int TAB_CAMERA = 1;
	public static final int TAB_BUBBLE = 2;
	public static final int TAB_USER = 3;
	public static final int TAB_SETTINGS = 4;

	/**
	 * Sent through the "tab_second" extra and handed to the selected fragment's setCurrent;
	 * NavigationActivity sends TAB_SECOND_MYBBS together with TAB_BUBBLE.
	 */
	public static final int TAB_SECOND_DEFAULT = 0;
	public static final int TAB_SECOND_MYBBS = 2;

	/**
	 * Last value given to setTab, kept even when it matches no button; setTabSecond reads it to
	 * pick the fragment.
	 */
	private int tab = TAB_ARTICLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_lorrato);

		mHandler = new Handler();
		mFragManager = getSupportFragmentManager();
		getSupportActionBar().setDisplayOptions(5, true);
		getSupportActionBar().showCustomIcon();
		getSupportActionBar().updateUserIcon();
		

		mContentFragArr = new Fragment[] { new ArticleFragment(),
				new AlbumFragment(), new BBSFragment(),
				new CenterPersonerFragment() };
		// All fragments are added hidden in one transaction. Switching tabs only changes
		// visibility, so each fragment keeps its state. After a restore the fragment manager
		// brings the four back under their tags, shown, so those are used and hidden instead.
		if (savedInstanceState == null) {
			addFrag(mContentFragArr, mContentFragTags);
		} else {
			FragmentTransaction ft = mFragManager.beginTransaction();
			for (int i = 0; i < mContentFragArr.length; i++) {
				mContentFragArr[i] = mFragManager.findFragmentByTag(mContentFragTags[i]);
				ft.hide(mContentFragArr[i]);
			}
			ft.commit();
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.main_lorrato_tab);
		mRadioGroup.setOnCheckedChangeListener(this);

		findViewById(R.id.main_lorrato_tab_settings).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StartActivityHelper.startActivityToSettings(LorraToActivity.this);
					}
				});
		// setDefaultTab must run first: it sets this.tab, which setTabSecond reads, and checking
		// the radio button shows the matching fragment through onCheckedChanged.
		setDefaultTab();
		setTabSecond(getIntent().getIntExtra("tab_second", TAB_SECOND_DEFAULT));
	}

	private void addFrag(Fragment[] fragmentArr, String[] tagArr) {
		FragmentTransaction ft = mFragManager.beginTransaction();
		for (int i = 0; i < fragmentArr.length; i++) {
			// Added and hidden in the same transaction, so no fragment appears until a tab calls
			// show.
			ft.add(R.id.main_lorrato_container, fragmentArr[i], tagArr[i])
					.hide(fragmentArr[i]);
		}
		ft.commit();
	}

	/**
	 * Hides the previous fragment and shows the new one in one transaction, then moves the
	 * user-visible hint and menu visibility over. As a result only the current fragment is marked
	 * visible and shows menu items. On the first call mCurrent is null and nothing is hidden.
	 */
	private void show(Fragment show) {
		FragmentTransaction ft = mFragManager.beginTransaction();
		if (mCurrent != null) {
			ft.hide(mCurrent);
			mCurrent.setUserVisibleHint(false);
			mCurrent.setMenuVisibility(false);
		}
		if (show != null) {
			ft.show(show);
		}
		ft.commit();
		show.setUserVisibleHint(true);
		show.setMenuVisibility(true);
		mCurrent = show;
	}

	@Override
	protected void onCustomClick(View view) {
		// The header user icon jumps to the user tab; any other custom view opens the message
		// space, but only when isLogin(true) passes.
		if (view.getId() == R.id.header_user_icon) {
			setTab(TAB_USER);
		} else {
			if (isLogin(true)) {
				Intent notify = new Intent(this, MsgSpaceActivity.class);
				startActivity(notify);
			}
		}
	}

	/**
	 * An unknown value checks the article button but stays in this.tab. For example, setTab(7)
	 * shows articles, and a later setTabSecond then hits its default case and does nothing.
	 */
	public void setTab(int _tab) {
		this.tab = _tab;
		switch (this.tab) {
		case TAB_ARTICLE:
			mRadioGroup.check(R.id.main_lorrato_tab_article);
			break;
		case TAB_CAMERA:
			mRadioGroup.check(R.id.main_lorrato_tab_camera);
			break;
		case TAB_BUBBLE:
			mRadioGroup.check(R.id.main_lorrato_tab_bubble);
			break;
		case TAB_USER:
			mRadioGroup.check(R.id.main_lorrato_tab_user);
			break;
		default:
			mRadioGroup.check(R.id.main_lorrato_tab_article);
			break;
		}
	}

	private void setDefaultTab() {
		setTab(getIntent().getIntExtra("tab", TAB_ARTICLE));
	}

	/**
	 * Works on the tab last set by setTab, not on the button now checked; the user tab and unknown
	 * values are ignored.
	 */
	public void setTabSecond(int tabSecond) {
		switch (this.tab) {
		case TAB_ARTICLE:
			((ArticleFragment) mContentFragArr[TAB_ARTICLE])
					.setCurrent(tabSecond);
			break;
		case TAB_CAMERA:
			((AlbumFragment) mContentFragArr[TAB_CAMERA]).setCurrent(tabSecond);
			break;
		case TAB_BUBBLE:
			((BBSFragment) mContentFragArr[TAB_BUBBLE]).setCurrent(tabSecond);
			break;
		default:
			break;
		}
	}

	/**
	 * Only runs while a user session exists. An "isnew" count above 0 starts the notify animation,
	 * and 0 or a missing key shows the plain icon. A parse error only prints the stack trace, and
	 * a failed request leaves the icon as it was.
	 */
	private void pollMessage() {
		if (PFUtils.getPFApplication(this).getUserSession() != null) {
			Api.getInstance()
					.hasMessage(
							PFUtils.getPFApplication(this).getUserSession()
									.getCookiepre(),
							PFUtils.getPFApplication(this)
									.getLoginCookieStr(),
							new TextHttpResponseHandler("UTF-8") {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									try {
										JSONObject obj = new JSONObject(
												responseString);
										int count = obj.optInt("isnew");
										if (count > 0) {
											getSupportActionBar().animateCustomAnim(
													R.drawable.anim_notify);
										} else {
											getSupportActionBar().showCustomIcon();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {

								}
							});
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Polls before switching, so every tab change also refreshes the message indicator.
		pollMessage();
		switch (checkedId) {
		case R.id.main_lorrato_tab_article:
			show(mContentFragArr[TAB_ARTICLE]);
			break;
		case R.id.main_lorrato_tab_camera:
			show(mContentFragArr[TAB_CAMERA]);
			break;
		case R.id.main_lorrato_tab_bubble:
			show(mContentFragArr[TAB_BUBBLE]);
			break;
		case R.id.main_lorrato_tab_user:
			show(mContentFragArr[TAB_USER]);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pollMessage();
	}

	/**
	 * True for three seconds after the first Back press; a second press in that window exits.
	 */
	private boolean mExits = false;

	@Override
	public void onBackPressed() {
		// The first press shows the toast and arms mExits, with a delayed task clearing it after
		// 3000 ms. A second press in time cancels the toast, finishes, and calls the application's
		// exit.
		if (!mExits) {
			mToast = Toast.makeText(this, "再点一次退出", Toast.LENGTH_LONG);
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
			finish();
			PFUtils.getPFApplication(this).exit();
		}
	}
}
