/*
 * Shows one row per product and tracks how many of each the buyer wants. initView clears old rows
 * and counts and builds each row with a ShopCartItem kept in items by product id. Its minus and
 * plus buttons go through setCount, which never goes below 0 and then runs onCartChanged, the hook
 * set by the shop cart view. getShopCartProductInfo gives the items with a count above 0, which
 * placing the order reads.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.List;
import java.util.TreeMap;

/**
 * The products of the order, one row each; when the order can be placed, each row has - and +
 * to put the product into the shop cart.
 */
public class OrderPreviewProductView {

	/**
	 * One product with the buyer's count, starting at 0; only setCount changes the count after
	 * creation.
	 */
	public static class ShopCartItem {
		final OrderProductMeta product;
		int count;

		ShopCartItem(OrderProductMeta product) {
			this.product = product;
		}

		public OrderProductMeta getProduct() {
			return product;
		}

		public int getCount() {
			return count;
		}
	}

	final Activity activity;
	/**
	 * False hides the product list entirely.
	 */
	final boolean needProduct;
	/**
	 * Shows the count controls in each row.
	 */
	final boolean canEdit;
	/** Every product by id, counts included; the cart is the ones counted. */
	final TreeMap<String, ShopCartItem> items = new TreeMap<String, ShopCartItem>();
	/** Told whenever a count changes (the shop cart view). */
	Runnable onCartChanged;

	public OrderPreviewProductView(Activity activity, boolean needProduct, boolean canEdit) {
		this.activity = activity;
		this.needProduct = needProduct;
		this.canEdit = canEdit;
	}

	public void initView(List<OrderProductMeta> products) {
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_preview_products);
		// Old rows' images are recycled before the rows are removed.
		recycleView();
		root.removeAllViews();
		// Counts reset on every initView because new items replace the old ones.
		items.clear();
		if (!needProduct || products == null || products.isEmpty()) {
			root.setVisibility(View.GONE);
			return;
		}
		root.setVisibility(View.VISIBLE);
		// 75 density-independent pixels in pixels: at density 2.0 images load at 150 by 150.
		int size = (int) (75 * activity.getResources().getDisplayMetrics().density);
		for (OrderProductMeta product : products) {
			final ShopCartItem item = new ShopCartItem(product);
			items.put(product.getId(), item);
			final View row = activity.getLayoutInflater().inflate(R.layout.order_preview_product_item, root, false);
			((TextView) row.findViewById(R.id.text_product_name)).setText(product.getName());
			((TextView) row.findViewById(R.id.text_product_price)).setText("¥" + product.getPrice());
			((TextView) row.findViewById(R.id.text_product_desc)).setText(product.getDesc());
			// Without its own image id, the product uses its first image, if any.
			String imageId = product.getImageId();
			if (StringUtils.isBlank(imageId) && product.getImages() != null && !product.getImages().isEmpty())
				imageId = ((ImageInfo) product.getImages().get(0)).getImageId();
			if (StringUtils.isNotBlank(imageId))
				((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher().loadImage(imageId, size, size,
						(ImageView) row.findViewById(R.id.product_small_img));
			// Only the visibility depends on canEdit; the listeners below are attached either way.
			row.findViewById(R.id.lay_count).setVisibility(canEdit ? View.VISIBLE : View.GONE);
			row.findViewById(R.id.btn_minus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At 0, minus asks for -1, and setCount keeps it at 0.
					setCount(row, item, item.count - 1);
				}
			});
			row.findViewById(R.id.btn_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCount(row, item, item.count + 1);
				}
			});
			root.addView(row);
		}
	}

	void setCount(View row, ShopCartItem item, int count) {
		// Clamps at 0 so the cart never holds a negative count.
		item.count = Math.max(0, count);
		((TextView) row.findViewById(R.id.text_count)).setText(String.valueOf(item.count));
		// Null when no shop cart view registered itself, and then only the row updates.
		if (onCartChanged != null)
			onCartChanged.run();
	}

	public void recycleView() {
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_preview_products));
	}

	/** The products in the cart (count above 0) by id. */
	public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
		// A new map on each call holding the same item objects, so later count changes show in the
		// items already returned.
		TreeMap<String, ShopCartItem> cart = new TreeMap<String, ShopCartItem>();
		for (ShopCartItem item : items.values())
			if (item.count > 0)
				cart.put(item.product.getId(), item);
		return cart;
	}
}
