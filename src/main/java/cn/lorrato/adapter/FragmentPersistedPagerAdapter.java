package cn.lorrato.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the tab pagers. Pages stay in the fragment manager once made (FragmentPagerAdapter only
 * detaches them), so getItem is asked for a position's page only the first time.
 */
public abstract class FragmentPersistedPagerAdapter extends FragmentPagerAdapter {

	public FragmentPersistedPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

}
