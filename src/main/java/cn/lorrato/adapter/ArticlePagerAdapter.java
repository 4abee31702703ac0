/*
 * Builds one ArticleContentFragment per SecondNavigation tab, using the tab name as the page title
 * and the tab count as the page count.
 */
package cn.lorrato.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.lorrato.fragment.ArticleContentFragment;
import cn.lorrato.model.bbs.SecondNavigation;

import java.util.ArrayList;

public class ArticlePagerAdapter extends FragmentPersistedPagerAdapter {
	private ArrayList<SecondNavigation> mTabs;

	public ArticlePagerAdapter(FragmentManager fragmentManager,
			ArrayList<SecondNavigation> tabs) {
		super(fragmentManager);
		mTabs = tabs;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).getName();
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is created on every call, built from that position's tab.
		return new ArticleContentFragment(mTabs.get(position));
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

}
