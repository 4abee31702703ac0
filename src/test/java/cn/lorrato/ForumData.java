/*
 * Helpers the tests share for reading the forum server's JSON into the app's own model classes
 * with Gson, and for finding fragments. groups fetches the forum list, and board walks its groups
 * for one fid. threads fetches any mobile.php query as a typed result, and thread pages through a
 * board's listing until the thread id turns up. tids turns either a ListView's adapter or a model
 * list into thread ids, so a shown list can be compared with serverTids. A lookup that finds
 * nothing throws AssertionError, so the calling test fails at that point.
 */
package cn.lorrato;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;


import cn.lorrato.model.bbs.APIResult;
import cn.lorrato.model.bbs.BBSDetailModel;
import cn.lorrato.model.bbs.Forum;
import cn.lorrato.model.bbs.ForumList;
import cn.lorrato.model.bbs.ResourceListForumData;

/** What the forum server answers, read as the app reads it, and the fragments the app shows. */
final class ForumData {

	private ForumData() {
	}

	/**
	 * Posts an empty body on each call and caches nothing, so every caller sees the server's
	 * current list.
	 */
	static List<ForumList> groups() {
		return new Gson().fromJson(AppTestBase.post("mobile.php?ac=forumapi", ""),
				ResourceListForumData.class).getForumlist();
	}

	/** The board of the server's forum list, as the board list hands it on. */
	static Forum board(int fid) {
		for (ForumList group : groups()) {
			for (Forum forum : group.getForums()) {
				if (forum.getFid() == fid) {
					return forum;
				}
			}
		}
		throw new AssertionError("no board " + fid);
	}

	/**
	 * The anonymous TypeToken carries the generic list type, which a plain Class cannot, so
	 * forumPosts deserializes as BBSDetailModel items.
	 */
	static APIResult<List<BBSDetailModel>> threads(String query) {
		return new Gson().fromJson(AppTestBase.post("mobile.php?" + query, ""),
				new TypeToken<APIResult<List<BBSDetailModel>>>() {
				}.getType());
	}

	static BBSDetailModel thread(int fid, String tid) {
		// Pages start at 1. For a board of 3 pages with the thread on page 2, this takes two
		// requests; a missing thread fails after the page whose number reaches getPages.
		for (int page = 1;; page++) {
			APIResult<List<BBSDetailModel>> r = threads("ac=forumdisplay&fid=" + fid + "&page=" + page);
			for (BBSDetailModel m : r.getForumPosts()) {
				if (m.getTid().equals(tid)) {
					return m;
				}
			}
			if (page >= r.getPages()) {
				throw new AssertionError("no thread " + tid);
			}
		}
	}

	static List<String> serverTids(String query) {
		return tids(threads(query).getForumPosts());
	}

	/** The thread ids a list shows, or a list of threads holds. */
	static List<String> tids(Object listViewOrModels) {
		List<String> tids = new ArrayList<>();
		if (listViewOrModels instanceof ListView) {
			ListView list = (ListView) listViewOrModels;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Items of any other type are skipped, so the result holds only thread rows.
				if (list.getAdapter().getItem(i) instanceof BBSDetailModel) {
					tids.add(((BBSDetailModel) list.getAdapter().getItem(i)).getTid());
				}
			}
		} else {
			// Anything that is not a ListView is taken as a list of BBSDetailModel; any other
			// element type throws ClassCastException.
			for (Object m : (List<?>) listViewOrModels) {
				tids.add(((BBSDetailModel) m).getTid());
			}
		}
		return tids;
	}

	static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
		// Returns the first fragment of the given type in the manager's list.
		for (Fragment f : manager.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
