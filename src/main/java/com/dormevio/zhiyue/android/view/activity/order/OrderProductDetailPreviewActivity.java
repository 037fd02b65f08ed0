/*
 * Previews one product from intent extras: its name, price, description and an image pager. The
 * static start puts these in the intent, with images stored in ZhiyueBundle and passed by key.
 * With no product id, the confirm button creates the product through OrderAsyncTask. A success
 * returns RESULT_OK with the new product's ZhiyueBundle key under "orderProductMeta", and with a
 * product id the button is hidden.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.PagerImages;

import java.util.List;

/**
 * How a product will look: its images, name, price and text. For a new product (no id) the
 * button creates it on the server and hands it back (a ZhiyueBundle id under "orderProductMeta").
 */
public class OrderProductDetailPreviewActivity extends FrameActivity {
	/**
	 * Intent extra keys shared by start and onCreate.
	 */
	static final String ProductId = "productId", Name = "name", Desc = "desc", Price = "price", Title = "title",
			Images = "images";

	public static void start(Activity activity, String productId, String name, String desc, double price,
			String title, List<ImageDraftImpl> images, int requestCode) {
		Intent intent = new Intent(activity, OrderProductDetailPreviewActivity.class);
		intent.putExtra(ProductId, productId);
		intent.putExtra(Name, name);
		intent.putExtra(Desc, desc);
		intent.putExtra(Price, price);
		intent.putExtra(Title, title);
		// With no images, the extra is left out, and onCreate then keeps images null.
		if (images != null)
			intent.putExtra(Images, ZhiyueBundle.getInstance().put(images));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Kept as a field because the confirm listener sends it to createProduct.
	 */
	List<ImageDraftImpl> images;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_detail_preview);
		super.initSlidingMenu(false);
		final Intent intent = getIntent();
		// A blank or missing title falls back to the product preview string.
		String title = intent.getStringExtra(Title);
		((TextView) findViewById(R.id.text_header_title)).setText(StringUtils.isBlank(title) ? getString(R.string.order_product_preview) : title);
		((TextView) findViewById(R.id.text_product_name)).setText(intent.getStringExtra(Name));
		((TextView) findViewById(R.id.text_product_price)).setText("¥" + intent.getDoubleExtra(Price, 0));
		((TextView) findViewById(R.id.text_product_desc)).setText(intent.getStringExtra(Desc));
		// The default 0 is never used, because the key is read only when the extra exists.
		images = intent.hasExtra(Images) ? (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(intent.getLongExtra(Images, 0)) : null;
		if (images != null && !images.isEmpty()) {
			// Pages are square, as wide as the screen.
			int width = ((ZhiyueApplication) getApplication()).getDisplayMetrics().widthPixels;
			PagerImages pager = new PagerImages(this, width, width, ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
					null, new PagerImages.Listerner() {
						@Override
						public void onPageClick() {
						}

						@Override
						public void onContactClick() {
						}

						@Override
						public void onPageScrollStateChanged(int state, int currentPos) {
						}
					});
			((ViewGroup) findViewById(R.id.lay_pics)).addView(pager.getView());
			pager.setData(images);
		}
		View confirm = findViewById(R.id.btn_confirm);
		// A product id means the product already exists, so there is nothing to create.
		if (StringUtils.isNotBlank(intent.getStringExtra(ProductId))) {
			confirm.setVisibility(View.GONE);
			return;
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).createProduct(images,
						intent.getStringExtra(Name), intent.getStringExtra(Desc), intent.getDoubleExtra(Price, 0),
						new OrderAsyncTask.OrderProductCallback() {
							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								// The button is disabled during the request and re-enabled in
								// handle on every outcome.
								findViewById(R.id.btn_confirm).setEnabled(false);
							}

							@Override
							public void handle(Exception e, OrderProductMeta meta) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								findViewById(R.id.btn_confirm).setEnabled(true);
								// A null meta without an exception is also a failure, with no
								// message appended.
								if (e != null || meta == null) {
									notice(getString(R.string.action_fail) + (e == null ? "" : ":" + e.getMessage()));
									return;
								}
								// The meta goes to ZhiyueBundle, and the caller gets its key.
								setResult(RESULT_OK, new Intent().putExtra("orderProductMeta", ZhiyueBundle.getInstance().put(meta)));
								finish();
							}
						});
			}
		});
	}
}
