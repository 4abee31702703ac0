package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.lorrato.activity.AlbumActivity;
import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.fragment.AlbumFragment;
import cn.lorrato.model.AlbumCover;

public class AlbumListTest extends AppTestBase {

	@Test
	public void photoTabListsTheServersAlbumCoversPageByPage() {
		LorraToActivity activity = openPhotoTab();
		ViewPager pager = (ViewPager) albumTab(activity).getView().findViewById(R.id.base_pager_contentview);
		// the album tabs are the server's tabs under fup 4: 12 and 13
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("风光", pager.getAdapter().getPageTitle(0));
		assertEquals("人像", pager.getAdapter().getPageTitle(1));

		PullToRefreshGridView view = (PullToRefreshGridView) albumTab(activity).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.base_pager_contentview + ":0").getView()
				.findViewById(R.id.album_cardstyle_refreshview);
		GridView grid = view.getRefreshableView();
		awaitRefresh(view);
		waitFor(() -> !view.isRefreshing());
		assertEquals(List.of("古镇", "草原", "秋林", "雪山星空", "海边落日"), names(grid.getAdapter()));

		// pull-up appends page 2; page 3 is empty (list_empty) and leaves the list as it is
		pull(view, true);
		waitFor(() -> !view.isRefreshing());
		pull(view, true);
		waitFor(() -> !view.isRefreshing());
		assertEquals(List.of("古镇", "草原", "秋林", "雪山星空", "海边落日", "山间晨雾"), names(grid.getAdapter()));

		// a cover opens the album viewer on that album of tab 12
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, grid.getAdapter().getItemId(5));
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(4, album.getIntExtra("key_extra_album_fup", -1));
		assertEquals(12, album.getIntExtra("key_extra_album_subtypeid", -1));
		assertEquals("101", album.getStringExtra("key_extra_album_ID"));
	}

	/**
	 * Re-created by the system, as after rotation, the main screen keeps its four tabs with the
	 * photo tab that was chosen alone shown, and the photo and news tabs load their lists again.
	 */
	@Test
	public void theTabsComeBackOnceAndLoadAgainAfterRecreation() {
		storeServerTabs();
		ActivityController<LorraToActivity> controller = Robolectric.buildActivity(LorraToActivity.class).setup();
		advance(600);
		controller.get().findViewById(R.id.main_lorrato_tab_camera).performClick();
		advance(600);
		controller.recreate();
		advance(600);
		List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
		assertEquals(4, tabs.size());
		assertEquals(List.of(albumTab(controller.get())), tabs.stream().filter(Fragment::isVisible).collect(Collectors.toList()));
		GridView grid = ((PullToRefreshGridView) albumTab(controller.get()).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.base_pager_contentview + ":0").getView()
				.findViewById(R.id.album_cardstyle_refreshview)).getRefreshableView();
		PullToRefreshListView news = ArticleListTest.listOf(controller.get(), 7);
		waitFor(() -> grid.getAdapter() != null && shown(news) != null && shown(news).getCount() == 6);
	}

	/** Stores the server's tabs as the start screen does and opens the main screen's photo tab. */
	private static LorraToActivity openPhotoTab() {
		storeServerTabs();
		Intent intent = new Intent().putExtra("tab", LorraToActivity.TAB_CAMERA);
		return Robolectric.buildActivity(LorraToActivity.class, intent).setup().get();
	}

	private static Fragment albumTab(LorraToActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof AlbumFragment) {
				return f;
			}
		}
		throw new AssertionError("no photo tab");
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((AlbumCover) adapter.getItem(i)).getAlbumname());
		}
		return names;
	}
}
