/*
 * A personal center screen that switches between a logged-out and a logged-in layout, shows the
 * user's thread count, and routes taps to sending messages, notifications, favorites, the user's
 * posts and blog. The count is fetched when the view is created, on each pull-down, and after
 * every login or logout. The count callback is also what ends the pull-to-refresh. Actions that
 * need a login go through checkLogin with a request code. When a login screen returns success
 * under one of those codes, onActivityResult shows the logged-in layout, fetches the count again
 * and carries on with the action that was asked for.
 */
package cn.lorrato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.activity.MsgSendActivity;
import cn.lorrato.activity.MsgSpaceActivity;
import cn.lorrato.activity.MyFavoriteActivity;
import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.activity.SimpleWebActivity;
import cn.lorrato.api.APIManagerEvent;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.fragment.base.ActionBarFragment;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.util.PFUtils;
import cn.lorrato.widget.AsyncImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.firefox.event.ICallBack;

public class CenterPersonerFragment extends ActionBarFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {
	private DisplayImageOptions mHeaderOptions;
	private TextView textMyBBS;
	private AsyncImageView mHeaderIcon;
	private View mLoginOrRegist, mLogout;
	private PullToRefreshScrollView mRefreshView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (mActionBar != null) {
			mActionBar.setDisplayOptions(mActionBar.getDisplayOptions(), false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personer_center, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);

		getThreadCount();

	}

	/**
	 * When logged in, the "myThreads" entry of the returned map fills the label; a count of 5
	 * gives "我的帖子  (5)". No finish runnable is passed, so the refresh stops only inside this
	 * callback. When logged out, the label drops its count and the refresh stops at once.
	 */
	private void getThreadCount() {
		if (LorraToApplication.getInstance().isLogin()) {
			getAPIManager("request_bbs_count",
					new ICallBack<APIManagerEvent<Map<String, Integer>>>() {
						@Override
						public void CallBackFunction(
								APIManagerEvent<Map<String, Integer>> e) {
							int count = e.data.get("myThreads");
							textMyBBS.setText("我的帖子  (" + count + ")");
							if (mRefreshView != null) {
								mRefreshView.onRefreshComplete();// 停止刷新
							}
						}

					}, null).getThreadCount(getActivity()
					.getApplicationContext());

		} else {
			textMyBBS.setText("我的帖子");// 清空
			mRefreshView.onRefreshComplete();// 停止刷新
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each login code does the same first two steps: it shows the logged-in layout and fetches
		// the count. Only the TOGO codes then go on to their action, while
		// REQUEST_LOGIN_FOR_RESULT stops after the refresh.
		switch (requestCode) {
		case ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				loginEnable(false);
				getThreadCount();
			}
			break;
		case ActivityRequestCode.REQUEST_LOGIN_TOGO_MYBBS:
			if (resultCode == Activity.RESULT_OK) {
				loginEnable(false);
				getThreadCount();
				gotoMyBBS();
			}
			break;
		case ActivityRequestCode.REQUEST_LOGIN_TOGO_MSG:
			if (resultCode == Activity.RESULT_OK) {
				loginEnable(false);
				getThreadCount();
				gotoNotification();
			}
			break;
		case ActivityRequestCode.REQUEST_LOGIN_TOGO_SEND_MSG:
			if (resultCode == Activity.RESULT_OK) {
				loginEnable(false);
				getThreadCount();
				gotoSendMsg();
			}
			break;
		case ActivityRequestCode.REQUEST_LOGIN_TOGO_FAVORITE:
			if (resultCode == Activity.RESULT_OK) {
				loginEnable(false);
				getThreadCount();
				gotoFavorite();
			}
			break;
		}
	}

	/**
	 * The views are looked up before loginEnable runs, and the refresh listener is attached last.
	 */
	private void initView(View view) {
		textMyBBS = (TextView) view.findViewById(R.id.textMyBBS);
		// 未登录显示
		mLoginOrRegist = view.findViewById(R.id.btnLoginRegist);
		mLoginOrRegist.setOnClickListener(this);
		view.findViewById(R.id.btnMyFavorite).setOnClickListener(this);
		view.findViewById(R.id.btnMyBBS).setOnClickListener(this);
		view.findViewById(R.id.btnMyBlog).setOnClickListener(this);
		view.findViewById(R.id.btnNotification).setOnClickListener(this);
		view.findViewById(R.id.btnSendMsg).setOnClickListener(this);

		mRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.refresh);

		// 已登录
		mLogout = view.findViewById(R.id.btnLoginOut);
		mLogout.setOnClickListener(this);

		mHeaderIcon = (AsyncImageView) view
				.findViewById(R.id.center_personer_headicon);
		// loginEnable uses mHeaderIcon, mLoginOrRegist, mLogout and mHeaderOptions, so all four
		// must be assigned before it is called just below.
		mHeaderOptions = ImageLoaderHelper.createHeaderOptions(); // 创建配置过的DisplayImageOption对象
		/** 隐藏按钮内容 */
		loginEnable(!isLogin());

		mRefreshView.setOnRefreshListener(this);
	}

	/**
	 * @param enable
	 *            ： true 看到 登录 选项
	 * 
	 */
	private void loginEnable(boolean enable) {
		// With true, the header shows the default drawable and only the login button is visible.
		// With false, the header image loads from the session's head URL and only the logout
		// button is visible. Both branches then refresh the action bar's user icon.
		if (enable) {// 显示 登录 选项。用户默认画面
			mHeaderIcon
					.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_header_default));
			mLoginOrRegist.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(
					LorraToApplication.getInstance().getUserSession()
							.getHeadurl(), mHeaderIcon, mHeaderOptions); // 加载图片
			mLoginOrRegist.setVisibility(View.GONE);
			mLogout.setVisibility(View.VISIBLE);
		}
		mActionBar.updateUserIcon();// 更新用户头像
	}

	@Override
	public void onClick(View v) {
		// The login and logout buttons work in any state. The other buttons need hasLogin, which
		// shows a toast and drops the tap when the user is logged out. The goto methods still call
		// checkLogin themselves, because onActivityResult calls them directly.
		int viewID = v.getId();
		if (R.id.btnLoginRegist == viewID) {
			gotoLoginOrRegist();
		} else if (R.id.btnLoginOut == viewID) {
			loginOut();
		} else {
			if (hasLogin()) {
				switch (v.getId()) {
				case R.id.btnSendMsg:
					gotoSendMsg();
					break;
				case R.id.btnMyFavorite:
					gotoFavorite();
					break;
				case R.id.btnMyBBS:
					gotoMyBBS();
					break;
				case R.id.btnMyBlog:
					gotoMyBlog();
					break;
				case R.id.btnNotification:
					gotoNotification();
					break;
				}
			}

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getThreadCount();// 获取帖子信息
	}

	/**
	 * 注销
	 */
	private void loginOut() {
		// Logout only happens while logged in. It then shows the logged-out layout and resets the
		// count label through getThreadCount. The action bar's custom animation is stopped in
		// either case.
		LorraToApplication pfApp = PFUtils.getPFApplication(getActivity());
		if (pfApp.isLogin()) {
			pfApp.logout();
			loginEnable(true);
			getThreadCount();
			showToast("注销成功");
		}
		mActionBar.stopCustomAnim();
	}

	/**
	 * The request code given to checkLogin is the one onActivityResult matches after a login, so
	 * the user comes back to this action.
	 */
	private void gotoSendMsg() {
		if (checkLogin(ActivityRequestCode.REQUEST_LOGIN_TOGO_SEND_MSG)) {
			Intent intent = new Intent(getActivity(), MsgSendActivity.class);
			getActivity().startActivityForResult(intent,
					ActivityRequestCode.REQUEST_SEND_MSG_FOR_RESULT);
		}
	}

	private void gotoNotification() {
		if (checkLogin(ActivityRequestCode.REQUEST_LOGIN_TOGO_SEND_MSG)) {
			Intent intent = new Intent(getActivity(), MsgSpaceActivity.class);
			getActivity().startActivityForResult(intent,
					ActivityRequestCode.REQUEST_NOTIFICATION_REMIND_FOR_RESULT);
		}
	}

	private void gotoMyBBS() {
		// Switches the host activity's tabs instead of starting an activity, so the host must be a
		// LorraToActivity.
		if (checkLogin(ActivityRequestCode.REQUEST_LOGIN_TOGO_SEND_MSG)) {
			((LorraToActivity) getActivity()).setTab(LorraToActivity.TAB_BUBBLE);
			((LorraToActivity) getActivity()).setTabSecond(LorraToActivity.TAB_SECOND_MYBBS);
		}
	}

	/**
	 * The session uid is put into the blog address as its id and opened in SimpleWebActivity
	 * through the "mUrl" extra. This uses a plain start, so no result comes back.
	 */
	private void gotoMyBlog() {
		if (checkLogin(ActivityRequestCode.REQUEST_LOGIN_TOGO_SEND_MSG)) {
			long uid = LorraToApplication.getInstance().getUserSession()
					.getUid();
			getActivity()
					.startActivity(
							new Intent(getActivity(),
									SimpleWebActivity.class).putExtra(
									"mUrl",
									"http://bbs.forum.example/blog.php?mod=list_mob&id="
											+ uid + "&do=blog&view=me"));
		}
	}

	/**
	 * Favorites start with REQUEST_FAVORITE_FOR_RESULT, the same code on which BBSMySpaceFragment
	 * reloads its list after success.
	 */
	private void gotoFavorite() {
		if (checkLogin(ActivityRequestCode.REQUEST_LOGIN_TOGO_FAVORITE)) {
			Intent intent = new Intent(getActivity(), MyFavoriteActivity.class);
			getActivity().startActivityForResult(intent,
					ActivityRequestCode.REQUEST_FAVORITE_FOR_RESULT);
		}
	}

	/**
	 * An already logged-in user gets a toast instead of a second login.
	 */
	private void gotoLoginOrRegist() {
		if (isLogin()) {
			showToast("您已经登录");
			return;
		}
		login();
	}

	/**
	 * Returns the login state and shows a toast only when the user is not logged in.
	 */
	private boolean hasLogin() {
		if (!isLogin()) {
			showToast("请先登录");
			return false;
		}
		return true;
	}
}
