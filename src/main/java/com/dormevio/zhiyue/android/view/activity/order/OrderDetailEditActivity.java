/*
 * Collects a new order from the form, checks it, and then either opens a preview or publishes it.
 * Type "2" uses the product editor and hides the field boxes; any other type gets one pre-checked
 * box per field name, matched by index to the field ids. Publishing builds an ordered map from the
 * form and then, in a background call, uploads each picture, adds their ids and sizes, writes the
 * map as JSON and creates the order. A preview that returns RESULT_OK publishes in the same way.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a new order of a type: its title, text, owner's contact, hours and pictures (the first is
 * the shop's icon), and either the buyer fields to ask for (type "1") or the products (type "2").
 * It can be previewed; publishing saves it on the server and ends with RESULT_OK.
 */
public class OrderDetailEditActivity extends FrameActivity {
	/**
	 * Intent extra keys read back in onCreate; the order item id is put in the intent but not read
	 * here.
	 */
	static final String OrderItemId = "orderItemId", OrderTypeId = "orderTypeId", OrderTypeName = "orderTypeName",
			ClipId = "clipId";
	/**
	 * Distinct request codes; onActivityResult splits results between the picture controller, the
	 * preview and the product view by these values.
	 */
	static final int TAKE_PICTURE = 1, PEEK_PICTURE = 2, ADD_PRODUCT = 3, VIEW_PRODUCT = 4, TAKE_PRODUCT_PICTURE = 5,
			PEEK_PRODUCT_PICTURE = 6, CROP_PRODUCT_PICTURE = 7, PREVIEW = 8;

	/**
	 * The caller gets the result under requestCode, RESULT_OK after a publish.
	 */
	public static void start(Activity activity, String orderItemId, String typeId, String typeName, String clipId,
			int requestCode) {
		Intent intent = new Intent(activity, OrderDetailEditActivity.class);
		intent.putExtra(OrderItemId, orderItemId);
		intent.putExtra(OrderTypeId, typeId);
		intent.putExtra(OrderTypeName, typeName);
		intent.putExtra(ClipId, clipId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Without a clip, the order's clipId is null in preview and publish.
	 */
	public static void start(Activity activity, String orderItemId, String typeId, String typeName, int requestCode) {
		start(activity, orderItemId, typeId, typeName, null, requestCode);
	}

	String typeId, typeName, clipId;
	boolean products;
	DraftImageController imageController;
	OrderProductInsertView productView;
	final List<CheckBox> fieldBoxes = new ArrayList<CheckBox>();
	String[] fieldIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_edit);
		super.initSlidingMenu(false);
		typeId = getIntent().getStringExtra(OrderTypeId);
		typeName = getIntent().getStringExtra(OrderTypeName);
		clipId = getIntent().getStringExtra(ClipId);
		// Only the exact type id "2" is a product order; null or any other id asks for buyer
		// fields.
		products = "2".equals(typeId);
		((TextView) findViewById(R.id.text_header_title)).setText(typeName);
		((TextView) findViewById(R.id.btn_confirm)).setText(R.string.order_publish);

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		imageController = new DraftImageController(this, app.getSystemManager(), app.createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.post_img_holder), findViewById(R.id.btn_add_img), TAKE_PICTURE,
				PEEK_PICTURE, false);
		// At most 9 pictures; the first becomes the icon in preview and the order's imageId on
		// publish.
		imageController.setMaxImageCount(9);
		productView = new OrderProductInsertView(this, findViewById(R.id.lay_order_products), products, ADD_PRODUCT,
				VIEW_PRODUCT, TAKE_PRODUCT_PICTURE, PEEK_PRODUCT_PICTURE, CROP_PRODUCT_PICTURE);
		productView.setItems(null);

		LinearLayout fields = (LinearLayout) findViewById(R.id.lay_fields);
		// fieldIds is read for every type, but boxes exist only without products; box i maps to
		// fieldIds[i], so both arrays must keep the same order.
		fieldIds = getResources().getStringArray(R.array.order_field_ids);
		if (products) {
			fields.setVisibility(View.GONE);
		} else {
			for (String name : getResources().getStringArray(R.array.order_field_names)) {
				CheckBox box = new CheckBox(this);
				box.setText(name);
				box.setChecked(true);
				fields.addView(box);
				fieldBoxes.add(box);
			}
		}

		findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check())
					preview();
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check())
					publish();
			}
		});
	}

	String text(int id) {
		// Values are trimmed before they are checked, previewed or sent.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	ArrayList<String> selectedFields() {
		// Ids of the checked boxes in box order; e.g. boxes 0 and 2 checked give fieldIds[0] and
		// fieldIds[2]. The list is empty for product orders, which have no boxes.
		ArrayList<String> selected = new ArrayList<String>();
		for (int i = 0; i < fieldBoxes.size(); i++)
			if (fieldBoxes.get(i).isChecked())
				selected.add(fieldIds[i]);
		return selected;
	}

	boolean check() {
		// Stops at the first rule that fails, with its notice: title, then phone, then at least
		// one product for type "2"; memo, name, address and hours may be empty.
		if (StringUtils.isBlank(text(R.id.text_order_title))) {
			notice(R.string.order_title_necessary);
			return false;
		}
		if (StringUtils.isBlank(text(R.id.text_owner_phone))) {
			notice(R.string.order_phone_necessary);
			return false;
		}
		if (products && productView.getCount() == 0) {
			notice(R.string.order_products_necessary);
			return false;
		}
		return true;
	}

	void preview() {
		List<ImageDraftImpl> images = imageController.getImageInfos();
		// With no pictures there is no icon.
		ImageDraftImpl icon = images.isEmpty() ? null : images.get(0);
		// Product orders pass their items and null fields; other types pass the selected fields
		// and a true flag instead.
		if (products)
			OrderPreviewActivityFactory.start(this, null, typeId, typeName, text(R.id.text_order_title),
					text(R.id.text_order_memo), text(R.id.text_owner_name), text(R.id.text_owner_phone),
					text(R.id.text_owner_address), "", null, icon, images, clipId, System.currentTimeMillis(),
					productView.getItems(), text(R.id.text_open_time), text(R.id.text_close_time), PREVIEW);
		else
			OrderPreviewActivityFactory.start(this, null, typeId, typeName, text(R.id.text_order_title),
					text(R.id.text_order_memo), text(R.id.text_owner_name), text(R.id.text_owner_phone),
					text(R.id.text_owner_address), "", selectedFields(), icon, images, clipId,
					System.currentTimeMillis(), text(R.id.text_open_time), text(R.id.text_close_time), true, PREVIEW);
	}

	/** Uploads the local pictures, then saves the order with their ids. */
	void publish() {
		// Copied, so later changes to the controller's list don't alter what the background call
		// uploads.
		final List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>(imageController.getImageInfos());
		// LinkedHashMap keeps the keys in the order they are put.
		final Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("typeId", typeId);
		item.put("typeName", typeName);
		item.put("title", text(R.id.text_order_title));
		item.put("memo", text(R.id.text_order_memo));
		item.put("ownerName", text(R.id.text_owner_name));
		item.put("ownerPhone", text(R.id.text_owner_phone));
		item.put("ownerAddress", text(R.id.text_owner_address));
		item.put("openTime", text(R.id.text_open_time));
		item.put("closeTime", text(R.id.text_close_time));
		item.put("clipId", clipId);
		// Only one of fields and products is set; the other is put as null.
		item.put("fields", products ? null : OrderPreviewActivity.fields(this, selectedFields()));
		item.put("products", products ? productView.getItems() : null);
		final View confirm = findViewById(R.id.btn_confirm);
		// Disabled while the call runs so a second tap cannot publish again; done enables it
		// whether the call fails or succeeds.
		confirm.setEnabled(false);
		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		new ApiCall<OrderItemMeta>(findViewById(R.id.header_progress)) {
			@Override
			protected OrderItemMeta call() throws Exception {
				SyncImageUploader uploader = new SyncImageUploader(new DraftImageUploader(zhiyueModel));
				List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
				for (ImageDraftImpl image : images) {
					SyncImageUploader.Result result = uploader.execute(image);
					// The first picture with no post result or a non-zero code throws, so the
					// order is not created.
					if (result.postResult == null || result.postResult.getActionMessage().getCode() != 0)
						throw new Exception(getString(R.string.order_image_failed));
					Map<String, Object> info = new LinkedHashMap<String, Object>();
					// The message of the upload's action message is taken as the image id.
					info.put("imageId", result.postResult.getActionMessage().getMessage());
					info.put("width", image.getWidth());
					info.put("height", image.getHeight());
					infos.add(info);
				}
				// The first uploaded picture's id becomes the order's imageId; with no pictures,
				// imageId and an empty images list are sent.
				item.put("imageId", infos.isEmpty() ? null : infos.get(0).get("imageId"));
				item.put("images", infos);
				return zhiyueModel.getApi().createOrderItem(JsonWriter.writeValue(item));
			}

			@Override
			protected void done(Exception e, OrderItemMeta result) {
				confirm.setEnabled(true);
				// A null result is a failure; the exception's message is appended after a colon
				// when there is one.
				if (result == null) {
					notice(getString(R.string.action_fail) + (e == null ? "" : ":" + e.getMessage()));
					return;
				}
				notice(R.string.action_success);
				setResult(RESULT_OK);
				finish();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every other request code goes to the product view, including the product picture and
		// crop codes, and a preview that ends without RESULT_OK.
		if (requestCode == TAKE_PICTURE || requestCode == PEEK_PICTURE)
			imageController.onActivityResult(requestCode, resultCode, data);
		else if (requestCode == PREVIEW && resultCode == RESULT_OK)
			publish();
		else
			productView.onActivityResult(requestCode, resultCode, data);
	}
}
