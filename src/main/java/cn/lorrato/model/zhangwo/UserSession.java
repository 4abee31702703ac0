/*
 * Holds the signed-in user's identity, auth values, cookie prefix and head image address;
 * LoginActivity fills it with Gson from the "session" object of the login or register reply and
 * hands it to the application. Every field has a getter and a setter.
 */
package cn.lorrato.model.zhangwo;

/**
 * The signed-in user: name, ids, auth values and the cookies the web views send.
 */
public class UserSession {

	private String username;
	private String saltkey;
	private String auth;
	/**
	 * Gson matches JSON keys to field names, so renaming a field such as mobile_auth stops it
	 * being read from the reply.
	 */
	private String mobile_auth;
	/**
	 * uid is a long and groupid an int; both stay 0 when the reply leaves them out.
	 */
	private long uid;
	private int groupid;
	private String formhash;
	private String webViewCookies;
	private String headurl;
	private String cookiepre;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSaltkey() {
		return saltkey;
	}

	public void setSaltkey(String saltkey) {
		this.saltkey = saltkey;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getmobile_auth() {
		return mobile_auth;
	}

	public void setmobile_auth(String mobile_auth) {
		this.mobile_auth = mobile_auth;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getWebViewCookies() {
		return webViewCookies;
	}

	public void setWebViewCookies(String webViewCookies) {
		this.webViewCookies = webViewCookies;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getCookiepre() {
		return cookiepre;
	}

	public void setCookiepre(String cookiepre) {
		this.cookiepre = cookiepre;
	}

}
