/*
 * Shows one forum board, taken from the key_extra_forum extra, in a BBSDetailsFragment and offers
 * a button to start a new thread on it. Without the extra, it shows a toast and closes. After a
 * login check, the send button opens BBSSendActivity with the board's fid as the board_fid string
 * and waits for its result.
 */
package cn.lorrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrato.R;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.BBSDetailsFragment;
import cn.lorrato.model.bbs.Forum;

public class BoardDetailActivity extends ActionBarActivity {
	
	private FragmentManager mManager;	
	private TextView btnGotoSendBBS;
	
	private Forum mForum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board_detail);
		initActionBar();
		initView();
	}
	
	private void initActionBar() {
		getSupportActionBar().setDisplayOptions(19, true);
	}

	private void initView() {
		mForum = (Forum) getIntent().getSerializableExtra("key_extra_forum");
		btnGotoSendBBS = (TextView) findViewById(R.id.btnGotoSendBBS);
		btnGotoSendBBS.setOnClickListener(clickToSendBBS);
		mManager = getSupportFragmentManager();
		if(mForum != null){
			mManager.beginTransaction().replace(R.id.fragmentFrameLayout, new BBSDetailsFragment(mForum)).commit();						
		}else{
			Toast.makeText(this, "数据为空", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private View.OnClickListener clickToSendBBS = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// BBSSendActivity is started only when isLogin(true) returns true.
			if(isLogin(true)){
				Intent intent = new Intent(getApplicationContext(), BBSSendActivity.class);
				// The fid is sent as a String because BBSSendActivity reads it with
				// getStringExtra.
				intent.putExtra("board_fid", mForum.getFid()+"");
				startActivityForResult(intent, ActivityRequestCode.REQUEST_SEND_BBS_FOR_RESULT);
			}
		}
	};
	
	@Override
	public void onHomeUp() {
		// Going up always returns RESULT_OK to the caller.
		super.onHomeUp();
		setResult(Activity.RESULT_OK);
		finish();
	}
}
