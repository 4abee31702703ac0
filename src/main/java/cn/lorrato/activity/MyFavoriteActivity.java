/*
 * Shows the user's favorites by placing a MyFavoriteTabFragment in the layout's frame, under an
 * action bar titled by its custom text. Going home always sets RESULT_OK before finishing, so a
 * caller that started this screen for a result sees success.
 */
package cn.lorrato.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.lorrato.R;
import cn.lorrato.fragment.MyFavoriteTabFragment;

public class MyFavoriteActivity extends ActionBarActivity {

	private FragmentManager mManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		initActionBar();
		initView();
	}
	
	private void initActionBar(){
		getSupportActionBar().setDisplayOptions(19, true);
		getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
		getSupportActionBar().setCustomTextVisible(View.VISIBLE);
		getSupportActionBar().setCustomText("我的收藏");
	}

	private void initView(){
		mManager = getSupportFragmentManager();
		// replace keeps a single fragment in the frame.
		mManager.beginTransaction().replace(R.id.fragmentFrameLayout, new MyFavoriteTabFragment()).commit();
	}
	
	@Override
	public void onHomeUp() {
		super.onHomeUp();
		setResult(RESULT_OK);
		finish();
	}
}
