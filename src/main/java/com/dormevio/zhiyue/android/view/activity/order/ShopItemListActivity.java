/*
 * Shows the orders of one type in pages of ten, going through OrderShopsManager, which keeps the
 * loaded list for each type id. load() starts over from the first page, and loadMore() asks the
 * manager for the page after the kept list. Both return the manager's whole kept list, and
 * hasMore() reads that list's next marker. The header button opens OrderDetailEditActivity to
 * publish a new order of this type. A successful return clears the type's kept list and loads it
 * again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.manager.OrderShopsManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The published orders (shops) of one order type, paged by OrderShopsManager; a tap opens one to
 * order from, the header button publishes a new one of the type.
 */
public class ShopItemListActivity extends ShopListActivity<OrderItemMeta> {
	static final String TYPE_ID = "typeId", TYPE_NAME = "typeName", PAGE_SIZE = "10";
	static final int REQUEST_PUBLISH = 1;

	public static void start(Context context, String typeId, String typeName) {
		context.startActivity(new Intent(context, ShopItemListActivity.class).putExtra(TYPE_ID, typeId).putExtra(TYPE_NAME, typeName));
	}

	String typeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// typeId is read before super.onCreate because the base onCreate ends by calling reload(),
		// and load() needs typeId.
		typeId = getIntent().getStringExtra(TYPE_ID);
		super.onCreate(savedInstanceState);
		// The base onCreate hides btn_confirm, so it is shown again here as the publish button.
		Button publish = (Button) findViewById(R.id.btn_confirm);
		publish.setVisibility(View.VISIBLE);
		publish.setText(R.string.order_publish);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailEditActivity.start(getActivity(), null, typeId, getTitleText(), REQUEST_PUBLISH);
			}
		});
	}

	OrderShopsManager shops() {
		return getZhiyueModel().getOrderManagers().getOrderShopsManager();
	}

	static List<OrderItemMeta> items(OrderItemMetas metas) {
		// Returns a fresh copy, so the list handed to the base screen is never the manager's own.
		// Null metas or null items give an empty list.
		return metas == null || metas.getItems() == null ? new ArrayList<OrderItemMeta>() : new ArrayList<OrderItemMeta>(metas.getItems());
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra(TYPE_NAME);
	}

	@Override
	protected List<OrderItemMeta> load() throws Exception {
		return items(shops().loadNew(typeId, PAGE_SIZE));
	}

	@Override
	protected List<OrderItemMeta> loadMore() throws Exception {
		shops().loadMore(typeId, shops().getItems(typeId), PAGE_SIZE);
		// The page just fetched is not returned by itself. The manager's whole kept list for the
		// type is returned because the base screen replaces its rows with the result; so after two
		// pages of 10 this returns 20 items.
		return items(shops().getItems(typeId));
	}

	@Override
	protected boolean hasMore() {
		OrderItemMetas metas = shops().getItems(typeId);
		// getLongNext() above zero means the server has another page. With nothing kept yet, there
		// is no more.
		return metas != null && metas.getLongNext() > 0;
	}

	@Override
	protected String text1(OrderItemMeta item) {
		return item.getTitle();
	}

	@Override
	protected String text2(OrderItemMeta item) {
		return item.getOwnerAddress();
	}

	@Override
	protected void onItemClick(OrderItemMeta item) {
		OrderPreviewActivityFactory.start(this, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
			// Drops the type's kept pages before reload() fetches the first page again.
			shops().clear(typeId);
			reload();
		}
	}
}
