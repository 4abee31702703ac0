/*
 * Builds a login screen with username and password fields, a security question chooser, and links
 * to registration and password recovery. Tapping the question field hides the keyboard and builds
 * one popup list of fixed questions the first time. Each time the popup opens, the current pick is
 * cleared before it is shown. Picking an item stores it in mCurrentSecurityQuestion. The popup's
 * confirm button copies that pick into the field and enables the answer box only when a question
 * was chosen. Submitting shows a toast for an empty username, or else for an empty password.
 */
package cn.lorrato.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorrato.R;
import cn.lorrato.adapter.StringListAdapter;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.widget.LoginSecurityQuesSelection;

/**
 * 登陆界面
 */
@Deprecated
public class LoginActivity extends ActionBarActivity {
    private EditText mUsername;
    private EditText mPassword;

    private TextView mSecuityQuestionSelection;
    private EditText mAnswerOfSecurityQuestion;
    private Button mSubmit;
    private TextView mRegist;
    private TextView mFindPwd;

    private InputMethodManager mInputMethodManager;
    private LoginSecurityQuesSelection mSecurityQuestionSelectionWindow;
    /**
     * Holds the question picked in the popup, where an empty string means none; the confirm
     * handler disables the answer field in that case.
     */
    private String mCurrentSecurityQuestion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login);
	initActionBar();
	initView();
    }

    @Override
    protected void onHomeUp() {
	super.onHomeUp();
	finish();
    }

    @Override
    public void onDetachedFromWindow() {
	// A popup still showing is dismissed before the window detaches, so it is not left attached to
	// a window that is going away.
	if (mSecurityQuestionSelectionWindow != null
		&& mSecurityQuestionSelectionWindow.isShowing()) {
	    mSecurityQuestionSelectionWindow.dismiss();
	}
	super.onDetachedFromWindow();
    }

    private void hideActiveInput(View view) {
	// The input method service is looked up on first use and then cached.
	if (mInputMethodManager == null) {
	    mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	// Uses the clicked view's window token; flag 0 adds no extra conditions on hiding.
	if (mInputMethodManager.isActive()) {
	    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
		    0);
	}
    }

    private void initActionBar() {
	ActionBar actionBar = getSupportActionBar();
	actionBar.setDisplayOptions(19, true);
	actionBar.getCustomIcon().setVisibility(View.GONE);
    }

    private void initView() {
	mUsername = (EditText) findViewById(R.id.login_username);
	mPassword = (EditText) findViewById(R.id.login_pwd);
	mSecuityQuestionSelection = (TextView) findViewById(R.id.login_security_question);
	mAnswerOfSecurityQuestion = (EditText) findViewById(R.id.login_security_answer);
	mSubmit = (Button) findViewById(R.id.login_submit);
	mRegist = (TextView) findViewById(R.id.login_regist);
	mFindPwd = (TextView) findViewById(R.id.login_findpwd);

	mSecuityQuestionSelection.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		hideActiveInput(v);
		// The popup is built once; later clicks reuse the same instance and its list.
		if (mSecurityQuestionSelectionWindow == null) {
		    mSecurityQuestionSelectionWindow = createSelectionWindow(new String[] {
			    "母亲的名字", "爸爸的生日", "妹妹的身高" });
		}
		// Because of this reset, confirming without tapping an item sets the field to empty text
		// and disables the answer box.
		mCurrentSecurityQuestion = "";
		mSecurityQuestionSelectionWindow.show();
	    }
	});

	mSubmit.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		String username = mUsername.getText().toString();
		String pwd = mPassword.getText().toString();
		// The username is checked first, so the password message appears only when a username was
		// entered.
		if (username == null || "".equals(username)) {
		    showToastLong("用户名不能为空");
		} else {
		    if (pwd == null || "".equals(pwd)) {
			showToastLong("密码不能为空");
		    }
		}
	    }
	});

	mRegist.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		StartActivityHelper.startActivityToRegist(LoginActivity.this);
	    }
	});

	mFindPwd.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    }
	});
    }

    /**
     * Listeners are attached only when the popup is first created. A new StringListAdapter built
     * from htmlValues is set on every call, so a later call replaces the listed items but keeps
     * the listeners. Returns the shared instance that is also stored in the field.
     */
    private LoginSecurityQuesSelection createSelectionWindow(
	    String[] htmlValues) {
	if (mSecurityQuestionSelectionWindow == null) {
	    mSecurityQuestionSelectionWindow = new LoginSecurityQuesSelection(
		    this);
	    mSecurityQuestionSelectionWindow.setListeners(
		    new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {

			    // Reads the text back from whatever adapter the list holds now, so the stored
			    // value is the string shown at that position.
			    mCurrentSecurityQuestion = (String) parent
				    .getAdapter().getItem(position);
			}

		    }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The field is set even for an empty pick, so the text shown always matches the
			    // stored question.
			    mSecuityQuestionSelection
				    .setText(mCurrentSecurityQuestion);
			    mSecurityQuestionSelectionWindow.dismiss();
			    if (mCurrentSecurityQuestion != null
				    && !mCurrentSecurityQuestion.equals("")) {
				mAnswerOfSecurityQuestion.setEnabled(true);
			    } else {
				mAnswerOfSecurityQuestion.setEnabled(false);
			    }
			}
		    });
	}

	StringListAdapter adapter = new StringListAdapter(this, htmlValues);

	mSecurityQuestionSelectionWindow.setAdapter(adapter);

	return mSecurityQuestionSelectionWindow;
    }

}
