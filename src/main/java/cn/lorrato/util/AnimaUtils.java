package cn.lorrato.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 淡入淡出。可见性立即设置：fadeIn 之后为 VISIBLE，fadeOut 之后为 GONE。
 */
public class AnimaUtils {

	private static final long DURATION = 300;

	public static void fadeIn(View view) {
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(DURATION);
		view.startAnimation(anim);
	}

	/**
	 * The animation is started before the view is made GONE, so its parent still draws the fade.
	 */
	public static void fadeOut(View view) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		Animation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(DURATION);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}
}
