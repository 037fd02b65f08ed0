package com.dormevio.zhiyue.server;

import static com.dormevio.zhiyue.server.WireRoutes.find;
import static com.dormevio.zhiyue.server.WireRoutes.has;
import static com.dormevio.zhiyue.server.WireRoutes.me;
import static com.dormevio.zhiyue.server.WireRoutes.ok;

import com.dormevio.zhiyue.server.StubServer.Fail;
import com.dormevio.zhiyue.server.StubServer.Req;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;

/**
 * The routes of the app's background tasks: image and avatar uploads, articles, submissions and
 * community posts (drafts), deleting and reporting posts, blocking authors, view counts and ad
 * showings, contacts, follows, leaving chats, shop likes, order types and new products. They work
 * on the state WireRoutes describes (users: follows, blocks, contact; articles; chatTasks;
 * orderItems: likes; orderTypes), plus reports, shows and products made at run time.
 */
class TaskRoutes {

	static void register(StubServer s) {
		s.route("/image/upload", r -> ok(WireRoutes.saveFile(s, r.body, null)));
		s.route("/user/avatar", r -> {
			ObjectNode me = me(s, r);
			String imageId = WireRoutes.saveFile(s, r.body, null);
			me.put("avatar", imageId);
			return ok(imageId);
		});
		s.route("/article/post", r -> {
			ObjectNode me = me(s, r);
			String clipId = r.param("clip");
			// clip "0" holds the submissions for the editors, which no clip lists
			if (!"0".equals(clipId) && find(s, "clips", clipId) == null)
				return WireRoutes.fail("没有这个栏目");
			ObjectNode a = WireRoutes.newArticle(s, r.param("app"), clipId, me.path("id").asText(), r.param("title"), r.param("text"), r.param("tag"));
			a.put("cover", r.param("image")).put("note", r.param("note")).put("loc", r.param("loc"));
			if ("1".equals(r.param("tougao")))
				a.set("contact", me.get("contact"));
			return posted(s, r, me, a);
		});
		s.route("/article/tougao", r -> {
			ObjectNode me = me(s, r), a = own(s, me, s.find("articles", "itemId", r.param("item")));
			WireRoutes.setPosted(s, a, r.param("title"), r.param("text"));
			a.putObject("contact").put("name", r.param("name")).put("address", r.param("address")).put("phone", r.param("phone"));
			return posted(s, r, me, a);
		});
		s.route("/contrib/post", r -> {
			ObjectNode me = me(s, r);
			StringBuilder text = new StringBuilder();
			for (String id : (r.param("images") == null ? "" : r.param("images")).split(";"))
				if (!id.isEmpty())
					text.append("[image=").append(id).append("]\n");
			text.append(r.param("text") == null ? "" : r.param("text"));
			String id = r.param("id");
			if (id != null && !id.isEmpty()) {
				ObjectNode a = own(s, me, find(s, "articles", id));
				WireRoutes.setPosted(s, a, a.path("title").asText(null), text.toString());
				return posted(s, r, me, a);
			}
			// a new post goes to the app's community (its first contrib clip)
			String appId = r.param("app");
			ObjectNode community = null;
			for (JsonNode c : s.list("clips"))
				if (community == null && appId.equals(c.path("app").asText()) && "contrib".equals(c.path("columnType").asText()))
					community = (ObjectNode) c;
			if (community == null)
				return WireRoutes.fail("没有社区栏目");
			return posted(s, r, me, WireRoutes.newArticle(s, appId, community.path("id").asText(), me.path("id").asText(), null, text.toString(), null));
		});
		s.route("/contrib/delete", r -> delete(s, own(s, me(s, r), find(s, "articles", r.param("id")))));
		s.route("/item/delete", r -> delete(s, own(s, me(s, r), s.find("articles", "itemId", r.param("item")))));
		s.route("/contrib/inform", r -> {
			if (find(s, "articles", r.param("id")) == null)
				throw new Fail(404, "没有这篇帖子");
			s.list("reports").addObject().put("user", me(s, r).path("id").asText()).put("article", r.param("id")).put("type", r.param("type"))
					.put("time", System.currentTimeMillis());
			return ok(null);
		});
		s.route("/user/block", r -> {
			ObjectNode me = me(s, r);
			String userId = r.param("user");
			if (s.find("users", "id", userId) == null || userId.equals(me.path("id").asText()))
				return WireRoutes.fail("不能屏蔽该用户");
			if (!has(me.path("blocks"), userId))
				me.withArray("blocks").add(userId);
			return ok(null);
		});
		s.route("/article/view", r -> {
			ObjectNode a = find(s, "articles", r.param("id"));
			if (a == null)
				throw new Fail(404, "没有这篇文章");
			a.put("views", a.path("views").asInt() + 1);
			return ok(null);
		});
		s.route("/show", r -> {
			ObjectNode viewer = WireRoutes.viewer(s, r);
			s.list("shows").addObject().put("app", r.param("app")).put("type", r.param("type")).put("id", r.param("id"))
					.put("user", viewer == null ? null : viewer.path("id").asText()).put("time", System.currentTimeMillis());
			return ok(null);
		});
		s.route("/user/contact", r -> {
			ObjectNode me = me(s, r);
			if (r.param("name") != null)
				me.putObject("contact").put("name", r.param("name").trim()).put("address", r.param("address")).put("phone", r.param("phone"));
			return me.get("contact");
		});
		s.route("/user/follows", r -> {
			ObjectNode user = s.find("users", "id", r.param("user")), viewer = WireRoutes.viewer(s, r), out = StubServer.JSON.createObjectNode();
			if (user == null)
				throw new Fail(404, "没有这个用户");
			ArrayNode items = out.putArray("items");
			for (JsonNode c : s.list("clips"))
				if (c.path("app").asText().equals(r.param("app")) && has(user.path("follows"), c.path("id").asText()))
					items.add(WireRoutes.clipView((ObjectNode) c, viewer));
			return out;
		});
		s.route("/clip/follow", r -> {
			ObjectNode me = me(s, r);
			String clipId = r.param("clip");
			if (find(s, "clips", clipId) == null)
				throw new Fail(404, "没有这个栏目");
			ArrayNode follows = me.withArray("follows");
			remove(follows, clipId);
			if ("1".equals(r.param("follow")))
				follows.add(clipId);
			return ok(null);
		});
		s.route("/mp/task/delete", r -> {
			ObjectNode task = find(s, "chatTasks", r.param("task"));
			String id = me(s, r).path("id").asText();
			if (task == null || !has(task.path("members"), id))
				return WireRoutes.fail("没有这个会话");
			// the user leaves the chat; the others keep it
			remove(task.withArray("members"), id);
			return ok(null);
		});
		s.route("/shop/like", r -> {
			ObjectNode item = find(s, "orderItems", r.param("item"));
			if (item == null)
				throw new Fail(404, "没有这个商家");
			ArrayNode likes = item.withArray("likes");
			String id = me(s, r).path("id").asText();
			remove(likes, id);
			if ("1".equals(r.param("like")))
				likes.add(id);
			return ok(null);
		});
		s.route("/order/types", r -> {
			ObjectNode out = StubServer.JSON.createObjectNode();
			out.set("items", s.list("orderTypes"));
			return out;
		});
		s.route("/order/product/create", r -> {
			ObjectNode me = me(s, r);
			String name = r.param("name");
			if (name == null || name.trim().isEmpty())
				return WireRoutes.fail("商品名称不能为空");
			ObjectNode p = s.list("products").addObject().put("id", "p" + s.newId()).put("owner", me.path("id").asText()).put("name", name.trim())
					.put("price", new BigDecimal(r.param("price")).stripTrailingZeros().toPlainString()).put("desc", r.param("desc"));
			ArrayNode images = p.putArray("images");
			for (String id : (r.param("images") == null ? "" : r.param("images")).split(","))
				if (!id.isEmpty())
					images.add(WireRoutes.imageInfo(s, id));
			if (images.size() > 0)
				p.put("imageId", images.get(0).path("imageId").asText());
			return p;
		});
	}

	/** The article, when it exists and the user wrote it or is an admin. */
	static ObjectNode own(StubServer s, ObjectNode me, ObjectNode a) {
		if (a == null)
			throw new Fail(404, "没有这篇帖子");
		if (!a.path("creater").asText().equals(me.path("id").asText()) && !me.path("admin").asBoolean())
			throw new Fail(403, "只能修改自己的帖子");
		return a;
	}

	/** Answers a post with its id; its share targets that the user has bound get a share. */
	static ObjectNode posted(StubServer s, Req r, ObjectNode me, ObjectNode a) {
		if (a.path("title").isNull())
			a.remove("title");
		StringBuilder targets = new StringBuilder();
		for (String t : (r.param("target") != null ? r.param("target") : r.param("targets") == null ? "" : r.param("targets")).split(";"))
			if (has(me.path("bindings"), t))
				targets.append(targets.length() == 0 ? "" : ";").append(t);
		if (targets.length() > 0)
			s.list("shares").addObject().put("user", me.path("id").asText()).put("app", r.param("app")).put("article", a.path("id").asText())
					.put("targets", targets.toString()).put("text", a.path("text").asText()).put("time", System.currentTimeMillis());
		return ok(a.path("id").asText());
	}

	/** Removes the article and its comments. */
	static ObjectNode delete(StubServer s, ObjectNode a) {
		remove(s.list("articles"), a);
		ArrayNode comments = s.list("comments");
		for (int i = comments.size() - 1; i >= 0; i--)
			if (a.path("id").asText().equals(comments.get(i).path("articleId").asText()))
				comments.remove(i);
		return ok(null);
	}

	/** Removes every element equal to value (a text or a node) from the array. */
	static void remove(ArrayNode array, Object value) {
		for (int i = array.size() - 1; i >= 0; i--)
			if (value instanceof JsonNode ? array.get(i) == value : array.get(i).asText().equals(value))
				array.remove(i);
	}
}
