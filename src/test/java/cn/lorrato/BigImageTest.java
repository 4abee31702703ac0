/*
 * Opens the big-image viewer with three attachment URLs and a start index. It checks that turning
 * pages rewrites the position tip and that the back button finishes the screen.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lorrato.activity.ShowBigImageActivity;

public class BigImageTest extends AppTestBase {

	@Test
	public void pagesThroughTheImagesWithTheirNumber() {
		String site = System.getProperty("lorrato.site");
		String[] urls = { site + "/mobile.php?ac=attachment&aid=1", site + "/mobile.php?ac=attachment&aid=2",
				site + "/mobile.php?ac=attachment&aid=3" };
		// As the thread view opens it: the page's image list and the tapped index as text.
		Intent intent = new Intent(LorraToApplication.getInstance(), ShowBigImageActivity.class);
		intent.putExtra("image_url", urls);
		// The index is passed as the string "1" and counts from zero, so the screen opens on page
		// 2 of 3.
		intent.putExtra("image_pos", "1");
		ShowBigImageActivity activity = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
		TextView tip = (TextView) activity.findViewById(R.id.bbs_show_image_pagetip);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.bbs_show_image_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", tip.getText().toString());

		// Each page change rewrites the tip as the current index plus one over the URL count, so
		// index 2 shows 3/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", tip.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("1/3", tip.getText().toString());

		activity.findViewById(R.id.bbs_show_image_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
