/*
 * Shows a published order for a buyer, taken from order JSON in the intent or fetched from the
 * server by id, and places it. The parent's onCreate calls initConfirm and then load. load reaches
 * show, which stores the order in item and builds the controller with a product list or with buyer
 * fields prefilled from the last saved input. onConfirm checks login, blank fields, the phone
 * number and the cart, then sends the input and cart as JSON. On success it saves the input per
 * user and finishes, and finish reports the like state back when the screen was opened from the
 * liked list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A published order, from the intent's meta or from the server by its id: the buyer can like the
 * shop, message or call it, fill in the fields or the shop cart, and place the order. The buyer's
 * input is kept (UserSettings) to fill the next order.
 */
public class OrderPlacePreviewActivity extends OrderPreviewActivity {
	/**
	 * Null until show runs, so onConfirm and finish both check it before use.
	 */
	OrderItemMeta item;
	/**
	 * Read in load; it is passed to initLike and decides whether finish sets a result.
	 */
	boolean fromLikeList;

	/**
	 * Called by the parent's onCreate before load, so the label is in place while the order is
	 * still loading.
	 */
	@Override
	void initConfirm(Button confirm) {
		confirm.setText(R.string.order_place);
	}

	/**
	 * Becomes the canEdit argument of createController; a subclass returning false gets a
	 * read-only preview with no placing.
	 */
	boolean canPlace() {
		return true;
	}

	/**
	 * Replaces the parent's load, so no intent-based owner preview is built here.
	 */
	@Override
	void load() {
		fromLikeList = OrderPreviewActivityFactory.getIsFromLikeList(getIntent());
		String json = OrderPreviewActivityFactory.getOrderItemMeta(getIntent());
		// Order JSON in the intent wins: if it parses, the order is shown with no server call; if
		// parsing throws, a notice appears and the order is fetched by id instead.
		if (StringUtils.isNotBlank(json)) {
			try {
				show(JsonParser.getValueEx(json, OrderItemMeta.class));
				return;
			} catch (Exception e) {
				notice(R.string.shop_json_failed);
			}
		}
		final String id = OrderPreviewActivityFactory.getOrderItemId(getIntent());
		new ApiCall<OrderItemMeta>(findViewById(R.id.header_progress)) {
			@Override
			protected OrderItemMeta call() throws Exception {
				return zhiyueModel.getApi().getOrderItem(id);
			}

			@Override
			protected void done(Exception e, OrderItemMeta result) {
				// A null result counts as failure, and the exception message is appended only when
				// there is one.
				if (result == null)
					notice(getString(R.string.order_load_failed) + (e == null ? "" : ":" + e.getMessage()));
				else
					show(result);
			}
		}.start();
	}

	void show(OrderItemMeta item) {
		this.item = item;
		((TextView) findViewById(R.id.text_header_title)).setText(item.getTitle());
		// Picks the initViewLocal form: a non-empty product list gets the product form, and
		// anything else gets the buyer-field form prefilled from savedInput.
		boolean products = item.getProducts() != null && !item.getProducts().isEmpty();
		controller = createController(canPlace(), true, products);
		// Each image id of the order is wrapped as an ImageDraftImpl with false as its second
		// argument.
		List<ImageDraftImpl> pics = new ArrayList<ImageDraftImpl>();
		if (item.getImages() != null)
			for (ImageInfo info : item.getImages())
				pics.add(new ImageDraftImpl(info.getImageId(), false));
		if (products)
			controller.initViewLocal(item.getTitle(), item.getMemo(), item.getCreateTime(), -1, item.getOwnerPhone(),
					item.getOwnerId(), item.getOwnerName(), item.getOwnerNick(), item.getOwnerPhone(),
					item.getOwnerAddress(), "", item.getProducts(), item.getOpenTime(), item.getCloseTime(), pics);
		else
			controller.initViewLocal(item.getTitle(), item.getMemo(), item.getCreateTime(), -1, item.getOwnerPhone(),
					item.getOwnerId(), item.getOwnerName(), item.getOwnerNick(), item.getOwnerPhone(),
					item.getOwnerAddress(), "", item.getFields(), savedInput(), item.getOpenTime(), item.getCloseTime(),
					pics, true);
		controller.initImageView(item.getImageId());
		// The login request codes let the parent's onActivityResult forward the like and unlike
		// logins back to the controller.
		controller.initLike(item.getId(), fromLikeList, (ProgressBar) findViewById(R.id.header_progress),
				REQUEST_LOGIN_LIKE, REQUEST_LOGIN_UNLIKE);
	}

	/** What the user put in for the last order, if anything. */
	@SuppressWarnings("unchecked")
	Map<String, String> savedInput() {
		// Reads the JSON saved for the current user id by a successful onConfirm.
		UserSettings settings = ((ZhiyueApplication) getApplication()).getUserSettings();
		try {
			return JsonParser.getValueEx(settings.getOrderUserData(zhiyueModel.getUserId()), Map.class);
		} catch (Exception e) {
			// Any parse failure gives null, so the fields start empty instead of the screen
			// failing.
			return null;
		}
	}

	@Override
	void onConfirm() {
		// The order has not loaded yet, so there is nothing to place.
		if (item == null)
			return;
		User user = zhiyueModel.getUser();
		// A missing or anonymous user is sent to log in; onActivityResult calls onConfirm again on
		// LOGIN_OK.
		if (user == null || user.isAnonymous()) {
			VipLoginActivity.startForResult(this, REQUEST_LOGIN_PLACE);
			return;
		}
		// Checks run in order: blank fields, phone format, then cart. The first failure shows a
		// notice and stops.
		Set<String> unfinished = controller.getUnfinishedFields();
		if (!unfinished.isEmpty()) {
			notice(getString(R.string.order_unfinished) + unfinished);
			return;
		}
		if (!controller.checkIsMobileNumber()) {
			notice(R.string.shop_phone_invalid_fail);
			return;
		}
		// Product id to count, built only from cart items with a count above 0. For example, two
		// of "a" and one of "b" give {"a":2,"b":1}, with keys sorted.
		TreeMap<String, Integer> cart = new TreeMap<String, Integer>();
		for (OrderPreviewProductView.ShopCartItem ci : controller.getShopCartProductInfo().values())
			cart.put(ci.getProduct().getId(), ci.getCount());
		// An empty cart is an error only for an order with products; a field-only order goes on
		// with an empty cart.
		if (item.getProducts() != null && !item.getProducts().isEmpty() && cart.isEmpty()) {
			notice(R.string.order_cart_empty);
			return;
		}
		final String input, cartJson;
		// Both JSON strings are made before the request, so a write failure stops here without a
		// server call.
		try {
			input = JsonWriter.writeValue(controller.getUserInput());
			cartJson = JsonWriter.writeValue(cart);
		} catch (Exception e) {
			notice(R.string.shop_json_failed);
			return;
		}
		final View confirm = findViewById(R.id.btn_confirm);
		// Disabled while the request runs so a second tap cannot place the order twice; done
		// re-enables it on every outcome.
		confirm.setEnabled(false);
		new ApiCall<ActionMessage>(findViewById(R.id.header_progress)) {
			@Override
			protected ActionMessage call() throws Exception {
				return zhiyueModel.getApi().placeOrder(item.getId(), input, cartJson);
			}

			@Override
			protected void done(Exception e, ActionMessage result) {
				confirm.setEnabled(true);
				// Success needs a result with code 0. A failure notice shows the exception message
				// first, else the server's message, else nothing extra.
				if (result == null || result.getCode() != 0) {
					notice(getString(R.string.order_place_failed)
							+ (e != null ? ":" + e.getMessage() : result != null ? ":" + result.getMessage() : ""));
					return;
				}
				// Input is saved only when the order had fields, so a product order leaves the
				// earlier buyer data in place.
				if (!controller.getUserInput().isEmpty())
					((ZhiyueApplication) getApplication()).getUserSettings().setOrderUserData(zhiyueModel.getUserId(), input);
				notice(R.string.order_placed);
				finish();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resumes placing once the login started by onConfirm succeeds.
		if (requestCode == REQUEST_LOGIN_PLACE && resultCode == VipLoginActivity.LOGIN_OK)
			onConfirm();
	}

	/** Back to the liked list, the shop's id and whether it is still liked. */
	@Override
	public void finish() {
		// Opened from the liked list, the caller gets the order id and the current like state;
		// without a loaded order or a controller no result is set.
		if (fromLikeList && item != null && controller != null)
			setResult(RESULT_OK, OrderPreviewActivityFactory.buildIntentForResult(item.getId(), controller.getIsLiked()));
		super.finish();
	}
}
