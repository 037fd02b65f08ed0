/*
 * Exercises the paging of one shop type, both through the shop list screen and directly through
 * the manager from the model's order managers, and the per-user order data that a load stores in
 * the user settings. Each test seeds shops on the fake server with addShop and logs in. It then
 * either opens the list and taps its load-more row, or calls loadNew, loadMore and clear on the
 * manager in turn. The manager keeps a cached page per type between calls, so the order of loads
 * and clears within a test decides what each assertion sees.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.activity.order.ShopItemListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: a type's shops paged by OrderShopsManager, and the user's order data it keeps. */
@RunWith(RobolectricTestRunner.class)
public class OrderShopsManagerTest extends TestSupport {

	/**
	 * Every added shop has type "2", the type both the screen and the manager calls here ask for;
	 * the id doubles as the title so rows can be checked by id, and the time orders the shops,
	 * with s2 ending the first page and s0 the second in the first test.
	 */
	void addShop(String id, long time) {
		server.list("orderItems").addObject().put("id", id).put("typeId", "2").put("title", id).put("createTime", time);
	}

	/**
	 * Joins the page's titles, each followed by a space, and appends the page's next cursor, so a
	 * page of one shop with cursor 1 ends in " 1" and a finished cursor shows as -1.
	 */
	static String titles(OrderItemMetas page) {
		String titles = "";
		for (OrderItemMeta item : page.getItems())
			titles += item.getTitle() + " ";
		return titles + page.getNext();
	}

	/**
	 * Starts the shop list for type "2" from a host activity, opens the activity that start
	 * launched, and returns its list view.
	 */
	static ListView shopList() throws Exception {
		Activity host = host();
		ShopItemListActivity.start(host, "2", "外卖");
		return (ListView) open(next(host)).findViewById(R.id.list);
	}

	@Test
	public void theShopListPagesUntilTheCursorEnds() throws Exception {
		// Ten shops plus those already on the server make more than one page, so the list shows a
		// load-more row after its first ten items.
		for (int i = 0; i < 10; i++)
			addShop("s" + i, i);
		login("city", "laowang");
		ListView list = shopList();
		// Position 10, just past the first ten shops, is the load-more footer; its view is kept so
		// its visibility can be checked again after the click.
		View more = list.getAdapter().getView(10, null, list);
		assertEquals("s2 " + View.VISIBLE, ((OrderItemMeta) list.getItemAtPosition(9)).getTitle() + " " + more.getVisibility());
		more.performClick();
		// The second page brings the count to 12 shops plus the footer row, which stays in the
		// adapter even once hidden.
		assertTrue(await(() -> list.getCount() == 12 + 1));
		// Once the cursor ends the footer is GONE and the last shop is the oldest added one, s0.
		assertEquals("s0 " + View.GONE, ((OrderItemMeta) list.getItemAtPosition(11)).getTitle() + " " + more.getVisibility());
		// Loading the list also stored the logged-in user's order data exactly as the server holds
		// it for u3.
		assertEquals(server.find("users", "id", "u3").path("orderData").asText(), app().getUserSettings().getOrderUserData("u3"));
	}

	@Test
	public void aNewUserGetsNoneOfThePreviousUsersPagesNorOrderData() throws Exception {
		for (int i = 0; i < 10; i++)
			addShop("s" + i, i);
		login("city", "laowang");
		shopList();
		// Switching accounts in the model must drop the previous user's cached pages and order
		// data.
		app().getZhiyueModel().login("xiaohong", "123456");
		ListView list = shopList();
		list.getAdapter().getView(10, null, list).performClick();
		assertTrue(await(() -> list.getCount() == 12 + 1));
		// The new user's order data stays unset, so nothing from the previous session was carried
		// over.
		assertNull(app().getUserSettings().getOrderUserData("u2"));
	}

	@Test
	public void pagesAreCachedUntilClearedAndTheCursorStopsAtTheEnd() throws Exception {
		login("city", "xiaohong");
		OrderShopsManager shops = app().getZhiyueModel().getOrderManagers().getOrderShopsManager();
		// On this server the first page of type "2" holds one shop and cursor "1".
		OrderItemMetas page = shops.loadNew("2", "1");
		assertEquals("老王面馆 1", titles(page));
		addShop("新店", 1);
		// A second loadNew returns the cached page object itself rather than reloading, so the
		// shop added after the first load is not in it.
		assertSame(page, shops.loadNew("2", "1"));
		// Each loadMore appends to the given page and returns how many shops it added; once the
		// cursor runs out it returns 0 and the cursor becomes -1, as the titles below show.
		assertEquals(1, shops.loadMore("2", page, "1"));
		assertEquals(1, shops.loadMore("2", page, "1"));
		assertEquals(0, shops.loadMore("2", page, "1"));
		assertEquals("老王面馆 小红甜品 新店 -1", titles(shops.getItems("2")));
		// No order data has been stored yet, since the server's record for this user has none.
		assertNull(app().getUserSettings().getOrderUserData("u2"));
		server.find("users", "id", "u2").put("orderData", "{\"name\":\"小红\"}");
		// After clear no page is cached for the type, so loadMore with a null page starts over and
		// stores the order data now on the server.
		shops.clear("2");
		assertEquals(1, shops.loadMore("2", null, "1"));
		assertEquals("{\"name\":\"小红\"}", app().getUserSettings().getOrderUserData("u2"));
		OrderItemMetas first = shops.getItems("2");
		shops.clear("2"); // cleared while the next page loads: it joins the caller's page
		// The next page is appended to first even though clear dropped it from the cache, giving
		// two shops and cursor 2.
		assertEquals(1, shops.loadMore("2", first, "1"));
		assertEquals("老王面馆 小红甜品 2", titles(first));
		// An unknown type yields an empty page, and no page is cached for it.
		assertEquals(0, shops.loadNew("9", "10").size());
		assertNull(shops.getItems("9"));
	}
}
