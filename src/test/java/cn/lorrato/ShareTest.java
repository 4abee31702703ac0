/*
 * Shares an article to Weibo from its detail screen and reads the call recorded in
 * OnekeyShare.last. ArticleDetailsTest's helpers open the article and play its page first. The
 * shared text is the title followed directly by the article URL, and it is sent silently. The
 * cancel entry closes the share dialog.
 */
package cn.lorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.lorrato.activity.ArticleDetailsActivity;
import cn.lorrato.model.Article;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareTest extends AppTestBase {

	@Test
	public void weiboGetsOneTextAndCancelClosesTheDialog() throws Exception {
		// Item 1 of the top news list is the article whose title the text assertion spells out.
		Article article = ArticleDetailsTest.topNews().getList().get(1);
		ArticleDetailsActivity activity = ArticleDetailsTest.open(article);
		ArticleDetailsTest.playPage(ArticleDetailsTest.webOf(activity));
		activity.findViewById(R.id.article_details_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.album_share_sina).performClick();
		assertEquals(SinaWeibo.NAME, OnekeyShare.last.platform);
		assertEquals("【春季摄影大赛开幕】投稿截止到五月底" + article.getNewsurl(), OnekeyShare.last.text);
		assertTrue(OnekeyShare.last.silent);

		dialog.findViewById(R.id.album_share_cancel).performClick();
		assertFalse(dialog.isShowing());
	}
}
