/*
 * Lists the shops the user liked, fetched whole from the API with no paging, showing each title
 * with its type name and owner address. A tap opens the preview through the factory for a result.
 * When it returns OK with the liked flag off, the row with the returned id is removed in place and
 * the adapter is told, with no new request to the server.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The shops (published orders) the user liked. A tap opens one; one unliked there leaves the list.
 */
public class ShopLikedListActivity extends ShopListActivity<OrderItemMeta> {
	static final int REQUEST_SHOP = 1;

	public static void start(Context context) {
		context.startActivity(new Intent(context, ShopLikedListActivity.class));
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.order_liked_shops);
	}

	@Override
	protected List<OrderItemMeta> load() throws Exception {
		OrderItemMetas metas = getZhiyueModel().getApi().getLikedShops();
		// A null response or null items gives an empty list, which shows the empty view rather
		// than the failure notice.
		return metas == null || metas.getItems() == null ? new ArrayList<OrderItemMeta>() : metas.getItems();
	}

	@Override
	protected String text1(OrderItemMeta item) {
		return item.getTitle();
	}

	@Override
	protected String text2(OrderItemMeta item) {
		return item.getTypeName() + "  " + item.getOwnerAddress();
	}

	@Override
	protected void onItemClick(OrderItemMeta item) {
		OrderPreviewActivityFactory.startForLiked(this, item, REQUEST_SHOP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SHOP && resultCode == RESULT_OK && data != null
				&& !OrderPreviewActivityFactory.getIsLikedForResult(data)) {
			String id = OrderPreviewActivityFactory.getOrderItemIdForResult(data);
			// Only the first row whose id matches is removed. The break stops the loop right after
			// removal, so no index is used after the list has shifted.
			for (int i = 0; i < items.size(); i++)
				if (items.get(i).getId().equals(id)) {
					items.remove(i);
					adapter.notifyDataSetChanged();
					break;
				}
		}
	}
}
