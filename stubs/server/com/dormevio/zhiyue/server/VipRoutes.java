package com.dormevio.zhiyue.server;

import com.dormevio.zhiyue.server.StubServer.Fail;
import com.dormevio.zhiyue.server.StubServer.Req;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The member centre's routes: the user's description, phone and password, the SNS binding
 * stand-in (the vendor is just recorded in the user's bindings), a user's comments, and the
 * message centre's lists: replies are the others' comments on the user's articles, the "-1" list
 * adds the system messages (seed: messages, with user: the one it is for, none: everyone).
 */
class VipRoutes {
	static final int PAGE = 10;

	static void register(StubServer s) {
		s.route("/user/desc", r -> {
			WireRoutes.me(s, r).put("desc", r.param("desc") == null ? "" : r.param("desc").trim());
			return result(0, null);
		});
		s.route("/user/phone", r -> {
			ObjectNode me = WireRoutes.me(s, r);
			String phone = r.param("phone") == null ? "" : r.param("phone").trim();
			if (!phone.matches("(\\+?86)?1\\d{10}|(0\\d{2,3}-?)?\\d{7,8}"))
				return result(1, "手机号格式不对");
			ObjectNode owner = s.find("users", "phone", phone);
			if (owner != null && owner != me)
				return result(1, "该手机号已绑定其他账号");
			me.put("phone", phone);
			return result(0, null);
		});
		s.route("/user/password", r -> {
			ObjectNode me = WireRoutes.me(s, r);
			String password = r.param("password");
			if (!me.path("password").asText().equals(r.param("old")))
				return result(1, "原密码错误");
			if (password == null || password.isEmpty())
				return result(1, "新密码不能为空");
			me.put("password", password);
			return result(0, null);
		});
		s.route("/user/vendor/bind", r -> {
			ObjectNode me = WireRoutes.me(s, r);
			String vendor = r.param("vendor");
			if (WireRoutes.find(s, "vendors", vendor) == null)
				throw new Fail(404, "没有这个社交网络");
			if (!WireRoutes.has(me.path("bindings"), vendor))
				me.withArray("bindings").add(vendor);
			return WireRoutes.ok(null);
		});
		s.route("/user/comments", r -> {
			String userId = r.param("user");
			List<ObjectNode> mine = comments(s, r, c -> userId != null && userId.equals(c.path("creater").asText()));
			int from = r.intParam("offset", 0), to = Math.min(mine.size(), from + r.intParam("size", PAGE));
			List<ObjectNode> out = new ArrayList<>();
			for (ObjectNode c : mine.subList(Math.min(from, to), to)) {
				ObjectNode a = WireRoutes.find(s, "articles", c.path("articleId").asText());
				out.add(StubServer.JSON.createObjectNode().put("id", c.path("id").asText()).put("articleId", a.path("id").asText())
						.put("articleTitle", title(a)).put("text", c.path("text").asText()).put("type", c.path("type").asInt())
						.put("seconds", c.path("seconds").asInt()).put("createTime", c.path("createTime").asLong() / 1000));
			}
			return out;
		});
		s.route("/user/messages", r -> {
			ObjectNode me = WireRoutes.me(s, r);
			String id = me.path("id").asText();
			List<ObjectNode> messages = new ArrayList<>();
			for (ObjectNode c : comments(s, r, c -> !id.equals(c.path("creater").asText()))) {
				ObjectNode a = WireRoutes.find(s, "articles", c.path("articleId").asText());
				if (!id.equals(a.path("creater").asText()))
					continue;
				ObjectNode from = WireRoutes.userInfo(s, c.path("creater").asText(), me);
				messages.add(StubServer.JSON.createObjectNode().put("id", c.path("id").asText()).put("type", 3).put("text", c.path("text").asText())
						.put("title", title(a)).put("articleId", a.path("id").asText()).put("userName", from.path("name").asText())
						.put("avatar", from.path("avatar").asText(null)).put("createTime", c.path("createTime").asLong()));
			}
			if (!"3".equals(r.param("type")))
				for (JsonNode m : s.list("messages"))
					if (!m.has("user") || id.equals(m.path("user").asText()))
						messages.add((ObjectNode) m);
			messages.sort(Comparator.comparingLong((ObjectNode m) -> m.path("createTime").asLong()).reversed());
			// the first page counts as read: the new-message count starts again from now
			if (r.param("next") == null)
				me.withObjectProperty("visits").put("messages", System.currentTimeMillis());
			return WireRoutes.page(messages, r.param("next"), PAGE, "items", m -> m);
		});
	}

	static ObjectNode result(int result, String message) {
		return StubServer.JSON.createObjectNode().put("result", result).put("message", message);
	}

	static String title(ObjectNode article) {
		return article.path("title").asText(article.path("text").asText());
	}

	/** The comments on the articles of the call's app that keep accepts, newest first. */
	static List<ObjectNode> comments(StubServer s, Req r, java.util.function.Predicate<ObjectNode> keep) {
		String app = WireRoutes.app(s, r).path("appId").asText();
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode c : s.list("comments")) {
			ObjectNode a = WireRoutes.find(s, "articles", c.path("articleId").asText());
			if (a != null && app.equals(a.path("app").asText()) && keep.test((ObjectNode) c))
				list.add((ObjectNode) c);
		}
		list.sort(Comparator.comparingLong((ObjectNode c) -> c.path("createTime").asLong()).reversed());
		return list;
	}
}
