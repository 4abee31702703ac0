/*
 * Hosts one pager tab per news navigation entry. onViewCreated reads the second-level navigation
 * rows through the content resolver, keeps those with fup 2 except ids 6 and 1, and binds the
 * pager and indicator at tab 0. setCurrent called before the view exists is stored in
 * mTargetPosition and applied once the tabs exist. The indicator bar is made visible whether or
 * not any rows were found.
 */
package cn.lorrato.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorrato.R;
import cn.lorrato.adapter.ArticlePagerAdapter;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.base.ActionBarFragment;
import cn.lorrato.model.bbs.SecondNavigation;
import cn.lorrato.widget.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends ActionBarFragment {

	private ViewPager mPager;

	private ArticlePagerAdapter mAdapter;

	private TabPageIndicator mPagerIndicator;

	public final int FUP = 2;

	public final String type = "news";

	public final String type_top = "topnews";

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
	 * Switches now when the indicator exists; otherwise it leaves the position for onViewCreated.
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

		if (navigationModels != null && navigationModels.size() > 0) {
			ArrayList<SecondNavigation> tabs = new ArrayList<SecondNavigation>();
			for (SecondNavigation sn : navigationModels) {
				// The inner if is the body of the outer one, so a row is kept only when its fup is
				// 2 and its id is neither 6 nor 1. Example: rows (fup 2, id 1), (2, 3) and (4, 3)
				// keep only (2, 3).
				if (sn.getFup() == FUP)
					if(sn.getId()!=6&&sn.getId()!=1)
					tabs.add(sn);
			}

			mAdapter = new ArticlePagerAdapter(getChildFragmentManager(),
					tabs);
			mPager.setAdapter(mAdapter);
			mPagerIndicator.setViewPager(mPager, 0);
			// Applied after setViewPager, which starts at tab 0, so the stored tab replaces it.
			if (mTargetPosition != -1) {
				mPagerIndicator.setCurrentItem(mTargetPosition);
				mTargetPosition = -1;
			}
		}

		view.findViewById(R.id.base_pager_indicator_layout).setVisibility(
				View.VISIBLE);
		
	}
}
