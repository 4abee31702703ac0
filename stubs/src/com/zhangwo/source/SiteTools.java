/*
 * Stand-in for the com.zhangwo.source site helper: builds the site's script URLs. The site
 * address is the system property "lorrato.site" (default http://app.forum-site.example),
 * without a trailing slash.
 */
package com.zhangwo.source;

import android.content.Context;

public class SiteTools {

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	private static String getSite() {
		String site = System.getProperty("lorrato.site", "http://app.forum-site.example");
		while (site.endsWith("/")) {
			site = site.substring(0, site.length() - 1);
		}
		return site;
	}

	public static String getApiUrl(String query) {
		return getSite() + "/api.php?" + query;
	}

	public static String getApiUrl(String query, String moreQuery) {
		return getApiUrl(query + "&" + moreQuery);
	}

	public static String getMobileUrl(String query) {
		return getSite() + "/mobile.php?" + query;
	}

	public static String getPcUrl(String query) {
		return getSite() + "/pc.php?" + query;
	}

	public static String getMpiUrl(String query) {
		return getSite() + "/mpi.php?" + query;
	}

	/**
	 * Turns a page address into one relative to the site root, as callers put a site address
	 * and "/" in front: leading slashes are dropped. Absolute addresses are returned as they are.
	 */
	public static String initGetParam(String url) {
		while (url.startsWith("/")) {
			url = url.substring(1);
		}
		return url;
	}
}
