package com.dormevio.zhiyue.server;

import com.dormevio.zhiyue.server.StubServer.Fail;
import com.dormevio.zhiyue.server.StubServer.Req;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the app's server (see StubServer): the routes of ZhiyueApi's core
 * calls: apps and build params, the session (startup, login, logout), the user, clips with their
 * article pages, the feed, liked articles, contrib lists, counts, shares, shop items, chat tasks
 * and messages, uploads and images.
 *
 * State (seed.json): apps (build params + resource, the splash ad), users (account, password,
 * follows, bindings...), clips (app, fix / more: tab flags of fixed navigation), articles (app,
 * clipId, creater, time, text, images, tag, headline, likes, views), comments (articleId,
 * creater, text, type, seconds, createTime), vendors, orderTypes, orderItems (typeId, likes),
 * chatTasks (app, type 1 people / 2 group, members, group), mpMessages, stickers, discover.
 * Made at run time: sessions (token to user id), devices (device to anonymous user id), files
 * (uploads), logs, shares. The static helpers are for the other route files too.
 */
public class WireRoutes {
	static final int PAGE = 10;
	final StubServer s;

	WireRoutes(StubServer s) {
		this.s = s;
	}

	static void register(StubServer s) {
		WireRoutes w = new WireRoutes(s);
		s.route("/apps", r -> filter(s.list("apps"), a -> !"PORTAL".equals(a.path("type").asText())));
		s.route("/app/params", r -> app(s, r));
		s.route("/app/startup", w::startup);
		s.route("/user/login", w::login);
		s.route("/user/logout", r -> {
			String token = r.param("token");
			if (token != null)
				s.state.withObjectProperty("sessions").remove(token);
			return w.session(r, w.deviceUser(r), null);
		});
		s.route("/user/me", r -> userView(me(s, r)));
		s.route("/user/name", r -> {
			String name = r.param("name");
			if (name == null || name.trim().isEmpty())
				return StubServer.JSON.createObjectNode().put("result", 1).put("message", "名字不能为空");
			me(s, r).put("name", name.trim());
			return StubServer.JSON.createObjectNode().put("result", 0);
		});
		s.route("/user/vendors", r -> vendors(s, me(s, r)));
		s.route("/push/token", r -> {
			me(s, r).put("clientId", r.param("cid"));
			return ok(null);
		});
		s.route("/log", r -> {
			ObjectNode viewer = viewer(s, r);
			s.list("logs").addObject().put("app", r.param("app")).put("type", r.param("type")).put("action", r.param("action")).put("id", r.param("id"))
					.put("clip", r.param("clip")).put("args", r.param("args")).put("user", viewer == null ? null : viewer.path("id").asText())
					.put("time", System.currentTimeMillis());
			return ok(null);
		});
		s.route("/app/clips", w::appClips);
		s.route("/app/counts", w::counts);
		s.route("/clip/visit", r -> {
			me(s, r).withObjectProperty("visits").put(r.param("clip"), Long.parseLong(r.param("time")));
			return ok(null);
		});
		s.route("/clip/items", w::clipItems);
		s.route("/user/liked", r -> {
			String id = me(s, r).path("id").asText();
			return w.articlePage(r, null, a -> has(a.path("likes"), id), false);
		});
		s.route("/article/search", r -> {
			List<String> words = Arrays.asList(r.param("words").trim().split("\\s+"));
			ObjectNode viewer = viewer(s, r);
			return page(w.articles(r, a -> words.stream().allMatch((a.path("title").asText() + a.path("text").asText())::contains)), null, Integer.MAX_VALUE,
					"articles", a -> articleView(s, a, viewer));
		});
		s.route("/user/feeds", w::feeds);
		s.route("/contrib/list", r -> {
			String id = r.param("id");
			boolean byUser = "CONTRIB_BY_USER".equals(r.param("type"));
			ObjectNode viewer = viewer(s, r);
			JsonNode blocks = viewer == null ? null : viewer.path("blocks");
			// the posts of authors the viewer blocked are left out
			return w.articlePage(r, byUser ? null : find(s, "clips", id), a -> id.equals(a.path(byUser ? "creater" : "clipId").asText())
					&& (blocks == null || !has(blocks, a.path("creater").asText())), false);
		});
		s.route("/contrib/confirm", w::confirmContrib);
		s.route("/share/article", r -> {
			if (find(s, "articles", r.param("article")) == null)
				throw new Fail(404, "没有这篇文章");
			return w.share(r);
		});
		s.route("/share/app", w::share);
		s.route("/shop/items", w::shopItems);
		s.route("/shop/status", r -> {
			ObjectNode item = find(s, "orderItems", r.param("item"));
			if (item == null)
				throw new Fail(404, "没有这个商家");
			return StubServer.JSON.createObjectNode().put("liked", has(item.path("likes"), me(s, r).path("id").asText()));
		});
		s.route("/mp/list", w::mpList);
		s.route("/mp/text", r -> w.post(r, 0, r.param("text"), 0, null));
		s.route("/mp/sticker", r -> {
			ObjectNode sticker = find(s, "stickers", r.param("sticker"));
			if (sticker == null)
				throw new Fail(404, "没有这个表情");
			return w.post(r, 0, sticker.path("name").asText(), 0, sticker);
		});
		s.route("/mp/stickers", r -> s.list("stickers"));
		s.route("/mp/image", r -> w.post(r, 1, saveFile(s, r.body, null), 0, null));
		s.route("/mp/audio", r -> w.post(r, 2, saveFile(s, r.body, "amr"), r.intParam("len", 0), null));
		s.route("/img/*", w::image);
		s.route("/audio/*", r -> {
			JsonNode file = s.state.withObjectProperty("files").get(r.path.substring(r.path.lastIndexOf('/') + 1));
			if (file == null)
				throw new Fail(404, "no file");
			return file.path("data").binaryValue();
		});
	}

	// ---- helpers for every route file

	public static ObjectNode ok(String message) {
		return StubServer.JSON.createObjectNode().put("code", 0).put("message", message);
	}

	public static ObjectNode fail(String message) {
		return StubServer.JSON.createObjectNode().put("code", 1).put("message", message);
	}

	/** The app of the call (its build params and resource). */
	public static ObjectNode app(StubServer s, Req r) {
		ObjectNode app = s.find("apps", "appId", r.param("app"));
		if (app == null)
			throw new Fail(404, "no app " + r.param("app"));
		return app;
	}

	/** The user of the call's session, or null. */
	public static ObjectNode viewer(StubServer s, Req r) {
		String token = r.param("token");
		JsonNode userId = token == null ? null : s.state.withObjectProperty("sessions").get(token);
		return userId == null ? null : s.find("users", "id", userId.asText());
	}

	/** The user of the call's session; a call without one fails with 401. */
	public static ObjectNode me(StubServer s, Req r) {
		ObjectNode user = viewer(s, r);
		if (user == null)
			throw new Fail(401, "请先登录");
		return user;
	}

	public static ObjectNode find(StubServer s, String list, String id) {
		return s.find(list, list.equals("apps") ? "appId" : list.equals("chatTasks") ? "taskId" : "id", id);
	}

	public static boolean has(JsonNode array, String value) {
		for (JsonNode n : array)
			if (n.asText().equals(value))
				return true;
		return false;
	}

	public static ArrayNode filter(ArrayNode list, Predicate<ObjectNode> keep) {
		ArrayNode out = StubServer.JSON.createArrayNode();
		for (JsonNode n : list)
			if (keep.test((ObjectNode) n))
				out.add(n);
		return out;
	}

	/** The user as the app sees itself: no account data. */
	public static ObjectNode userView(ObjectNode user) {
		ObjectNode v = StubServer.JSON.createObjectNode();
		for (String f : new String[] { "id", "name", "avatar", "desc", "phone", "admin", "anonymous" })
			if (user.has(f))
				v.set(f, user.get(f));
		return v;
	}

	/** A user beside content (UserInfo); blocked when the viewer blocked that user. */
	public static ObjectNode userInfo(StubServer s, String userId, ObjectNode viewer) {
		ObjectNode user = s.find("users", "id", userId);
		ObjectNode v = StubServer.JSON.createObjectNode().put("id", userId);
		if (user != null)
			v.put("name", user.path("name").asText()).put("avatar", user.path("avatar").asText(null));
		return v.put("blocked", viewer != null && has(viewer.path("blocks"), userId) ? 1 : 0);
	}

	public static ObjectNode commentView(StubServer s, ObjectNode comment, ObjectNode viewer) {
		ObjectNode v = comment.deepCopy();
		v.remove("articleId");
		ObjectNode creater = userInfo(s, comment.path("creater").asText(), viewer);
		return v.put("createrName", creater.path("name").asText()).put("createrAvatar", creater.path("avatar").asText(null)).put("blocked", creater.path("blocked").asInt());
	}

	/** An article node as the app's Article, with the viewer's own state and its comments. */
	public static ObjectNode articleView(StubServer s, ObjectNode a, ObjectNode viewer) {
		String id = a.path("id").asText(), viewerId = viewer == null ? "" : viewer.path("id").asText();
		ObjectNode v = StubServer.JSON.createObjectNode().put("id", id).put("itemId", a.path("itemId").asText("i" + id)).put("title", a.path("title").asText())
				.put("creater", a.path("creater").asText()).put("type", a.path("type").asInt()).put("articleTime", a.path("time").asLong());
		v.set("creator", userInfo(s, a.path("creater").asText(), viewer));
		ObjectNode content = v.putObject("content").put("title", a.path("title").asText()).put("text", a.path("text").asText());
		ArrayNode images = content.putArray("imageInfos");
		for (JsonNode image : a.path("images"))
			images.add(image.isObject() ? image : imageInfo(s, image.asText()));
		ArrayNode comments = v.putArray("comment");
		boolean commented = false;
		for (JsonNode c : s.list("comments"))
			if (id.equals(c.path("articleId").asText())) {
				comments.add(commentView(s, (ObjectNode) c, viewer));
				commented |= viewerId.equals(c.path("creater").asText());
			}
		v.putObject("stat").put("likeCount", a.path("likes").size()).put("commentCount", comments.size()).put("viewCount", a.path("views").asInt());
		v.putObject("userStat").put("liked", has(a.path("likes"), viewerId) ? 1 : 0).put("commented", commented);
		boolean own = viewerId.equals(a.path("creater").asText()) || viewer != null && viewer.path("admin").asBoolean();
		return v.put("shareText", a.path("title").asText()).put("shareUrl", a.path("shareUrl").asText(null)).put("likeAble", 1).put("share", 1)
				.put("href", a.path("href").asInt()).put("cmtAble", 1).put("action", own ? 1 : 0);
	}

	/**
	 * Stores a new article or post in the clip; posted text marks its images with "[image=ID]"
	 * lines, which become the article's images.
	 */
	public static ObjectNode newArticle(StubServer s, String app, String clipId, String userId, String title, String posted, String tag) {
		String id = s.newId();
		ObjectNode a = s.list("articles").addObject().put("id", id).put("itemId", "i" + id).put("app", app).put("clipId", clipId).put("creater", userId)
				.put("time", System.currentTimeMillis()).put("tag", tag);
		setPosted(s, a, title, posted);
		a.putArray("likes");
		return a;
	}

	static void setPosted(StubServer s, ObjectNode a, String title, String posted) {
		ArrayNode images = a.putArray("images");
		StringBuilder text = new StringBuilder();
		String rest = posted == null ? "" : posted;
		for (int at; (at = rest.indexOf("[image=")) >= 0 && rest.indexOf(']', at) > 0;) {
			int end = rest.indexOf(']', at);
			text.append(rest, 0, at);
			images.add(rest.substring(at + 7, end));
			rest = rest.substring(end + 1).replaceFirst("^\n", "");
		}
		if (title == null || title.isEmpty())
			a.remove("title");
		else
			a.put("title", title);
		a.put("text", text.append(rest).toString().trim());
	}

	/** An image's id and size (0 when unknown). */
	public static ObjectNode imageInfo(StubServer s, String imageId) {
		JsonNode file = s.state.withObjectProperty("files").get(imageId);
		return StubServer.JSON.createObjectNode().put("imageId", imageId).put("width", file == null ? 0 : file.path("width").asInt())
				.put("height", file == null ? 0 : file.path("height").asInt());
	}

	/** Keeps an upload; it is served at /img/ID (or /audio/ID.ext when ext is given). Returns that name. */
	public static String saveFile(StubServer s, byte[] data, String ext) throws IOException {
		if (data == null || data.length == 0)
			throw new Fail(400, "empty upload");
		String name = "f" + s.newId() + (ext == null ? "" : "." + ext);
		ObjectNode file = s.state.withObjectProperty("files").putObject(name).put("data", data);
		BufferedImage image = ext == null ? ImageIO.read(new ByteArrayInputStream(data)) : null;
		if (image != null)
			file.put("width", image.getWidth()).put("height", image.getHeight());
		return name;
	}

	/** A page of the items from offset next ("-1" in next at the end). */
	public static ObjectNode page(List<ObjectNode> items, String next, int size, String field, Function<ObjectNode, JsonNode> view) {
		int from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next), to = Math.min(items.size(), from + size);
		ObjectNode out = StubServer.JSON.createObjectNode();
		ArrayNode page = out.putArray(field);
		for (ObjectNode item : items.subList(Math.min(from, to), to))
			page.add(view.apply(item));
		return out.put("next", to >= items.size() ? "-1" : String.valueOf(to));
	}

	// ---- session

	/** Resumes the session of the call's token, else opens one for the device's user. */
	ObjectNode startup(Req r) {
		ObjectNode user = viewer(s, r);
		return user != null ? session(r, user, r.param("token")) : session(r, deviceUser(r), null);
	}

	ObjectNode login(Req r) {
		ObjectNode user = s.find("users", "account", r.param("account"));
		if (user == null || !user.path("password").asText().equals(r.param("password")))
			throw new Fail(403, "账号或密码错误");
		String old = r.param("token");
		if (old != null)
			s.state.withObjectProperty("sessions").remove(old);
		return session(r, user, null);
	}

	/** The device's anonymous user; none in a member (vip) app, which needs a login. */
	ObjectNode deviceUser(Req r) {
		if (app(s, r).path("vip").asInt() == 1)
			return null;
		String device = r.param("device") == null ? "unknown" : r.param("device");
		JsonNode id = s.state.withObjectProperty("devices").get(device);
		ObjectNode user = id == null ? null : s.find("users", "id", id.asText());
		if (user == null) {
			String newId = s.newId();
			user = s.list("users").addObject().put("id", newId).put("name", "游客" + newId).put("anonymous", true);
			s.state.withObjectProperty("devices").put(device, newId);
		}
		return user;
	}

	/** AppStartup: the app's resource and, for a user, the session token (a new one when null) and the vendors. */
	ObjectNode session(Req r, ObjectNode user, String token) {
		ObjectNode out = StubServer.JSON.createObjectNode();
		out.set("resource", app(s, r).get("resource"));
		if (user != null) {
			if (token == null) {
				token = UUID.randomUUID().toString();
				s.state.withObjectProperty("sessions").put(token, user.path("id").asText());
			}
			out.put("token", token).set("user", userView(user));
			out.set("vendors", vendors(s, user));
		}
		return out;
	}

	static ObjectNode vendors(StubServer s, ObjectNode user) {
		ObjectNode out = StubServer.JSON.createObjectNode();
		ArrayNode list = out.putArray("vendors");
		StringBuilder target = new StringBuilder();
		for (JsonNode v : s.list("vendors")) {
			boolean bound = has(user.path("bindings"), v.path("id").asText());
			list.addObject().put("id", v.path("id").asText()).put("name", v.path("name").asText()).put("bound", bound);
			if (bound)
				target.append(target.length() == 0 ? "" : ";").append(v.path("id").asText());
		}
		return out.put("target", target.toString());
	}

	// ---- clips and articles

	List<ObjectNode> clipsOf(String appId) {
		List<ObjectNode> clips = new ArrayList<>();
		for (JsonNode c : s.list("clips"))
			if (appId.equals(c.path("app").asText()))
				clips.add((ObjectNode) c);
		return clips;
	}

	static ObjectNode clipView(ObjectNode clip, ObjectNode viewer) {
		ObjectNode v = clip.deepCopy();
		v.remove(List.of("app", "fix", "more"));
		return v.put("following", viewer != null && has(viewer.path("follows"), clip.path("id").asText()) ? 1 : 0);
	}

	ObjectNode appClips(Req r) {
		ObjectNode viewer = viewer(s, r), out = StubServer.JSON.createObjectNode();
		boolean fix = "1".equals(r.param("fix"));
		ArrayNode all = out.putArray("clips"), tabs = out.putArray("fixClip"), more = out.putArray("moreClip");
		for (ObjectNode c : clipsOf(app(s, r).path("appId").asText())) {
			all.add(clipView(c, viewer));
			if (fix && c.path("fix").asInt() == 1)
				tabs.add(clipView(c, viewer));
			if (fix && c.path("more").asInt() == 1)
				more.add(clipView(c, viewer));
		}
		return out;
	}

	/** The app's articles that pass keep, newest first. */
	List<ObjectNode> articles(Req r, Predicate<ObjectNode> keep) {
		String appId = app(s, r).path("appId").asText();
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode a : s.list("articles"))
			if (appId.equals(a.path("app").asText()) && keep.test((ObjectNode) a))
				list.add((ObjectNode) a);
		list.sort(Comparator.comparingLong((ObjectNode a) -> a.path("time").asLong()).reversed());
		return list;
	}

	long updateTime(String clipId) {
		long time = 0;
		for (JsonNode a : s.list("articles"))
			if (clipId.equals(a.path("clipId").asText()))
				time = Math.max(time, a.path("time").asLong());
		return time;
	}

	/** ClipItemPage: a page of the articles, with the clip and, on the first page if asked, its head lines. */
	ObjectNode articlePage(Req r, ObjectNode clip, Predicate<ObjectNode> keep, boolean headlines) {
		ObjectNode viewer = viewer(s, r);
		ObjectNode out = page(articles(r, keep), r.param("next"), PAGE, "articles", a -> articleView(s, a, viewer));
		if (clip != null) {
			out.putObject("clip").put("updateTime", updateTime(clip.path("id").asText())).set("meta", clipView(clip, viewer));
			if (headlines && r.param("next") == null) {
				ArrayNode heads = out.putArray("headlines");
				for (ObjectNode a : articles(r, a -> keep.test(a) && a.path("headline").asInt() == 1))
					heads.add(articleView(s, a, viewer));
			}
		}
		return out;
	}

	/** The type (NORMAL, GRID, SPTOPIC) only changes how the app lays the page out. */
	ObjectNode clipItems(Req r) {
		String clipId = r.param("clip"), tag = r.param("tag");
		ObjectNode clip = find(s, "clips", clipId);
		if (clip == null)
			throw new Fail(404, "no clip " + clipId);
		return articlePage(r, clip, a -> clipId.equals(a.path("clipId").asText()) && (tag == null || tag.isEmpty() || tag.equals(a.path("tag").asText())),
				"1".equals(r.param("head")));
	}

	/** VoUserFeeds: the articles of the clips the user follows (of every normal clip when none). */
	ObjectNode feeds(Req r) {
		ObjectNode viewer = me(s, r);
		List<String> clipIds = new ArrayList<>();
		for (ObjectNode c : clipsOf(app(s, r).path("appId").asText()))
			if (has(viewer.path("follows"), c.path("id").asText()))
				clipIds.add(c.path("id").asText());
		if (clipIds.isEmpty())
			for (ObjectNode c : clipsOf(app(s, r).path("appId").asText()))
				if ("normal".equals(c.path("columnType").asText()))
					clipIds.add(c.path("id").asText());
		List<ObjectNode> items = articles(r, a -> clipIds.contains(a.path("clipId").asText()));
		ObjectNode out = page(items, r.param("next"), PAGE, "items", a -> {
			ObjectNode item = StubServer.JSON.createObjectNode().put("clipId", a.path("clipId").asText());
			item.set("article", articleView(s, a, viewer));
			return item;
		});
		ArrayNode columns = out.putArray("columns");
		for (String id : clipIds)
			columns.add(clipView(find(s, "clips", id), viewer));
		return out.put("lastUpdate", items.isEmpty() ? 0 : items.get(0).path("time").asLong());
	}

	/** Confirms an edited post (id given, the user's own, or any for an admin) into the clip picked, or stores it as a new one. */
	ObjectNode confirmContrib(Req r) {
		ObjectNode user = me(s, r), a = r.param("id") == null ? null : find(s, "articles", r.param("id"));
		if (a == null) {
			if (find(s, "clips", r.param("clip")) == null)
				throw new Fail(404, "no clip " + r.param("clip"));
			a = newArticle(s, app(s, r).path("appId").asText(), r.param("clip"), user.path("id").asText(), r.param("title"), r.param("text"), r.param("tag"));
		} else if (!a.path("creater").asText().equals(user.path("id").asText()) && !user.path("admin").asBoolean()) {
			return fail("只能修改自己的帖子");
		} else {
			setPosted(s, a, r.param("title"), r.param("text"));
			if (find(s, "clips", r.param("clip")) != null)
				a.put("clipId", r.param("clip"));
			if (r.param("tag") != null)
				a.put("tag", r.param("tag"));
		}
		if (r.param("note") != null)
			a.put("note", r.param("note"));
		return ok(a.path("id").asText());
	}

	/** A share goes out only to vendors the user has bound (the SNS side is not rebuilt). */
	ObjectNode share(Req r) {
		ObjectNode user = me(s, r);
		String targets = r.param("targets") == null ? "" : r.param("targets");
		for (String t : targets.split(";"))
			if (!t.isEmpty() && !has(user.path("bindings"), t))
				return fail("未绑定" + t);
		if (targets.isEmpty())
			return fail("请选择分享目标");
		s.list("shares").addObject().put("user", user.path("id").asText()).put("app", r.param("app")).put("article", r.param("article")).put("targets", targets)
				.put("text", r.param("text")).put("image", r.param("image")).put("time", System.currentTimeMillis());
		return ok(null);
	}

	// ---- counts

	/** New posts in contrib clips since the user's visit, others' chat messages since the user read them, comments on the user's posts since "messages" was visited. */
	ObjectNode counts(Req r) {
		ObjectNode user = me(s, r), out = StubServer.JSON.createObjectNode(), clips = out.putObject("clips");
		String id = user.path("id").asText();
		int contribs = 0, chats = 0, messages = 0;
		for (ObjectNode c : clipsOf(app(s, r).path("appId").asText())) {
			String clipId = c.path("id").asText();
			clips.put(clipId, updateTime(clipId));
			if ("contrib".equals(c.path("columnType").asText()))
				for (ObjectNode a : articles(r, a -> clipId.equals(a.path("clipId").asText())))
					if (a.path("time").asLong() > user.path("visits").path(clipId).asLong())
						contribs++;
		}
		for (JsonNode t : s.list("chatTasks"))
			if (has(t.path("members"), id) && t.path("app").asText().equals(r.param("app")))
				for (JsonNode m : s.list("mpMessages"))
					if (m.path("taskid").asText().equals(t.path("taskId").asText()) && !id.equals(m.path("userId").asText())
							&& m.path("id").asLong() > user.path("mpRead").path(t.path("taskId").asText()).asLong())
						chats++;
		for (JsonNode c : s.list("comments")) {
			ObjectNode a = find(s, "articles", c.path("articleId").asText());
			if (a != null && id.equals(a.path("creater").asText()) && !id.equals(c.path("creater").asText())
					&& c.path("createTime").asLong() > user.path("visits").path("messages").asLong())
				messages++;
		}
		return out.put("contribNewCount", contribs).put("chattingNewCount", chats).put("messageNewCount", messages);
	}

	// ---- shops

	ObjectNode shopItems(Req r) {
		ObjectNode viewer = viewer(s, r);
		String typeId = r.param("shop");
		List<ObjectNode> items = new ArrayList<>();
		for (JsonNode i : s.list("orderItems"))
			if (typeId.equals(i.path("typeId").asText()))
				items.add((ObjectNode) i);
		items.sort(Comparator.comparingLong((ObjectNode i) -> i.path("createTime").asLong()).reversed());
		String next = "0".equals(r.param("next")) ? null : r.param("next");
		ObjectNode out = page(items, next, r.intParam("size", PAGE), "items", i -> orderItemView(i, viewer));
		return viewer == null ? out : out.put("data", viewer.path("orderData").asText(null));
	}

	public static ObjectNode orderItemView(ObjectNode item, ObjectNode viewer) {
		ObjectNode v = item.deepCopy();
		v.remove("likes");
		return v.put("liked", viewer != null && has(item.path("likes"), viewer.path("id").asText()) ? 1 : 0);
	}

	// ---- chat

	/** The chat task the app names by key: a task of the user, or the people chat with the user of that id (made when missing). */
	public static ObjectNode task(StubServer s, Req r, ObjectNode me, String key) {
		String id = me.path("id").asText();
		ObjectNode task = find(s, "chatTasks", key);
		if (task != null && has(task.path("members"), id))
			return task;
		if (s.find("users", "id", key) == null || key.equals(id))
			throw new Fail(404, "no chat " + key);
		for (JsonNode t : s.list("chatTasks"))
			if (t.path("type").asInt() == 1 && has(t.path("members"), id) && has(t.path("members"), key) && t.path("app").asText().equals(r.param("app")))
				return (ObjectNode) t;
		task = s.list("chatTasks").addObject().put("taskId", s.newId()).put("app", r.param("app")).put("type", 1).put("time", System.currentTimeMillis());
		task.putArray("members").add(id).add(key);
		return task;
	}

	List<ObjectNode> messages(String taskId) {
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode m : s.list("mpMessages"))
			if (taskId.equals(m.path("taskid").asText()))
				list.add((ObjectNode) m);
		list.sort(Comparator.comparingLong(m -> m.path("id").asLong()));
		return list;
	}

	/** MpMessageBvo as the reader sees it: dir 0 own, 1 received, 2 system. */
	ObjectNode messageView(ObjectNode m, String readerId) {
		ObjectNode v = m.deepCopy();
		String sender = m.path("userId").asText();
		v.put("dir", sender.equals(readerId) ? 0 : sender.equals("system") ? 2 : 1);
		ObjectNode user = s.find("users", "id", sender);
		if (user != null)
			v.put("name", user.path("name").asText()).put("avatar", user.path("avatar").asText(null));
		return v;
	}

	static String lastText(ObjectNode m) {
		int type = m.path("type").asInt();
		return type == 1 ? "[图片]" : type == 2 ? "[语音]" : m.path("message").asText();
	}

	ObjectNode mpList(Req r) {
		ObjectNode me = me(s, r), out = StubServer.JSON.createObjectNode();
		String id = me.path("id").asText();
		if ("-1".equals(r.param("task"))) {
			List<ObjectNode> tasks = new ArrayList<>();
			for (JsonNode t : s.list("chatTasks"))
				if (has(t.path("members"), id) && t.path("app").asText().equals(r.param("app")))
					tasks.add(taskView((ObjectNode) t, id));
			tasks.sort(Comparator.comparingLong((ObjectNode t) -> t.path("updateTime").asLong()).reversed());
			out.putArray("tasks").addAll(tasks);
			out.set("types", s.state.path("discover").path("types"));
			out.set("groups", s.state.path("discover").path("groups"));
			return out;
		}
		ObjectNode task = task(s, r, me, r.param("task"));
		List<ObjectNode> all = messages(task.path("taskId").asText());
		String before = r.param("before"), after = r.param("after");
		int size = r.intParam("size", 20), from, to;
		if (before != null) {
			to = 0;
			while (to < all.size() && all.get(to).path("id").asLong() < Long.parseLong(before))
				to++;
			from = Math.max(0, to - size);
		} else if (after != null) {
			from = 0;
			while (from < all.size() && all.get(from).path("id").asLong() <= Long.parseLong(after))
				from++;
			to = Math.min(all.size(), from + size);
		} else {
			to = all.size();
			from = Math.max(0, to - size);
		}
		ArrayNode list = out.putArray("messages");
		for (ObjectNode m : all.subList(from, to))
			list.add(messageView(m, id));
		if (before != null || after == null)
			out.put("prev", from == 0 ? "-1" : all.get(from).path("id").asText());
		if (before == null)
			out.put("next", to > from ? all.get(to - 1).path("id").asText() : after);
		if (to > from)
			me.withObjectProperty("mpRead").put(task.path("taskId").asText(), Math.max(me.path("mpRead").path(task.path("taskId").asText()).asLong(), all.get(to - 1).path("id").asLong()));
		return out;
	}

	/** ChattingTask for the user: a people chat shows the other member. */
	ObjectNode taskView(ObjectNode t, String userId) {
		ObjectNode v = StubServer.JSON.createObjectNode().put("taskId", t.path("taskId").asText()).put("type", t.path("type").asInt()).put("push", t.path("push").asInt(1));
		if (t.path("type").asInt() == 2) {
			v.put("title", t.path("group").path("name").asText()).put("imageId", t.path("group").path("imageId").asText());
			v.set("group", t.get("group"));
		} else
			for (JsonNode m : t.path("members"))
				if (!m.asText().equals(userId)) {
					ObjectNode other = s.find("users", "id", m.asText());
					v.put("userId", m.asText()).put("title", other == null ? m.asText() : other.path("name").asText()).put("imageId", other == null ? null : other.path("avatar").asText(null));
				}
		List<ObjectNode> all = messages(t.path("taskId").asText());
		ObjectNode last = all.isEmpty() ? null : all.get(all.size() - 1);
		return v.put("message", last == null ? "" : lastText(last)).put("updateTime", last == null ? t.path("time").asLong() : last.path("postTime").asLong());
	}

	/** Stores the user's message; the answer carries the others' messages after the cursor sent with it. */
	ObjectNode post(Req r, int type, String message, int seconds, ObjectNode sticker) {
		ObjectNode me = me(s, r);
		String id = me.path("id").asText();
		if (message == null || message.isEmpty())
			throw new Fail(400, "empty message");
		ObjectNode task = task(s, r, me, r.param("task"));
		String taskId = task.path("taskId").asText();
		long after = r.param("next") == null ? Long.MAX_VALUE : Long.parseLong(r.param("next"));
		List<ObjectNode> others = new ArrayList<>();
		for (ObjectNode m : messages(taskId))
			if (m.path("id").asLong() > after)
				others.add(m);
		ObjectNode m = s.list("mpMessages").addObject().put("id", Long.parseLong(s.newId())).put("taskid", taskId).put("userId", id).put("type", type)
				.put("message", message).put("second", seconds).put("postTime", System.currentTimeMillis());
		if (sticker != null)
			m.set("sticker", sticker);
		ObjectNode v = messageView(m, id);
		ArrayNode list = v.putArray("messages");
		for (ObjectNode o : others)
			list.add(messageView(o, id));
		me.withObjectProperty("mpRead").put(taskId, m.path("id").asLong());
		return v;
	}

	// ---- images

	/** An upload's bytes; a seed image id gets a small solid PNG of the asked size, its colour from the id. */
	Object image(Req r) throws IOException {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		JsonNode file = s.state.withObjectProperty("files").get(id);
		if (file != null)
			return file.path("data").binaryValue();
		int w = Math.min(Math.max(r.intParam("w", 64), 1), 1200), h = Math.min(Math.max(r.intParam("h", 64), 1), 1200);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
