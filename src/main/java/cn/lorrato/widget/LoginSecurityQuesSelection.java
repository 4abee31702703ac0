/*
 * A bottom-anchored dialog, half the screen tall, holding a list and a submit button. The caller
 * plugs in the adapter and listeners through chainable setters.
 */
package cn.lorrato.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.lorrato.R;

/** 登录时安全问题选择框. */
@Deprecated
public class LoginSecurityQuesSelection extends Dialog {

	private ListView mListView;
	private Button mSubmit;
	
	public LoginSecurityQuesSelection(Context context) {
		this(context, R.style.Dialog_NoFrame);
	}
	
	public LoginSecurityQuesSelection(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	/**
	 * Both setters return this for chaining and rely on init having already found the views, which
	 * the constructor ensures.
	 */
	public LoginSecurityQuesSelection setListeners(AdapterView.OnItemClickListener itemListener, View.OnClickListener clickListener) {
		mListView.setOnItemClickListener(itemListener);
		mSubmit.setOnClickListener(clickListener);
		return this;
	}
	
	public LoginSecurityQuesSelection setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
		return this;
	}
	
	private void init(Context context) {
		setContentView(R.layout.dialog_login_popup);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Half the display height in pixels, e.g. a 1920 px display gives a 960 px dialog pinned
		// to the bottom edge.
		wlp.height = context.getResources().getDisplayMetrics().heightPixels / 2;
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		mListView = (ListView) findViewById(R.id.login_popup_list);
		mSubmit = (Button) findViewById(R.id.login_popup_submit);
	}
}
