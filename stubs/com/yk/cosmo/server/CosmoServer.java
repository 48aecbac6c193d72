/*
 * Stand-in for the app's server, which can't be had: a small working server on the JDK's
 * com.sun.net.httpserver that answers NetworkAgent's calls under /api. State lives in memory; content is loaded from data.json beside this
 * file. Images under /img/ are plain placeholder PNGs made in code, or the bytes uploaded there.
 * Start alone: java -cp <classes> com.yk.cosmo.server.CosmoServer [port]  (default 8765).
 */
package com.yk.cosmo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

@SuppressWarnings("unchecked")
public class CosmoServer implements HttpHandler {
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;
	private final long t0 = System.currentTimeMillis();
	private int seq;
	private final Map<String, Map<String, Object>> byId = new HashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>(), entries = list(), news = list(),
			expos = list(), topics = list(), viewpoints = list(), responds = list(), comments = list(), notices = list(),
			goods = list(), banners = list(), eggs = list(), stored = list();
	private final List<String> hot = new ArrayList<String>();
	private final Map<String, Integer> searchCount = new HashMap<String, Integer>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Set<String> tokens = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Cosmo server stand-in: http://127.0.0.1:" + s.getAddress().getPort() + "/api");
	}

	/** Starts the server on port (0 = a free one); getAddress().getPort() gives the port bound. */
	public static HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
		s.createContext("/", new CosmoServer());
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cosmo-server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		return s;
	}

	// ---- small helpers ----
	private static List<Map<String, Object>> list() {
		return new ArrayList<Map<String, Object>>();
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Map<String, Object> m, String k) {
		return (T) m.get(k);
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static long num(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return (long) Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Map<String, Object> add(List<Map<String, Object>> to, String prefix, Map<String, Object> o) {
		String id = prefix + "_" + (++seq);
		o.put("id", id);
		byId.put(id, o);
		to.add(o);
		return o;
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String img(String name) {
		return "/img/" + name + ".png";
	}

	// ---- content from data.json ----
	@SuppressWarnings("unchecked")
	CosmoServer() throws IOException {
		Map<String, Object> d = (Map<String, Object>) Json.parse(readData());
		int rep = (int) num(d.get("repeat"));
		for (Map<String, Object> u : (List<Map<String, Object>>) d.get("users")) {
			Map<String, Object> user = newUser(str(u.get("account")), str(u.get("nickname")), str(u.get("password")), "");
			user.put("signature", u.get("signature"));
			user.put("_question", u.get("questionId"));
			user.put("_answer", u.get("answer"));
		}
		List<Map<String, Object>> authors = new ArrayList<Map<String, Object>>(users.values());
		for (Map<String, Object> c : (List<Map<String, Object>>) d.get("categories")) {
			List<Map<String, Object>> subs = list();
			if (c.get("subs") != null) for (List<String> s : (List<List<String>>) c.get("subs"))
				subs.add(obj("id", s.get(0), "name", s.get(1), "tag", s.get(0), "thumbnail", img(s.get(0))));
			categories.add(obj("id", c.get("tag"), "name", c.get("name"), "tag", c.get("tag"), "thumbnail", img(str(c.get("tag"))), "_subs", subs));
		}
		List<Map<String, Object>> works = (List<Map<String, Object>>) d.get("works");
		List<List<Object>> cms = (List<List<Object>>) d.get("comments");
		int n = 0;
		for (int k = 0; k < rep; k++) for (Map<String, Object> w : works) {
			String suffix = k == 0 ? "" : " " + (k + 1);
			long created = t0 - (++n) * 5 * HOUR;
			Map<String, Object> e = add(entries, "entry", obj("name", w.get("originalName") + suffix, "cnName", w.get("name") + suffix,
					"originalName", w.get("originalName") + suffix, "author", w.get("author"), "category", w.get("category"),
					"secondCategory", w.get("secondCategory"), "createTime", created, "publishTime", created - 30 * DAY, "updateTime", created,
					"playtime", 24 * 60000L, "birthday", "", "source", Arrays.asList("cosmo")));
			e.put("thumbnail", img(str(e.get("id"))));
			e.put("_serials", w.get("serials") == null ? 0 : Math.max(1, (int) num(w.get("serials")) - k % 3));
			e.put("_roles", w.get("roles"));
			e.put("_seed", w);
			// each role is an entry of its own, of the work it comes from
			for (int i = 0; w.get("roles") != null && i < ((List<?>) w.get("roles")).size(); i++) {
				String rid = e.get("id") + "_r" + i, name = str(((List<?>) w.get("roles")).get(i));
				byId.put(rid, obj("id", rid, "name", name, "cnName", name, "originalName", name, "author", w.get("author"), "category", "character",
						"secondCategory", "character", "createTime", created - i, "publishTime", created - i, "thumbnail", img(rid), "_serials", 0, "_work", e));
			}
			e.put("_score", ((Number) w.get("score")).doubleValue() - k * 0.1);
			if (w.get("day") != null) {
				int day = (int) ((num(w.get("day")) + k) % 7);
				e.put("_day", day);
				e.put("airtime", nextWeekday(day));
			} else e.put("airtime", 0L);
			e.put("nextSerial", e.get("_serials").equals(0) ? "" : "第" + e.get("_serials") + "话");
			for (int c = 0; c < cms.size(); c++) {
				Map<String, Object> a = authors.get((n + c) % authors.size());
				add(comments, "comment", obj("entryId", e.get("id"), "userId", a.get("id"), "content", cms.get(c).get(0),
						"score", str(cms.get(c).get(1)), "createTime", created + (c + 1) * 60000L));
			}
		}
		List<String> nt = (List<String>) d.get("news");
		for (int i = 0; i < nt.size() * rep; i++) {
			Map<String, Object> e = entries.get(i % entries.size());
			Map<String, Object> item = add(news, "news", obj("title", e.get("cnName") + "：" + nt.get(i % nt.size()), "time", t0 - (i + 1) * 3 * HOUR,
					"cornerMark", i % 5 == 0 ? "热" : "", "_entry", e.get("id")));
			item.put("thumbnail", img(str(item.get("id"))));
			item.put("url", "/page/" + item.get("id"));
			item.put("createTime", item.get("time"));
		}
		List<Map<String, Object>> ex = (List<Map<String, Object>>) d.get("expos");
		for (int i = 0; i < ex.size() * rep; i++) {
			Map<String, Object> x = ex.get(i % ex.size());
			long start = t0 + (i - 2) * 7 * DAY;
			Map<String, Object> a = add(expos, "comiccon", obj("title", x.get("title") + (i < ex.size() ? "" : " 第" + (i / ex.size() + 1) + "届"),
					"startTime", start, "endTime", start + 2 * DAY, "address", x.get("address"), "content", x.get("content"),
					"createTime", str(t0 - (i + 1) * DAY), "type", "comiccon", "location", obj("lat", x.get("lat"), "lng", x.get("lng"))));
			a.put("thumbnail", img(str(a.get("id"))));
		}
		hot.addAll((List<String>) d.get("hot"));
		List<String> vps = (List<String>) d.get("viewpoints"), rs = (List<String>) d.get("responds");
		List<Map<String, Object>> tt = (List<Map<String, Object>>) d.get("topics");
		n = 0;
		for (int i = 0; i < tt.size() * rep; i++) {
			Map<String, Object> t = tt.get(i % tt.size());
			long created = t0 - (i + 1) * 2 * HOUR;
			Map<String, Object> topic = newTopic(authors.get(i % authors.size()), t.get("title") + (i < tt.size() ? "" : " (" + (i / tt.size() + 1) + ")"),
					str(t.get("content")), null, (List<Object>) t.get("tags"), created);
			topic.put("hot", (long) (tt.size() * rep - i));
			if (t.get("work") != null) ((List<Object>) topic.get("_entries")).add(entries.get((int) num(t.get("work")) + i / tt.size() * works.size() % entries.size()).get("id"));
			int count = vps.size() * (i == 0 ? 5 : 1);
			for (int v = 0; v < count; v++) {
				Map<String, Object> vp = newViewpoint(topic, authors.get((i + v + 1) % authors.size()), vps.get(v % vps.size()), null, created + (v + 1) * 60000L);
				for (int r = 0; r < (v % 2 == 0 ? rs.size() : 0); r++)
					newRespond(vp, authors.get((v + r) % authors.size()), rs.get(r), null, null, created + (v + 1) * 60000L + (r + 1) * 1000L);
				Map<String, Object> liker = authors.get((i + v) % authors.size());
				if (v % 3 == 0 && liker != users.get(vp.get("userId"))) {
					((Map<String, Object>) vp.get("_likes")).put(str(liker.get("id")), created + (v + 2) * 60000L);
					attitude(get(liker, "_att"), "viewpoint", str(vp.get("id")), "like", created + (v + 2) * 60000L);
				}
			}
		}
		for (Map<String, Object> k : (List<Map<String, Object>>) d.get("kototama")) {
			Map<String, Object> topic = newTopic(authors.get(0), str(k.get("title")), "", null, (List<Object>) k.get("tags"), t0 - (++n) * HOUR);
			topic.put("isKototama", true);
			topic.put("type", "kototama");
			List<String> dm = (List<String>) k.get("danmaku");
			for (int i = 0; i < dm.size() * rep; i++)
				newViewpoint(topic, authors.get(i % authors.size()), dm.get(i % dm.size()), null, t0 - n * HOUR + (i + 1) * 1000L);
		}
		List<Map<String, Object>> kt = kototamas();
		for (Map<String, Object> b : (List<Map<String, Object>>) d.get("banners")) {
			String content = b.get("kototama") != null ? str(kt.get((int) num(b.get("kototama"))).get("id"))
					: b.get("topic") != null ? str(topics.get((int) num(b.get("topic"))).get("id")) : str(b.get("content"));
			Map<String, Object> x = add(banners, "banner", obj("type", b.get("type"), "content", content, "width", 640L, "height", 300L));
			x.put("thumbnail", img(str(x.get("id"))));
			x.put("name", b.get("type"));
		}
		for (String e : (List<String>) d.get("eggs")) add(eggs, "egg", obj("title", e)).put("thumbnail", img("egg"));
		int i = 0;
		for (String s : (List<String>) d.get("notices"))
			add(notices, "notice", obj("userId", "system", "content", s, "publishTime", t0 - (++i) * DAY));
		for (Map<String, Object> g : (List<Map<String, Object>>) d.get("goods"))
			add(goods, "goods", obj("title", g.get("title"), "price", g.get("price"), "url", "/page/goods", "createTime", t0 - (++i) * DAY)).put("thumbnail", img("goods"));
	}

	private static String readData() throws IOException {
		String p = System.getProperty("cosmo.data");
		if (p != null) return new String(Files.readAllBytes(new File(p).toPath()), StandardCharsets.UTF_8);
		InputStream in = CosmoServer.class.getResourceAsStream("data.json");
		if (in != null) try (InputStream i = in) {
			return new String(readAll(i), StandardCharsets.UTF_8);
		}
		return new String(Files.readAllBytes(new File("stubs/com/yk/cosmo/server/data.json").toPath()), StandardCharsets.UTF_8);
	}

	private long nextWeekday(int day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t0);
		c.set(Calendar.HOUR_OF_DAY, 20);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, (day - (c.get(Calendar.DAY_OF_WEEK) - 1) + 7) % 7);
		return c.getTimeInMillis();
	}

	private Map<String, Object> newUser(String account, String nickname, String md5, String avatar) {
		Map<String, Object> u = add(new ArrayList<Map<String, Object>>(), "user", obj("account", account, "nickname", nickname, "signature", "", "type", "normal", "system", "0"));
		u.put("avatar", avatar.isEmpty() ? img(str(u.get("id"))) : avatar);
		u.put("thumbnail", u.get("avatar"));
		u.put("_pwd", md5);
		u.put("_skey", "");
		u.put("_logins", 0);
		for (String k : new String[] { "_favEntries", "_favTopics", "_favViewpoints", "_looked", "_lookedAt", "_att" }) u.put(k, new LinkedHashMap<String, Object>());
		users.put(str(u.get("id")), u);
		return u;
	}

	private Map<String, Object> newTopic(Map<String, Object> user, String title, String content, List<Object> images, List<Object> tags, long time) {
		Map<String, Object> t = add(topics, "groupTopic", obj("userId", user.get("id"), "title", title, "createTime", time, "updateTime", time,
				"operateTime", time, "hot", 0L, "isKototama", false, "type", "normal", "mark", "", "banner", "", "_entries", new ArrayList<Object>(), "_prefer", new HashSet<String>()));
		t.put("tags", tags == null ? new ArrayList<Object>() : tags);
		t.put("tag", ((List<?>) t.get("tags")).isEmpty() ? "" : ((List<?>) t.get("tags")).get(0));
		if (images == null) {
			images = new ArrayList<Object>();
			for (int i = content.indexOf("<MHBIMG>"); i >= 0; i = content.indexOf("<MHBIMG>", i + 1)) images.add(img(t.get("id") + "_" + images.size()) + "?size=400*300");
		}
		t.put("images", images);
		t.put("thumbnail", images.isEmpty() ? img(str(t.get("id"))) : str(images.get(0)).replaceAll("\\?.*", ""));
		t.put("content", content);
		return t;
	}

	private Map<String, Object> newViewpoint(Map<String, Object> topic, Map<String, Object> user, String content, List<Object> images, long time) {
		topic.put("updateTime", time);
		return add(viewpoints, "viewpoint", obj("topicId", topic.get("id"), "userId", user.get("id"), "content", content,
				"images", images == null ? new ArrayList<Object>() : images, "createTime", time, "updateTime", time, "mark", "", "_likes", new LinkedHashMap<String, Object>(), "_unlikes", new HashSet<String>()));
	}

	private Map<String, Object> newRespond(Map<String, Object> vp, Map<String, Object> user, String content, String atUid, String atRespondId, long time) {
		vp.put("updateTime", time);
		return add(responds, "respond", obj("viewpointId", vp.get("id"), "userId", user.get("id"), "content", content, "createTime", time,
				"atUid", str(atUid), "atRespondId", str(atRespondId), "isClosed", false));
	}

	private List<Map<String, Object>> kototamas() {
		List<Map<String, Object>> l = list();
		for (Map<String, Object> t : topics) if (Boolean.TRUE.equals(t.get("isKototama"))) l.add(t);
		return l;
	}

	// ---- views: the shapes the app's parsers read ----
	private Map<String, Object> user(Object id) {
		Map<String, Object> u = users.get(str(id));
		if (u == null) return obj("id", str(id), "nickname", "Cosmo", "avatar", img(str(id)), "type", "system", "system", "1");
		return obj("id", u.get("id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "signature", u.get("signature"),
				"thumbnail", u.get("thumbnail"), "type", u.get("type"), "system", u.get("system"));
	}

	private Map<String, Object> with(Map<String, Object> o, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(o);
		m.putAll(obj(kv));
		if (m.containsKey("userId") && !m.containsKey("user")) m.put("user", user(m.get("userId")));
		return m;
	}

	private List<Map<String, Object>> vpsOf(Object topicId) {
		List<Map<String, Object>> l = list();
		for (Map<String, Object> v : viewpoints) if (v.get("topicId").equals(topicId)) l.add(v);
		return l;
	}

	private List<Map<String, Object>> respondsOf(Object vpId) {
		List<Map<String, Object>> l = list();
		for (Map<String, Object> r : responds) if (r.get("viewpointId").equals(vpId)) l.add(r);
		return l;
	}

	private Map<String, Object> vpView(Map<String, Object> v) {
		int likes = get(v, "_likes") == null ? 0 : ((Map<?, ?>) v.get("_likes")).size(), unlikes = ((Set<?>) v.get("_unlikes")).size();
		int rc = respondsOf(v.get("id")).size();
		return with(v, "topicTitle", byId.get(v.get("topicId")).get("title"), "likeCount", (long) likes, "unlikeCount", (long) unlikes,
				"respondCount", (long) rc, "attitudeCount", (long) (likes + unlikes), "totalCount", (long) (likes + unlikes + rc));
	}

	private Map<String, Object> topicView(Map<String, Object> t) {
		List<Map<String, Object>> vps = vpsOf(t.get("id"));
		long total = vps.size();
		for (Map<String, Object> v : vps) total += respondsOf(v.get("id")).size();
		vps.sort((a, b) -> ((Map<?, ?>) b.get("_likes")).size() - ((Map<?, ?>) a.get("_likes")).size());
		List<Map<String, Object>> top = list();
		for (Map<String, Object> v : vps.subList(0, Math.min(2, vps.size()))) top.add(vpView(v));
		List<Map<String, Object>> es = list();
		for (Object id : (List<?>) t.get("_entries")) es.add(byId.get(id));
		Map<String, Object> m = with(t, "viewpointCount", (long) vps.size(), "totalCount", total, "topViewpoints", top, "entries", es);
		if (!top.isEmpty()) {
			m.put("topViewpoint", top.get(0));
			m.put("topViewpointId", top.get(0).get("id"));
		}
		return m;
	}

	private double score(Map<String, Object> e) {
		double sum = (Double) e.get("_score") * 10;
		int n = 10;
		for (Map<String, Object> c : comments)
			if (c.get("entryId").equals(e.get("id"))) {
				sum += Double.parseDouble(str(c.get("score")));
				n++;
			}
		return sum / n;
	}

	/** Entries of a category (or all), highest computed score first; the index + 1 is the rank. */
	private List<Map<String, Object>> ranking(String category) {
		List<Map<String, Object>> l = list();
		Map<Object, Double> s = new HashMap<Object, Double>();
		for (Map<String, Object> e : entries)
			if (category == null || category.isEmpty() || category.equals("all") || category.equals(e.get("category"))) {
				l.add(e);
				s.put(e.get("id"), score(e));
			}
		l.sort((a, b) -> Double.compare(s.get(b.get("id")), s.get(a.get("id"))));
		return l;
	}

	private long rankOf(Map<String, Object> e) {
		return ranking(str(e.get("category"))).indexOf(e) + 1;
	}

	// ---- paging ----
	/** Newest first by field; a cursor other than "0"/empty keeps items strictly older than it. */
	private static List<Map<String, Object>> older(List<Map<String, Object>> items, String field, String cursor, String count) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(items);
		l.sort((a, b) -> Long.compare(num(b.get(field)), num(a.get(field))));
		long c = num(cursor);
		List<Map<String, Object>> out = list();
		for (Map<String, Object> m : l)
			if ((c == 0 || num(m.get(field)) < c) && out.size() < size(count)) out.add(m);
		return out;
	}

	private static <T> List<T> page(List<T> l, String page, String count) {
		int from = (int) Math.min(l.size(), num(page) * size(count));
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size(count))));
	}

	private static int size(String count) {
		long n = num(count);
		return n <= 0 ? 20 : (int) n;
	}

	private <T> List<Map<String, Object>> map(List<Map<String, Object>> l, java.util.function.Function<Map<String, Object>, Map<String, Object>> f) {
		List<Map<String, Object>> out = list();
		for (Map<String, Object> m : l) out.add(f.apply(m));
		return out;
	}

	// ---- HTTP ----
	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getRawPath();
			byte[] body = readAll(x.getRequestBody());
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				byte[] b;
				synchronized (this) {
					b = uploads.get(name);
				}
				send(x, 200, "image/png", b != null ? b : png(name.hashCode()));
				return;
			}
			if (path.startsWith("/page/")) {
				send(x, 200, "text/html; charset=utf-8", ("<html><body><h3>Cosmo</h3><p>" + path.substring(6) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(x.getRequestURI().getRawQuery(), p);
			String ct = str(x.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("application/x-www-form-urlencoded") || ct.isEmpty() && !path.endsWith("/upload")) parseForm(new String(body, StandardCharsets.UTF_8), p);
			List<String> seg = new ArrayList<String>();
			for (String s : path.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, "UTF-8"));
			Object reply;
			synchronized (this) {
				reply = seg.size() > 0 && seg.get(0).equals("api") ? api(x.getRequestMethod(), seg.subList(1, seg.size()), p, body, ct) : null;
			}
			if (reply == null) {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = x.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + x.getLocalAddress().getPort();
			send(x, 200, "application/json; charset=utf-8", Json.write(reply, "http://" + host).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) o.write(buf, 0, n);
		return o.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("code", "1000");
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> code(String c) {
		return obj("code", c);
	}

	/** The signed-in user when uid and skey match, else null. */
	private Map<String, Object> me(Map<String, String> p) {
		Map<String, Object> u = users.get(str(p.get("uid")));
		return u != null && !str(u.get("_skey")).isEmpty() && u.get("_skey").equals(p.get("skey")) ? u : null;
	}

	private String login(Map<String, Object> u) {
		u.put("_skey", md5(u.get("id") + ":" + System.nanoTime()));
		return str(u.get("_skey"));
	}

	private Map<String, Object> account(String account) {
		for (Map<String, Object> u : users.values()) if (u.get("account").equals(account)) return u;
		return null;
	}

	private Object api(String method, List<String> s, Map<String, String> p, byte[] body, String ct) {
		String r = String.join("/", s), m = method.toUpperCase(Locale.ROOT);
		String a0 = s.size() > 0 ? s.get(0) : "";
		long now = Math.max(System.currentTimeMillis(), t0 + 1);
		Map<String, Object> me = me(p);
		String since = p.get("since"), count = p.get("count");
		// ---- account ----
		if (r.equals("user/register")) {
			if (account(str(p.get("account"))) != null) return code("1108");
			Map<String, Object> u = newUser(str(p.get("account")), str(p.get("nickname")), str(p.get("password")), "");
			return ok("user", userFull(u), "skey", login(u), "loginCount", 0L, "pushAlias", u.get("id"));
		}
		if (r.equals("user/login")) {
			String type = str(p.get("type")), acc = str(p.get("account"));
			Map<String, Object> u = account(acc);
			if (type.equals("QQ") || type.equals("tencentWeiXin") || type.equalsIgnoreCase("sinaWeibo")) {
				if (u == null) u = newUser(acc, str(p.get("nickname")), "", str(p.get("avatar")));
			} else if (u == null) return code("1103");
			else if (!u.get("_pwd").equals(p.get("password"))) return code("1104");
			long logins = num(u.get("_logins"));
			u.put("_logins", logins + 1);
			return ok("user", userFull(u), "skey", login(u), "loginCount", logins, "pushAlias", u.get("id"));
		}
		if (r.equals("user/password/validate") || r.equals("user/password/reset")) {
			Map<String, Object> u = account(str(p.get("account")));
			if (u == null || u.get("_question") == null || !u.get("_question").equals(p.get("questionId")) || !u.get("_answer").equals(p.get("answer")))
				return code("1002");
			if (r.endsWith("reset")) {
				u.put("_pwd", str(p.get("password")));
				login(u);
			}
			return ok();
		}
		if (r.equals("feedback")) {
			stored.add(obj("kind", "feedback", "uid", p.get("uid"), "content", p.get("content"), "version", p.get("version"), "time", now));
			return ok();
		}
		if (r.equals("db/search/report")) {
			stored.add(obj("kind", "searchReport", "uid", p.get("uid"), "key", p.get("key"), "time", now));
			return ok();
		}
		// ---- library (no sign-in needed) ----
		if (a0.equals("db")) {
			Object res = db(m, s, p, me, now);
			if (res != null) return res;
		}
		if (a0.equals("group") || a0.equals("kttm")) {
			Object res = group(m, s, p, me, now);
			if (res != null) return res;
		}
		if (r.equals("nav/main")) {
			List<Map<String, Object>> barrages = list();
			for (Map<String, Object> v : older(viewpoints, "createTime", "0", "20"))
				barrages.add(obj("id", v.get("id"), "name", v.get("content"), "type", "viewpoint", "content", v.get("id")));
			return ok("banners", banners, "barrages", barrages, "eggs", eggs);
		}
		if (r.equals("nav/topics")) {
			List<Map<String, Object>> l = older(topics, "operateTime", "0", "1000"), out = list();
			long c = num(since);
			int from = 0;
			while (c != 0 && from < l.size() && num(l.get(from).get("operateTime")) >= c) from++;
			if (from == l.size()) from = 0;
			for (Map<String, Object> t : l.subList(from, Math.min(l.size(), from + size(count)))) out.add(topicView(t));
			return ok("topics", out);
		}
		if (r.equals("nav/entries") || r.equals("recommend/home")) {
			List<Map<String, Object>> cards = list();
			for (Map<String, Object> t : older(topics, "updateTime", "0", "1000")) {
				boolean k = Boolean.TRUE.equals(t.get("isKototama"));
				cards.add(obj("id", t.get("id"), "name", t.get("title"), "title", t.get("title"), "subtitle", t.get("tag"), "description", t.get("content"),
						"thumbnail", t.get("thumbnail"), "width", 200L, "height", 200L + cards.size() % 3 * 60, "type", k ? "kototama" : "groupTopic",
						"content", t.get("id"), "cornerMark", k ? "言弹" : "", "cornerMarkColor", "#ff6699", "updateTime", t.get("updateTime"),
						"time", t.get("updateTime"), "skinType", "0", "appUrl", ""));
			}
			if (r.equals("recommend/home")) return ok("contents", page(cards, p.get("page"), count), "banners", banners);
			List<Map<String, Object>> out = list();
			long c = num(since);
			int from = 0;
			while (c > 1000 && from < cards.size() && num(cards.get(from).get("updateTime")) >= c) from++;
			if (c <= 1000) from = (int) (c * size(count));
			for (int i = 0; i < Math.min(size(count), cards.size()); i++) out.add(cards.get((from + i) % cards.size()));
			return ok("entries", out);
		}
		if (r.equals("upload/token")) {
			String t = md5("token" + System.nanoTime());
			tokens.add(t);
			return ok("domain", "/img", "uptoken", t);
		}
		if (r.equals("upload") && m.equals("POST")) return upload(p, body, ct);
		// a guest's personal area: airing works and recent topics to recommend (count 0: nothing new)
		if (me == null && r.equals("users/0/dynamic")) {
			List<Map<String, Object>> air = list();
			for (Map<String, Object> e : entries) if (e.get("_day") != null && air.size() < 6) air.add(with(e, "type", "0"));
			return ok("tabs", Arrays.asList(obj("type", "onair", "count", 0L, "contents", air),
					obj("type", "group", "count", 0L, "contents", obj("topTopics", obj("count", 0L, "contents", older(topics, "createTime", "0", "3"))))));
		}
		if (me == null && r.equals("users/0/dynamic/comiccon")) return ok("activities", older(expos, "startTime", since, count));
		// ---- everything below needs a signed-in user ----
		if (me == null) return a0.equals("users") || a0.equals("user") ? code("1002") : null;
		if (r.equals("user/profile")) {
			for (String k : new String[] { "nickname", "avatar", "signature" }) if (p.get(k) != null) me.put(k, p.get(k));
			me.put("thumbnail", me.get("avatar"));
			if (p.get("questionId") != null) {
				me.put("_question", p.get("questionId"));
				me.put("_answer", str(p.get("answer")));
			}
			return ok("user", userFull(me));
		}
		if (r.equals("user/sync")) {
			me.put("_sync", p.get("time"));
			return ok("time", String.valueOf(now), "skey", me.get("_skey"), "pushAlias", me.get("id"), "pushTags", Arrays.asList("cosmo"),
					"sharedComments", false, "sharedFavorites", false);
		}
		if (r.equals("user/attitudes")) {
			String type = str(p.get("type"));
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			Map<String, Object> att = get(get(me, "_att"), type);
			if (att != null) for (Map.Entry<String, Object> e : att.entrySet()) {
				Object[] v = (Object[]) e.getValue();
				if ((Long) v[1] > num(p.get("since"))) out.put(e.getKey(), v[0]);
			}
			return ok("type", type, "serverTime", now, "attitudes", out);
		}
		if (r.equals("user/location")) {
			me.put("_location", new HashMap<String, String>(p));
			stored.add(obj("kind", "location", "uid", me.get("id"), "lat", p.get("lat"), "lng", p.get("lng"), "city", p.get("city"), "time", now));
			return ok();
		}
		if (r.equals("user/messages")) {
			List<Map<String, Object>> msgs = list();
			for (Map<String, Object> e : events(me, "toLikes")) msgs.add(obj("type", "like", "to", me.get("id"), "id", e.get("viewpointId"), "time", e.get("time"),
					"description", "赞了你的观点", "user", e.get("likeUser"), "object", vpView(byId.get(e.get("viewpointId")))));
			for (Map<String, Object> e : events(me, "toViewpoints")) msgs.add(obj("type", "respond", "to", me.get("id"), "id", e.get("respondId"), "time", e.get("time"),
					"description", "回应了你", "user", e.get("respondUser"), "object", vpView(byId.get(e.get("viewpointId")))));
			for (Map<String, Object> e : events(me, "toTopics")) msgs.add(obj("type", "viewpoint", "to", me.get("id"), "id", e.get("viewpointId"), "time", e.get("time"),
					"description", "在你的话题下发表了观点", "user", e.get("viewpointUser"), "object", vpView(byId.get(e.get("viewpointId")))));
			return ok("messages", older(msgs, "time", "0", "100"));
		}
		if (a0.equals("users") && s.size() >= 3) return users(s, p, me, now);
		return null;
	}

	private Map<String, Object> userFull(Map<String, Object> u) {
		Map<String, Object> v = user(u.get("id"));
		v.put("account", u.get("account"));
		return v;
	}

	private Object upload(Map<String, String> p, byte[] body, String ct) {
		byte[] file = body;
		int b = ct.indexOf("boundary=");
		if (b >= 0) {
			String boundary = "--" + ct.substring(b + 9).replace("\"", ""), raw = new String(body, StandardCharsets.ISO_8859_1);
			file = null;
			for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h), val = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
				java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!n.find()) continue;
				if (head.contains("filename=")) file = val.getBytes(StandardCharsets.ISO_8859_1);
				else p.put(n.group(1), new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		if (!tokens.contains(str(p.get("token"))) || file == null || file.length == 0) return code("1002");
		String key = p.get("key") != null && !p.get("key").isEmpty() ? p.get("key") : "up_" + (++seq) + ".png";
		uploads.put(key, file);
		boolean isPng = file.length > 24 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
		long w = isPng ? ((file[16] & 255L) << 24 | (file[17] & 255) << 16 | (file[18] & 255) << 8 | (file[19] & 255)) : 0;
		long h = isPng ? ((file[20] & 255L) << 24 | (file[21] & 255) << 16 | (file[22] & 255) << 8 | (file[23] & 255)) : 0;
		return ok("key", key, "name", key, "size", String.valueOf(file.length), "w", String.valueOf(w), "h", String.valueOf(h), "url", "/img/" + key);
	}

	/** What happened to the user's posts: likes on, responds to, replies at, and viewpoints on them. */
	private List<Map<String, Object>> events(Map<String, Object> me, String kind) {
		Object uid = me.get("id");
		List<Map<String, Object>> l = list();
		if (kind.equals("toLikes")) {
			for (Map<String, Object> v : viewpoints)
				if (uid.equals(v.get("userId"))) for (Map.Entry<String, Object> e : ((Map<String, Object>) get(v, "_likes")).entrySet())
					if (!e.getKey().equals(uid)) l.add(obj("likeUser", user(e.getKey()), "viewpointId", v.get("id"), "time", e.getValue(), "viewpoint", vpView(v), "_vpTime", v.get("createTime")));
		} else if (kind.equals("toViewpoints")) {
			for (Map<String, Object> rs : responds) {
				Map<String, Object> v = byId.get(rs.get("viewpointId")), at = byId.get(rs.get("atRespondId"));
				boolean reply = at != null && uid.equals(at.get("userId"));
				if (!uid.equals(rs.get("userId")) && v != null && (reply || uid.equals(v.get("userId")))) {
					Map<String, Object> e = obj("respondUser", user(rs.get("userId")), "viewpointId", v.get("id"), "respondId", rs.get("id"),
							"time", rs.get("createTime"), "action", reply ? "reply" : "respond", "respond", rs);
					if (reply) e.put("atRespond", with(at, "_id", at.get("id"), "atUid", at.get("atUid")));
					l.add(e);
				}
			}
		} else if (kind.equals("toTopics")) {
			for (Map<String, Object> v : viewpoints) {
				Map<String, Object> t = byId.get(v.get("topicId"));
				if (uid.equals(t.get("userId")) && !uid.equals(v.get("userId")) && !Boolean.TRUE.equals(t.get("isKototama")))
					l.add(obj("viewpointUser", user(v.get("userId")), "topicId", t.get("id"), "viewpointId", v.get("id"), "time", v.get("createTime"), "viewpoint", vpView(v)));
			}
		} else if (kind.equals("topTopics")) {
			for (Map<String, Object> t : topics)
				if (uid.equals(t.get("userId")) && !((Set<?>) t.get("_prefer")).isEmpty()) l.add(with(t, "time", t.get("operateTime")));
		}
		return l;
	}

	private Object users(List<String> s, Map<String, String> p, Map<String, Object> me, long now) {
		String kind = s.get(2), sub = s.size() > 3 ? s.get(3) : "", since = p.get("since"), count = p.get("count");
		boolean mine = s.get(1).equals(me.get("id"));
		if (!mine && !kind.equals("posts") && !kind.equals("comments")) return code("1002");
		if (kind.equals("dynamic") && sub.isEmpty()) {
			long last = num(p.get("time"));
			List<Map<String, Object>> tabs = list(), onair = onair(me);
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			long groupCount = 0;
			for (String k : new String[] { "toTopics", "toViewpoints", "topTopics", "toLikes" }) {
				List<Map<String, Object>> ev = events(me, k);
				long c = newer(ev, "time", last);
				groupCount += c;
				group.put(k, obj("count", c, "contents", older(ev, "time", "0", "5")));
			}
			// each row counts what came after the last look: an on-air work's latest airing, news, expos, notices
			for (Map<String, Object> o : onair) o.put("_aired", num(o.get("airtime")) - (num(o.get("airtime")) > now ? 7 * DAY : 0));
			long air = newer(onair, "_aired", last), nw = newer(news, "time", last), cons = newer(expos, "createTime", last), sys = newer(notices, "publishTime", last);
			// the personal area tells the user's own follows ("user") from recommendations
			tabs.add(obj("type", "onair", "count", air, "contents", map(onair, o -> with(o, "type", "user"))));
			tabs.add(obj("type", "group", "count", groupCount, "contents", group));
			tabs.add(obj("type", "system", "count", sys, "contents", map(notices, n -> with(n))));
			tabs.add(obj("type", "news", "count", nw, "contents", older(news, "time", "0", "3")));
			tabs.add(obj("type", "comiccon", "count", cons, "contents", older(expos, "startTime", "0", "3")));
			tabs.add(obj("type", "goods", "count", (long) goods.size(), "contents", goods));
			// the time of this look when something came since the last one: "mark all read" covers what it showed
			return ok("time", groupCount + air + nw + cons + sys > 0 ? now : last, "serverTime", now, "tabs", tabs);
		}
		if (kind.equals("dynamic") && sub.equals("group") && s.size() > 4) {
			String g = s.get(4);
			List<Map<String, Object>> l = older(events(me, g), g.equals("toLikes") ? "_vpTime" : "time", since, count);
			return ok(g.equals("topTopics") ? "topics" : g, l);
		}
		if (kind.equals("dynamic")) {
			if (sub.equals("onair")) return ok("entries", older(onair(me), "airtime", since, count));
			if (sub.equals("comiccon")) return ok("activities", older(expos, "startTime", since, count));
			if (sub.equals("news")) return ok("news", older(news, "time", since, count));
			if (sub.equals("system")) return ok("notices", map(older(notices, "publishTime", since, count), n -> with(n)));
		}
		if (kind.equals("favorites")) {
			String key = sub.equals("entries") ? "_favEntries" : sub.equals("topics") ? "_favTopics" : "_favViewpoints";
			List<Map<String, Object>> l = list();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) get(me, key)).entrySet()) {
				Map<String, Object> o = byId.get(e.getKey());
				if (o != null) l.add(with(sub.equals("viewpoints") ? vpView(o) : o, "favoriteTime", e.getValue()));
			}
			return ok(sub, older(l, "favoriteTime", since, count));
		}
		if (kind.equals("posts")) {
			List<Map<String, Object>> src = sub.equals("responds") ? responds : sub.equals("topics") ? topics : viewpoints, l = list();
			for (Map<String, Object> o : src)
				if (s.get(1).equals(o.get("userId")) && !Boolean.TRUE.equals(byId.get(o.containsKey("topicId") ? o.get("topicId") : o.get("id")).get("isKototama")))
					l.add(sub.equals("viewpoints") ? vpView(o) : with(o, "isClosed", false));
			return ok(sub, older(l, "createTime", since, count));
		}
		if (kind.equals("comments")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> c : comments) if (s.get(1).equals(c.get("userId"))) l.add(with(c, "entry", byId.get(c.get("entryId"))));
			return ok("comments", older(l, "createTime", since, count));
		}
		return null;
	}

	private static long newer(List<Map<String, Object>> items, String field, long last) {
		long c = 0;
		for (Map<String, Object> m : items) if (num(m.get(field)) > last) c++;
		return c;
	}

	/** Favorited entries that air weekly, as onair rows; "type" 1 once every serial was punched. */
	private List<Map<String, Object>> onair(Map<String, Object> me) {
		List<Map<String, Object>> l = list();
		for (String id : ((Map<String, Object>) get(me, "_favEntries")).keySet()) {
			Map<String, Object> e = byId.get(id);
			if (e != null && e.get("_day") != null) {
				Set<?> looked = (Set<?>) ((Map<String, Object>) get(me, "_looked")).get(id);
				l.add(with(e, "type", looked != null && looked.size() >= (Integer) e.get("_serials") ? "1" : "0"));
			}
		}
		return l;
	}

	private Object db(String m, List<String> s, Map<String, String> p, Map<String, Object> me, long now) {
		String r = String.join("/", s), since = p.get("since"), count = p.get("count");
		if (r.equals("db/categories")) return ok("categories", categories);
		if (s.size() == 3 && s.get(1).equals("categories")) {
			for (Map<String, Object> c : categories)
				if (c.get("tag").equals(s.get(2))) return ok("category", c, "secondCategories", c.get("_subs"));
			return ok("secondCategories", list());
		}
		if (r.equals("db/ranking")) {
			List<Map<String, Object>> l = ranking(p.get("category")), out = list();
			for (int i = (int) Math.max(0, num(p.get("rank"))); i < l.size() && out.size() < size(count); i++) out.add(with(l.get(i), "rank", (long) i + 1));
			return ok("entries", out);
		}
		if (r.equals("db/entries") && m.equals("GET")) return ok("entries", older(entries, "createTime", since, count));
		if (r.equals("db/news")) return ok("news", older(news, "time", since, count));
		if (r.equals("db/comiccon")) {
			return ok("activities", older(expos, "startTime", since, count));
		}
		if (r.equals("db/onair")) {
			int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, day = (int) num(p.get("day"));
			List<Map<String, Object>> l = list();
			for (Map<String, Object> e : entries) if (e.get("_day") != null && (day == 9 ? today : day) == (Integer) e.get("_day")) l.add(e);
			if (day == 9 && l.isEmpty()) for (Map<String, Object> e : entries) if (e.get("_day") != null) l.add(e);
			return ok("today", (long) today, "entries", page(l, p.get("page"), count));
		}
		if (r.equals("db/search")) {
			String cat = str(p.get("category")), key = p.get("key");
			if (key != null) key = key.replace("%20", " ").trim();
			if (key != null && (key.isEmpty() || key.length() > 40)) return code("1003");
			if (key != null) searchCount.merge(key, 1, Integer::sum);
			List<Map<String, Object>> l = list();
			Map<Object, Integer> per = new HashMap<Object, Integer>();
			for (Map<String, Object> e : entries) {
				boolean inCat = cat.equals("all") || cat.equals(e.get("category")) || cat.equals(e.get("secondCategory"));
				boolean match = key == null || (e.get("name") + " " + e.get("cnName") + " " + e.get("author")).toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
				if (inCat && match && (!cat.equals("all") || per.merge(e.get("category"), 1, Integer::sum) <= size(count))) l.add(e);
			}
			return ok("entries", cat.equals("all") ? l : page(l, p.get("page"), count));
		}
		if (r.equals("db/search/hot")) {
			List<String> l = new ArrayList<String>(hot);
			for (String k : searchCount.keySet()) if (!l.contains(k)) l.add(k);
			l.sort((a, b) -> searchCount.getOrDefault(b, 0) - searchCount.getOrDefault(a, 0));
			return ok("keywords", l.subList(0, Math.min(l.size(), size(count))));
		}
		if (r.equals("db/guide")) {
			List<Map<String, Object>> l = ranking(p.get("category"));
			return ok("entries", l.subList(0, Math.min(l.size(), size(count))));
		}
		if (r.equals("db/favorites") && me != null) {
			for (String id : str(p.get("ids")).split(",")) if (byId.containsKey(id.trim())) ((Map<String, Object>) get(me, "_favEntries")).put(id.trim(), now);
			return ok();
		}
		if (s.size() < 3 || !s.get(1).equals("entries")) return null;
		Map<String, Object> e = byId.get(s.get(2));
		if (e == null || !entries.contains(e) && !"character".equals(e.get("category"))) return code("1002");
		String tab = s.size() > 3 ? s.get(3) : "";
		String id = str(e.get("id"));
		boolean fav = me != null && ((Map<String, Object>) get(me, "_favEntries")).containsKey(id);
		if (tab.isEmpty()) return entryDetail(e, fav, me);
		if (tab.equals("serials")) return ok("serials", serials(e), "entry", e, "source", e.get("source"), "isFavorite", fav);
		if (tab.equals("roles")) return ok("entries", older(roles(e), "createTime", since, count));
		if (tab.equals("comments") && m.equals("GET")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> c : comments) if (c.get("entryId").equals(id)) l.add(with(c));
			return ok("comments", older(l, "createTime", since, count));
		}
		if (tab.equals("topics")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> t : topics) if (((List<?>) t.get("_entries")).contains(id)) l.add(t);
			return ok("topics", map(older(l, "createTime", since, count), this::topicView));
		}
		if (tab.equals("news")) return ok("news", page(newsOf(id), since, count));
		if (tab.equals("productions") || tab.equals("related")) return ok("entries", older(relatedOf(e, tab.equals("productions")), tab.equals("productions") ? "publishTime" : "createTime", since, count));
		if (tab.equals("images")) return ok("images", previews(e, now));
		if (tab.equals("looked")) {
			Set<?> l = me == null ? null : (Set<?>) ((Map<String, Object>) get(me, "_looked")).get(id);
			return ok("lookedSerialNames", l == null ? new ArrayList<Object>() : new ArrayList<Object>(l));
		}
		if (tab.equals("report")) {
			stored.add(obj("kind", "chapterReport", "uid", p.get("uid"), "entryId", id, "chapters", p.get("chapters"), "content", p.get("content"), "time", now));
			return ok();
		}
		if (me == null) return code("1002");
		if (tab.equals("punchcard")) {
			Map<String, Object> looked = get(me, "_looked");
			if (!looked.containsKey(id)) looked.put(id, new LinkedHashSet<String>());
			Set<String> set = (Set<String>) looked.get(id);
			String name = str(p.get("name"));
			boolean record = set.add(name) || !set.remove(name);
			((Map<String, Object>) get(me, "_lookedAt")).put(id, now);
			return ok("isRecord", record);
		}
		if (tab.equals("favorite")) {
			Map<String, Object> f = get(me, "_favEntries");
			if (f.remove(id) == null) f.put(id, now);
			return ok("isFavorite", f.containsKey(id));
		}
		if (tab.equals("comments")) {
			double score = Double.parseDouble("0" + str(p.get("score")).replaceAll("[^0-9.]", ""));
			if (score > 10) return code("1002");
			add(comments, "comment", obj("entryId", id, "userId", me.get("id"), "content", str(p.get("content")), "score", String.format(Locale.ROOT, "%.1f", score), "createTime", now));
			return ok();
		}
		return null;
	}

	private static Map<String, Object> keyValue(Object key, Object display, String type, String link) {
		return obj("key", key, "value", obj("display", display, "link", link, "type", type));
	}

	private Map<String, Object> entryDetail(Map<String, Object> e, boolean fav, Map<String, Object> me) {
		List<Map<String, Object>> tabs = list(), details = list(), others = list(), staffs = list(), specs = list();
		String[][] kv = { { "作者", str(e.get("author")), "innerLink", "/page/author" }, { "原名", str(e.get("originalName")), "", "" },
				{ "分类", str(e.get("category")), "", "" } };
		for (String[] d : kv) {
			details.add(keyValue(d[0], d[1], d[2], d[3]));
			others.add(obj("key", d[0], "value", d[1]));
		}
		Map<String, Object> seed = e.containsKey("_seed") ? get(e, "_seed") : obj(), work = get(e, "_work");
		if (seed.get("staffs") != null) for (List<String> x : (List<List<String>>) seed.get("staffs")) staffs.add(keyValue(x.get(0), x.get(1), "innerLink", "/page/staff"));
		if (seed.get("specifications") != null) for (List<String> x : (List<List<String>>) seed.get("specifications")) specs.add(keyValue(x.get(0), x.get(1), "", ""));
		int cc = 0;
		for (Map<String, Object> c : comments) if (c.get("entryId").equals(e.get("id"))) cc++;
		tabs.add(obj("type", "details", "contents", details));
		if (!specs.isEmpty()) tabs.add(obj("type", "specifications", "contents", specs));
		if (Boolean.TRUE.equals(seed.get("resource"))) tabs.add(obj("type", "resource"));
		if (work == null) tabs.add(obj("type", "grade", "contents", obj("commentCount", (long) cc, "rank", rankOf(e), "score", String.format(Locale.ROOT, "%.1f", score(e)))));
		int n = (Integer) e.get("_serials");
		// the asking user's own punch cards
		Set<?> looked = me == null ? null : (Set<?>) ((Map<String, Object>) get(me, "_looked")).get(e.get("id"));
		long lastOp = me == null ? 0 : num(((Map<String, Object>) get(me, "_lookedAt")).get(e.get("id")));
		if (n > 0) tabs.add(obj("type", "broadcast", "contents", obj("lastOpTime", lastOp, "opCount", (long) (looked == null ? 0 : looked.size()), "totalCount", (long) n)));
		tabs.add(obj("type", "roles", "contents", roles(e)));
		if (!staffs.isEmpty()) tabs.add(obj("type", "staffs", "contents", staffs));
		List<Map<String, Object>> nw = newsOf(str(e.get("id")));
		tabs.add(obj("type", "news", "contents", nw.subList(0, Math.min(3, nw.size()))));
		List<Map<String, Object>> tl = list();
		for (Map<String, Object> t : topics)
			if (((List<?>) t.get("_entries")).contains(e.get("id"))) tl.add(obj("id", t.get("id"), "title", t.get("title"), "thumbnail", t.get("thumbnail"),
					"discussCount", topicView(t).get("totalCount"), "createTime", t.get("createTime")));
		tabs.add(obj("type", "topics", "contents", tl));
		tabs.add(obj("type", "goods", "contents", goods));
		tabs.add(obj("type", "related", "contents", relatedOf(e, false)));
		List<Map<String, Object>> pr = list();
		for (Map<String, Object> x : work != null ? Arrays.asList(work) : relatedOf(e, true)) pr.add(with(x, "job", work != null ? "出自" : "原作", "spiderId", x.get("id")));
		tabs.add(obj("type", "productions", "contents", pr));
		return ok("category", e.get("category"), "isFavorite", fav, "basic", obj("backgroundImage", img("bg_" + e.get("id")), "thumbnail", e.get("thumbnail"),
				"name", e.get("name"), "cnName", e.get("cnName"), "others", others, "previews", previews(e, num(e.get("createTime")))), "tabs", tabs);
	}

	private List<Map<String, Object>> serials(Map<String, Object> e) {
		List<Map<String, Object>> l = list();
		for (int i = 1; i <= (Integer) e.get("_serials"); i++)
			l.add(obj("id", e.get("id") + "_s" + i, "type", "normal", "index", (long) i, "name", "第" + i + "话", "status", "", "urls", obj("cosmo", "/page/" + e.get("id") + "_" + i)));
		return l;
	}

	private List<Map<String, Object>> roles(Map<String, Object> e) {
		List<Map<String, Object>> l = list();
		List<?> names = (List<?>) e.get("_roles");
		for (int i = 0; names != null && i < names.size(); i++) {
			String rid = e.get("id") + "_r" + i;
			l.add(obj("id", rid, "name", names.get(i), "cnName", names.get(i), "spiderId", rid, "avatar", img(rid), "createTime", num(e.get("createTime")) - i,
					"tags", Arrays.asList(e.get("cnName")), "details", Arrays.asList(obj("key", "出自", "value", obj("display", e.get("cnName"), "type", "", "link", "")))));
		}
		return l;
	}

	private List<Map<String, Object>> newsOf(String entryId) {
		List<Map<String, Object>> l = list();
		for (Map<String, Object> n : news) if (entryId.equals(n.get("_entry"))) l.add(n);
		return l;
	}

	/** Other works by the same author (productions) or of the same category (related). */
	private List<Map<String, Object>> relatedOf(Map<String, Object> e, boolean byAuthor) {
		List<Map<String, Object>> l = list();
		String k = byAuthor ? "author" : "secondCategory";
		for (Map<String, Object> x : entries) if (x != e && x.get(k).equals(e.get(k)) && l.size() < 20) l.add(x);
		return l;
	}

	private List<Map<String, Object>> previews(Map<String, Object> e, long time) {
		List<Map<String, Object>> l = list();
		for (int i = 0; i < 6; i++) {
			String u = "/img/" + e.get("id") + "_p" + i + ".png";
			l.add(obj("thumbnail", u, "url", u, "normal", u, "type", "", "entryId", e.get("id"), "index", (long) i, "width", 640L, "height", 360L,
					"source", "cosmo", "author", e.get("author"), "createTime", time));
		}
		return l;
	}

	private Object group(String m, List<String> s, Map<String, String> p, Map<String, Object> me, long now) {
		String r = String.join("/", s), since = p.get("since"), count = p.get("count");
		String id = s.size() > 2 ? s.get(2) : "";
		if (r.equals("group/topics/recent")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> t : topics) if (!Boolean.TRUE.equals(t.get("isKototama"))) l.add(t);
			return ok("topics", map(older(l, "createTime", since, count), this::topicView));
		}
		if (r.equals("group/topics/best")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> t : topics) if (!Boolean.TRUE.equals(t.get("isKototama"))) l.add(t);
			l.sort((a, b) -> Long.compare(num(b.get("hot")), num(a.get("hot"))));
			return ok("topics", map(page(l, p.get("page"), count), this::topicView));
		}
		if (r.equals("group/viewpoints")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> v : viewpoints) if (!Boolean.TRUE.equals(byId.get(v.get("topicId")).get("isKototama"))) l.add(v);
			return ok("viewpoints", map(older(l, "createTime", since, count), this::vpView));
		}
		if (r.equals("group/search")) {
			String key = str(p.get("key")).replace("%20", " ").trim();
			if (key.length() < 1 || key.length() > 40) return code("1003");
			List<Map<String, Object>> l = list();
			for (Map<String, Object> t : topics)
				if ((t.get("title") + " " + t.get("content")).contains(key)) l.add(obj("type", "groupTopic", "id", t.get("id"), "content", t.get("title")));
			for (Map<String, Object> v : viewpoints)
				if (str(v.get("content")).contains(key)) l.add(obj("type", "viewpoint", "id", v.get("id"), "content", v.get("content")));
			return ok("results", l);
		}
		if (r.equals("kttm/banners")) {
			List<Map<String, Object>> l = list();
			for (Map<String, Object> t : kototamas()) l.add(obj("id", t.get("id"), "type", "kototama", "content", t.get("id"), "thumbnail", t.get("thumbnail"), "title", t.get("title")));
			return ok("banners", l);
		}
		if (r.equals("kttm/topics")) return ok("topics", map(older(kototamas(), "createTime", since, count), this::topicView));
		if (r.equals("group/topics") && m.equals("POST")) {
			if (me == null) return code("1002");
			if (str(p.get("title")).trim().isEmpty()) return code("1002");
			Map<String, Object> t = newTopic(me, p.get("title"), str(p.get("content")), split(p.get("images")), split(p.get("tags")), now);
			for (Object e : split(p.get("entries"))) if (byId.containsKey(e)) ((List<Object>) t.get("_entries")).add(e);
			return ok("topic", topicView(t));
		}
		Map<String, Object> o = byId.get(id);
		boolean isTopic = s.size() > 1 && (s.get(1).equals("topics") || s.get(1).equals("groupTopic")) && o != null && topics.contains(o);
		boolean isVp = s.size() > 1 && (s.get(1).equals("viewpoints") || s.get(1).equals("viewpoint")) && o != null && viewpoints.contains(o);
		boolean isResp = s.size() > 1 && s.get(1).equals("responds") && o != null && responds.contains(o);
		String tail = s.size() > 3 ? s.get(3) : "";
		if (!isTopic && !isVp && !isResp) return s.size() > 2 ? code("1002") : null;
		Map<String, Object> att = me == null ? null : get(me, "_att");
		if (m.equals("GET")) {
			if (isTopic && tail.isEmpty())
				return ok("topic", topicView(o), "isFavorite", me != null && ((Map<?, ?>) get(me, "_favTopics")).containsKey(id));
			if (isTopic && tail.equals("viewpoints")) {
				List<Map<String, Object>> l = older(vpsOf(id), "createTime", "0", "100000");
				if (str(p.get("sort")).equals("hot")) l.sort((a, b) -> ((Map<?, ?>) b.get("_likes")).size() - ((Map<?, ?>) a.get("_likes")).size());
				return ok("viewpoints", map(page(l, p.get("page"), count), this::vpView));
			}
			if (isTopic && tail.equals("danmas")) return ok("viewpoints", map(older(vpsOf(id), "createTime", since, count), v -> with(v)));
			if (isVp && tail.isEmpty())
				return ok("viewpoint", vpView(o), "isFavorite", me != null && ((Map<?, ?>) get(me, "_favViewpoints")).containsKey(id));
			if (isVp && tail.equals("responds")) return ok("responds", map(older(respondsOf(id), "createTime", since, count), x -> with(x)));
			return null;
		}
		if (me == null) return code("1002");
		if (tail.equals("favorite")) {
			Map<String, Object> f = get(me, isTopic ? "_favTopics" : "_favViewpoints");
			if (f.remove(id) == null) f.put(id, now);
			return ok("isFavorite", f.containsKey(id));
		}
		if (isTopic && tail.equals("prefer")) {
			if (!((Set<String>) o.get("_prefer")).add(str(me.get("id")))) return code("1301");
			o.put("hot", num(o.get("hot")) + 1);
			o.put("operateTime", now);
			attitude(att, "groupTopic", id, "prefer", now);
			return ok("hot", o.get("hot"));
		}
		if (isVp && tail.equals("like")) {
			Map<String, Object> likes = get(o, "_likes");
			((Set<?>) o.get("_unlikes")).remove(me.get("id"));
			String a = likes.remove(str(me.get("id"))) == null ? "like" : "none";
			if (a.equals("like")) likes.put(str(me.get("id")), now);
			attitude(att, "viewpoint", id, a, now);
			return ok("attitude", a);
		}
		if (isResp && m.equals("DELETE")) {
			if (!me.get("id").equals(o.get("userId"))) return code("1002");
			responds.remove(o);
			byId.remove(id);
			return ok();
		}
		String content = str(p.get("content")).trim();
		if (m.equals("POST") && content.isEmpty() && !tail.equals("viewpoints")) return code("1002");
		if (isTopic && (tail.equals("viewpoints") || tail.equals("danmas"))) {
			if (tail.equals("danmas") && content.length() > 100) return code("1002");
			Map<String, Object> v = newViewpoint(o, me, content, split(p.get("images")), now);
			return ok("viewpoint", vpView(v), "id", v.get("id"));
		}
		if (isVp && tail.equals("responds")) {
			Map<String, Object> rs = newRespond(o, me, content, p.get("atUid"), p.get("atRespondId"), now);
			return ok("respond", with(rs), "id", rs.get("id"));
		}
		return null;
	}

	private static void attitude(Map<String, Object> att, String type, String id, String value, long now) {
		if (!att.containsKey(type)) att.put(type, new LinkedHashMap<String, Object>());
		((Map<String, Object>) att.get(type)).put(id, new Object[] { value, now });
	}

	private static List<Object> split(String s) {
		List<Object> l = new ArrayList<Object>();
		if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
		return l;
	}

	/** A plain 48x48 PNG of one colour taken from seed. */
	static byte[] png(int seed) {
		try {
			int w = 48;
			byte[] raw = new byte[w * (w * 3 + 1)];
			for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) {
				int o = y * (w * 3 + 1) + 1 + x * 3;
				raw[o] = (byte) (96 + (seed & 127));
				raw[o + 1] = (byte) (96 + (seed >> 8 & 127));
				raw[o + 2] = (byte) (96 + (seed >> 16 & 127));
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			byte[] z = new byte[raw.length + 64];
			int zn = d.deflate(z);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", Arrays.copyOf(z, zn));
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		for (long v : new long[] { data.length, -1, crc.getValue() }) {
			if (v == -1) {
				out.write(t);
				out.write(data);
			} else out.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
		}
	}
}
