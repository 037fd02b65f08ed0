package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * The shop cart line under the products: how many pieces are in the cart and what they cost,
 * kept up to date as counts change.
 */
public class OrderPreviewShopCartView {
	final Activity activity;
	final boolean needShopCart;

	public OrderPreviewShopCartView(Activity activity, boolean needShopCart) {
		this.activity = activity;
		this.needShopCart = needShopCart;
	}

	public void initView(final OrderPreviewProductView productView) {
		final TextView text = (TextView) activity.findViewById(R.id.text_shop_cart);
		if (!needShopCart) {
			text.setVisibility(View.GONE);
			return;
		}
		text.setVisibility(View.VISIBLE);
		// Replaces any earlier listener; only one cart view is told of changes.
		productView.onCartChanged = new Runnable() {
			@Override
			public void run() {
				int count = 0;
				double total = 0;
				for (OrderPreviewProductView.ShopCartItem item : productView.getShopCartProductInfo().values()) {
					count += item.count;
					// Example: 2 at 3.50 and 1 at 1.00 give 3 pieces and 8.00.
					total += item.count * item.product.getDoublePrice();
				}
				text.setText(activity.getString(R.string.order_shop_cart, count, String.format("%.2f", total)));
			}
		};
		// Run once so the line shows before any count changes.
		productView.onCartChanged.run();
	}
}
