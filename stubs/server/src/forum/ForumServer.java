/*
 * Stand-in for the forum site the app talks to (news, photo albums, forum, private messages,
 * login): a small HTTP server on 127.0.0.1 that answers the app's api.php, mpi.php, pc.php,
 * mobile.php and blog.php requests, both as the site address (SiteTools' "lorrato.site") and as an
 * HTTP proxy for the hosts the code names (the host is ignored, the "ac" parameter picks the
 * route). Every answer is computed from data.json plus what users post, kept in memory per
 * instance. JSON keys are the field names of the app's models (Gson). The HTML pages are in Pages.
 */
package forum;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ForumServer {

	/** Items per page of every paged list (threads, news, comments, albums, messages, posts). */
	static final int PAGE = 5;
	static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZONE);

	interface Route {
		Reply handle(Req r) throws Exception;
	}

	/** One request: method, host, merged query and form parameters, uploaded files, the user. */
	static final class Req {
		String method, host, path, remote;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();
		JsonObject user;

		String get(String k) {
			return p.getOrDefault(k, "").trim();
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean post() {
			return "POST".equals(method);
		}

		String base() {
			return "http://" + host + "/";
		}
	}

	static final class Reply {
		int status = 200;
		String type;
		byte[] body;
		final List<String> cookies = new ArrayList<>();

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type + "; charset=utf-8";
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}
	}

	final JsonObject data;
	final String cookiepre;
	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<>();
	/** Uploaded attachments: aid - 1 is the index; each is {uid, name, bytes}. */
	private final List<Object[]> attachments = new ArrayList<>();
	private final Pages pages = new Pages(this);

	private ForumServer(int port) throws IOException {
		data = JsonParser.parseString(Files.readString(dataFile().toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
		cookiepre = data.get("cookiepre").getAsString();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);

		routes.put("ad", r -> json(res(list(arr("ads"), o -> true))));
		routes.put("subnav", r -> json(res(list(arr("navs"), o -> true))));
		routes.put("topnews", r -> articles(r, true, o -> i(o, "top") == 1, Integer.MAX_VALUE));
		routes.put("newslist", r -> articles(r, false, inChannel(r.num("channel", 0)), Integer.MAX_VALUE));
		routes.put("list", this::list);
		routes.put("newsview", pages::news);
		routes.put("comment", r -> r.post() ? addComment(r) : comments(r));
		routes.put("album", this::album);
		routes.put("forumapi", r -> forums());
		routes.put("forumdisplay", r -> threads(r, o -> i(o, "fid") == r.num("fid", 0)
				&& (!"yes".equals(r.get("toplist")) || i(o, "top") > 0), this::lastPostTime));
		routes.put("viewnewthread", r -> threads(r, o -> true, o -> i(o, "dateline")));
		routes.put("mythread", r -> r.user == null ? json(msg("to_login", "请先登录"))
				: threads(r, o -> i(o, "uid") == i(r.user, "uid"), o -> i(o, "dateline")));
		routes.put("countmythread", this::countMyThreads);
		routes.put("uploadattach", this::upload);
		routes.put("attachment", this::attachment);
		routes.put("viewthread", pages::thread);
		routes.put("reply", r -> r.post() ? reply(r) : pages.reply(r));
		routes.put("newthread", r -> r.post() ? newThread(r) : pages.newThread(r));
		routes.put("mypm", this::mypm);
		routes.put("mynotice", pages::notices);
		routes.put("login", r -> r.post() ? login(r) : pages.login(r, false));
		routes.put("register", r -> r.post() ? register(r) : pages.login(r, true));
		routes.put("recommend", pages::recommend);
		routes.put("blog", pages::blog);
	}

	/** Starts a server on port (0 = any free port) on 127.0.0.1 with data.json loaded fresh. */
	public static ForumServer start(int port) {
		try {
			ForumServer s = new ForumServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points the app at this server: as the HTTP proxy of HttpURLConnection and as the site. */
	public void useForApp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("lorrato.site", "http://127.0.0.1:" + port());
	}

	public static void main(String[] a) throws InterruptedException {
		ForumServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
		System.out.println("forum server at http://127.0.0.1:" + s.port() + "/");
		Thread.currentThread().join();
	}

	private static File dataFile() {
		String prop = System.getProperty("forum.data");
		List<File> tries = new ArrayList<>();
		if (prop != null) {
			tries.add(new File(prop));
		}
		tries.add(new File("stubs/server/data.json"));
		if (System.getProperty("basedir") != null) {
			tries.add(new File(System.getProperty("basedir"), "stubs/server/data.json"));
		}
		tries.add(new File("data.json"));
		for (File f : tries) {
			if (f.isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("data.json not found; tried " + tries);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = parse(ex);
			String key = r.path.endsWith("blog.php") ? "blog" : r.get("ac");
			Route route = routes.get(key);
			synchronized (this) {
				reply = route == null ? new Reply(404, "application/json", GSON.toJson(msg("undefined_action", "未定义操作: " + key)))
						: route.handle(r);
			}
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		for (String c : reply.cookies) {
			ex.getResponseHeaders().add("Set-Cookie", c);
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod().toUpperCase();
		r.path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath();
		r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host != null ? host : ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : "127.0.0.1:" + port();
		form(ex.getRequestURI().getRawQuery(), r.p, false);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.p, true);
		}
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : h.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
			}
		}
		r.user = userOf(r.cookies.get(cookiepre + "auth"));
		return r;
	}

	/** Query or url-encoded body; in the query the first value wins, the body overrides it. */
	private static void form(String s, Map<String, String> p, boolean override) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (override) {
				p.put(k, v);
			} else {
				p.putIfAbsent(k, v);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head), content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static Reply json(JsonElement e) {
		return new Reply(200, "application/json", GSON.toJson(e));
	}

	static Reply html(String s) {
		return new Reply(200, "text/html", s);
	}

	// ---- data helpers ----

	JsonArray arr(String name) {
		return data.getAsJsonArray(name);
	}

	static List<JsonObject> list(JsonArray a, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : a) {
			if (keep.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	JsonObject find(String name, String key, long value) {
		List<JsonObject> l = list(arr(name), o -> o.has(key) && o.get(key).getAsLong() == value);
		return l.isEmpty() ? null : l.get(0);
	}

	static long i(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsLong() : 0;
	}

	static String s(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static <T> List<T> page(List<T> l, int page) {
		int from = Math.max(0, (page - 1) * PAGE);
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	static int pages(int n) {
		return Math.max(1, (n + PAGE - 1) / PAGE);
	}

	int nextId(String name, String key) {
		long max = 0;
		for (JsonObject o : list(arr(name), x -> true)) {
			max = Math.max(max, i(o, key));
		}
		return (int) max + 1;
	}

	static String time(long seconds) {
		return TIME.format(Instant.ofEpochSecond(seconds));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JsonObject msg(String var, String str) {
		JsonObject m = new JsonObject(), o = new JsonObject();
		m.addProperty("msgvar", var);
		m.addProperty("msgstr", str);
		o.add("msg", m);
		return o;
	}

	/** The reply the form pages hand to the app (WebCommitResult, the login reply). */
	static JsonObject message(String val, String str) {
		JsonObject m = new JsonObject(), o = new JsonObject();
		m.addProperty("messageval", val);
		m.addProperty("messagestr", str);
		o.add("message", m);
		return o;
	}

	static JsonArray array(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	/** {"msg":..., "res":{"list":[...]}} */
	static JsonObject res(List<JsonObject> l) {
		JsonObject o = msg("list_sucess", ""), res = new JsonObject();
		res.add("list", array(l));
		o.add("res", res);
		return o;
	}

	JsonObject user(long uid) {
		return find("users", "uid", uid);
	}

	String userName(long uid) {
		JsonObject u = user(uid);
		return u == null ? "" : s(u, "username");
	}

	String head(long uid) {
		JsonObject u = user(uid);
		return u == null ? "" : s(u, "headurl");
	}

	// ---- users ----

	static String sha(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The login token of a user: uid and a hash of uid and password. */
	static String auth(JsonObject u) {
		return i(u, "uid") + "_" + sha(i(u, "uid") + "\t" + s(u, "password")).substring(0, 16);
	}

	private JsonObject userOf(String auth) {
		if (auth == null || !auth.contains("_")) {
			return null;
		}
		try {
			JsonObject u = user(Long.parseLong(auth.substring(0, auth.indexOf('_'))));
			return u != null && auth(u).equals(auth) ? u : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The UserSession JSON the app stores; webViewCookies is the Cookie header it then sends. */
	private JsonObject session(JsonObject u) {
		String auth = auth(u), salt = sha("salt\t" + s(u, "username")).substring(0, 8);
		JsonObject o = new JsonObject();
		o.addProperty("username", s(u, "username"));
		o.addProperty("saltkey", salt);
		o.addProperty("auth", auth);
		o.addProperty("mobile_auth", auth);
		o.addProperty("uid", i(u, "uid"));
		o.addProperty("groupid", i(u, "groupid"));
		o.addProperty("formhash", sha("form\t" + auth).substring(0, 8));
		o.addProperty("webViewCookies", cookiepre + "auth=" + auth + "; " + cookiepre + "saltkey=" + salt);
		o.addProperty("headurl", s(u, "headurl"));
		o.addProperty("cookiepre", cookiepre);
		return o;
	}

	private Reply loggedIn(JsonObject u, String val, String str) {
		JsonObject o = message(val, str);
		JsonObject session = session(u);
		o.add("session", session);
		Reply reply = json(o);
		reply.cookies.add(cookiepre + "auth=" + s(session, "auth") + "; Path=/");
		reply.cookies.add(cookiepre + "saltkey=" + s(session, "saltkey") + "; Path=/");
		return reply;
	}

	private Reply login(Req r) {
		String name = r.get("username"), pw = r.get("password");
		if (name.isEmpty() || pw.isEmpty()) {
			return json(message("login_invalid", "用户名和密码不能为空"));
		}
		List<JsonObject> l = list(arr("users"), u -> s(u, "username").equals(name));
		if (l.isEmpty() || !s(l.get(0), "password").equals(pw)) {
			return json(message("login_invalid", "用户名或密码错误"));
		}
		return loggedIn(l.get(0), "login_succeed", "欢迎您回来，" + name);
	}

	private Reply register(Req r) {
		String name = r.get("username"), pw = r.get("password");
		if (name.isEmpty() || pw.isEmpty()) {
			return json(message("register_failed", "用户名和密码不能为空"));
		}
		if (r.p.containsKey("password2") && !pw.equals(r.get("password2"))) {
			return json(message("register_failed", "两次输入的密码不一致"));
		}
		if (!list(arr("users"), u -> s(u, "username").equalsIgnoreCase(name)).isEmpty()) {
			return json(message("register_failed", "该用户名已被注册"));
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", nextId("users", "uid"));
		u.addProperty("username", name);
		u.addProperty("password", pw);
		u.addProperty("groupid", 10);
		u.addProperty("headurl", "");
		u.addProperty("email", r.get("email"));
		arr("users").add(u);
		return loggedIn(u, "register_succeed", "感谢您注册，欢迎您，" + name);
	}

	// ---- news and comments ----

	private Predicate<JsonObject> inChannel(int channel) {
		return o -> i(o, "channel") == channel;
	}

	private int commentCount(long newsid) {
		return list(arr("comments"), c -> i(c, "newsid") == newsid).size();
	}

	String newsUrl(Req r, long id) {
		return r.base() + "mpi.php?ac=newsview&id=" + id;
	}

	/** ArticleRes: the news kept by filter, newest first, one page after the id nextid. */
	private Reply articles(Req r, boolean slides, Predicate<JsonObject> filter, int nextid) {
		List<JsonObject> news = list(arr("news"), filter.and(o -> i(o, "id") < nextid));
		news.sort(Comparator.comparingLong((JsonObject o) -> i(o, "id")).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject n : page(news, 1)) {
			JsonObject a = new JsonObject();
			a.addProperty("id", i(n, "id"));
			a.addProperty("tid", 0);
			a.addProperty("title", s(n, "title"));
			a.addProperty("des", s(n, "des"));
			a.addProperty("newsurl", newsUrl(r, i(n, "id")));
			a.addProperty("picid", "");
			a.addProperty("dateline", s(n, "dateline"));
			a.addProperty("allowcomment", i(n, "allowcomment"));
			a.addProperty("displayorder", 0);
			a.addProperty("imgurl", s(n, "imgurl"));
			a.addProperty("newsComments", commentCount(i(n, "id")));
			out.add(a);
		}
		JsonObject o = res(out);
		if (slides) {
			JsonArray slide = new JsonArray();
			for (JsonObject sl : list(arr("slides"), x -> true)) {
				JsonObject c = sl.deepCopy();
				c.addProperty("newsurl", newsUrl(r, i(sl, "aid")));
				slide.add(c);
			}
			o.getAsJsonObject("res").add("slide", slide);
		}
		return json(o);
	}

	/** ac=list: more top news / a channel's news after nextid, or a sub-tab's album covers. */
	private Reply list(Req r) {
		int nextid = r.p.containsKey("nextid") ? r.num("nextid", 0) : Integer.MAX_VALUE;
		switch (r.get("type")) {
		case "topnews":
			return articles(r, false, o -> i(o, "top") == 1, nextid);
		case "news":
			return articles(r, false, inChannel(r.num("subtypeid", 0)), nextid);
		case "album":
			List<JsonObject> covers = new ArrayList<>();
			for (JsonObject a : page(albums(r.num("subtypeid", 0)), Math.max(1, r.num("page", 1)))) {
				JsonObject c = new JsonObject();
				c.addProperty("albumid", i(a, "albumid"));
				c.addProperty("albumname", s(a, "albumname"));
				c.addProperty("img", s(a, "img"));
				c.addProperty("smallImg", s(a, "smallImg"));
				covers.add(c);
			}
			return json(covers.isEmpty() ? msg("list_empty", "没有更多相册了") : res(covers));
		default:
			return json(msg("undefined_action", "未知类型"));
		}
	}

	private Reply comments(Req r) {
		List<JsonObject> l = list(arr("comments"), c -> i(c, "newsid") == r.num("id", r.num("tid", 0)));
		l.sort(Comparator.comparingLong((JsonObject o) -> i(o, "dateline")).thenComparingLong(o -> i(o, "id")).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject c : page(l, Math.max(1, r.num("page", 1)))) {
			JsonObject n = new JsonObject();
			n.addProperty("icon", head(i(c, "uid")));
			n.addProperty("name", userName(i(c, "uid")));
			n.addProperty("commentTime", time(i(c, "dateline")));
			n.addProperty("location", s(c, "location"));
			n.addProperty("content", s(c, "content"));
			out.add(n);
		}
		JsonObject o = msg("list_sucess", "");
		o.add("allcomments", out);
		return json(o);
	}

	private Reply addComment(Req r) {
		if (r.user == null) {
			return json(msg("to_login", "请先登录"));
		}
		JsonObject news = find("news", "id", r.num("tid", r.num("id", 0)));
		if (news == null) {
			return json(msg("news_nonexistence", "文章不存在"));
		}
		if (i(news, "allowcomment") != 1) {
			return json(msg("comment_closed", "该文章不允许评论"));
		}
		if (r.get("content").isEmpty()) {
			return json(msg("comment_content_isnull", "评论内容不能为空"));
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId("comments", "id"));
		c.addProperty("newsid", i(news, "id"));
		c.addProperty("uid", i(r.user, "uid"));
		c.addProperty("content", r.get("content"));
		c.addProperty("dateline", now());
		c.addProperty("location", r.remote);
		arr("comments").add(c);
		return json(msg("do_success", "评论成功"));
	}

	// ---- albums ----

	/** A sub-tab's albums, newest first: the order of the cover list and of the neighbours. */
	private List<JsonObject> albums(long subtypeid) {
		List<JsonObject> l = list(arr("albums"), a -> i(a, "subtypeid") == subtypeid);
		l.sort(Comparator.comparingLong((JsonObject o) -> i(o, "dateline")).reversed());
		return l;
	}

	private Reply album(Req r) {
		JsonObject album = find("albums", "albumid", r.num("id", 0));
		if (album == null) {
			return json(msg("album_nonexistence", "相册不存在"));
		}
		JsonArray photos = new JsonArray();
		int order = 0;
		for (JsonObject p : list(album.getAsJsonArray("photos"), x -> true)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", s(p, "id"));
			o.addProperty("des", s(p, "des"));
			o.addProperty("size", s(p, "size"));
			o.addProperty("displayorder", String.valueOf(order++));
			o.addProperty("remote", "0");
			o.addProperty("sourceurl", s(p, "imgurl"));
			o.addProperty("dateline", s(album, "dateline"));
			o.addProperty("albumid", s(album, "albumid"));
			o.addProperty("title", s(p, "title"));
			o.addProperty("imgurl", s(p, "imgurl"));
			o.addProperty("img_width", s(p, "img_width"));
			o.addProperty("img_height", s(p, "img_height"));
			o.addProperty("albumimg", s(album, "img"));
			o.addProperty("shareurl", s(p, "imgurl"));
			o.addProperty("link", r.base() + "api.php?ac=album&id=" + i(album, "albumid"));
			photos.add(o);
		}
		List<JsonObject> same = albums(i(album, "subtypeid"));
		int at = same.indexOf(album);
		JsonObject o = msg("list_sucess", ""), res = new JsonObject();
		res.add("list", photos);
		res.add("preinfo", at > 0 ? preview(same.get(at - 1)) : null);
		res.add("nextinfo", at + 1 < same.size() ? preview(same.get(at + 1)) : null);
		o.add("res", res);
		return json(o);
	}

	private static JsonObject preview(JsonObject a) {
		JsonObject p = new JsonObject();
		p.addProperty("id", s(a, "albumid"));
		p.addProperty("albumname", s(a, "albumname"));
		p.addProperty("albumimg", s(a, "img"));
		p.addProperty("dateTime", time(i(a, "dateline")));
		return p;
	}

	// ---- forum ----

	List<JsonObject> posts(JsonObject thread) {
		return list(thread.getAsJsonArray("posts"), x -> true);
	}

	private long lastPostTime(JsonObject t) {
		List<JsonObject> p = posts(t);
		return i(p.get(p.size() - 1), "dateline");
	}

	JsonObject board(long fid) {
		for (JsonObject g : list(arr("groups"), x -> true)) {
			for (JsonObject f : list(g.getAsJsonArray("forums"), x -> true)) {
				if (i(f, "fid") == fid) {
					return f;
				}
			}
		}
		return null;
	}

	/** ResourceListForumData: the groups with their boards and each board's counts. */
	private Reply forums() {
		long today = LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond();
		JsonArray groups = new JsonArray();
		for (JsonObject g : list(arr("groups"), x -> true)) {
			JsonArray boards = new JsonArray();
			for (JsonObject f : list(g.getAsJsonArray("forums"), x -> true)) {
				List<JsonObject> ts = list(arr("threads"), t -> i(t, "fid") == i(f, "fid"));
				ts.sort(Comparator.comparingLong(this::lastPostTime).reversed());
				int posts = 0, todayposts = 0;
				for (JsonObject t : ts) {
					posts += posts(t).size();
					todayposts += list(t.getAsJsonArray("posts"), p -> i(p, "dateline") >= today).size();
				}
				JsonObject b = new JsonObject();
				b.addProperty("fid", i(f, "fid"));
				b.addProperty("fup", i(g, "fid"));
				b.addProperty("name", s(f, "name"));
				b.addProperty("threads", ts.size());
				b.addProperty("posts", posts);
				b.addProperty("todayposts", todayposts);
				b.addProperty("lastpost", ts.isEmpty() ? "" : s(ts.get(0), "subject"));
				b.addProperty("title", s(f, "name"));
				b.addProperty("lasttime", ts.isEmpty() ? "" : time(lastPostTime(ts.get(0))));
				List<JsonObject> last = ts.isEmpty() ? List.of() : posts(ts.get(0));
				b.addProperty("username", last.isEmpty() ? "" : userName(i(last.get(last.size() - 1), "uid")));
				b.addProperty("favorite", 0);
				boards.add(b);
			}
			JsonObject o = new JsonObject();
			o.addProperty("fid", i(g, "fid"));
			o.addProperty("fup", 0);
			o.addProperty("name", s(g, "name"));
			o.add("forums", boards);
			groups.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("forumlist", groups);
		return json(o);
	}

	/** BBSDetailModel of a thread. */
	private JsonObject threadItem(JsonObject t) {
		List<JsonObject> p = posts(t);
		JsonObject last = p.get(p.size() - 1), o = new JsonObject();
		o.addProperty("userIcon", head(i(t, "uid")));
		o.addProperty("username", userName(i(t, "uid")));
		o.addProperty("postTitle", s(t, "subject"));
		o.addProperty("postTime", time(i(t, "dateline")));
		o.addProperty("lastUserName", userName(i(last, "uid")));
		o.addProperty("lastUserReplayTime", time(i(last, "dateline")));
		o.addProperty("lookCounts", s(t, "views"));
		o.addProperty("replayCounts", String.valueOf(p.size() - 1));
		o.addProperty("tid", s(t, "tid"));
		o.addProperty("fid", s(t, "fid"));
		o.addProperty("uid", s(t, "uid"));
		o.addProperty("favoritestate", 0);
		return o;
	}

	/** APIResult with forumPosts, page and pages: the threads kept, newest by order first. */
	private Reply threads(Req r, Predicate<JsonObject> keep, java.util.function.ToLongFunction<JsonObject> order) {
		List<JsonObject> ts = list(arr("threads"), keep);
		ts.sort(Comparator.comparingLong(order).thenComparingLong(t -> i(t, "tid")).reversed());
		int page = Math.max(1, r.num("page", 1));
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject t : page(ts, page)) {
			items.add(threadItem(t));
		}
		JsonObject o = msg("list_sucess", "");
		o.add("forumPosts", array(items));
		o.addProperty("page", page);
		o.addProperty("pages", pages(ts.size()));
		return json(o);
	}

	private Reply countMyThreads(Req r) {
		if (r.user == null) {
			return json(msg("to_login", "请先登录"));
		}
		JsonObject o = new JsonObject();
		o.addProperty("myThreads", list(arr("threads"), t -> i(t, "uid") == i(r.user, "uid")).size());
		return json(o);
	}

	/** Stores the uploaded file (field Filedata) and answers its attachment id as plain text. */
	private Reply upload(Req r) {
		if (r.user == null) {
			return json(message("to_login", "请先登录"));
		}
		byte[] file = r.files.containsKey("Filedata") ? r.files.get("Filedata") : r.files.get("fileData");
		if (file == null || file.length == 0) {
			return json(message("upload_error", "没有上传文件"));
		}
		attachments.add(new Object[] {i(r.user, "uid"), file});
		return new Reply(200, "text/plain", String.valueOf(attachments.size()));
	}

	private Reply attachment(Req r) {
		int aid = r.num("aid", 0);
		if (aid < 1 || aid > attachments.size()) {
			return new Reply(404, "text/plain", "attachment not found");
		}
		byte[] b = (byte[]) attachments.get(aid - 1)[1];
		Reply reply = new Reply(200, "image/jpeg", "");
		reply.type = b.length > 3 && b[1] == 'P' && b[2] == 'N' ? "image/png" : "image/jpeg";
		reply.body = b;
		return reply;
	}

	/** The ids in aids ("3,5") that name attachments this user uploaded. */
	private JsonArray ownAttachments(Req r) {
		JsonArray a = new JsonArray();
		for (String id : r.get("aids").split("[,\\s]+")) {
			try {
				int aid = Integer.parseInt(id);
				if (aid >= 1 && aid <= attachments.size() && (long) attachments.get(aid - 1)[0] == i(r.user, "uid")) {
					a.add(aid);
				}
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return a;
	}

	private JsonObject newPost(Req r) {
		long pid = 0;
		for (JsonObject t : list(arr("threads"), x -> true)) {
			for (JsonObject p : posts(t)) {
				pid = Math.max(pid, i(p, "pid"));
			}
		}
		JsonObject p = new JsonObject();
		p.addProperty("pid", pid + 1);
		p.addProperty("uid", i(r.user, "uid"));
		p.addProperty("message", r.get("message"));
		p.addProperty("dateline", now());
		p.add("aids", ownAttachments(r));
		return p;
	}

	private Reply reply(Req r) {
		if (r.user == null) {
			return json(message("to_login", "请先登录"));
		}
		JsonObject t = find("threads", "tid", r.num("tid", 0));
		if (t == null) {
			return json(message("thread_nonexistence", "帖子不存在"));
		}
		JsonObject p = newPost(r);
		if (r.get("message").isEmpty() && p.getAsJsonArray("aids").isEmpty()) {
			return json(message("post_sm_isnull", "回复内容不能为空"));
		}
		t.getAsJsonArray("posts").add(p);
		return json(message("post_reply_succeed", "回复发布成功"));
	}

	private Reply newThread(Req r) {
		if (r.user == null) {
			return json(message("to_login", "请先登录"));
		}
		if (board(r.num("fid", 0)) == null) {
			return json(message("forum_nonexistence", "版块不存在"));
		}
		if (r.get("subject").isEmpty()) {
			return json(message("post_subject_isnull", "标题不能为空"));
		}
		if (r.get("message").isEmpty()) {
			return json(message("post_sm_isnull", "内容不能为空"));
		}
		JsonObject t = new JsonObject(), p = newPost(r);
		t.addProperty("tid", nextId("threads", "tid"));
		t.addProperty("fid", r.num("fid", 0));
		t.addProperty("uid", i(r.user, "uid"));
		t.addProperty("subject", r.get("subject"));
		t.addProperty("dateline", i(p, "dateline"));
		t.addProperty("views", 0);
		t.addProperty("top", 0);
		t.addProperty("location", r.get("location"));
		JsonArray posts = new JsonArray();
		posts.add(p);
		t.add("posts", posts);
		arr("threads").add(t);
		return json(message("post_newthread_succeed", "主题发布成功"));
	}

	// ---- private messages ----

	List<JsonObject> conversations(JsonObject user) {
		List<JsonObject> l = list(arr("pms"), pm -> member(pm, i(user, "uid")));
		l.sort(Comparator.comparingLong(this::lastMessageTime).thenComparingLong(pm -> i(pm, "pmid")).reversed());
		return l;
	}

	static boolean member(JsonObject pm, long uid) {
		for (JsonElement e : pm.getAsJsonArray("members")) {
			if (e.getAsLong() == uid) {
				return true;
			}
		}
		return false;
	}

	private long lastMessageTime(JsonObject pm) {
		List<JsonObject> m = list(pm.getAsJsonArray("messages"), x -> true);
		return m.isEmpty() ? 0 : i(m.get(m.size() - 1), "dateline");
	}

	long other(JsonObject pm, long uid) {
		for (JsonElement e : pm.getAsJsonArray("members")) {
			if (e.getAsLong() != uid) {
				return e.getAsLong();
			}
		}
		return uid;
	}

	static String pmUrl(long pmid) {
		return "mobile.php?ac=mypm&op=view&pmid=" + pmid;
	}

	private Reply mypm(Req r) throws Exception {
		String op = r.get("op");
		if (!r.post() && ("add".equals(op) || "addto".equals(op) || "view".equals(op))) {
			return "view".equals(op) ? pages.pm(r) : pages.pmForm(r);
		}
		if (r.user == null) {
			return json(msg("to_login", "请先登录"));
		}
		long me = i(r.user, "uid");
		switch (op) {
		case "my": {
			JsonArray out = new JsonArray();
			for (JsonObject pm : page(conversations(r.user), Math.max(1, r.num("page", 1)))) {
				List<JsonObject> m = list(pm.getAsJsonArray("messages"), x -> true);
				JsonObject last = m.get(m.size() - 1), n = new JsonObject();
				n.addProperty("avatar", head(other(pm, me)));
				n.addProperty("pmnum", m.size());
				n.addProperty("lastauthor", userName(i(last, "uid")));
				n.addProperty("tousername", userName(other(pm, i(last, "uid"))));
				n.addProperty("message", s(last, "message"));
				n.addProperty("url", pmUrl(i(pm, "pmid")));
				out.add(n);
			}
			JsonObject o = msg("list_sucess", "");
			o.add("pmlist", out);
			return json(o);
		}
		case "isnew": {
			// The app names the cookie prefix in "cook"; the auth cookie is read under it.
			JsonObject u = userOf(r.cookies.get(r.get("cook") + "auth"));
			int n = 0;
			for (JsonObject pm : u == null ? List.<JsonObject>of() : conversations(u)) {
				n += list(pm.getAsJsonArray("messages"), m -> i(m, "uid") != i(u, "uid") && i(m, "new") == 1).size();
			}
			JsonObject o = new JsonObject();
			o.addProperty("isnew", n);
			return json(o);
		}
		case "addto": {
			JsonObject pm = find("pms", "pmid", r.num("pmid", 0));
			if (pm == null || !member(pm, me)) {
				return json(msg("pm_nonexistence", "对话不存在"));
			}
			return sendPm(r, pm, "回复成功");
		}
		case "add": {
			String to = r.get("touser");
			JsonObject target = !to.isEmpty() ? list(arr("users"), u -> s(u, "username").equals(to)).stream().findFirst().orElse(null)
					: user(r.num("uid", 0));
			if (target == null) {
				return json(msg("user_nonexistence", "收件人不存在"));
			}
			if (target == r.user) {
				return json(msg("pm_to_self", "不能给自己发消息"));
			}
			JsonObject pm = list(arr("pms"), x -> member(x, i(target, "uid")) && member(x, me)).stream().findFirst().orElse(null);
			if (pm == null && !r.get("message").isEmpty()) {
				pm = new JsonObject();
				pm.addProperty("pmid", nextId("pms", "pmid"));
				JsonArray members = new JsonArray();
				members.add(me);
				members.add(i(target, "uid"));
				pm.add("members", members);
				pm.add("messages", new JsonArray());
				arr("pms").add(pm);
			}
			return sendPm(r, pm, "发送成功");
		}
		default:
			return json(msg("undefined_action", "未定义操作"));
		}
	}

	/** Adds the message to the conversation and a notice for the other member. */
	private Reply sendPm(Req r, JsonObject pm, String ok) {
		if (r.get("message").isEmpty()) {
			return json(msg("pm_content_isnull", "消息内容不能为空"));
		}
		long me = i(r.user, "uid");
		JsonObject m = new JsonObject();
		m.addProperty("uid", me);
		m.addProperty("message", r.get("message"));
		m.addProperty("dateline", now());
		m.addProperty("new", 1);
		pm.getAsJsonArray("messages").add(m);
		JsonObject n = new JsonObject();
		n.addProperty("id", nextId("notices", "id"));
		n.addProperty("uid", other(pm, me));
		n.addProperty("note", s(r.user, "username") + " 给您发来短消息");
		n.addProperty("dateline", i(m, "dateline"));
		n.addProperty("pmid", i(pm, "pmid"));
		arr("notices").add(n);
		return json(msg("do_success", ok));
	}
}
