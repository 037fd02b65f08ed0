/*
 * Owner's preview of a shop order being edited, showing products instead of buyer fields. It
 * replaces only showLocal, so the inherited load still creates the controller without editing,
 * gathers the images and passes the current user. The products come from ZhiyueBundle by the key
 * in the intent.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;

import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.List;

/**
 * The owner's preview of a shop order being edited: its products instead of buyer fields.
 */
public class OrderProductPreviewActivity extends OrderPreviewActivity {

	@SuppressWarnings("unchecked")
	@Override
	void showLocal(Intent intent, String userId, String userName, List<ImageDraftImpl> pics) {
		// With no products extra the list is null.
		List<OrderProductMeta> products = OrderPreviewActivityFactory.hasProducts(intent) ? (List<OrderProductMeta>) ZhiyueBundle
				.getInstance().peek(OrderPreviewActivityFactory.getProducts(intent)) : null;
		// The products form of initViewLocal replaces the parent's field list and saved input.
		controller.initViewLocal(OrderPreviewActivityFactory.getOrderTitle(intent),
				OrderPreviewActivityFactory.getOrderMemo(intent), OrderPreviewActivityFactory.getCreateTime(intent), -1,
				OrderPreviewActivityFactory.getOwnerPhone(intent), userId, OrderPreviewActivityFactory.getOwnerName(intent),
				userName, OrderPreviewActivityFactory.getOwnerPhone(intent),
				OrderPreviewActivityFactory.getOwnerAddress(intent), OrderPreviewActivityFactory.getOwnerMemo(intent),
				products, OrderPreviewActivityFactory.getOpenTime(intent), OrderPreviewActivityFactory.getCloseTime(intent),
				pics);
	}
}
