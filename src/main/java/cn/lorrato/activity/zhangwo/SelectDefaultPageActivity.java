/*
 * Settings screen where the user turns on an opening default page and picks it from five
 * checkboxes, with every choice written straight to WoPreferences. A master checkbox stores the
 * nav flag as 1 or 0 and shows or hides the group holding the five boxes. Those five act as one
 * radio group: checking one saves its index, 0 to 4, and unchecks the other four. onCreate
 * inflates the layout before initView looks up the views.
 */
package cn.lorrato.activity.zhangwo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import cn.lorrato.R;
import cn.lorrato.activity.ActionBarActivity;
import cn.lorrato.util.WoPreferences;

public class SelectDefaultPageActivity extends ActionBarActivity {
	/**
	 * Container for the five page checkboxes; it is shown while the nav flag is 1 and hidden while
	 * it is 0.
	 */
	private LinearLayout ll_cb_view = null;
	private CheckBox cbisSelectDefaultpage = null;
	private CheckBox cb_news = null;
	private CheckBox cb_pager = null;
	private CheckBox cb_img = null;
	private CheckBox cb_bbs = null;
	private CheckBox cb_board = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_default_page);
		initActionBar();

		initView();
	}

	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(11, true);
		actionBar.setTitle("选择开启默认页面", null, false);

	}

	private void initView() {

		ll_cb_view = (LinearLayout) findViewById(R.id.ll_cate_page);
		cbisSelectDefaultpage = (CheckBox) findViewById(R.id.cb_default_msg);

		// The master box is checked only for flag 1; for a stored flag other than 0 or 1 neither
		// branch below runs, so the group keeps its layout visibility.
		cbisSelectDefaultpage.setChecked(WoPreferences.getNavMsg() == 1);
		if (WoPreferences.getNavMsg() == 0) {
			ll_cb_view.setVisibility(View.GONE);
		} else if (WoPreferences.getNavMsg() == 1) {
			ll_cb_view.setVisibility(View.VISIBLE);
		}
		// Each toggle stores the flag at once, so leaving the screen needs no separate save step.
		cbisSelectDefaultpage
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d("wifi", isChecked + "isChecked");
						if (isChecked) {
							WoPreferences.setNavMsg(1);
							ll_cb_view.setVisibility(View.VISIBLE);
						} else {
							WoPreferences.setNavMsg(0);
							ll_cb_view.setVisibility(View.GONE);
						}

					}
				});

		cb_news = (CheckBox) findViewById(R.id.news_cb);
		// Each box is checked before its listener is attached, so restoring the saved page writes
		// nothing back. For a stored page of 2, only cb_img starts checked.
		cb_news.setChecked(WoPreferences.getDefaultPage() == 0);
		cb_news.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking is ignored, so tapping the checked box again leaves the stored page
				// unchanged. The other four fields are all assigned by the time a tap reaches
				// here, and unchecking them runs their own listeners with false, which do nothing.
				if (isChecked) {
					WoPreferences.setDefaultPage(0);
					cb_pager.setChecked(false);
					cb_img.setChecked(false);
					cb_bbs.setChecked(false);
					cb_board.setChecked(false);
				}
			}
		});

		cb_pager = (CheckBox) findViewById(R.id.pager_cb);
		cb_pager.setChecked(WoPreferences.getDefaultPage() == 1);
		cb_pager.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					WoPreferences.setDefaultPage(1);
					cb_news.setChecked(false);
					cb_img.setChecked(false);
					cb_bbs.setChecked(false);
					cb_board.setChecked(false);
				}
			}
		});

		cb_img = (CheckBox) findViewById(R.id.img_cb);
		cb_img.setChecked(WoPreferences.getDefaultPage() == 2);
		cb_img.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					WoPreferences.setDefaultPage(2);
					cb_news.setChecked(false);
					cb_pager.setChecked(false);
					cb_bbs.setChecked(false);
					cb_board.setChecked(false);
				}
			}
		});

		cb_bbs = (CheckBox) findViewById(R.id.bbs_cb);
		cb_bbs.setChecked(WoPreferences.getDefaultPage() == 3);
		cb_bbs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					WoPreferences.setDefaultPage(3);
					cb_news.setChecked(false);
					cb_pager.setChecked(false);
					cb_img.setChecked(false);
					cb_board.setChecked(false);
				}
			}
		});

		cb_board = (CheckBox) findViewById(R.id.board_cb);
		cb_board.setChecked(WoPreferences.getDefaultPage() == 4);
		cb_board.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					WoPreferences.setDefaultPage(4);
					cb_news.setChecked(false);
					cb_pager.setChecked(false);
					cb_img.setChecked(false);
					cb_bbs.setChecked(false);
				}
			}
		});
	}

	@Override
	protected void onHomeUp() {
		finish();
	}
}
