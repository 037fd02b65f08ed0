/*
 * Robolectric tests take a buyer through a published shop: from the order types, to a shop list,
 * to the shop page, then liking, messaging, viewing pictures and placing an order. Liking while
 * anonymous sends the buyer through a login screen that is opened for result, and the test waits
 * for the shop page to refresh. placed() reads the newest entry of the server's placedOrders list.
 * The second test checks the buyer's own fields, their validation, and that they are filled in
 * again on the next order.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J17: a published shop from the server: like, message, pictures, the buyer's part, an order placed. */
@RunWith(RobolectricTestRunner.class)
public class OrderPreviewTest extends TestSupport {

	/**
	 * Returns the last placed order. A test calls this only after an order has been placed.
	 */
	JsonNode placed() {
		return server.list("placedOrders").get(server.list("placedOrders").size() - 1);
	}

	@Test
	public void anAnonymousBuyerLogsInToLikeThenMessagesAndOrders() throws Exception {
		// The city app is reset and its startup is run before the order types screen is opened
		// directly by intent.
		app().reset2App("city");
		app().getZhiyueModel().appStartup();
		Activity types = open(new Intent(app(), OrderTypeActivity.class));
		shadowOf((ListView) types.findViewById(R.id.list)).performItemClick(0);
		Activity shops = open(next(types));
		shadowOf((ListView) shops.findViewById(R.id.list)).performItemClick(0);
		Activity shop = open(next(shops));
		assertTrue(texts(shop).contains("手工拉面，30分钟送达 | 营业时间： | 10:00 | - | 21:00 | 幸福路12号 | 老王面馆 | 联系人：老王 | 私信 | 02155550001 | 拨打电话 | 店铺图片(1) | 收藏 | 牛肉面 | ¥18"));
		shop.findViewById(R.id.lay_like).performClick();
		// The positive button of the prompt shown to an anonymous user leads to the login screen,
		// which is opened as a result of the shop page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = openForResult(shop);
		((EditText) login.findViewById(R.id.login_account)).setText("xiaohong");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(await(login::isFinishing));
		back(login);
		// After login the like takes effect: the page shows 已收藏 and oi1's likes on the server
		// contain u2.
		assertTrue(await(() -> texts(shop).contains("已收藏")) && server.find("orderItems", "id", "oi1").path("likes").toString().contains("u2"));
		shop.findViewById(R.id.lay_liked).performClick();
		assertTrue(await(() -> texts(shop).contains("| 收藏 |")));
		// Unliking removes u2 and leaves only the like that was already there.
		assertEquals("[\"u1\"]", server.find("orderItems", "id", "oi1").path("likes").toString());
		shop.findViewById(R.id.btn_send_message).performClick();
		// The message button starts a screen for user u3, the id carried in the userId extra.
		assertEquals("u3", next(shop).getStringExtra("userId"));
		shop.findViewById(R.id.shop_pics_inc1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup products = (ViewGroup) shop.findViewById(R.id.lay_preview_products);
		products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
		products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
		// Two taps on the plus button of the ¥18 product give 2 × 18 = ¥36.00.
		assertTrue(texts(shop).contains("已选 2 件，合计 ¥36.00"));
		shop.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(shop::isFinishing));
		assertEquals("下单成功", toast());
		// The placed order records the buyer, the item and a cart that maps product p1 to a
		// quantity of 2.
		assertEquals("u2 oi1 {\"p1\":2}", placed().path("buyerId").asText() + " " + placed().path("itemId").asText() + " " + placed().path("cart"));
	}

	/**
	 * Fills the buyer fields by their position with as many values as given, leaving the rest as
	 * they are, then taps confirm. With no values it only confirms.
	 */
	static void fill(Activity shop, String... values) {
		ViewGroup fields = (ViewGroup) shop.findViewById(R.id.lay_buyer_fields);
		for (int i = 0; i < values.length; i++)
			((EditText) fields.getChildAt(i)).setText(values[i]);
		shop.findViewById(R.id.btn_confirm).performClick();
	}

	@Test
	public void buyerFieldsAreCheckedAndKeptForTheNextOrder() throws Exception {
		login("club", "xiaohong");
		Activity shop = open(OrderPreviewActivityFactory.buildIntent(host(), "阿姨到家", "oi3", "1"));
		fill(shop);
		// An empty form reports all three required fields in a single toast.
		assertTrue(toast().startsWith("请填写：") && toast().contains("联系人") && toast().contains("手机") && toast().contains("服务地址"));
		fill(shop, "小红", "12345", "花园街5号");
		// A five-digit phone number is rejected even when every field is filled.
		assertEquals("电话号码无效", toast());
		fill(shop, "小红", "13700000002", "花园街5号");
		assertTrue(await(shop::isFinishing));
		// The buyer's input is stored under the keys name, phone and f_addr.
		assertEquals("{\"f_addr\":\"花园街5号\",\"name\":\"小红\",\"phone\":\"13700000002\"}", placed().path("input").toString());
		shop = open(OrderPreviewActivityFactory.buildIntent(host(), "阿姨到家", "oi3", "1"));
		// A new order for the same item shows the last buyer's values again.
		assertTrue(texts(shop).contains("小红 | 13700000002 | 花园街5号"));
	}
}
