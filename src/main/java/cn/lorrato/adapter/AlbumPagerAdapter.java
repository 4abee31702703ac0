package cn.lorrato.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.lorrato.fragment.AlbumContentFragment;
import cn.lorrato.fragment.AlbumStyle;
import cn.lorrato.model.bbs.SecondNavigation;

import java.util.ArrayList;

/**
 * One album page per tab, titled by the tab's name, in the order of the tab list.
 */
public class AlbumPagerAdapter extends FragmentPersistedPagerAdapter {
	private ArrayList<SecondNavigation> mTabs;

	public AlbumPagerAdapter(FragmentManager fragmentManager,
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
		return new AlbumContentFragment(AlbumStyle.Card, mTabs.get(position));
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

}
