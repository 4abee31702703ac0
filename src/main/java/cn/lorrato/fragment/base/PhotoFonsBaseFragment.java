/*
 * A base fragment that gates content behind a login check, relays activity results to its child
 * fragments, hands shared services to its host activity, and carries its own event dispatcher. The
 * login check runs when a paged fragment becomes visible, if the flag is set, or when a subclass
 * calls it; a failed check opens the login screen with a request code. Most helper methods cast
 * the host to ActionBarActivity, so they work only while the fragment is attached to one.
 */
package cn.lorrato.fragment.base;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.lorrato.LorraToApplication;
import cn.lorrato.activity.ActionBarActivity;
import cn.lorrato.api.APIManager;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.util.StartActivityHelper;

import java.util.List;

import org.firefox.event.Event;
import org.firefox.event.EventDispatcher;
import org.firefox.event.ICallBack;
import org.firefox.event.IEventDispatcher;

/**
 * @Title PhotoFonsBaseFragment
 * @Description 描述 封装所有fragment或者内含fragment的基类
 */
public class PhotoFonsBaseFragment extends Fragment implements ICallBack,
		IEventDispatcher {
	private ICallBack callBack;
	/**
	 * 是否需要檢查登录狀態
	 */
	private boolean isNeedCheckLogin;
	/**
	 * Each fragment owns a separate dispatcher, and all the IEventDispatcher methods below
	 * delegate to it, so listeners added here are not shared with other fragments.
	 */
	private IEventDispatcher dispatcher = new EventDispatcher();
	protected ProgressBar mProgressBar;
	
	/**
	 * Runs the login check each time the page becomes visible to the user (as when paging), but
	 * only for fragments that set the flag and are attached to their activity.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A pager can call this before the fragment is attached; checkLogin needs the activity for
		// its toast and for starting the login screen, hence the null check.
		if (isVisibleToUser && isNeedCheckLogin && getActivity() != null) {
			checkLogin();
		}
	}
	
	/**
	 * 处理从其它页面跳转回来的intent，把它交由子fragment处理。
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null checks guard against both an absent list and empty slots inside it.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments == null || fragments.isEmpty()) {
			return;
		}
		for (Fragment fragment : fragments) {
			if (null != fragment) {
				// Every child receives the same request code and result, so each child must ignore
				// codes it did not issue.
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	protected boolean checkLogin() {
		return checkLogin(ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT);
	}
	
	/**
	 * A false result means login was not done yet. The caller should stop, since the login outcome
	 * only comes back later under requestCode.
	 */
	protected boolean checkLogin(int requestCode) {
		if (this.isLogin()) {
			return true;
		} else {
			Toast.makeText(getActivity(), "\u8bf7\u5148\u767b\u5f55", 2000)
					.show();
			StartActivityHelper.startActivityToLogin(getActivity(), requestCode);
			return false;
		}
	}
	
	/**
	 * Unlike checkLogin, this opens the login screen without testing the current state or showing
	 * a toast.
	 */
	protected void login() {
		StartActivityHelper.startActivityToLogin(getActivity(), ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT);
	}
	
	protected boolean isLogin() {
		return LorraToApplication.getInstance().isLogin();
	}
	
	public boolean isNeedCheckLogin() {
		return isNeedCheckLogin;
	}
	
	public void setNeedCheckLogin(boolean isNeedCheckLogin) {
		this.isNeedCheckLogin = isNeedCheckLogin;
	}
	
	@Override
	public void CallBackFunction(Object e) {
		if (callBack != null) {
			callBack.CallBackFunction(e);
		}
		
	}
	
	/**
	 * Calls to CallBackFunction are forwarded to this target; without one they do nothing.
	 */
	public void setCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Throws ClassCastException if the host is another activity type. The helpers below all go
	 * through this call, so they fail with a NullPointerException while the fragment is detached.
	 */
	public ActionBarActivity getActionBarActivity() {
		return (ActionBarActivity) super.getActivity();
	}
	
	public void showToast(String msg) {
		getActionBarActivity().showToast(msg);
	}
	
	public APIManager getAPIManager(String type, ICallBack callback,
			Runnable onComplete) {
		
		return getActionBarActivity().getAPIManager(type, callback, onComplete);
	}
	
	public boolean isActivityAlive() {
		return getActionBarActivity().isActivityAlive();
	}
	
	public boolean isNetworkConnected(boolean isShowToast) {
		return getActionBarActivity().isNetworkConnected(isShowToast);
	}
	
	public boolean isNetworkConnected() {
		return getActionBarActivity().isNetworkConnected();
	}
	
	public void registerContentObserver(Uri uri, boolean notifyForDescendents,
			ContentObserver observer) {
		getActionBarActivity().registerContentObserver(uri,
				notifyForDescendents, observer);
	}
	
	public ContentResolver getmResolver() {
		return getActionBarActivity().getmResolver();
	}
	
	@Override
	public void AddEventListener(String type, ICallBack callBack) {
		dispatcher.AddEventListener(type, callBack);
	}
	
	@Override
	public void RemoveEventListener(String type, ICallBack callBack) {
		dispatcher.RemoveEventListener(type, callBack);
		
	}
	
	@Override
	public boolean HasEventListener(String type) {
		return dispatcher.HasEventListener(type);
	}
	
	@Override
	public void RemoveAllEventListener() {
		dispatcher.RemoveAllEventListener();
	}
	
	@Override
	public void DispatchEvent(Event e) {
		// Only listeners registered on this fragment's own dispatcher through AddEventListener are
		// involved.
		dispatcher.DispatchEvent(e);
	}
	
}
