package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.lorrato.activity.ArticleDetailsActivity;
import cn.lorrato.activity.LorraToActivity;
import cn.lorrato.fragment.ArticleContentFragment;
import cn.lorrato.model.Article;
import cn.lorrato.model.bbs.SecondNavigation;

public class ArticleListTest extends AppTestBase {

	@Test
	public void newsTabsListTheServersArticlesAndPage() {
		LorraToActivity activity = openArticleTab();

		// 头条 (id 7, type topnews): the slides header, then the top news newest first.
		PullToRefreshListView top = listOf(activity, 7);
		awaitRefresh(top);
		waitFor(() -> !top.isRefreshing());
		ListAdapter list = shown(top);
		assertEquals(6, list.getCount());
		assertNull(list.getItem(0));
		View header = list.getView(0, null, top.getRefreshableView());
		ViewPager slides = header.findViewById(R.id.adapter_article_hotpager);
		assertEquals(2, slides.getAdapter().getCount());
		assertEquals(View.VISIBLE, header.findViewById(R.id.adapter_article_hot).getVisibility());
		assertEquals(8, ((Article) list.getItem(1)).getId());
		View row = list.getView(1, null, top.getRefreshableView());
		assertEquals("存储卡速度怎么看",
				((TextView) row.findViewById(R.id.adapter_article_title)).getText().toString());
		assertEquals(4, ((Article) list.getItem(5)).getId());

		// Pull-up appends the top news after the last shown id, as a change that keeps the list's
		// position; past the end nothing is added.
		boolean[] invalidated = {false};
		list.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		pull(top, true);
		waitFor(() -> !top.isRefreshing());
		assertEquals(7, shown(top).getCount());
		assertFalse(invalidated[0]);
		assertEquals(3, ((Article) shown(top).getItem(6)).getId());
		pull(top, true);
		waitFor(() -> !top.isRefreshing());
		assertEquals(7, shown(top).getCount());
		// Pull-down reloads the first page.
		pull(top, false);
		waitFor(() -> !top.isRefreshing());
		assertEquals(6, shown(top).getCount());

		// 器材 (id 8, type news): channel 8 without a header, paged after the last id.
		PullToRefreshListView channel = listOf(activity, 8);
		waitFor(() -> shown(channel).getCount() == 5);
		assertEquals(8, ((Article) shown(channel).getItem(0)).getId());
		pull(channel, true);
		waitFor(() -> !channel.isRefreshing());
		assertEquals(6, shown(channel).getCount());
		assertEquals(1, ((Article) shown(channel).getItem(5)).getId());

		// Tapping an article opens its details with the article.
		ListView lv = top.getRefreshableView();
		int position = lv.getHeaderViewsCount() + 1;
		lv.performItemClick(null, position, position);
		Intent details = shadowOf(activity).peekNextStartedActivity();
		assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(8, ((Article) details.getSerializableExtra("key_article")).getId());
	}

	/** Stores the server's tabs as the start screen does and opens the main screen's article tab. */
	private LorraToActivity openArticleTab() {
		storeServerTabs();
		return Robolectric.buildActivity(LorraToActivity.class).setup().get();
	}

	static PullToRefreshListView listOf(LorraToActivity activity, int tabId) {
		Fragment articles = activity.getSupportFragmentManager()
				.findFragmentByTag("PF:switcher:Article1");
		for (Fragment f : articles.getChildFragmentManager().getFragments()) {
			SecondNavigation tab = ReflectionHelpers.getField(f, "mTab");
			if (f instanceof ArticleContentFragment && tab.getId() == tabId) {
				return f.getView().findViewById(R.id.base_list_refreshview);
			}
		}
		throw new AssertionError("no tab " + tabId);
	}

	/** The list the screen shows, without the pull-to-refresh loading rows. */}
