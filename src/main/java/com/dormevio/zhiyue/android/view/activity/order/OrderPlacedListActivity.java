/*
 * Lists the orders placed by or with the user, of the type in the intent's "type" extra, on top of
 * ShopListActivity. That class drives loading, the two text lines per row and the taps. A tap
 * opens the order that an entry was placed on, through OrderPreviewActivityFactory.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderPlacedMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.Arrays;
import java.util.List;

/**
 * Placed orders: those others placed on the user's orders (type "0") or those the user placed
 * (type "1"). A tap opens the order they were placed on.
 */
public class OrderPlacedListActivity extends ShopListActivity<OrderPlacedMeta> {
	/**
	 * Intent extra key for the list type, read again on each call of type().
	 */
	static final String TYPE = "type";
	static final int REQUEST_PREVIEW = 1;

	public static void start(Context context, String type) {
		context.startActivity(new Intent(context, OrderPlacedListActivity.class).putExtra(TYPE, type));
	}

	String type() {
		return getIntent().getStringExtra(TYPE);
	}

	@Override
	protected String getTitleText() {
		// Only "0" gives the received title; any other value, null included, gives the user's own
		// orders.
		return getString("0".equals(type()) ? R.string.order_received : R.string.order_mine);
	}

	@Override
	protected List<OrderPlacedMeta> load() throws Exception {
		// The server's array is wrapped as a fixed-size list.
		return Arrays.asList(getZhiyueModel().getApi().getPlacedOrders(type()));
	}

	@Override
	protected String text1(OrderPlacedMeta item) {
		return item.getTitle() + "  " + DateUtils.friendDate(item.getCreateTime());
	}

	@Override
	protected String text2(OrderPlacedMeta item) {
		return item.getBuyerName() + "：" + item.getText();
	}

	@Override
	protected void onItemClick(OrderPlacedMeta item) {
		// The entry's type id, type name and item id identify the order to open; REQUEST_PREVIEW
		// is the request code.
		OrderPreviewActivityFactory.startForList(this, item.getTypeId(), item.getTypeName(), item.getItemId(), REQUEST_PREVIEW);
	}
}
