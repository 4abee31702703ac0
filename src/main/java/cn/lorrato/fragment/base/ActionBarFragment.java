package cn.lorrato.fragment.base;

import android.app.Activity;

import cn.lorrato.activity.ActionBarActivity;

public class ActionBarFragment extends PhotoFonsBaseFragment {

	protected ActionBarActivity mTabBarActivity;
	protected ActionBarActivity.ActionBar mActionBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mTabBarActivity = (ActionBarActivity) activity;
		mActionBar = mTabBarActivity.getSupportActionBar();
	}
}
