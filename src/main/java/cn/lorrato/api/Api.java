/*
 * Holds one shared AsyncHttpClient with a 15-second timeout behind a singleton. Each method builds
 * a URL with a SiteTools helper, sends a GET or POST, and hands the response to the caller's
 * handler. The methods that send a cookie call addHeader on the shared client. The header stays on
 * the client and goes out with later requests from every method, until another addHeader with the
 * same name replaces it.
 */
package cn.lorrato.api;

import android.net.Uri;

import cn.lorrato.LorraToApplication;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zhangwo.source.SiteTools;

public final class Api {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static Api sInstance = new Api();

	private AsyncHttpClient mHttpClient = new AsyncHttpClient();

	private Api() {
		// The timeout is in milliseconds.
		mHttpClient.setTimeout(15000);
	}

	public void getAd(ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getApiUrl("type=home&ac=ad&updatetime="+System.currentTimeMillis());
		// A fixed path and query is appended to the URL that SiteTools returns.
		url += "api.php?updatetime=1408956295&type=home&ac=ad&downloadimgmode=3&system=android";
		mHttpClient.get(url, responseHandler);
	}

	/**
	 * 根据子类id获取相簿列表
	 * @param subtypeid
	 * @param responseHandler
	 */
	public void getAlbumsBySubtypeId(int subtypeid, int page, ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getApiUrl("ac=list&type=album&subtypeid=" + subtypeid + "&page=" + page);
		mHttpClient.get(url, responseHandler);
	}
	
	/**
	 * 根据相簿id获取相簿下的照片
	 * @param id
	 * @param responseHandler
	 */
	public void getAlbumPhotosById(String id, ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getApiUrl("ac=album&id=" + id);
		mHttpClient.get(url, responseHandler);
	}

	/**
	 * 获取热点图片
	 * @param responseHandler
	 */
	public void getTopnews(ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getMpiUrl("ac=topnews");
		mHttpClient.get(url, responseHandler);
	}

	/**
	 * 添加热点图片
	 * @param responseHandler
	 */
	public void getMoreTopnews(int nextid, int subtypeid, ResponseHandlerInterface responseHandler) {
		// nextid goes in the second argument of getApiUrl, apart from the fixed query.
		String url = SiteTools.getApiUrl("ac=list&type=topnews&subtypeid=" + subtypeid + "&downloadimgmode=1&displayorder=0", "nextid="+nextid);
		mHttpClient.get(url, responseHandler);
	}

	/**
	 * 新闻列表
	 * @param id
	 * @param responseHandler
	 */
	public void getNews(int id, ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getMpiUrl("ac=newslist&channel=" + id);
		mHttpClient.get(url, responseHandler);
	}
	
	/**
	 * 添加新闻列表
	 * @param secondNavTypeId
	 * @param page
	 * @param responseHandler
	 */
	public void getMoreNews(int secondNavTypeId, int page, ResponseHandlerInterface responseHandler) {
		// The page argument is sent as nextid, not as page.
		String url = SiteTools.getApiUrl("ac=list&type=news&downloadimgmode=1&displayorder=0&subtypeid="+secondNavTypeId+"&nextid=" + page);
		mHttpClient.get(url, responseHandler);
	}

	/**
	 * 新闻评论列表
	 * @param id
	 * @param page
	 * @param responseHandler
	 */
	public void getNewsComment(int id, int page, ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getPcUrl("ac=comment&op=list&type=news&id=" + id + "&page=" +page);
		mHttpClient.get(url, responseHandler);
	}

	/**
	 * 添加新闻评论
	 * @param id
	 * @param cookie 
	 * @param content
	 * @param responseHandler
	 */
	public void commentNews(int id, String cookie, String content, ResponseHandlerInterface responseHandler) {
		// content goes both into the URL, percent-escaped with Uri.encode, and raw into the form
		// body. The id is sent as tid.
		String url = SiteTools.getPcUrl("ac=comment&op=list&type=news&tid=" + id + "&content=" + Uri.encode(content));
		RequestParams rp = new RequestParams();
		rp.add("ac", "comment");
		rp.add("op", "list");
		rp.add("type", "news");
		rp.add("content", content);
		rp.add("tid", id + "");
		mHttpClient.addHeader("Cookie", cookie);
		mHttpClient.post(url, rp, responseHandler);
	}
	
	public void replyMessage(String pmid, String message, ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getMobileUrl("ac=mypm&op=addto&pmid=" + pmid);
		RequestParams rp = new RequestParams();
		rp.add("submitform", "submitform");
		rp.add("pmid", pmid);
		rp.add("message", message);
		rp.add("name", "submitform");
		// Unlike the other cookie methods, this one takes its cookie from the application's login
		// cookie, not from an argument.
		mHttpClient.addHeader("Cookie", LorraToApplication.getInstance().getLoginCookieStr());
		mHttpClient.post(url, rp, responseHandler);
	}

	public void getNoticeMsg(int page, String cookie, ResponseHandlerInterface responseHandler) {
		String url = SiteTools.getMobileUrl("ac=mypm&op=my&page=" + page);
		RequestParams rp = new RequestParams();
		rp.add("ac", "mypm");
		rp.add("op", "my");
		rp.add("page", page + "");
		mHttpClient.addHeader("Cookie", cookie);
		mHttpClient.post(url, rp, responseHandler);
	}

	public void hasMessage(String cookiepre, String cookie, ResponseHandlerInterface responseHandler) {
		// cookiepre goes both into the query and into the form as "cook".
		String url = SiteTools.getMobileUrl("ac=mypm&op=isnew&cook=" + cookiepre);
		RequestParams rp = new RequestParams();
		rp.add("ac", "mypm");
		rp.add("op", "isnew");
		rp.add("cook", cookiepre);
		mHttpClient.addHeader("Cookie", cookie);
		mHttpClient.post(url, rp, responseHandler);
	}

	/**
	 * Every caller gets the same instance, so they share the client's timeout and headers.
	 */
	public static final Api getInstance() {
		return sInstance;
	}

}
