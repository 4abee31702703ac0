/*
 * Gathers the app's screen launches in one place. Each method builds an explicit Intent for a
 * target activity, attaches any extras under fixed string keys and starts it from the given
 * context. The keys written here have to match the ones the target activities read back.
 */
package cn.lorrato.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.lorrato.activity.AlbumActivity;
import cn.lorrato.activity.ArticleCommentActivity;
import cn.lorrato.activity.ArticleDetailsActivity;
import cn.lorrato.activity.SettingsActivity;
import cn.lorrato.activity.zhangwo.CaptureActivity;
import cn.lorrato.activity.zhangwo.LoginActivity;
import cn.lorrato.activity.zhangwo.RecommendAppViewActivity;
import cn.lorrato.activity.zhangwo.RegisterActivity;
import cn.lorrato.activity.zhangwo.SelectDefaultPageActivity;

import java.io.Serializable;

public class StartActivityHelper {

	public static void startActivityToSettings(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The context is cast to Activity so a result can come back to it; passing any other kind of
	 * Context throws ClassCastException.
	 */
	public static void startActivityToSettingsForResult(Context context, int requestCode) {
		Intent intent = new Intent(context, SettingsActivity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Login is always started for a result, so the calling activity's onActivityResult receives
	 * the given requestCode.
	 */
	public static void startActivityToLogin(Context context, int requestCode) {
		Intent intent = new Intent(context, LoginActivity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	public static void startActivityToRegist(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The three values go into separate extras, and the album screen must read them with the same
	 * key spelling, including the capital "ID".
	 */
	public static void startActivityToAlbum(Context context, int fup, int subtypeid, String albumId) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("key_extra_album_fup", fup);
		intent.putExtra("key_extra_album_subtypeid", subtypeid);
		intent.putExtra("key_extra_album_ID", albumId);
		context.startActivity(intent);
	}
	
	/***
	 * 显示文章细节
	 * @param context
	 * @param article
	 */
	public static void startActivityToArticleDetails(Context context, Serializable article) {
		// The article goes under "key_article" as a Serializable, so its class and every field it
		// holds must be serializable.
		Intent intent = new Intent(context, ArticleDetailsActivity.class);
		intent.putExtra("key_article", article);
		context.startActivity(intent);
	}
	
	public static void startActivityToNewsComment(Context context, int newsid){
		Intent intent = new Intent(context, ArticleCommentActivity.class);
		intent.putExtra("key_news_id", newsid);
		context.startActivity(intent);
	}
	
	public static void startActivityToAppRecommend(Context context) {
		Intent intent = new Intent(context, RecommendAppViewActivity.class);
		context.startActivity(intent);
	}
	
	public static void startActivityToQRCode(Context context) {
		Intent intent = new Intent(context, CaptureActivity.class);
		context.startActivity(intent);
	}
	
	/***
	 * 欢迎页面配置
	 * @param context
	 */
	public static void startActivityToConfigWelcomePage(Context context) {
		Intent intent = new Intent(context, SelectDefaultPageActivity.class);
		context.startActivity(intent);
	}
}
