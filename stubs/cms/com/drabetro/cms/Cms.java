/*
 * CMS stand-in (tests and the start command): stands in for the news CMS behind
 * index.php?app=mobile&controller=C&action=A. This file holds its state in memory, seeded
 * from cms-seed.json, and does the work of each controller/action: paging with "more",
 * search, content by id, comments, votes, members, uploads, sign-ups, tips, feedback,
 * weibo, weather, push queues and the offline zip. CmsServer puts it on HTTP.
 */
package com.drabetro.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class Cms {

	static final int PAGE_SIZE = 5;
	static final int WEIBO_PAGE_SIZE = 5;

	/** An uploaded file kept by the stand-in. */
	public static class Upload {
		public final int aid;
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Upload(int aid, String filename, String contentType, byte[] bytes) {
			this.aid = aid;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** A file part of a request. */
	public static class Part {
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		public Part(String filename, String contentType, byte[] bytes) {
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** What a call needs from its HTTP request. */
	public interface Req {
		String param(String name);

		List<Part> files(String name);

		/** http://host:port of this server, as the client reached it. */
		String base();

		String ip();
	}

	/** A non-JSON answer (zip, HTML). */
	public static class Binary {
		public final String contentType;
		public final String filename;
		public final byte[] bytes;

		Binary(String contentType, String filename, byte[] bytes) {
			this.contentType = contentType;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	private final long started = now();
	private final Random random = new Random(7);

	private Map<String, Object> splash;
	private final List<Map<String, Object>> columns;
	private final List<Map<String, Object>> items;
	private final List<Map<String, Object>> comments;
	private final List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
	private final Map<String, Object> weiboUser;
	private final List<Map<String, Object>> weiboPosts;
	private final List<Map<String, Object>> weiboComments;
	private final List<Map<String, Object>> apps;
	private final List<Map<String, Object>> cities;
	private final Map<String, Object> weather;
	private final List<Map<String, Object>> pushSeed;

	private final Map<String, List<Map<String, Object>>> pushQueues = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final Map<Integer, Upload> uploads = new LinkedHashMap<Integer, Upload>();
	private final List<Map<String, Object>> tips = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> signups = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> mailbox = new ArrayList<Map<String, Object>>();
	private final Set<String> supported = new HashSet<String>();
	private final Set<String> reported = new HashSet<String>();
	private final Set<String> voted = new HashSet<String>();
	private int nextAid = 1;
	private int nextCommentId = 1;
	private int nextUserId = 1;

	public Cms(String seedJson) {
		Map<String, Object> seed = (Map<String, Object>) CmsJson.parse(seedJson);
		splash = (Map<String, Object>) seed.get("splash");
		columns = list(seed.get("columns"));
		items = list(seed.get("items"));
		comments = list(seed.get("comments"));
		Map<String, Object> weibo = (Map<String, Object>) seed.get("weibo");
		weiboUser = (Map<String, Object>) weibo.get("user");
		weiboPosts = list(weibo.get("posts"));
		weiboComments = list(weibo.get("comments"));
		apps = list(seed.get("apps"));
		cities = list(seed.get("cities"));
		weather = (Map<String, Object>) seed.get("weather");
		pushSeed = list(seed.get("push"));
		// 时间：种子里是多少分钟前
		for (Map<String, Object> item : items) {
			long published = started - num(item, "ago") * 60;
			item.put("published", published);
			if (item.containsKey("start_in")) {
				long start = started + num(item, "start_in") * 60;
				item.put("starttime", start);
				item.put("endtime", start + num(item, "length") * 60);
			}
			if (item.containsKey("sign_from")) {
				item.put("signstart", started + num(item, "sign_from") * 60);
				item.put("signend", started + num(item, "sign_to") * 60);
			}
			item.put("signed", 0L);
			item.put("total", 0L);
			if (item.containsKey("options") && num(item, "modelid") == 8) {
				long total = 0;
				for (Map<String, Object> o : list(item.get("options"))) {
					total += num(o, "votes");
				}
				item.put("total", total);
			}
		}
		sortByPublished(items);
		for (Map<String, Object> c : comments) {
			c.put("created", started - num(c, "ago") * 60);
			nextCommentId = Math.max(nextCommentId, (int) num(c, "commentid") + 1);
		}
		for (Map<String, Object> p : weiboPosts) {
			p.put("created", started - num(p, "ago") * 60);
		}
		for (Map<String, Object> c : weiboComments) {
			c.put("created", started - num(c, "ago") * 60);
		}
		for (Map<String, Object> m : list(seed.get("members"))) {
			addMember(str(m, "username"), str(m, "email"), str(m, "password"));
		}
	}

	/** Reads the seed from the classpath (stubs/cms-data is a test resource dir). */
	public static Cms fromClasspath() throws IOException {
		InputStream in = Cms.class.getResourceAsStream("/cms-seed.json");
		if (in == null) {
			throw new IOException("cms-seed.json not on the classpath");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new Cms(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	// ------------------------------------------------------------------ dispatch

	/** Runs controller/action; answers a JSON envelope (Map) or a Binary. */
	public synchronized Object call(String controller, String action, Req r) {
		String route = controller + "/" + action;
		switch (route) {
		case "index/splash": return splash(r);
		case "index/moreapp": return moreApp(r);
		case "push/register": return pushRegister(r);
		case "push/message": return pushMessage(r);
		case "push/send": return pushSend(r);
		case "category/index": return categories(r);
		case "content/slide": return slide(r);
		case "content/list": return contentList(r);
		case "content/search": return search(r);
		case "content/offline": return offline(r);
		case "article/content": return content(r, 1);
		case "link/content": return content(r, 3);
		case "picture/list": return modelList(r, 2);
		case "picture/content": return content(r, 2);
		case "video/list": return modelList(r, 4);
		case "video/content": return content(r, 4);
		case "special/list": return modelList(r, 10);
		case "special/content": return content(r, 10);
		case "vote/list": return modelList(r, 8);
		case "survey/list": return modelList(r, 9);
		case "vote/content": return content(r, 8);
		case "vote/vote": return vote(r);
		case "activity/list": return modelList(r, 7);
		case "activity/content": return content(r, 7);
		case "activity/form": return form(r);
		case "activity/sign": return sign(r);
		case "attachment/upload": return upload(r);
		case "comment/list": return commentList(r);
		case "comment/add": return commentAdd(r);
		case "comment/support": return commentMark(r, true);
		case "comment/report": return commentMark(r, false);
		case "baoliao/add": return baoliao(r);
		case "feedback/add": return feedback(r);
		case "weibo/list": return weiboList(r);
		case "weibo/show": return weiboShow(r);
		case "weibo/comment": return weiboCommentList(r);
		case "member/register": return register(r);
		case "member/login": return login(r);
		case "member/password": return resetPassword(r);
		case "member/avatar": return avatar(r);
		case "app/list": return appList(r);
		case "weather/city": return ok(new ArrayList<Object>(cities));
		case "weather/index": return weatherOf(r);
		default: return fail("未知的接口 " + route);
		}
	}

	public synchronized Upload upload(int aid) {
		return uploads.get(aid);
	}

	/** The feedback stored so far (content, email, phone, userauth, pic: the upload's aid or null), oldest first. */
	public synchronized List<Map<String, Object>> feedbacks() {
		return new ArrayList<Map<String, Object>>(feedbacks);
	}

	/** The tips stored so far (title, content, name, phone, email, videoid, pics: the uploads' aids), oldest first. */
	public synchronized List<Map<String, Object>> tips() {
		return new ArrayList<Map<String, Object>>(tips);
	}

	/** An editor publishes an article in the column now (newest of all); answers its contentid. */
	public synchronized int publish(int catid, String title) {
		int contentid = 1;
		for (Map<String, Object> item : items) {
			contentid = Math.max(contentid, (int) num(item, "contentid") + 1);
		}
		items.add(map("contentid", contentid, "modelid", 1, "catid", catid, "title", title, "description", "",
				"thumb", "", "source", "", "content", "<p>" + escape(title) + "</p>", "published", now(), "signed", 0L,
				"total", 0L));
		sortByPublished(items);
		return contentid;
	}

	// ------------------------------------------------------------------ start

	private Object splash(Req r) {
		Map<String, Object> data = (Map<String, Object>) fill(deepCopy(splash), r.base());
		data.put("image", image(r, str(data, "image")));
		Map<String, Object> config = (Map<String, Object>) data.get("config");
		// the client reads these two as strings holding JSON
		config.put("api", CmsJson.write(config.get("api")));
		Map<String, Object> display = (Map<String, Object>) config.get("display");
		display.put("menu", CmsJson.write(display.get("menu")));
		Map<String, Object> headline = (Map<String, Object>) display.get("headline");
		headline.put("iconurl", image(r, str(headline, "iconurl")));
		return ok(data);
	}

	private Object moreApp(Req r) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><title>更多应用</title></head><body><h3>更多应用</h3><ul>");
		for (Map<String, Object> app : apps) {
			html.append("<li><img src=\"").append(image(r, str(app, "icon"))).append("\" width=\"48\" height=\"48\"/> ")
					.append(str(app, "name")).append("</li>");
		}
		html.append("</ul><p>版本 ").append(escape(r.param("app_version"))).append("</p></body></html>");
		return new Binary("text/html; charset=utf-8", null, html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Object pushRegister(Req r) {
		String device = r.param("deviceid");
		if (empty(device)) {
			return fail("设备号不能为空");
		}
		if (!pushQueues.containsKey(device)) {
			List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : pushSeed) {
				Map<String, Object> item = find((int) num(p, "contentid"));
				if (item != null) {
					queue.add(pushMessageOf(str(p, "title"), item));
				}
			}
			pushQueues.put(device, queue);
		}
		Map<String, Object> data = map("deviceid", device, "queued", pushQueues.get(device).size());
		return ok(data, "注册成功");
	}

	/** Hands over and empties this device's queue, each message as a list row of its item. */
	private Object pushMessage(Req r) {
		List<Map<String, Object>> queue = pushQueues.get(r.param("deviceid"));
		if (queue == null) {
			return fail("设备未注册");
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> message : queue) {
			Map<String, Object> item = find((int) num(message, "contentid"));
			if (item != null) {
				Map<String, Object> row = summary(item, r);
				row.put("title", str(message, "title"));
				out.add(row);
			}
		}
		queue.clear();
		return ok(out);
	}

	private Object pushSend(Req r) {
		Map<String, Object> item = find(intParam(r, "contentid", 0));
		if (item == null) {
			return fail("内容不存在");
		}
		String title = empty(r.param("title")) ? str(item, "title") : r.param("title");
		String device = r.param("deviceid");
		int sent = 0;
		for (Map.Entry<String, List<Map<String, Object>>> e : pushQueues.entrySet()) {
			if (empty(device) || device.equals(e.getKey())) {
				e.getValue().add(pushMessageOf(title, item));
				sent++;
			}
		}
		return ok(map("sent", sent));
	}

	private Map<String, Object> pushMessageOf(String title, Map<String, Object> item) {
		return map("title", title, "contentid", num(item, "contentid"));
	}

	private Object categories(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : columns) {
			out.add(map("catid", num(c, "catid"), "catname", str(c, "catname"), "sort", num(c, "sort"), "iconurl",
					image(r, str(c, "icon"))));
		}
		return ok(out);
	}

	// ------------------------------------------------------------------ lists

	private Object slide(Req r) {
		int catid = intParam(r, "catid", 0);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> item : items) {
			if (bool(item, "slide") && (catid == 0 || num(item, "catid") == catid) && out.size() < 4) {
				out.add(summary(item, r));
			}
		}
		return ok(out);
	}

	private Object contentList(Req r) {
		int catid = intParam(r, "catid", 0);
		String keywords = r.param("keywords");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if ((catid == 0 || num(item, "catid") == catid) && matches(item, keywords)) {
				found.add(item);
			}
		}
		return page(found, r);
	}

	private Object search(Req r) {
		String keywords = r.param("keywords");
		int catid = intParam(r, "catid", 0);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (!empty(keywords)) {
			for (Map<String, Object> item : items) {
				if ((catid == 0 || num(item, "catid") == catid) && matches(item, keywords)) {
					found.add(item);
				}
			}
		}
		return page(found, r);
	}

	private Object modelList(Req r, int modelid) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (num(item, "modelid") == modelid) {
				found.add(item);
			}
		}
		return page(found, r);
	}

	/** One page of items, newest first; "time" keeps later pages to what page 1 saw. */
	private Map<String, Object> page(List<Map<String, Object>> found, Req r) {
		int page = Math.max(1, intParam(r, "page", 1));
		int size = Math.max(1, intParam(r, "pagesize", PAGE_SIZE));
		long time = longParam(r, "time", 0);
		List<Map<String, Object>> bounded = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : found) {
			if (time == 0 || num(item, "published") <= time) {
				bounded.add(item);
			}
		}
		int from = Math.min((page - 1) * size, bounded.size());
		int to = Math.min(from + size, bounded.size());
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> item : bounded.subList(from, to)) {
			out.add(summary(item, r));
		}
		Map<String, Object> result = ok(out);
		result.put("total", bounded.size());
		result.put("page", page);
		result.put("more", to < bounded.size() ? 1 : 0);
		return result;
	}

	private boolean matches(Map<String, Object> item, String keywords) {
		if (empty(keywords)) {
			return true;
		}
		String k = keywords.trim().toLowerCase(Locale.ROOT);
		return str(item, "title").toLowerCase(Locale.ROOT).contains(k)
				|| str(item, "description").toLowerCase(Locale.ROOT).contains(k);
	}

	// ------------------------------------------------------------------ content

	private Object content(Req r, int modelid) {
		Map<String, Object> item = find(intParam(r, "contentid", 0));
		if (item == null || num(item, "modelid") != modelid) {
			return fail("内容不存在");
		}
		return ok(full(item, r));
	}

	/** A list row: the keys News, VideoNews, GroupPic, SpecialNews and SlidePic read. */
	private Map<String, Object> summary(Map<String, Object> item, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("contentid", num(item, "contentid"));
		m.put("modelid", num(item, "modelid"));
		m.put("catid", num(item, "catid"));
		m.put("catname", catname((int) num(item, "catid")));
		m.put("title", str(item, "title"));
		m.put("description", str(item, "description"));
		m.put("thumb", image(r, str(item, "thumb")));
		m.put("comments", commentCount((int) num(item, "contentid")));
		m.put("allowcomment", 1);
		m.put("sorttime", String.valueOf(num(item, "published")));
		m.put("published", date(num(item, "published")));
		m.put("topicid", num(item, "contentid"));
		switch ((int) num(item, "modelid")) {
		case 2:
			m.put("width", 320);
			m.put("height", 240 + 40 * (int) (num(item, "contentid") % 3));
			break;
		case 4:
			m.put("playtime", num(item, "playtime"));
			break;
		default:
			break;
		}
		return m;
	}

	/** The detail of an item, by its model. */
	private Map<String, Object> full(Map<String, Object> item, Req r) {
		Map<String, Object> m = summary(item, r);
		int contentid = (int) num(item, "contentid");
		m.put("source", str(item, "source"));
		m.put("shareurl", r.base() + "/page/content_" + contentid);
		switch ((int) num(item, "modelid")) {
		case 1:
			m.put("content", articlePage(fill(str(item, "content"), r.base())));
			break;
		case 2: {
			List<Object> images = new ArrayList<Object>();
			for (Map<String, Object> i : list(item.get("images"))) {
				images.add(map("image", image(r, str(i, "image")), "note", str(i, "note")));
			}
			m.put("images", images);
			break;
		}
		case 3:
			m.put("linkto", fill(str(item, "linkto"), r.base()));
			break;
		case 4:
			m.put("video", fill(str(item, "video"), r.base()));
			break;
		case 7:
			m.put("address", str(item, "address"));
			m.put("starttime", num(item, "starttime"));
			m.put("endtime", num(item, "endtime"));
			m.put("signstart", num(item, "signstart"));
			m.put("signend", num(item, "signend"));
			m.put("point_lat", item.get("point_lat"));
			m.put("point_lng", item.get("point_lng"));
			m.put("signed", num(item, "signed"));
			break;
		case 8: {
			m.put("starttime", num(item, "starttime"));
			m.put("endtime", num(item, "endtime"));
			m.put("display", str(item, "display"));
			m.put("type", str(item, "type"));
			m.put("maxoptions", num(item, "maxoptions"));
			m.put("total", num(item, "total"));
			long sum = 0;
			for (Map<String, Object> o : list(item.get("options"))) {
				sum += num(o, "votes");
			}
			List<Object> options = new ArrayList<Object>();
			for (Map<String, Object> o : list(item.get("options"))) {
				long votes = num(o, "votes");
				double percent = sum == 0 ? 0 : Math.round(votes * 1000.0 / sum) / 10.0;
				options.add(map("optionid", num(o, "optionid"), "name", str(o, "name"), "votes", votes, "percent",
						percent));
			}
			m.put("option", options);
			break;
		}
		case 9:
			m.put("starttime", num(item, "starttime"));
			m.put("endtime", num(item, "endtime"));
			m.put("checklogined", num(item, "checklogined"));
			m.put("maxanswers", num(item, "maxanswers"));
			m.put("total", num(item, "total"));
			m.put("questions", fields(list(item.get("questions"))));
			break;
		case 10: {
			m.put("image", image(r, str(item, "image")));
			m.put("comments", String.valueOf(commentCount(contentid)));
			List<Object> sections = new ArrayList<Object>();
			for (Map<String, Object> s : list(item.get("sections"))) {
				List<Object> rows = new ArrayList<Object>();
				for (Object id : (List<Object>) s.get("contentids")) {
					Map<String, Object> child = find(((Number) id).intValue());
					if (child != null) {
						rows.add(summary(child, r));
					}
				}
				sections.add(map("catname", str(s, "catname"), "data", rows));
			}
			m.put("data", sections);
			break;
		}
		default:
			break;
		}
		return m;
	}

	private List<Object> fields(List<Map<String, Object>> fields) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> f : fields) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(f);
			if (!m.containsKey("need")) {
				m.put("need", 0);
			}
			if (m.containsKey("options")) {
				m.put("options", deepCopy(m.get("options")));
			}
			out.add(m);
		}
		return out;
	}

	// ------------------------------------------------------------------ votes

	private Object vote(Req r) {
		Map<String, Object> item = find(intParam(r, "contentid", 0));
		if (item == null || num(item, "modelid") != 8) {
			return fail("投票不存在");
		}
		long now = now();
		if (now < num(item, "starttime")) {
			return fail("投票还未开始");
		}
		if (now > num(item, "endtime")) {
			return fail("投票已结束");
		}
		Set<Long> chosen = new LinkedHashSet<Long>();
		String options = r.param("options");
		if (options != null) {
			for (String s : options.replace("[", "").replace("]", "").split(",")) {
				if (!s.trim().isEmpty()) {
					try {
						chosen.add(Long.valueOf(s.trim()));
					} catch (NumberFormatException e) {
						return fail("选项不存在");
					}
				}
			}
		}
		if (chosen.isEmpty()) {
			return fail("请选择投票选项");
		}
		if (chosen.size() > num(item, "maxoptions")) {
			return fail("最多只能选择" + num(item, "maxoptions") + "项");
		}
		List<Map<String, Object>> opts = list(item.get("options"));
		for (Long id : chosen) {
			boolean known = false;
			for (Map<String, Object> o : opts) {
				known |= num(o, "optionid") == id;
			}
			if (!known) {
				return fail("选项不存在");
			}
		}
		String auth = r.param("userauth");
		if (!empty(auth)) {
			String key = num(item, "contentid") + "|" + auth;
			if (voted.contains(key)) {
				return fail("您已经投过票了");
			}
			voted.add(key);
		}
		for (Map<String, Object> o : opts) {
			if (chosen.contains(num(o, "optionid"))) {
				o.put("votes", num(o, "votes") + 1);
			}
		}
		item.put("total", num(item, "total") + 1);
		Map<String, Object> result = ok(full(item, r));
		result.put("message", "投票成功");
		return result;
	}

	// ------------------------------------------------------------------ events

	private Object form(Req r) {
		Map<String, Object> item = find(intParam(r, "contentid", 0));
		if (item == null || num(item, "modelid") != 7) {
			return fail("活动不存在");
		}
		return ok(map("contentid", num(item, "contentid"), "modelid", 7L, "title", str(item, "title"), "fields",
				fields(list(item.get("fields")))));
	}

	private Object sign(Req r) {
		Map<String, Object> item = find(intParam(r, "contentid", 0));
		if (item == null || num(item, "modelid") != 7) {
			return fail("活动不存在");
		}
		long now = now();
		if (now < num(item, "signstart")) {
			return fail("报名还未开始");
		}
		if (now > num(item, "signend")) {
			return fail("报名已结束");
		}
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		for (Map<String, Object> f : list(item.get("fields"))) {
			String name = str(f, "name");
			String value = r.param(name);
			if (empty(value)) {
				if (num(f, "need") == 1) {
					return fail(str(f, "text") + "不能为空");
				}
				continue;
			}
			String type = str(f, "type");
			if (("photo".equals(type) || "file".equals(type))) {
				try {
					if (!uploads.containsKey(Integer.valueOf(value.trim()))) {
						return fail(str(f, "text") + "的附件不存在");
					}
				} catch (NumberFormatException e) {
					return fail(str(f, "text") + "的附件不存在");
				}
			}
			if ("radio".equals(type) || "select".equals(type)) {
				boolean known = false;
				for (Map<String, Object> o : list(f.get("options"))) {
					known |= value.equals(str(o, "value"));
					Map<String, Object> expend = (Map<String, Object>) o.get("option");
					if (expend != null && value.equals(str(o, "value")) && r.param(str(expend, "name")) != null) {
						entry.put(str(expend, "name"), r.param(str(expend, "name")));
					}
				}
				if (!known) {
					return fail(str(f, "text") + "的选项不存在");
				}
			}
			entry.put(name, value);
		}
		entry.put("contentid", num(item, "contentid"));
		entry.put("userauth", r.param("userauth"));
		signups.add(entry);
		item.put("signed", num(item, "signed") + 1);
		return ok(map("signed", num(item, "signed")), "报名成功");
	}

	private Object upload(Req r) {
		List<Part> files = r.files("file");
		if (files.isEmpty() || files.get(0).bytes.length == 0) {
			return fail("没有上传的文件");
		}
		Upload u = store(files.get(0));
		return ok(map("aid", u.aid, "filename", u.filename, "size", u.bytes.length, "url",
				r.base() + "/upload/" + u.aid), "上传成功");
	}

	private Upload store(Part part) {
		Upload u = new Upload(nextAid++, part.filename == null ? "file" : part.filename,
				part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes);
		uploads.put(u.aid, u);
		return u;
	}

	// ------------------------------------------------------------------ comments

	private Object commentList(Req r) {
		int topicid = intParam(r, "topicid", 0);
		int page = Math.max(1, intParam(r, "page", 1));
		long time = longParam(r, "time", 0);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : comments) {
			if (num(c, "topicid") == topicid && (time == 0 || num(c, "created") <= time)) {
				found.add(c);
			}
		}
		found.sort((a, b) -> Long.compare(num(b, "commentid"), num(a, "commentid")));
		int from = Math.min((page - 1) * PAGE_SIZE, found.size());
		int to = Math.min(from + PAGE_SIZE, found.size());
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : found.subList(from, to)) {
			out.add(commentJson(c, true));
		}
		Map<String, Object> result = ok(out);
		result.put("total", found.size());
		result.put("page", page);
		result.put("more", to < found.size() ? 1 : 0);
		return result;
	}

	private Map<String, Object> commentJson(Map<String, Object> c, boolean withFollow) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("commentid", num(c, "commentid"));
		m.put("topicid", num(c, "topicid"));
		m.put("followid", num(c, "followid"));
		m.put("content", str(c, "content"));
		m.put("createdby", num(c, "createdby"));
		m.put("status", 1);
		m.put("istop", 0);
		m.put("reports", num(c, "reports"));
		m.put("sensitive", 0);
		m.put("supports", num(c, "supports"));
		m.put("ip", c.containsKey("ip") ? str(c, "ip") : "127.0.0.1");
		m.put("created", String.valueOf(num(c, "created")));
		m.put("date", date(num(c, "created")));
		m.put("location", str(c, "location"));
		m.put("nickname", str(c, "nickname"));
		m.put("sorttime", String.valueOf(num(c, "created")));
		m.put("anonymous", num(c, "anonymous"));
		if (withFollow && num(c, "followid") > 0) {
			Map<String, Object> follow = comment((int) num(c, "followid"));
			if (follow != null) {
				m.put("follow", commentJson(follow, false));
			}
		}
		return m;
	}

	private Object commentAdd(Req r) {
		int topicid = intParam(r, "topicid", 0);
		if (find(topicid) == null) {
			return fail("评论的内容不存在");
		}
		Map<String, Object> member = memberByAuth(r.param("userauth"));
		Map<String, Object> commentConfig = (Map<String, Object>) ((Map<String, Object>) splash.get("config"))
				.get("comment");
		if (num(commentConfig, "isopen") != 1) {
			return fail("评论已关闭");
		}
		if (num(commentConfig, "islogin") == 1 && member == null) {
			return fail("请先登录再评论");
		}
		String content = r.param("content");
		if (empty(content) || content.trim().isEmpty()) {
			return fail("评论内容不能为空");
		}
		int followid = intParam(r, "followid", 0);
		if (followid != 0 && comment(followid) == null) {
			return fail("回复的评论不存在");
		}
		int anonymous = intParam(r, "anonymous", 0);
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("commentid", (long) nextCommentId++);
		c.put("topicid", (long) topicid);
		c.put("followid", (long) followid);
		c.put("content", content.trim());
		c.put("createdby", member == null ? 0L : num(member, "userid"));
		c.put("nickname", anonymous == 1 || member == null ? "网友" : str(member, "username"));
		c.put("anonymous", (long) anonymous);
		c.put("location", "本地");
		c.put("ip", r.ip());
		c.put("created", now());
		c.put("supports", 0L);
		c.put("reports", 0L);
		comments.add(c);
		return ok(commentJson(c, true), "评论成功");
	}

	private Object commentMark(Req r, boolean support) {
		Map<String, Object> c = comment(intParam(r, "commentid", 0));
		if (c == null) {
			return fail("评论不存在");
		}
		String who = empty(r.param("userauth")) ? r.ip() : r.param("userauth");
		String key = num(c, "commentid") + "|" + who;
		Set<String> done = support ? supported : reported;
		Map<String, Object> result;
		if (done.contains(key)) {
			result = fail(support ? "您已经顶过这条评论了" : "您已经举报过这条评论了");
		} else {
			done.add(key);
			String field = support ? "supports" : "reports";
			c.put(field, num(c, field) + 1);
			result = ok(null, support ? "顶成功" : "举报成功");
		}
		result.put("data", map("topicid", num(c, "topicid"), "commentid", num(c, "commentid"), "supports",
				num(c, "supports"), "report", num(c, "reports")));
		return result;
	}

	private Map<String, Object> comment(int commentid) {
		for (Map<String, Object> c : comments) {
			if (num(c, "commentid") == commentid) {
				return c;
			}
		}
		return null;
	}

	private long commentCount(int topicid) {
		long n = 0;
		for (Map<String, Object> c : comments) {
			if (num(c, "topicid") == topicid) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ tips, feedback

	private Object baoliao(Req r) {
		Map<String, Object> baoliaoConfig = (Map<String, Object>) ((Map<String, Object>) splash.get("config"))
				.get("baoliao");
		if (num(baoliaoConfig, "islogin") == 1 && memberByAuth(r.param("userauth")) == null) {
			return fail("请先登录再爆料");
		}
		if (empty(r.param("title"))) {
			return fail("爆料标题不能为空");
		}
		if (empty(r.param("content"))) {
			return fail("爆料内容不能为空");
		}
		List<Part> pics = r.files("pic[]");
		if (pics.size() > num(baoliaoConfig, "max_picnum")) {
			return fail("最多上传" + num(baoliaoConfig, "max_picnum") + "张图片");
		}
		List<Object> aids = new ArrayList<Object>();
		for (Part p : pics) {
			aids.add(store(p).aid);
		}
		Map<String, Object> tip = map("id", tips.size() + 1, "title", r.param("title"), "content", r.param("content"),
				"name", nz(r.param("name")), "phone", nz(r.param("phone")), "email", nz(r.param("email")), "videoid",
				nz(r.param("videoid")), "pics", aids, "created", now());
		tips.add(tip);
		return ok(map("id", tip.get("id"), "pics", aids), "爆料成功，感谢您的参与");
	}

	private Object feedback(Req r) {
		if (empty(r.param("content"))) {
			return fail("反馈内容不能为空");
		}
		List<Part> pics = r.files("pic");
		Object aid = pics.isEmpty() ? null : store(pics.get(0)).aid;
		Map<String, Object> fb = map("id", feedbacks.size() + 1, "content", r.param("content"), "email",
				nz(r.param("email")), "phone", nz(r.param("phone")), "userauth", nz(r.param("userauth")), "pic", aid,
				"created", now());
		feedbacks.add(fb);
		return ok(map("id", fb.get("id"), "pic", aid), "感谢您的反馈");
	}

	// ------------------------------------------------------------------ weibo

	private Object weiboList(Req r) {
		List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>(weiboPosts);
		posts.sort((a, b) -> Long.compare(num(b, "created"), num(a, "created")));
		Map<String, Object> data = weiboPage(posts, r, true);
		data.put("user", weiboUser(weiboUser, r));
		return ok(data);
	}

	private Object weiboShow(Req r) {
		Map<String, Object> post = weiboPost(r.param("id"));
		if (post == null) {
			return fail("微博不存在");
		}
		return ok(weiboJson(post, r, true));
	}

	private Object weiboCommentList(Req r) {
		String id = r.param("id");
		if (weiboPost(id) == null) {
			return fail("微博不存在");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : weiboComments) {
			if (str(c, "weiboid").equals(id)) {
				found.add(c);
			}
		}
		found.sort((a, b) -> Long.compare(num(b, "created"), num(a, "created")));
		return ok(weiboPage(found, r, false));
	}

	/** A page after "lastid" (or the newest), with lastid/lasttime/more for the next one. */
	private Map<String, Object> weiboPage(List<Map<String, Object>> all, Req r, boolean posts) {
		String lastid = r.param("lastid");
		int from = 0;
		if (!empty(lastid)) {
			from = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (str(all.get(i), "id").equals(lastid)) {
					from = i + 1;
				}
			}
		}
		int to = Math.min(from + WEIBO_PAGE_SIZE, all.size());
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : all.subList(from, to)) {
			if (posts) {
				out.add(weiboJson(m, r, true));
			} else {
				out.add(map("id", str(m, "id"), "created", String.valueOf(num(m, "created")), "text", str(m, "text"),
						"user", weiboUser((Map<String, Object>) m.get("user"), r)));
			}
		}
		Map<String, Object> last = to > from ? all.get(to - 1) : null;
		return map("total", all.size(), "lastid", last == null ? nz(lastid) : str(last, "id"), "lasttime",
				last == null ? nz(r.param("lasttime")) : String.valueOf(num(last, "created")), "more",
				to < all.size() ? 1 : 0, "data", out);
	}

	private Map<String, Object> weiboJson(Map<String, Object> p, Req r, boolean withSource) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String id = str(p, "id");
		m.put("id", id);
		m.put("created", String.valueOf(num(p, "created")));
		m.put("text", fill(str(p, "text"), r.base()));
		m.put("from", str(p, "from"));
		m.put("reposts", num(p, "reposts"));
		long count = 0;
		for (Map<String, Object> c : weiboComments) {
			if (str(c, "weiboid").equals(id)) {
				count++;
			}
		}
		m.put("comments", count);
		m.put("user", weiboUser(weiboUser, r));
		List<Object> images = new ArrayList<Object>();
		if (p.get("image") != null) {
			for (Object name : (List<Object>) p.get("image")) {
				// the client appends ".jpg" to both
				images.add(map("original", r.base() + "/image/" + name + "_large", "thumb", r.base() + "/image/" + name));
			}
		}
		m.put("image", images);
		if (p.get("video") != null) {
			Map<String, Object> v = (Map<String, Object>) p.get("video");
			m.put("video", map("thumb", r.base() + "/image/" + str(v, "thumb"), "url", fill(str(v, "url"), r.base())));
		}
		if (withSource && p.get("source") != null) {
			Map<String, Object> source = weiboPost(str(p, "source"));
			if (source != null) {
				m.put("source", weiboJson(source, r, false));
			}
		}
		return m;
	}

	private Map<String, Object> weiboUser(Map<String, Object> u, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(u);
		// the client appends ".jpg"
		m.put("photo", r.base() + "/image/" + str(u, "photo"));
		return m;
	}

	private Map<String, Object> weiboPost(String id) {
		for (Map<String, Object> p : weiboPosts) {
			if (str(p, "id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ members

	private Map<String, Object> addMember(String username, String email, String password) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userid", (long) nextUserId++);
		m.put("username", username);
		m.put("email", email);
		m.put("password", password);
		m.put("userauth", token());
		m.put("avatar", "");
		members.add(m);
		return m;
	}

	private Object register(Req r) {
		String username = nz(r.param("username")).trim();
		String email = nz(r.param("email")).trim();
		String password = nz(r.param("password"));
		if (username.length() < 2 || username.length() > 20) {
			return fail("用户名应为2到20个字符");
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail("邮箱格式不正确");
		}
		if (password.length() < 6) {
			return fail("密码不能少于6位");
		}
		for (Map<String, Object> m : members) {
			if (str(m, "username").equalsIgnoreCase(username)) {
				return fail("用户名已存在");
			}
			if (str(m, "email").equalsIgnoreCase(email)) {
				return fail("邮箱已被注册");
			}
		}
		return ok(userJson(addMember(username, email, password), r), "注册成功");
	}

	private Object login(Req r) {
		String username = nz(r.param("username")).trim();
		String password = nz(r.param("password"));
		for (Map<String, Object> m : members) {
			if ((str(m, "username").equalsIgnoreCase(username) || str(m, "email").equalsIgnoreCase(username))
					&& str(m, "password").equals(password)) {
				return ok(userJson(m, r), "登录成功");
			}
		}
		return fail("用户名或密码错误");
	}

	private Object resetPassword(Req r) {
		String username = nz(r.param("username")).trim();
		String email = nz(r.param("email")).trim();
		for (Map<String, Object> m : members) {
			if (str(m, "username").equalsIgnoreCase(username) && str(m, "email").equalsIgnoreCase(email)) {
				String password = Long.toString(100000 + random.nextInt(900000));
				m.put("password", password);
				mailbox.add(map("to", email, "subject", "密码重置", "body", "您的新密码是 " + password));
				return ok(map("email", email), "新密码已发送到您的邮箱");
			}
		}
		return fail("用户名和邮箱不匹配");
	}

	private Object avatar(Req r) {
		Map<String, Object> m = memberByAuth(r.param("userauth"));
		if (m == null) {
			return fail("请先登录");
		}
		List<Part> files = r.files("avatar");
		if (files.isEmpty() || files.get(0).bytes.length == 0) {
			return fail("没有上传头像");
		}
		Upload u = store(files.get(0));
		m.put("avatar", "/upload/" + u.aid);
		return ok(userJson(m, r), "头像上传成功");
	}

	private Map<String, Object> userJson(Map<String, Object> m, Req r) {
		String avatar = empty(str(m, "avatar")) ? image(r, "avatar_" + num(m, "userid") + ".png")
				: r.base() + str(m, "avatar");
		return map("userid", num(m, "userid"), "username", str(m, "username"), "email", str(m, "email"), "userauth",
				str(m, "userauth"), "avatar", avatar, "thumb", avatar, "url", r.base() + "/page/member_"
						+ num(m, "userid"));
	}

	private Map<String, Object> memberByAuth(String auth) {
		if (empty(auth)) {
			return null;
		}
		for (Map<String, Object> m : members) {
			if (auth.equals(str(m, "userauth"))) {
				return m;
			}
		}
		return null;
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	// ------------------------------------------------------------------ apps, weather

	private Object appList(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : apps) {
			out.add(map("id", num(a, "id"), "name", str(a, "name"), "iconurl", image(r, str(a, "icon")), "url",
					str(a, "url")));
		}
		return ok(out);
	}

	private Object weatherOf(Req r) {
		String id = r.param("weatherid");
		Map<String, Object> w = id == null ? null : (Map<String, Object>) weather.get(id);
		if (w == null) {
			return fail("没有该城市的天气");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cityid", id);
		m.put("city", str(w, "city"));
		m.put("data_y", str(w, "data_y"));
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		List<Object> days = (List<Object>) w.get("days");
		for (int i = 0; i < days.size(); i++) {
			List<Object> d = (List<Object>) days.get(i);
			m.put("week" + (i + 1), weeks[cal.get(Calendar.DAY_OF_WEEK) - 1]);
			m.put("weather" + (i + 1), d.get(0));
			m.put("images" + (i + 1), d.get(1));
			m.put("temp" + (i + 1), d.get(2));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		m.put("refreshTime", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
		return ok(m);
	}

	// ------------------------------------------------------------------ offline

	/**
	 * The column's offline package: json/list.json, json/slide.json and json/content_ID.json
	 * (the answers of content/list, content/slide and each item's content call), the pictures
	 * they name under their URL without "http://", and article pictures under image/.
	 */
	private Object offline(Req r) {
		int catid = intParam(r, "catid", 0);
		if (catid != 0 && column(catid) == null) {
			return fail("栏目不存在");
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (catid == 0 || num(item, "catid") == catid) {
				found.add(item);
			}
		}
		Map<String, Object> list = ok(new ArrayList<Object>());
		List<Object> rows = (List<Object>) list.get("data");
		for (Map<String, Object> item : found) {
			rows.add(summary(item, r));
		}
		list.put("total", rows.size());
		list.put("more", 0);
		Map<String, Object> files = new LinkedHashMap<String, Object>();
		files.put("json/list.json", list);
		files.put("json/slide.json", slide(r));
		Set<String> articleImages = new LinkedHashSet<String>();
		String imageBase = r.base() + "/image/";
		for (Map<String, Object> item : found) {
			Map<String, Object> content = full(item, r);
			if (content.containsKey("content")) {
				String html = (String) content.get("content");
				int at = 0;
				while ((at = html.indexOf(imageBase, at)) >= 0) {
					int end = at + imageBase.length();
					while (end < html.length() && "\"') ".indexOf(html.charAt(end)) < 0) {
						end++;
					}
					articleImages.add(html.substring(at + imageBase.length(), end));
					at = end;
				}
				content.put("content", html.replace(imageBase, "image/"));
			}
			files.put("json/content_" + num(item, "contentid") + ".json", ok(content));
		}
		Set<String> urls = new LinkedHashSet<String>();
		for (Object json : files.values()) {
			collectImages(json, imageBase, urls);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, Object> e : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(CmsJson.write(e.getValue()).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			for (String url : urls) {
				zip.putNextEntry(new ZipEntry(url.substring("http://".length())));
				zip.write(CmsImages.render(url.substring(imageBase.length())));
				zip.closeEntry();
			}
			for (String name : articleImages) {
				zip.putNextEntry(new ZipEntry("image/" + name));
				zip.write(CmsImages.render(name));
				zip.closeEntry();
			}
		} catch (IOException e) {
			return fail("离线包生成失败");
		}
		return new Binary("application/zip", "offline_" + catid + ".zip", bytes.toByteArray());
	}

	private void collectImages(Object json, String imageBase, Set<String> urls) {
		if (json instanceof Map) {
			for (Object v : ((Map<String, Object>) json).values()) {
				collectImages(v, imageBase, urls);
			}
		} else if (json instanceof List) {
			for (Object v : (List<Object>) json) {
				collectImages(v, imageBase, urls);
			}
		} else if (json instanceof String && ((String) json).startsWith(imageBase)) {
			urls.add((String) json);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Newest first; ties by contentid. */
	private static void sortByPublished(List<Map<String, Object>> list) {
		list.sort((a, b) -> {
			int c = Long.compare(num(b, "published"), num(a, "published"));
			return c != 0 ? c : Long.compare(num(b, "contentid"), num(a, "contentid"));
		});
	}

	private Map<String, Object> find(int contentid) {
		for (Map<String, Object> item : items) {
			if (num(item, "contentid") == contentid) {
				return item;
			}
		}
		return null;
	}

	private Map<String, Object> column(int catid) {
		for (Map<String, Object> c : columns) {
			if (num(c, "catid") == catid) {
				return c;
			}
		}
		return null;
	}

	private String catname(int catid) {
		Map<String, Object> c = column(catid);
		return c == null ? "" : str(c, "catname");
	}

	private static String image(Req r, String name) {
		return empty(name) ? "" : r.base() + "/image/" + name;
	}

	/** Replaces {base} in every string of a seed value. */
	private static Object fill(Object value, String base) {
		if (value instanceof String) {
			return ((String) value).replace("{base}", base);
		}
		if (value instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				e.setValue(fill(e.getValue(), base));
			}
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++) {
				list.set(i, fill(list.get(i), base));
			}
		}
		return value;
	}

	private static String fill(String value, String base) {
		return value.replace("{base}", base);
	}

	private static Object deepCopy(Object value) {
		return CmsJson.parse(CmsJson.write(value));
	}

	static Map<String, Object> ok(Object data) {
		return ok(data, "");
	}

	static Map<String, Object> ok(Object data, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", true);
		m.put("data", data);
		m.put("message", message);
		m.put("time", String.valueOf(now()));
		return m;
	}

	static Map<String, Object> fail(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", false);
		m.put("data", null);
		m.put("message", message);
		m.put("time", String.valueOf(now()));
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Map<String, Object>> list(Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (value != null) {
			for (Object o : (List<Object>) value) {
				out.add((Map<String, Object>) o);
			}
		}
		return out;
	}

	static long num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof String && !((String) v).isEmpty()) {
			return Long.parseLong((String) v);
		}
		return 0;
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	private static boolean bool(Map<String, Object> m, String key) {
		return Boolean.TRUE.equals(m.get(key));
	}

	private static int intParam(Req r, String name, int def) {
		return (int) longParam(r, name, def);
	}

	private static long longParam(Req r, String name, long def) {
		String v = r.param(name);
		if (empty(v)) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * An article's content as the CMS serves it: a plain page whose script defines the text sizes the app
	 * calls when the page has loaded ($.controlFontSize.small/normal/big).
	 */
	private static String articlePage(String body) {
		return "<html><head><meta charset=\"utf-8\"><script>var $ = {controlFontSize: {"
				+ "small: function () { document.body.style.fontSize = '14px'; },"
				+ " normal: function () { document.body.style.fontSize = '16px'; },"
				+ " big: function () { document.body.style.fontSize = '20px'; }}};</script></head><body>" + body
				+ "</body></html>";
	}

	private static String escape(String s) {
		return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
