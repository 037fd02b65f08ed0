/*
 * Lists the order types that the server's API returns, using the shared ShopListActivity list
 * screen and showing each type's name. A tap opens ShopItemListActivity with that type's id and
 * name.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;

import java.util.ArrayList;
import java.util.List;

/**
 * The order types of the server; a tap shows the orders (shops) of that type.
 */
public class OrderTypeActivity extends ShopListActivity<OrderTypeMeta> {

	public static void start(Context context) {
		context.startActivity(new Intent(context, OrderTypeActivity.class));
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.order_types);
	}

	@Override
	protected List<OrderTypeMeta> load() throws Exception {
		OrderTypeMetas types = getZhiyueModel().getApi().getOrderTypes();
		// A null response or a null item list becomes an empty list, so the base screen shows its
		// empty view instead of the load-failed notice it gives for a null result.
		return types == null || types.getItems() == null ? new ArrayList<OrderTypeMeta>() : types.getItems();
	}

	@Override
	protected String text1(OrderTypeMeta item) {
		return item.getName();
	}

	@Override
	protected void onItemClick(OrderTypeMeta item) {
		ShopItemListActivity.start(this, item.getId(), item.getName());
	}
}
