/*
 * Hosts two tabs switched by a radio group: a paged list of private messages and a web page of
 * notifications. Both fragments are added once to the same container under fixed tags. Tab changes
 * show one fragment and hide the other instead of replacing them, so each keeps its state. The
 * message list loads page 1 on pull-down and the next page on pull-up, then builds or extends a
 * ChatAdapter; tapping a message opens MsgDetailsActivity. The notification page opens
 * MsgViewActivity with the JSON the page passes back, and going up finishes with RESULT_OK.
 */
package cn.lorrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.lorrato.R;
import cn.lorrato.adapter.ChatAdapter;
import cn.lorrato.api.Api;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.base.BaseWebViewFragment;
import cn.lorrato.model.Chat;
import cn.lorrato.model.Notify;
import cn.lorrato.util.PFUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Tab实现
 * 
 * 消息、通知
 * 
 * 
 */
public class MsgSpaceActivity extends ActionBarActivity implements
	RadioGroup.OnCheckedChangeListener {
    // 用来放置Fragment数组
    private Fragment[] mFragmentArr = { new InnerContentFragment(),
	    new NotificationRemindFragment() };
    // 用来放置Fragment的tag数组
    private String[] mFragmentTagArr = { "MsgInnerContentFragment",
	    "NotifyInnerContentFragment" };

    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_notification_remind_detail);
	initActionBar();
	initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	}
    }

    private void initActionBar() {
	getSupportActionBar().setDisplayOptions(19, true);
	getSupportActionBar().getCustomIcon().setVisibility(View.GONE);
	getSupportActionBar().setCustomTextVisible(View.VISIBLE);
	getSupportActionBar().setCustomText("消息通知");
    }

    private void initView() {
	mRadioGroup = (RadioGroup) findViewById(R.id.activity_notification_rg);
	// After a restore the fragment manager brings both fragments back under their tags.
	if (getSupportFragmentManager().findFragmentByTag(mFragmentTagArr[0]) != null) {
	    // Uses the restored instances so tab switching acts on the fragments actually attached,
	    // not on the new ones created by the field initializer.
	    mFragmentArr[0] = getSupportFragmentManager().findFragmentByTag(mFragmentTagArr[0]);
	    mFragmentArr[1] = getSupportFragmentManager().findFragmentByTag(mFragmentTagArr[1]);
	} else {
	    // Messages start visible and notifications hidden, each added in its own commit under its
	    // tag so a later restore can find them.
	    getSupportFragmentManager().beginTransaction()
		    .add(R.id.activity_notify_content, mFragmentArr[0],
			    mFragmentTagArr[0]).show(mFragmentArr[0]).commit();
	    getSupportFragmentManager().beginTransaction().add(R.id.activity_notify_content,
		    mFragmentArr[1], mFragmentTagArr[1]).hide(mFragmentArr[1]).commit();
	}
	mRadioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// Any other checked id is ignored and leaves both fragments as they are.
	switch (checkedId) {
	case R.id.activity_notification_rb_msg:
	    getSupportFragmentManager().beginTransaction()
		    .show(mFragmentArr[0]).hide(mFragmentArr[1]).commit();
	    break;
	case R.id.activity_notification_rb_notify:
	    getSupportFragmentManager().beginTransaction()
		    .show(mFragmentArr[1]).hide(mFragmentArr[0]).commit();
	    break;
	}
    }

    @Override
    public void onHomeUp() {
	super.onHomeUp();
	setResult(Activity.RESULT_OK);
	finish();
    }

    public static final class InnerContentFragment extends Fragment implements
	    PullToRefreshBase.OnRefreshListener2<ListView>,
	    AdapterView.OnItemClickListener {

	PullToRefreshListView mRefreshView;
	/**
	 * The 1-based number of the last page requested: a pull-down resets it to 1, and a pull-up
	 * advances it before the request.
	 */
	int mCurrentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.base_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    mRefreshView = (PullToRefreshListView) view
		    .findViewById(R.id.base_list_refreshview);
	    mRefreshView.setOnRefreshListener(this);
	    mRefreshView.setOnItemClickListener(this);
	    mRefreshView.getRefreshableView().setHeaderDividersEnabled(false);
	    mRefreshView.getRefreshableView().setDivider(
		    getResources().getDrawable(R.drawable.line_dotted));

	    mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
	    // Starts the first refresh 500 ms after the view is created.
	    mRefreshView.postDelayed(new Runnable() {
		@Override
		public void run() {
		    mRefreshView.setRefreshing(true);
		}
	    }, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    ListView listView = mRefreshView.getRefreshableView();
	    // getItemAtPosition on the inner list accounts for any header rows, so the click position
	    // maps to the right item; rows that are not Notify are ignored.
	    final Object object = listView.getItemAtPosition(position);
	    if (object instanceof Notify) {
		Notify chatmsg = (Notify) object;

		Intent intent = new Intent(getActivity(),
			MsgDetailsActivity.class);
		intent.putExtra("key_extra_chatmsg", chatmsg);
		startActivity(intent);

	    }

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	    loadMsg(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	    loadMsg(true);
	}

	private void loadMsg(final boolean append) {
	    // The page changes before the request and steps back on failure. A failed pull-up from
	    // page 3 to 4 returns the counter to 3; a failed pull-down gives max(1, 0), which stays at
	    // 1.
	    if (append) {
		mCurrentPage++;
	    } else {
		mCurrentPage = 1;
	    }
	    Api.getInstance()
		    .getNoticeMsg(
			    mCurrentPage,
			    PFUtils.getPFApplication(
				    mRefreshView.getContext()).getLoginCookieStr(),
			    new TextHttpResponseHandler("UTF-8") {

				@Override
				public void onSuccess(int code,
					Header[] headers, String response) {
				    if (code == 200) {
					Chat chat = new Gson().fromJson(
						response,
						new TypeToken<Chat>() {
						}.getType());
					// A null result or a null pmlist leaves the list as it was.
					if (chat != null && chat.getPmlist() != null) {

					    if (append) {
						// The list view may wrap its adapter in a HeaderViewListAdapter, so it is
						// unwrapped to reach the ChatAdapter; if no ChatAdapter is installed yet,
						// the fetched page is not shown.
						ListAdapter listAdapter = mRefreshView
							.getRefreshableView()
							.getAdapter();
						if (listAdapter instanceof HeaderViewListAdapter) {
						    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listAdapter;
						    listAdapter = headerViewListAdapter
							    .getWrappedAdapter();
						}
						ChatAdapter adapter = null;
						if (listAdapter instanceof ChatAdapter) {
						    adapter = (ChatAdapter) listAdapter;
						}
						if (adapter != null) {
						    adapter.addAll(chat
							    .getPmlist());
						}
					    } else {
						// A pull-down replaces the adapter outright, discarding every earlier
						// page.
						ChatAdapter adapter = new ChatAdapter(
							chat.getPmlist());
						mRefreshView
							.getRefreshableView()
							.setAdapter(adapter);
					    }
					}
				    }
				}

				@Override
				public void onFailure(int code,
					Header[] headers, String response,
					Throwable throwable) {
				    mCurrentPage = Math.max(1, mCurrentPage - 1);
				}

				@Override
				public void onFinish() {
				    super.onFinish();
				    mRefreshView.onRefreshComplete();
				}
			    });
	}
    }

    public static class NotificationRemindFragment extends BaseWebViewFragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    initWebView(view);
	    setUrl(new StringBuffer("http://app.example/").append("mobile.php?ac=mynotice&op=notice")
		    .toString());
	    loadUrl(getRequsetUrl());
	}
	
	/**
	 * The base class result is returned unchanged, and every callback also forwards the raw JSON
	 * to the detail screen.
	 */
	@Override
	public HashMap<String, String> onWebGotoUrlCallBack(String json) {
		HashMap<String, String> props = super.onWebGotoUrlCallBack(json);
		gotoDetailInfo(json);
		return props;
	}

	private void gotoDetailInfo(String json) {
	    Intent i = new Intent(getActivity().getApplicationContext(),
			MsgViewActivity.class);
		i.putExtra("json", json);
		// Started through the fragment, so the host's onActivityResult hands the result to this
		// fragment through its super call.
		startActivityForResult(i, ActivityRequestCode.REQUEST_MSG_VIEW);  
	}

    }
}
