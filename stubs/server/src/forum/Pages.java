/*
 * Stand-in for the forum site's web pages that the app loads into its WebViews: article, thread
 * view, reply and new-thread forms, message forms and conversation, notices, login and register,
 * app recommendations, blog. Plain small HTML built from ForumServer's data; a form page's script
 * posts the form to its own address and hands the server's JSON reply to window.ZW.finish(json),
 * the bridge ("ZW", TTCJavaScript) the app registers. The article page answers the "LorraTo"
 * bridge calls of ArticleDetailsActivity; the thread page the calls of BBSDetailActivity.
 */
package forum;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static forum.ForumServer.html;
import static forum.ForumServer.i;
import static forum.ForumServer.s;
import static forum.ForumServer.time;

class Pages {

	/** Escapes <, >, & and quotes, so its string literals are safe inside a script element. */
	private static final Gson JS = new Gson();

	private static final String SCRIPT = "function $(q){var e=document.querySelector(q);return{attr:function(n){return e?e.getAttribute(n):null;}};}\n"
			+ "function val(id){var e=document.getElementById(id);return e?e.value:'';}\n"
			+ "function ShowMessage(m,s){if(window.ZW){window.ZW.ShowMessage(String(m),String(s));}}\n"
			+ "function done(t){if(window.ZW&&window.ZW.finish){window.ZW.finish(t);}else{document.getElementById('result').textContent=t;}}\n"
			+ "function send(d){var x=new XMLHttpRequest();x.open('POST',location.href,true);"
			+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded; charset=UTF-8');"
			+ "x.onreadystatechange=function(){if(x.readyState==4){done(x.responseText);}};"
			+ "var a=[];for(var k in d){a.push(encodeURIComponent(k)+'='+encodeURIComponent(d[k]));}x.send(a.join('&'));}\n";

	private final ForumServer srv;

	Pages(ForumServer srv) {
		this.srv = srv;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static ForumServer.Reply page(ForumServer.Req r, String title, String body, String script) {
		String size = switch (r.get("font")) {
		case "minute" -> "14px";
		case "maximum" -> "20px";
		default -> "16px";
		};
		return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title><style>body{font-size:" + size + "}img{max-width:100%}</style>"
				+ "<script>" + SCRIPT + script + "</script></head><body>" + body + "<div id=\"result\"></div></body></html>");
	}

	private static ForumServer.Reply needLogin(ForumServer.Req r) {
		return page(r, "请先登录", "<p>请先登录</p>", "");
	}

	/** mpi.php?ac=newsview&id=: the article, with the functions ArticleDetailsActivity reads. */
	ForumServer.Reply news(ForumServer.Req r) {
		JsonObject n = srv.find("news", "id", r.num("id", 0));
		if (n == null) {
			ForumServer.Reply reply = page(r, "文章不存在", "<p>文章不存在</p>", "");
			reply.status = 404;
			return reply;
		}
		int comments = srv.list(srv.arr("comments"), c -> i(c, "newsid") == i(n, "id")).size();
		return page(r, s(n, "title"), "<h2>" + esc(s(n, "title")) + "</h2><p><small>" + time(i(n, "dateline")) + " 评论 " + comments
				+ "</small></p><p>" + esc(s(n, "content")) + "</p>",
				"function getTime(){return " + JS.toJson(s(n, "dateline")) + ";}\n"
				+ "function getcomments(){return " + JS.toJson(String.valueOf(comments)) + ";}\n"
				+ "function getcontent(){return " + JS.toJson(s(n, "des")) + ";}\n"
				+ "function getshareurl(){return " + JS.toJson(srv.newsUrl(r, i(n, "id"))) + ";}\n");
	}

	private String images(JsonObject post) {
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] {"imgs", "aids"}) {
			if (post.has(key)) {
				for (JsonElement e : post.getAsJsonArray(key)) {
					String src = key.equals("imgs") ? e.getAsString() : "mobile.php?ac=attachment&aid=" + e.getAsString();
					sb.append("<img class=\"pic\" src=\"").append(esc(src)).append("\">");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * mobile.php?ac=viewthread&tid=[&authorid=]&page=: one page of the thread's posts (only the
	 * author's with authorid). BBSDetailActivity calls handler1(), getShowImages() and reads
	 * $('#tzList_z').attr('fid') through ShowMessage; page links go through ZW.GotoUrl({page}).
	 */
	ForumServer.Reply thread(ForumServer.Req r) {
		JsonObject t = srv.find("threads", "tid", r.num("tid", 0));
		if (t == null) {
			ForumServer.Reply reply = page(r, "帖子不存在", "<p>帖子不存在</p>", "");
			reply.status = 404;
			return reply;
		}
		t.addProperty("views", i(t, "views") + 1);
		List<JsonObject> all = srv.posts(t);
		String author = r.get("authorid");
		List<JsonObject> shown = author.isEmpty() ? all : srv.list(t.getAsJsonArray("posts"), p -> s(p, "uid").equals(author));
		int pageNo = Math.max(1, r.num("page", 1)), pages = ForumServer.pages(shown.size());
		StringBuilder sb = new StringBuilder("<h3>" + esc(s(t, "subject")) + "</h3><div id=\"tzList_z\" fid=\"" + i(t, "fid")
				+ "\" tid=\"" + i(t, "tid") + "\">");
		for (JsonObject p : ForumServer.page(shown, pageNo)) {
			sb.append("<div class=\"post\"><b>").append(esc(srv.userName(i(p, "uid")))).append("</b> <small>").append(time(i(p, "dateline")))
					.append(" #").append(all.indexOf(p) + 1).append("</small><p>").append(esc(s(p, "message")).replace("\n", "<br>"))
					.append("</p>").append(images(p)).append("</div>");
		}
		sb.append("</div><p>第 ").append(pageNo).append("/").append(pages).append(" 页");
		String link = "mobile.php?ac=viewthread&tid=" + i(t, "tid") + (author.isEmpty() ? "" : "&authorid=" + esc(author)) + "&page=";
		if (pageNo > 1) {
			sb.append(" <a href=\"").append(link).append(pageNo - 1).append("\" onclick=\"return go(").append(pageNo - 1).append(")\">上一页</a>");
		}
		if (pageNo < pages) {
			sb.append(" <a href=\"").append(link).append(pageNo + 1).append("\" onclick=\"return go(").append(pageNo + 1).append(")\">下一页</a>");
		}
		return page(r, s(t, "subject"), sb.append("</p>").toString(),
				"function getShowImages(){var a=[],l=document.querySelectorAll('img.pic');for(var i=0;i<l.length;i++){a.push({imgurl:l[i].src});}return JSON.stringify(a);}\n"
				+ "function handler1(){var l=document.querySelectorAll('img.pic');for(var i=0;i<l.length;i++){(function(n){l[n].onclick=function(){window.ZW.openImage(String(n));};})(i);}}\n"
				+ "function go(p){if(window.ZW){window.ZW.GotoUrl(JSON.stringify({page:String(p)}));return false;}return true;}\n");
	}

	/** Upload ids from the app (getImgId) and the submit of a reply or new-thread form. */
	private static final String POST_SCRIPT = "var aids=[];\n"
			+ "function getImgId(v){v=String(v);if(/^\\d+$/.test(v)){aids.push(v);var i=document.createElement('img');"
			+ "i.src='mobile.php?ac=attachment&aid='+v;document.getElementById('atts').appendChild(i);}"
			+ "else{var m='上传失败';try{m=JSON.parse(v).message.messagestr;}catch(e){}ShowMessage(m,'error');}}\n";

	/** mobile.php?ac=reply&fid=&tid=: the reply form; SubmitForm(ids) posts message and aids. */
	ForumServer.Reply reply(ForumServer.Req r) {
		JsonObject t = srv.find("threads", "tid", r.num("tid", 0));
		return page(r, "回复", "<p>回复：" + (t == null ? "" : esc(s(t, "subject"))) + "</p><textarea id=\"message\" rows=\"6\"></textarea><div id=\"atts\"></div>",
				POST_SCRIPT + "function SubmitForm(ids){send({message:val('message'),aids:(ids||aids).join(',')});}\n");
	}

	/** mobile.php?ac=newthread&fid=: the new-thread form; codeLatLng() fills the location. */
	ForumServer.Reply newThread(ForumServer.Req r) {
		JsonObject b = srv.board(r.num("fid", 0));
		return page(r, "发布新帖", "<p>发帖到：" + (b == null ? "" : esc(s(b, "name"))) + "</p><input id=\"subject\" placeholder=\"标题\">"
				+ "<textarea id=\"message\" rows=\"6\" placeholder=\"内容\"></textarea><input id=\"location\" placeholder=\"位置\"><div id=\"atts\"></div>",
				POST_SCRIPT + "function SubmitForm(ids){send({subject:val('subject'),message:val('message'),location:val('location'),aids:(ids||aids).join(',')});}\n"
				+ "function codeLatLng(){var l=document.getElementById('location');if(navigator.geolocation){navigator.geolocation.getCurrentPosition("
				+ "function(p){l.value=p.coords.latitude.toFixed(4)+','+p.coords.longitude.toFixed(4);},function(){ShowMessage('无法获取位置','error');});}"
				+ "else{ShowMessage('无法获取位置','error');}}\n");
	}

	/** mobile.php?ac=mypm&op=add[&uid=] or op=addto&pmid=: the send-message form. */
	ForumServer.Reply pmForm(ForumServer.Req r) {
		String to = "";
		if ("addto".equals(r.get("op"))) {
			JsonObject pm = srv.find("pms", "pmid", r.num("pmid", 0));
			if (pm != null && r.user != null && ForumServer.member(pm, i(r.user, "uid"))) {
				to = srv.userName(srv.other(pm, i(r.user, "uid")));
			}
			return page(r, "回复消息", "<p>回复给：" + esc(to) + "</p><textarea id=\"message\" rows=\"6\"></textarea>",
					"function SubmitForm(){send({message:val('message')});}\n");
		}
		to = srv.userName(r.num("uid", 0));
		return page(r, "发送消息", "<input id=\"touser\" placeholder=\"收件人\" value=\"" + esc(to) + "\"><textarea id=\"message\" rows=\"6\"></textarea>",
				"function SubmitForm(){send({touser:val('touser'),message:val('message')});}\n");
	}

	/**
	 * mobile.php?ac=mypm&op=view&pmid=: the conversation, read by its user (marks it read), with
	 * the hidden pmid MsgDetailsActivity reads and getPMID() that MsgViewActivity calls.
	 */
	ForumServer.Reply pm(ForumServer.Req r) {
		JsonObject pm = srv.find("pms", "pmid", r.num("pmid", 0));
		if (r.user == null) {
			return needLogin(r);
		}
		long me = i(r.user, "uid");
		if (pm == null || !ForumServer.member(pm, me)) {
			return page(r, "对话不存在", "<p>对话不存在</p>", "");
		}
		StringBuilder sb = new StringBuilder("<input type=\"hidden\" id=\"pmid\" value=\"" + i(pm, "pmid") + "\"><p>与 "
				+ esc(srv.userName(srv.other(pm, me))) + " 的对话</p>");
		for (JsonObject m : srv.list(pm.getAsJsonArray("messages"), x -> true)) {
			if (i(m, "uid") != me) {
				m.addProperty("new", 0);
			}
			sb.append("<p><b>").append(esc(srv.userName(i(m, "uid")))).append("</b> <small>").append(time(i(m, "dateline")))
					.append("</small><br>").append(esc(s(m, "message"))).append("</p>");
		}
		return page(r, "短消息", sb.toString(), "function getPMID(){done(JSON.stringify({pmid:" + i(pm, "pmid") + "}));}\n");
	}

	/** mobile.php?ac=mynotice&op=notice: the user's notices; one opens its conversation via ZW.GotoUrl({url}). */
	ForumServer.Reply notices(ForumServer.Req r) {
		if (r.user == null) {
			return needLogin(r);
		}
		List<JsonObject> l = srv.list(srv.arr("notices"), n -> i(n, "uid") == i(r.user, "uid"));
		l.sort(Comparator.comparingLong((JsonObject n) -> i(n, "dateline")).thenComparingLong(n -> i(n, "id")).reversed());
		StringBuilder sb = new StringBuilder("<ul>");
		for (JsonObject n : l) {
			sb.append("<li").append(n.has("pmid") ? " data-url=\"" + ForumServer.pmUrl(i(n, "pmid")) + "\" onclick=\"openNotice(this)\"" : "")
					.append(">").append(esc(s(n, "note"))).append(" <small>").append(time(i(n, "dateline"))).append("</small></li>");
		}
		return page(r, "通知", sb.append(l.isEmpty() ? "<li>暂无通知</li>" : "").append("</ul>").toString(),
				"function openNotice(e){var u=e.getAttribute('data-url');if(window.ZW){window.ZW.GotoUrl(JSON.stringify({url:u}));}else{location.href=u;}}\n");
	}

	/**
	 * mobile.php?ac=login / ac=register: the form; its button posts it and hands the reply to ZW.finish. The
	 * login page links to the register screen through ZW.GotoUrl({url,ac:"register",target:1}, false).
	 */
	ForumServer.Reply login(ForumServer.Req r, boolean register) {
		String fields = "<input id=\"username\" placeholder=\"用户名\"><input id=\"password\" type=\"password\" placeholder=\"密码\">"
				+ (register ? "<input id=\"password2\" type=\"password\" placeholder=\"确认密码\"><input id=\"email\" placeholder=\"邮箱\">" : "");
		return page(r, register ? "注册" : "登录", fields + "<button onclick=\"SubmitForm()\">" + (register ? "注册" : "登录") + "</button>"
				+ (register ? "" : "<a href=\"mobile.php?ac=register\" onclick=\"return toRegister()\">注册</a>"),
				"function SubmitForm(){send({username:val('username'),password:val('password')"
						+ (register ? ",password2:val('password2'),email:val('email')" : "") + "});}\n"
						+ (register ? "" : "function toRegister(){if(window.ZW){window.ZW.GotoUrl('{\"url\":\"mobile.php?ac=register\",\"ac\":\"register\",\"target\":1}',false);return false;}return true;}\n"));
	}

	/** mobile.php?ac=recommend: the recommended apps. */
	ForumServer.Reply recommend(ForumServer.Req r) {
		StringBuilder sb = new StringBuilder("<ul>");
		for (JsonObject a : srv.list(srv.arr("apps"), x -> true)) {
			sb.append("<li><a href=\"").append(esc(s(a, "url"))).append("\">").append(esc(s(a, "name"))).append("</a> ")
					.append(esc(s(a, "des"))).append("</li>");
		}
		return page(r, "应用推荐", sb.append("</ul>").toString(), "");
	}

	/** blog.php?mod=list_mob&id=: the user's blog entries, newest first. */
	ForumServer.Reply blog(ForumServer.Req r) {
		JsonObject u = srv.user(r.num("id", 0));
		if (u == null) {
			return page(r, "日志", "<p>用户不存在</p>", "");
		}
		List<JsonObject> l = srv.list(srv.arr("blogs"), b -> i(b, "uid") == i(u, "uid"));
		l.sort(Comparator.comparingLong((JsonObject b) -> i(b, "dateline")).reversed());
		StringBuilder sb = new StringBuilder("<h3>" + esc(s(u, "username")) + " 的日志</h3>");
		for (JsonObject b : l) {
			sb.append("<h4>").append(esc(s(b, "title"))).append("</h4><small>").append(time(i(b, "dateline"))).append("</small><p>")
					.append(esc(s(b, "content"))).append("</p>");
		}
		return page(r, "日志", sb.append(l.isEmpty() ? "<p>还没有日志</p>" : "").toString(), "");
	}
}
