package cn.lorrato;

import android.support.v4.app.Fragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test host setting (registered in robolectric.properties). The support library of the app's
 * time added any Fragment subclass to a transaction; support-v4 28, which the build uses, refuses
 * non-public and non-static member classes, and the app's screens add such fragments
 * (MsgSpaceActivity, MsgSendActivity, MsgViewActivity, the BBS screens). This add is the 28 one
 * without that refusal.
 */
@Implements(className = "android.support.v4.app.BackStackRecord", isInAndroidSdk = false)
public class ShadowBackStackRecord {

	@RealObject
	private Object realRecord;

	@Implementation
	protected void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) throws ClassNotFoundException {
		ReflectionHelpers.setField(fragment, "mFragmentManager", ReflectionHelpers.getField(realRecord, "mManager"));
		if (tag != null) {
			ReflectionHelpers.setField(fragment, "mTag", tag);
		}
		if (containerViewId != 0) {
			ReflectionHelpers.setField(fragment, "mFragmentId", containerViewId);
			ReflectionHelpers.setField(fragment, "mContainerId", containerViewId);
		}
		Class<?> op = Class.forName("android.support.v4.app.BackStackRecord$Op", false, realRecord.getClass().getClassLoader());
		ReflectionHelpers.callInstanceMethod(realRecord, "addOp", ClassParameter.from(op, ReflectionHelpers.callConstructor(op,
				ClassParameter.from(int.class, opcmd), ClassParameter.from(Fragment.class, fragment))));
	}
}
