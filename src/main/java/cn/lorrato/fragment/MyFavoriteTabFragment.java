/*
 * Hosts the four favorites lists as swipeable tabs under an action bar titled 我的收藏. onViewCreated
 * builds the fragment array and passes it, together with mFragmentTitle, to a FragmentTabAdapter
 * on the pager, and the tab indicator then follows that pager. Titles and fragments are matched by
 * index.
 */
package cn.lorrato.fragment;

import android.app.Activity;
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

public class MyFavoriteTabFragment extends ActionBarFragment {
	private FragmentTabAdapter mAdapter;
	private ViewPager mPager;
	private TabPageIndicator mIndicator;
	
	private Fragment[] mFragmentArr = null;
	
	/**
	 * Index-aligned with mFragmentArr: articles, pictures (albums), boards and posts.
	 */
	private String[] mFragmentTitle = { "文章","图片","版块","帖子" };
	
	/**
	 * Shows the title icon and the up arrow, hides the custom icon, and shows the custom text.
	 */
	protected void initActionBar(Activity activity) {
		
		mActionBar.setTitleIconVisibility(View.VISIBLE);
		
		mActionBar.setHomeUpVisibility(View.VISIBLE);
		
		mActionBar.getCustomIcon().setVisibility(View.GONE);
		
		mActionBar.setCustomTextVisible(View.VISIBLE);
		mActionBar.setCustomText("我的收藏");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPager = (ViewPager) view.findViewById(R.id.base_pager_contentview);
		
		mIndicator = (TabPageIndicator) view.findViewById(R.id.base_pager_indicator);
		view.findViewById(R.id.base_pager_indicator_layout)
	        	.setVisibility(View.VISIBLE);
		
        // Built fresh each time the view is created, in the same order as mFragmentTitle.
        mFragmentArr = new Fragment[] { new FavoriteArticleListFragment(), new FavoriteAlbumFragment(), new FavoriteBoardFragment(), new FavoriteBBSListFragment() };
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        mAdapter = new FragmentTabAdapter(getChildFragmentManager(), mFragmentArr, mFragmentTitle);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
	}
	
}
