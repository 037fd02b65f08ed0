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

/**
 * The routes of the content screens: the article page, likes, comments, the chat with a person,
 * discover (people and groups) and group settings. They work on the state WireRoutes describes
 * (articles, comments, users, chatTasks, shares), plus groupApplies (joins that wait for the
 * group) and a user's discoverable flag.
 */
class ContentRoutes {

	static void register(StubServer s) {
		WireRoutes w = new WireRoutes(s);
		s.route("/article", r -> WireRoutes.articleView(s, article(s, r), WireRoutes.viewer(s, r)));
		s.route("/article/like", r -> {
			ObjectNode a = article(s, r), me = me(s, r);
			String id = me.path("id").asText();
			if (!has(a.withArray("likes"), id))
				a.withArray("likes").add(id);
			// the like goes out to the bound SNS as a share (the SNS side is not rebuilt)
			StringBuilder targets = new StringBuilder();
			for (JsonNode b : me.path("bindings"))
				targets.append(targets.length() == 0 ? "" : ";").append(b.asText());
			if ("1".equals(r.param("share")) && targets.length() > 0)
				s.list("shares").addObject().put("user", id).put("app", r.param("app")).put("article", a.path("id").asText())
						.put("targets", targets.toString()).put("text", a.path("title").asText()).put("time", System.currentTimeMillis());
			return ok(null);
		});
		s.route("/article/unlike", r -> {
			remove(article(s, r).withArray("likes"), me(s, r).path("id").asText());
			return ok(null);
		});
		s.route("/article/comments", r -> {
			String id = article(s, r).path("id").asText();
			ObjectNode viewer = WireRoutes.viewer(s, r);
			ArrayNode out = s.JSON.createArrayNode();
			for (JsonNode c : s.list("comments"))
				if (id.equals(c.path("articleId").asText()))
					out.add(WireRoutes.commentView(s, (ObjectNode) c, viewer));
			return out;
		});
		s.route("/article/comment", r -> {
			ObjectNode a = article(s, r), me = me(s, r);
			String text = r.param("text");
			if (text == null || text.trim().isEmpty())
				throw new Fail(400, "评论不能为空");
			ObjectNode c = s.list("comments").addObject().put("id", s.newId()).put("articleId", a.path("id").asText()).put("creater", me.path("id").asText())
					.put("text", text.trim()).put("type", 0).put("seconds", 0).put("createTime", System.currentTimeMillis());
			return WireRoutes.commentView(s, c, me);
		});
		s.route("/mp/task", r -> {
			ObjectNode me = me(s, r);
			return w.taskView(WireRoutes.task(s, r, me, r.param("user")), me.path("id").asText());
		});
		s.route("/mp/discover", r -> {
			ObjectNode me = me(s, r);
			String id = me.path("id").asText();
			ArrayNode out = s.JSON.createArrayNode();
			if ("group".equals(r.param("type"))) {
				for (JsonNode t : s.list("chatTasks"))
					if (t.path("type").asInt() == 2 && r.param("app").equals(t.path("app").asText()) && t.path("group").path("visible").asInt() == 1)
						out.add(w.taskView((ObjectNode) t, id));
			} else {
				for (JsonNode u : s.list("users"))
					if (!id.equals(u.path("id").asText()) && !u.path("anonymous").asBoolean() && u.path("discoverable").asBoolean(true))
						out.addObject().put("type", 1).put("userId", u.path("id").asText()).put("title", u.path("name").asText()).put("imageId", u.path("avatar").asText(null));
			}
			return out;
		});
		s.route("/mp/group/join", r -> {
			ObjectNode me = me(s, r), task = group(s, r);
			String id = me.path("id").asText();
			if (!has(task.path("members"), id)) {
				if (task.path("group").path("apply").asInt() == 1) {
					s.list("groupApplies").addObject().put("taskId", task.path("taskId").asText()).put("user", id).put("time", System.currentTimeMillis());
					throw new Fail(403, "已申请加入，等待群主同意");
				}
				task.withArray("members").add(id);
			}
			return w.taskView(task, id);
		});
		s.route("/mp/group", r -> {
			ObjectNode task = group(s, r);
			if (!has(task.path("members"), me(s, r).path("id").asText()))
				throw new Fail(403, "不是群成员");
			task.put("push", r.intParam("push", 1));
			((ObjectNode) task.get("group")).put("push", r.intParam("push", 1)).put("apply", r.intParam("apply", 0)).put("visible", r.intParam("visible", 1));
			return ok(null);
		});
		s.route("/mp/discover/setting", r -> {
			me(s, r).put("discoverable", "1".equals(r.param("on")));
			return ok(null);
		});
	}

	static ObjectNode article(StubServer s, Req r) {
		ObjectNode a = find(s, "articles", r.param("id"));
		if (a == null)
			throw new Fail(404, "没有这篇文章");
		return a;
	}

	/** The group chat whose group has the id of the call. */
	static ObjectNode group(StubServer s, Req r) {
		for (JsonNode t : s.list("chatTasks"))
			if (t.path("type").asInt() == 2 && t.path("group").path("id").asText().equals(r.param("group")))
				return (ObjectNode) t;
		throw new Fail(404, "没有这个群");
	}

	static void remove(ArrayNode list, String value) {
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i).asText().equals(value))
				list.remove(i);
	}
}
