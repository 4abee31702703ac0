/*
 * Shows one forum board as two pager tabs, board content and hot posts, with a favorite check box
 * in the tab bar. The forum comes from the arguments. onCreate builds both child fragments from
 * it, and onViewCreated titles them, binds the pager and indicator, and sets the box from the
 * stored favorite state before attaching the listener. Toggling the box writes or deletes the
 * favorite through PhotoFonsDataBaseHelper and then shows the state the database reports back.
 */
package cn.lorrato.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.lorrato.R;
import cn.lorrato.adapter.FragmentTabAdapter;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.fragment.base.ActionBarFragment;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.widget.pagerindicator.TabPageIndicator;

public class BBSDetailsFragment extends ActionBarFragment implements
		CompoundButton.OnCheckedChangeListener {

	private Fragment[] mFragmentArr = null;
	private String[] mFragmentTitle = null;
	private TabPageIndicator mIndicator;
	private ViewPager mPager;
	private FragmentTabAdapter mAdapter;

	private CheckBox mCheckBox;

	private Forum mForum;

	public BBSDetailsFragment() {
	}

	public BBSDetailsFragment(Forum forum) {
		Bundle args = new Bundle();
		args.putSerializable("forum", forum);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mForum = (Forum) getArguments().getSerializable("forum");
		// Array order fixes tab order, board content first and then hot posts, matching the titles
		// built in onViewCreated.
		mFragmentArr = new Fragment[] { new BoardContentFragment(mForum),
				new BBSHotsFragment(mForum) };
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
		mIndicator.setTabLayoutGravity(Gravity.LEFT);
		mCheckBox = (CheckBox) view.findViewById(R.id.tab_right_ctv);
		mCheckBox.setTextColor(getResources().getColorStateList(
				R.color.main_tab_txt));
		mCheckBox
				.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ck_stroe, 0,
						0, 0);
		String boardName = mForum.getName();
		// The first tab title is the board's name; the second is fixed text.
		mFragmentTitle = new String[] { boardName, "置顶帖" };

		mAdapter = new FragmentTabAdapter(getChildFragmentManager(),
				this.mFragmentArr, mFragmentTitle);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);

		// Runs before the listener is attached, so setting the initial checked state writes
		// nothing to the database.
		updateStoredState();
		mCheckBox.setOnCheckedChangeListener(this);
		view.findViewById(R.id.base_pager_indicator_layout).setVisibility(
				View.VISIBLE);
		view.findViewById(R.id.tab_right_layout).setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Without a login or a forum, the box is set back to its previous state and nothing is
		// stored.
		if (!checkLogin(ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT) || mForum == null) {
			buttonView.setChecked(!isChecked);
			return;
		}
		if (isChecked) {
			PhotoFonsDataBaseHelper.getInstance().insertFavoriteBoard(
					getmResolver(), mForum);
		} else {
			PhotoFonsDataBaseHelper.getInstance().deletFavoriteBoard(
					getmResolver(), mForum);
		}
		// The stored state is read back after the write, and the forum flag, box and label follow
		// it rather than the click.
		boolean newStatue = PhotoFonsDataBaseHelper.getInstance()
				.checkFavoriteBoardState(getmResolver(), mForum);
		mForum.setFavorite(newStatue ? 1 : 0);
		buttonView.setChecked(newStatue);
		buttonView.setText(newStatue ? "已经收藏" : "收藏版块");

	}

	/**
	 * 状态存储
	 */
	private void updateStoredState() {
		// Sets the forum's flag to 1 or 0 and the box to match, then picks the label from the box.
		if (mForum != null) {
			if (PhotoFonsDataBaseHelper.getInstance().checkFavoriteBoardState(
					getmResolver(), mForum)) {
				mForum.setFavorite(1);
				mCheckBox.setChecked(true);
			} else {
				mForum.setFavorite(0);
				mCheckBox.setChecked(false);
			}

			mCheckBox.setText(mCheckBox.isChecked() ? "已经收藏" : "收藏版块");
		}
	}

}
