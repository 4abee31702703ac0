/*
 * Hosts one pager tab per album navigation entry. onViewCreated reads all second-level navigation
 * rows through the content resolver, keeps those whose fup equals FUP, and binds the pager and tab
 * indicator starting at tab 0. setCurrent may be called before the view exists. The requested tab
 * is then held in mTargetPosition and applied once the tabs are built.
 */
package cn.lorrato.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorrato.R;
import cn.lorrato.adapter.AlbumPagerAdapter;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.base.ActionBarFragment;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.widget.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends ActionBarFragment {

	private ViewPager mPager;

	private AlbumPagerAdapter mAdapter;

	private TabPageIndicator mPagerIndicator;

	public final int FUP = 4;

	public final String type = "pic";

	/**
	 * -1 means no tab switch is pending.
	 */
	private int mTargetPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.base_pager, container, false);
	}
	
	/**
	 * When the indicator is ready, the switch happens now; otherwise it waits for onViewCreated.
	 */
	public void setCurrent(int position) {
		mTargetPosition = position;
		if (mPagerIndicator != null) {
			mPagerIndicator.setCurrentItem(position);
			mTargetPosition = -1;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		List<SecondNavigation> navigationModels = PhotoFonsDataBaseHelper
				.getSecondNavigationData(getActivity().getContentResolver());
		mPager = (ViewPager) view.findViewById(R.id.base_pager_contentview);
		mPagerIndicator = (TabPageIndicator) view
				.findViewById(R.id.base_pager_indicator);

		// With no navigation rows, no adapter is set and a pending tab stays pending, but the
		// indicator bar is still shown below.
		if (navigationModels != null && navigationModels.size() > 0) {
			ArrayList<SecondNavigation> tabs = new ArrayList<SecondNavigation>();
			for (SecondNavigation sn : navigationModels) {
				// Example: rows with fup 2, 4 and 4 give two album tabs.
				if (sn.getFup() == FUP)
					tabs.add(sn);
			}

			mAdapter = new AlbumPagerAdapter(getChildFragmentManager(),
					tabs);
			mPager.setAdapter(mAdapter);
			mPagerIndicator.setViewPager(mPager, 0);
			if (mTargetPosition != -1) {
				mPagerIndicator.setCurrentItem(mTargetPosition);
				mTargetPosition = -1;
			}
		}

		view.findViewById(R.id.base_pager_indicator_layout).setVisibility(
				View.VISIBLE);

	}

}
