package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.lorrato.activity.NavigationActivity;
import cn.lorrato.activity.PhotoFonsStartActivity;
import cn.lorrato.db.bbs.PhotoFonsDataBaseHelper;
import cn.lorrato.model.bbs.SecondNavigation;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartStoresTheServersTabsAndOpensNavigation() {
		ActivityController<PhotoFonsStartActivity> start =
				Robolectric.buildActivity(PhotoFonsStartActivity.class).setup();
		PhotoFonsStartActivity activity = start.get();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		List<SecondNavigation> stored =
				PhotoFonsDataBaseHelper.getSecondNavigationData(activity.getContentResolver());
		assertFalse(stored.isEmpty());
		Intent next = shadowOf(activity).peekNextStartedActivity();
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(stored.size(), ((List<?>) next.getSerializableExtra("serializable_nav")).size());
		assertTrue(activity.isFinishing());
	}
}
