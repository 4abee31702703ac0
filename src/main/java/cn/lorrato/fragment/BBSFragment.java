/*
 * Top-level forum screen with four fixed tabs built from BoardFragment, BBSSpotNewsFragment,
 * BBSMySpaceFragment and FavoriteBoardFragment. Fresh child fragments and titles are created with
 * each instance and handed together to FragmentTabAdapter in onViewCreated. setCurrent may arrive
 * before the view exists; the position then waits in mTargetPosition until onViewCreated applies
 * it.
 */
package cn.lorrato.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorrato.R;
import cn.lorrato.adapter.FragmentTabAdapter;
import cn.lorrato.fragment.base.ActionBarFragment;
import cn.lorrato.widget.pagerindicator.TabPageIndicator;

public class BBSFragment extends ActionBarFragment {

	private Fragment[] mFragmentArr = { new BoardFragment(),
			new BBSSpotNewsFragment(), new BBSMySpaceFragment(),
			new FavoriteBoardFragment() };
	/**
	 * Titles pair with mFragmentArr by index, so both arrays must keep the same length and order.
	 */
	private String[] mFragmentTitle = { "版块", "最新", "我的帖子", "收藏" };
	private TabPageIndicator mIndicator;
	private ViewPager mPager;
	private FragmentTabAdapter mAdapter;

	/**
	 * -1 means no tab switch is pending.
	 */
	private int mTargetPosition = -1;
	
	public void setCurrent(int position) {
		mTargetPosition = position;
		if (mIndicator != null) {
			mIndicator.setCurrentItem(position);
			mTargetPosition = -1;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.base_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPager = (ViewPager) view.findViewById(R.id.base_pager_contentview);
		mIndicator = (TabPageIndicator) view
				.findViewById(R.id.base_pager_indicator);

		view.findViewById(R.id.base_pager_indicator_layout).setVisibility(View.VISIBLE);
		
		mAdapter = new FragmentTabAdapter(getChildFragmentManager(),
				this.mFragmentArr, mFragmentTitle);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
		// Applied after setViewPager, so the stored tab replaces the initial one.
		if (mTargetPosition != -1) {
			mIndicator.setCurrentItem(mTargetPosition);
			mTargetPosition = -1;
		}
	}

}
