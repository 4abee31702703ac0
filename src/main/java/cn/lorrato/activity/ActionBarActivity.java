/*
 * Base activity that wraps each screen's layout in a shared frame holding a container, a centred
 * progress bar and a tappable tip text, with an optional header bar. onCreate must run before any
 * setContentView, which throws otherwise. setContentView puts the header, when enabled, and then
 * the screen's view into the container and shows the frame. Clicks on the header and the tips go
 * first to the activity's overridable hooks, then to an optional SimpleActionBarListener. Showing
 * tips hides the whole container, header included, in favour of the message, and isLogin(true)
 * sends a guest to the login screen.
 */
package cn.lorrato.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrato.LorraToApplication;
import cn.lorrato.R;
import cn.lorrato.constrants.ActivityRequestCode;
import cn.lorrato.util.AnimaUtils;
import cn.lorrato.util.ImageLoaderHelper;
import cn.lorrato.util.PFUtils;
import cn.lorrato.util.StartActivityHelper;
import cn.lorrato.widget.AsyncImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActionBarActivity extends PhotoFonsBaseActivity {

    /**
     * Root inflated from activity_base; it becomes the real content view and holds mContainer, the
     * progress bar and the tip text.
     */
    private View mContentView;
    private LinearLayout mContainer;
    private ProgressBar mProgressBar;
    private ActionBar mActionBar;
    private TextView mTips;
    /**
     * Read when setContentView runs, so setWillSetupActionBar must be called before that to take
     * effect.
     */
    private boolean mWillSetupActionBar = true;
    private SimpleActionBarListener mSimpleActionBarListener;
    /**
     * True only after this class's onCreate has inflated the base layout; every setContentView
     * checks it.
     */
    private boolean mHasInitBaseLayout = false;
    protected LorraToApplication mPFApplication;

    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentView = getLayoutInflater().inflate(R.layout.activity_base, null);
        mContainer = (LinearLayout) mContentView.findViewById(R.id.base_container);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.base_progressor);
        mTips = (TextView) mContentView.findViewById(R.id.base_tip);
        // The subclass hook runs before the listener, for tips as for header clicks.
        mTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTipsOnClick();
                if (mSimpleActionBarListener != null) {
                    mSimpleActionBarListener.onTipsClick();
                }
            }
        });
        mHasInitBaseLayout = true;
        mPFApplication = PFUtils.getPFApplication(this);
    }

    protected boolean isLogin() {
        return mPFApplication.getUserSession() != null;
    }

    /**
     * @param makeToast 未登录时是否提示
     * @return true:已登录.<br> false:未登录，并跳转到登录页.
     */
    protected boolean isLogin(boolean makeToast) {

        // When not signed in, the login screen is opened in every case; makeToast only adds the
        // message.
        if (isLogin()) {
            return true;
        }
        if (isLogin() == false && makeToast) {
            Toast.makeText(ActionBarActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
        }
        StartActivityHelper.startActivityToLogin(ActionBarActivity.this, ActivityRequestCode.REQUEST_LOGIN_FOR_RESULT);
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!mHasInitBaseLayout) {
            throw new IllegalArgumentException("you must call onCreate method of ActionBarActivity before setContentView");
        }
        // The layout is inflated with mContainer as parent only to get fitting layout params, then
        // added by setContentView(View). Without the bar the base layout is replaced outright, so
        // the progress bar and tips are not on screen.
        if (mWillSetupActionBar) {
            setContentView(getLayoutInflater().inflate(layoutResID, mContainer, false));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (!mHasInitBaseLayout) {
            throw new IllegalArgumentException("you must call onCreate method of ActionBarActivity before setContentView");
        }
        // The header is added to mContainer before the content view, so it sits above it. Calling
        // this again appends a further header and view to the container.
        if (mWillSetupActionBar) {
            mActionBar = new ActionBar(this, mContainer);
        }
        mContainer.addView(view);
        // Even with the bar off, a view passed here is shown inside the base layout.
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (!mHasInitBaseLayout) {
            throw new IllegalArgumentException("you must call onCreate method of ActionBarActivity before setContentView");
        }
        // params are not applied; the view keeps whatever layout params it already has.
        setContentView(view);
    }


    public void setSimpleActionBarListener(SimpleActionBarListener listener) {
        mSimpleActionBarListener = listener;
    }

    /**
     * Null until setContentView has run with the bar enabled.
     */
    public ActionBar getSupportActionBar() {
        return mActionBar;
    }

    public void showProgressBarCenter() {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setTipsMsgAndDrawableTop(CharSequence msg, int top) {
        mTips.setText(msg);
        // top is a drawable resource id drawn above the text; 0 shows none.
        mTips.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, 0);
    }

    /**
     * Hiding mContainer also hides the header, since the header lives inside that container; the
     * progress bar is hidden as well.
     */
    public void showTips() {
        if (mTips.getVisibility() != View.VISIBLE) {
            mTips.setVisibility(View.VISIBLE);
        }
        mContainer.setVisibility(View.GONE);
        hideProgressBar();
    }

    public void hideTips() {
        if (mTips.getVisibility() == View.VISIBLE) {
            mTips.setVisibility(View.GONE);
        }
        // Shows the content and header again; the progress bar stays hidden.
        mContainer.setVisibility(View.VISIBLE);
    }

    public void setWillSetupActionBar(boolean willSetup) {
        mWillSetupActionBar = willSetup;
    }

    public void showToastShort(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG, passed on unchanged.
     */
    public void showToastLong(CharSequence msg, final int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    // 顶部HomeUp Icon点击事件
    protected void onHomeUp() {
    }

    // 顶部右侧自定义View点击事件
    protected void onCustomClick(View customView) {
    }

    // Tips点击事件
    protected void onTipsOnClick() {
    }


    // 额外按钮点击事件
    public void onExtraButtonClick() {

    }

    /**
     * Callbacks for the three click sources: home-up, any other header control, and the tip text.
     */
    public interface ActionBarLisenter {
        void onHomeUp();

        void onCustomClick(View customView);

        void onTipsClick();
    }

    /**
     * Every callback is empty.
     */
    public final class SimpleActionBarListener implements ActionBarLisenter {
        public SimpleActionBarListener() {
        }

        @Override
        public void onHomeUp() {
        }

        @Override
        public void onCustomClick(View customView) {
        }

        @Override
        public void onTipsClick() {
        }
    }

    /**
     * Header bar built and attached by setContentView(View). Its parts are switched together with
     * a bit mask of the SHOW_ constants, or one at a time with the set...Visibility methods, which
     * keep some pairs exclusive. The custom area shows an icon, text or a frame animation, and
     * these replace one another.
     */
    public final class ActionBar implements View.OnClickListener {

        /**
         * Distinct bits 1, 2, 4, 8 and 16, so options combine with | or +; e.g. SHOW_ACTIONBAR |
         * SHOW_TITLE = 9.
         */
        public static final int SHOW_ACTIONBAR = 1;
        public static final int SHOW_HOME_UP = 2;
        public static final int SHOW_HOME_LOGO = SHOW_HOME_UP << 1;
        public static final int SHOW_TITLE = SHOW_HOME_LOGO << 1;
        public static final int SHOW_TITLE_ICON = SHOW_TITLE << 1;

        private ActionBarActivity mActivity;
        private View mActionBarView;
        private View mTitleView;
        private View mHomeUp;
        private ImageView mTitleIcon;
        private ImageView mHomeLogo;
        private TextView mTitle;
        private TextView mSubTitle;
        private View mCustomView;
        private ImageView mCustomIcon;
        private ImageView mCustomAnim;
        private TextView mCustomText;
        private AsyncImageView mUserIcon;
        private DisplayImageOptions mUserIconOptions;
        /**
         * Default 1 + 4 = 5: bar and home logo shown; home-up, title and title icon hidden.
         */
        private int mDisplayOptions = SHOW_ACTIONBAR + SHOW_HOME_LOGO;
        /**
         * Last mask applied to the views, whether or not it was committed to mDisplayOptions.
         */
        private int mTempDisplayOptions = mDisplayOptions;
        private AnimationDrawable mAnim;

        public ActionBar(ActionBarActivity activity, ViewGroup container) {
            this.mActivity = activity;
            this.mActionBarView = mActivity.getLayoutInflater()
                    .inflate(R.layout.abc_action_bar_layout, container, false);
            this.mHomeUp = mActionBarView.findViewById(R.id.header_home);
            this.mHomeLogo = (ImageView) mActionBarView
                    .findViewById(R.id.header_home_logo);
            this.mTitleIcon = (ImageView) mActionBarView
                    .findViewById(R.id.header_icon);
            this.mTitleView = mActionBarView.findViewById(R.id.header_title_view);
            this.mTitle = (TextView) mActionBarView
                    .findViewById(R.id.header_title);
            this.mSubTitle = (TextView) mActionBarView
                    .findViewById(R.id.header_subtitle);
            this.mCustomView = mActionBarView
                    .findViewById(R.id.header_custom_view);
            this.mUserIcon = (AsyncImageView) mActionBarView.findViewById(R.id.header_user_icon);
            this.mUserIconOptions = ImageLoaderHelper.createHeaderOptions();

            this.mCustomIcon = (ImageView) mActionBarView
                    .findViewById(R.id.header_custom_icon);
            this.mCustomAnim = (ImageView) mActionBarView
                    .findViewById(R.id.header_custom_anim);
            this.mCustomText = (TextView) mActionBarView
                    .findViewById(R.id.header_custom_text);

            // All these views share this listener; onClick tells home-up apart from the rest.
            this.mHomeUp.setOnClickListener(this);
            this.mUserIcon.setOnClickListener(this);
            this.mCustomIcon.setOnClickListener(this);
            this.mCustomAnim.setOnClickListener(this);
            this.mCustomView.setOnClickListener(this);

            container.addView(mActionBarView);
            // Applies the default mask at once so the views match it from the start.
            setDisplayOptions(mDisplayOptions, true);
        }

        @Override
        public void onClick(View v) {

            // Only home-up reaches onHomeUp; the user icon, custom icon, animation and custom area
            // all reach onCustomClick with the clicked view, so handlers must check which one it
            // is.
            if (v.equals(mHomeUp)) {
                onHomeUp();
                if (mSimpleActionBarListener != null) {
                    mSimpleActionBarListener.onHomeUp();
                }
            } else {
                onCustomClick(v);
                if (mSimpleActionBarListener != null) {
                    mSimpleActionBarListener.onCustomClick(v);
                }
                // Tapping the animation ends it and brings back the custom icon.
                if (v.equals(mCustomAnim)) {
                    stopCustomAnim();
                }
            }
        }

        public void setDisplayOptions(int options, boolean isNow) {
            mTempDisplayOptions = options;
            // isNow only decides whether getDisplayOptions reports the new mask; the views always
            // update. E.g. setDisplayOptions(1 | 2 | 8, false) shows bar, home-up and title while
            // getDisplayOptions still returns 5.
            if (isNow) {
                mDisplayOptions = mTempDisplayOptions;
            }
            if ((mTempDisplayOptions & SHOW_ACTIONBAR) != 0) {
                mActionBarView.setVisibility(View.VISIBLE);
            } else {
                mActionBarView.setVisibility(View.GONE);
            }
            if ((mTempDisplayOptions & SHOW_HOME_UP) != 0) {
                mHomeUp.setVisibility(View.VISIBLE);
            } else {
                mHomeUp.setVisibility(View.GONE);
            }
            if ((mTempDisplayOptions & SHOW_HOME_LOGO) != 0) {
                mHomeLogo.setVisibility(View.VISIBLE);
            } else {
                mHomeLogo.setVisibility(View.GONE);
            }
            if ((mTempDisplayOptions & SHOW_TITLE) != 0) {
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
            if ((mTempDisplayOptions & SHOW_TITLE_ICON) != 0) {
                mTitleIcon.setVisibility(View.VISIBLE);
            } else {
                mTitleIcon.setVisibility(View.GONE);
            }
        }

        /**
         * The set...Visibility methods don't change this value, so it can differ from what is
         * shown.
         */
        public int getDisplayOptions() {
            return mDisplayOptions;
        }

        public void setTitle(CharSequence title, CharSequence subTitle, boolean showSubTitle) {
            mTitle.setText(title);
            mSubTitle.setText(subTitle);
            // Only GONE and VISIBLE are swapped; an INVISIBLE subtitle keeps that state either
            // way.
            int subTitleVisibility = mSubTitle.getVisibility();
            if (showSubTitle && subTitleVisibility == View.GONE) {
                mSubTitle.setVisibility(View.VISIBLE);
            } else if (!showSubTitle && subTitleVisibility == View.VISIBLE) {
                mSubTitle.setVisibility(View.GONE);
            }
        }

        public ImageView getTitleIcon() {
            return mTitleIcon;
        }

        public void setCustomViewVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (mCustomView.getVisibility() != visibility) {
                mCustomView.setVisibility(visibility);
            }
        }

        public void setCustomText(CharSequence customText) {
            mCustomText.setText(customText);
        }

        public CharSequence getCustomText() {
            return mCustomText.getText();
        }

        public void setCustomTextVisible(int visibility) {
            mCustomText.setVisibility(visibility);
            // Showing the text hides the animation but leaves the custom icon as it is.
            if (visibility == View.VISIBLE && mCustomAnim.getVisibility() == View.VISIBLE) {
                mCustomAnim.setVisibility(View.GONE);
            }
        }

        public void updateUserIcon() {
            // This is the activity's isLogin, which reads the application's session.
            if (isLogin()) {
                String httpUrl = PFUtils.getPFApplication(ActionBarActivity.this)
                        .getUserSession()
                        .getHeadurl();
                ImageLoader.getInstance().displayImage(httpUrl, mUserIcon, mUserIconOptions);
            } else {
                // A null URI makes the image loader show the options' empty-URI image instead of a
                // user photo.
                ImageLoader.getInstance().displayImage(null, mUserIcon, mUserIconOptions);
            }
        }

        public void setCustomIcon(int resId) {
            mCustomIcon.setImageResource(resId);
        }

        public ImageView getCustomIcon() {
            return mCustomIcon;
        }

        public ImageView getCustomAnim() {
            return mCustomAnim;
        }

        public void showCustomIcon() {
            if (mCustomIcon.getVisibility() == View.GONE) {
                mCustomIcon.setVisibility(View.VISIBLE);
            }
            // Also reveals the user icon and removes the animation view.
            if (mUserIcon.getVisibility() == View.GONE) {
                mUserIcon.setVisibility(View.VISIBLE);
            }
            if (mCustomAnim.getVisibility() == View.VISIBLE) {
                mCustomAnim.setVisibility(View.GONE);
            }
        }

        public void animateCustomAnim(int animDrawableId) {
            // Stopping first removes any earlier pre-draw listener so it is not registered twice.
            stopCustomAnim();
            mCustomText.setVisibility(View.GONE);
            mCustomIcon.setVisibility(View.GONE);
            mCustomAnim.setVisibility(View.VISIBLE);
            mCustomAnim.setBackgroundResource(animDrawableId);
            // The drawable must be an animation-list, or this cast throws ClassCastException.
            mAnim = (AnimationDrawable) mCustomAnim.getBackground();

            ViewTreeObserver vto = mCustomAnim.getViewTreeObserver();
            if (vto != null) {
                // The animation is started from the pre-draw callback, once the view is about to
                // draw, rather than here.
                vto.addOnPreDrawListener(mOnPreDrawListener);
            }
        }

        public void stopCustomAnim() {
            ViewTreeObserver vto = mCustomAnim.getViewTreeObserver();
            if (vto != null) {
                vto.removeOnPreDrawListener(mOnPreDrawListener);
            }
            // Hides the animation and shows the custom icon; the custom text's visibility is left
            // unchanged.
            mAnim = null;
            mCustomAnim.setVisibility(View.GONE);
            mCustomIcon.setVisibility(View.VISIBLE);
        }

        public void hideActionBar() {
            AnimaUtils.fadeOut(mActionBarView);
        }

        public void showActionBar() {
            AnimaUtils.fadeIn(mActionBarView);
        }

        /**
         * Reads visibility only, so it reflects whatever state the fade helpers leave.
         */
        public boolean actionBarIsShowing() {
            return mActionBarView.getVisibility() == View.VISIBLE;
        }

        public void setHomeUpVisibility(int visibility) {
            // Home-up and home logo are exclusive: showing one hides the other. Hiding never
            // restores the partner, and none of these methods changes mDisplayOptions.
            if (mHomeLogo.getVisibility() == View.VISIBLE
                    && visibility == View.VISIBLE) {
                mHomeLogo.setVisibility(View.GONE);
            }
            mHomeUp.setVisibility(visibility);
        }

        public void setHomeLogoVisibility(int visibility) {
            // Showing the logo hides both home-up and the title icon.
            if (mHomeUp.getVisibility() == View.VISIBLE
                    && visibility == View.VISIBLE) {
                mHomeUp.setVisibility(View.GONE);
            }
            if (mTitleIcon.getVisibility() == View.VISIBLE
                    && visibility == View.VISIBLE) {
                mTitleIcon.setVisibility(View.GONE);
            }
            mHomeLogo.setVisibility(visibility);
        }

        public void setTitleVisibility(int visibility) {
            // Title and title icon are exclusive: showing the title hides the icon.
            if (mTitleIcon.getVisibility() == View.VISIBLE
                    && visibility == View.VISIBLE) {
                mTitleIcon.setVisibility(View.GONE);
            }
            mTitleView.setVisibility(visibility);
        }

        public void setTitleIconVisibility(int visibility) {
            // Showing the title icon hides both the title and the home logo.
            if (mTitleView.getVisibility() == View.VISIBLE
                    && visibility == View.VISIBLE) {
                mTitleView.setVisibility(View.GONE);
            }
            if (mHomeLogo.getVisibility() == View.VISIBLE
                    && visibility == View.VISIBLE) {
                mHomeLogo.setVisibility(View.GONE);
            }
            mTitleIcon.setVisibility(visibility);
        }

        /**
         * Declared after the methods but initialised as a field before the constructor body runs,
         * so it exists by the time animateCustomAnim adds it.
         */
        private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returns true so drawing proceeds; with mAnim null it returns false, which
                // cancels the current draw pass.
                if (mAnim != null) {
                    mAnim.start();
                    return true;
                }
                return false;
            }
        };
    }
}
