/*
 * Feeds a view pager from two parallel arrays: fragment i is page i and title i is its tab title.
 * The page count comes from the fragment array, so the title array needs at least as many entries
 * or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package cn.lorrato.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentTabAdapter extends FragmentPersistedPagerAdapter {
	
	private Fragment[] mFragmentArr;
	private String[] mFragmentTitle;

	public FragmentTabAdapter(FragmentManager fragmentManager, Fragment[] fragmentArr, String[] fragmentTitle) {
		super(fragmentManager);
		mFragmentArr = fragmentArr;
		mFragmentTitle = fragmentTitle;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragmentTitle[position];
	}
	
	@Override
	public Fragment getItem(int position) {
		return mFragmentArr[position];
	}

	@Override
	public int getCount() {
		return mFragmentArr.length;
	}

}
