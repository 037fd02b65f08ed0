package com.dormevio.zhiyue.server;

import static com.dormevio.zhiyue.server.WireRoutes.find;
import static com.dormevio.zhiyue.server.WireRoutes.has;
import static com.dormevio.zhiyue.server.WireRoutes.me;
import static com.dormevio.zhiyue.server.WireRoutes.ok;
import static com.dormevio.zhiyue.server.WireRoutes.userInfo;

import com.dormevio.zhiyue.server.StubServer.Fail;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The shop helper's routes: an order (orderItems) by id, a new order, placing an order
 * (placedOrders: item, owner, buyer, the buyer's input and cart, a one-line summary), the placed
 * orders of a user, the liked shops, the user's block list, and the comments and likes on the
 * user's posts.
 */
class ShopRoutes {

	static void register(StubServer s) {
		s.route("/order/item", r -> WireRoutes.orderItemView(item(s, r.param("id")), WireRoutes.viewer(s, r)));
		s.route("/order/item/create", r -> {
			ObjectNode me = me(s, r), item = (ObjectNode) StubServer.JSON.readTree(r.param("item"));
			if (item.path("title").asText().trim().isEmpty())
				throw new Fail(400, "标题不能为空");
			item.put("id", "oi" + s.newId()).put("ownerId", me.path("id").asText()).put("ownerNick", me.path("name").asText())
					.put("ownerAvatar", me.path("avatar").asText(null)).put("createTime", System.currentTimeMillis()).putArray("likes");
			s.list("orderItems").add(item);
			return WireRoutes.orderItemView(item, me);
		});
		s.route("/order/place", r -> {
			ObjectNode me = me(s, r), item = item(s, r.param("item"));
			JsonNode input = StubServer.JSON.readTree(r.param("input") == null ? "{}" : r.param("input"));
			JsonNode cart = StubServer.JSON.readTree(r.param("cart") == null ? "{}" : r.param("cart"));
			StringBuilder text = new StringBuilder();
			for (JsonNode f : item.path("fields"))
				if (input.hasNonNull(f.path("id").asText()))
					text.append(f.path("name").asText()).append("：").append(input.path(f.path("id").asText()).asText()).append("；");
			BigDecimal total = BigDecimal.ZERO;
			for (Map.Entry<String, JsonNode> e : cart.properties()) {
				JsonNode product = null;
				for (JsonNode p : item.path("products"))
					if (e.getKey().equals(p.path("id").asText()))
						product = p;
				if (product == null || e.getValue().asInt() <= 0)
					throw new Fail(400, "没有这个商品");
				text.append(product.path("name").asText()).append("×").append(e.getValue().asInt()).append("；");
				total = total.add(new BigDecimal(product.path("price").asText("0")).multiply(BigDecimal.valueOf(e.getValue().asInt())));
			}
			if (text.length() == 0)
				throw new Fail(400, "订单是空的");
			if (cart.size() > 0)
				text.append("合计¥").append(total.toPlainString());
			String id = s.newId();
			ObjectNode order = s.list("placedOrders").addObject().put("id", id).put("itemId", item.path("id").asText())
					.put("typeId", item.path("typeId").asText()).put("typeName", item.path("typeName").asText())
					.put("title", item.path("title").asText()).put("ownerId", item.path("ownerId").asText())
					.put("buyerId", me.path("id").asText()).put("buyerName", me.path("name").asText()).put("text", text.toString())
					.put("createTime", System.currentTimeMillis());
			order.set("input", input);
			order.set("cart", cart);
			if (input.size() > 0)
				me.put("orderData", input.toString());
			return ok(id);
		});
		s.route("/order/placed", r -> {
			String id = me(s, r).path("id").asText(), by = "0".equals(r.param("type")) ? "ownerId" : "buyerId";
			List<ObjectNode> out = new ArrayList<>();
			for (JsonNode o : s.list("placedOrders"))
				if (id.equals(o.path(by).asText()))
					out.add((ObjectNode) o);
			out.sort(Comparator.comparingLong((ObjectNode o) -> o.path("createTime").asLong()).reversed());
			return out;
		});
		s.route("/shop/liked", r -> {
			ObjectNode me = me(s, r), out = StubServer.JSON.createObjectNode().put("next", "-1");
			ArrayNode items = out.putArray("items");
			for (JsonNode i : s.list("orderItems"))
				if (has(i.path("likes"), me.path("id").asText()))
					items.add(WireRoutes.orderItemView((ObjectNode) i, me));
			return out;
		});
		s.route("/user/blocks", r -> {
			ObjectNode me = me(s, r);
			ArrayNode out = StubServer.JSON.createArrayNode();
			for (JsonNode id : me.path("blocks"))
				out.add(userInfo(s, id.asText(), me));
			return out;
		});
		s.route("/user/unblock", r -> {
			TaskRoutes.remove(me(s, r).withArray("blocks"), r.param("user"));
			return ok(null);
		});
		s.route("/contrib/messages/comments", r -> {
			ObjectNode me = me(s, r);
			String id = me.path("id").asText();
			ArrayNode out = StubServer.JSON.createArrayNode();
			for (ObjectNode c : VipRoutes.comments(s, r, c -> !id.equals(c.path("creater").asText()))) {
				ObjectNode a = find(s, "articles", c.path("articleId").asText());
				if (id.equals(a.path("creater").asText())) {
					ObjectNode m = out.addObject().put("id", c.path("id").asText());
					m.set("comment", WireRoutes.commentView(s, c, me));
					m.set("post", post(s, a, me));
				}
			}
			return out;
		});
		s.route("/contrib/messages/likes", r -> {
			ObjectNode me = me(s, r);
			String id = me.path("id").asText(), app = WireRoutes.app(s, r).path("appId").asText();
			ArrayNode out = StubServer.JSON.createArrayNode();
			for (JsonNode a : s.list("articles"))
				if (id.equals(a.path("creater").asText()) && app.equals(a.path("app").asText()))
					for (JsonNode liker : a.path("likes"))
						if (!id.equals(liker.asText())) {
							ObjectNode user = userInfo(s, liker.asText(), me);
							ObjectNode m = out.addObject().put("userName", user.path("name").asText()).put("userAvatar", user.path("avatar").asText(null))
									.put("createTime", a.path("time").asLong());
							m.set("post", post(s, (ObjectNode) a, me));
						}
			return out;
		});
	}

	static ObjectNode item(StubServer s, String id) {
		ObjectNode item = find(s, "orderItems", id);
		if (item == null)
			throw new Fail(404, "没有这个订单");
		return item;
	}

	/** An article as a community post (ContribBvo): its images as "[image=ID]" lines before the text. */
	static ObjectNode post(StubServer s, ObjectNode a, ObjectNode viewer) {
		ObjectNode article = WireRoutes.articleView(s, a, viewer);
		StringBuilder content = new StringBuilder();
		for (JsonNode image : article.path("content").path("imageInfos"))
			content.append("[image=").append(image.path("imageId").asText()).append("]\n");
		ObjectNode v = StubServer.JSON.createObjectNode();
		for (String f : new String[] { "id", "itemId", "creater", "title", "stat", "shareText", "shareUrl" })
			v.set(f, article.get(f));
		return v.put("createrName", article.path("creator").path("name").asText()).put("createrAvatar", article.path("creator").path("avatar").asText(null))
				.put("createTime", a.path("time").asLong()).put("content", content.append(a.path("text").asText()).toString());
	}
}
