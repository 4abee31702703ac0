/*
 * Full-screen pager over image URLs passed in the intent, with a page counter and a back view that
 * closes the screen. The start page comes from the "image_pos" string extra.
 */
package cn.lorrato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.adapter.SimplePreviewPagerAdapter;

public class ShowBigImageActivity extends Activity implements View.OnClickListener,
	android.support.v4.view.ViewPager.OnPageChangeListener {

	private View mBackView;
	private String[] mUrlArr;
	private ViewPager mPager;
	private TextView mPageTip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_show_image);

		mUrlArr = getIntent().getStringArrayExtra("image_url");
		mBackView = findViewById(R.id.bbs_show_image_back);
		mPageTip = (TextView) findViewById(R.id.bbs_show_image_pagetip);
		// Example: three URLs show "1/3" at first. With none, the pager is never set up and the
		// counter reads "0/0".
		mPageTip.setText(mUrlArr == null || mUrlArr.length == 0
				? "0/0" : "1/" + mUrlArr.length);

		if (mUrlArr != null && mUrlArr.length > 0) {
			mPager = (ViewPager) findViewById(R.id.bbs_show_image_pager);
			mPager.setAdapter(new SimplePreviewPagerAdapter(mUrlArr));
			mPager.setOnPageChangeListener(this);
			mPager.setCurrentItem(Integer.valueOf(getIntent()
					.getStringExtra("image_pos")));
		}

		mBackView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// After a swipe, the counter text comes from the adapter's page title.
		mPageTip.setText(mPager.getAdapter().getPageTitle(position));
	}
}
