package cn.lorrato.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.lorrato.activity.ActionBarActivity;

public class ActionBarFragment extends PhotoFonsBaseFragment {

	protected ActionBarActivity mActionBarActivity;
	protected ActionBarActivity.ActionBar mActionBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActionBarActivity = (ActionBarActivity) activity;
		mActionBar = mActionBarActivity.getSupportActionBar();
	}

	/**
	 * A fragment restored with its activity is attached before the activity has set its content
	 * view and action bar, so the action bar is taken again once the view is made.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActionBar = mActionBarActivity.getSupportActionBar();
	}
}
