/*
 * Builds an order preview screen from five sub-views: time clip, shop, buyer, product and shop
 * cart. The constructor creates all five, and a later initView call fills them. The public
 * initView and initViewLocal overloads turn their images into an ImageDraftImpl list and feed one
 * private initView. That method receives either order fields with default values or a product
 * list, never both. The remaining public methods each forward to one sub-view: activity results,
 * images and likes go to the shop view, form checks and input to the buyer view, and cart data to
 * the product view. initView looks up R.id.body and the notice text, so the activity's layout must
 * already hold them.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderPreviewViewController {

	OrderPreviewTimeClipView timeClipView;
	OrderPreviewShopView shopView;
	OrderPreviewBuyerView buyerView;
	OrderPreviewProductView productView;
	OrderPreviewShopCartView shopCartView;

	Activity activity;
	ZhiyueScopedImageFetcher imageFetcher;

	boolean needTime;
	boolean canMessage;
	boolean canCall;
	boolean canEdit;
	boolean needShopCart;
	int requestCodeLoginForChatting;
	/**
	 * Still null when the constructor passes it to the buyer view. The private initView overwrites
	 * it and also hands the new list to buyerView.initView.
	 */
	List<OrderFieldMeta> orderFieldMetas;

	/**
	 * needBuyer and needProduct reach only the buyer and product view constructors. canEdit is
	 * also kept in a field, because initView reads it to decide on keyboard hiding and the notice
	 * text.
	 */
	public OrderPreviewViewController(Activity activity,
			ZhiyueScopedImageFetcher imageFetcher, boolean needBuyer,
			boolean needProduct, boolean needTime, boolean canMessage,
			boolean canCall, boolean canEdit, boolean needShopCart,
			int requestCodeLoginForChatting) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.needTime = needTime;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.canEdit = canEdit;
		this.needShopCart = needShopCart;
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;

		timeClipView = new OrderPreviewTimeClipView(activity, needTime);
		shopView = new OrderPreviewShopView(activity, imageFetcher, canMessage,
				canCall, requestCodeLoginForChatting);
		buyerView = new OrderPreviewBuyerView(activity, needBuyer, canEdit,
				orderFieldMetas);
		productView = new OrderPreviewProductView(activity, needProduct,
				canEdit);
		shopCartView = new OrderPreviewShopCartView(activity, needShopCart);
	}

	/**
	 * Only the shop view gets results, and it is the only sub-view given
	 * requestCodeLoginForChatting.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		shopView.onActivityResult(requestCode, resultCode, data);
	}

	public void initEmptyView() {
		// An empty order: blank strings, -1 for both times, null field, default-value and image
		// lists, and shopLinkManCanMessage set to true.
		initView("", "", -1, -1, "", "", "", "", "", "", "", null, null, "",
				"", null, true);
	}

	/**
	 * Field-based overload for ImageInfo lists. Each ImageInfo becomes an ImageDraftImpl built
	 * from its image id with the flag false. A null imageInfos yields an empty list, not null. For
	 * example, two infos give two drafts in the same order.
	 */
	public void initView(String title, String description, long startTime,
			long endTime, String contactPhone, String orderUserId,
			String shopLinkMan, String orderUserName, String shopPhone,
			String brandAddress, String brandNotice,
			List<OrderFieldMeta> orderFieldMetas, Map<String, String> defaultValues,
			String openHour, String closeHour, List<ImageInfo> imageInfos,
			boolean shopLinkManCanMessage) {

		List<ImageDraftImpl> imageList = new ArrayList<ImageDraftImpl>();
		if (imageInfos != null) {
			for (ImageInfo item : imageInfos) {
				imageList.add(new ImageDraftImpl(item.getImageId(), false));
			}
		}

		initView(title, description, startTime, endTime, contactPhone,
				orderUserId, shopLinkMan, orderUserName, shopPhone,
				brandAddress, brandNotice, orderFieldMetas, defaultValues, null,
				openHour, closeHour, imageList, shopLinkManCanMessage);
	}

	/**
	 * Passes imageList through unchanged, so a null list reaches the shop view as null. This
	 * differs from the ImageInfo overload, which never passes null.
	 */
	public void initViewLocal(String title, String description, long startTime,
			long endTime, String contactPhone, String orderUserId,
			String shopLinkMan, String orderUserName, String shopPhone,
			String brandAddress, String brandNotice,
			List<OrderFieldMeta> orderFieldMetas, Map<String, String> defaultValues,
			String openHour, String closeHour, List<ImageDraftImpl> imageList,
			boolean shopLinkManCanMessage) {
		initView(title, description, startTime, endTime, contactPhone,
				orderUserId, shopLinkMan, orderUserName, shopPhone,
				brandAddress, brandNotice, orderFieldMetas, defaultValues, null,
				openHour, closeHour, imageList, shopLinkManCanMessage);
	}

	/**
	 * Product-based overload, used when the order lists products instead of buyer form fields. It
	 * converts images the same way as the field-based ImageInfo overload.
	 */
	public void initView(String title, String description, long startTime,
			long endTime, String contactPhone, String orderUserId,
			String shopLinkMan, String orderUserName, String shopPhone,
			String brandAddress, String brandNotice,
			List<OrderProductMeta> orderProductMetas, String openHour,
			String closeHour, List<ImageInfo> imageInfos) {

		List<ImageDraftImpl> imageList = new ArrayList<ImageDraftImpl>();
		if (imageInfos != null) {
			for (ImageInfo item : imageInfos) {
				imageList.add(new ImageDraftImpl(item.getImageId(), false));
			}
		}

		// The product-list form of the public overloads passes no order fields and no default
		// values. It always passes true for shopLinkManCanMessage.
		initView(title, description, startTime, endTime, contactPhone,
				orderUserId, shopLinkMan, orderUserName, shopPhone,
				brandAddress, brandNotice, null, null, orderProductMetas,
				openHour, closeHour, imageList, true);
	}

	/**
	 * Product-based form that takes ready drafts; like the other product forms, it passes null
	 * order fields and always allows messaging.
	 */
	public void initViewLocal(String title, String description, long startTime,
			long endTime, String contactPhone, String orderUserId,
			String shopLinkMan, String orderUserName, String shopPhone,
			String brandAddress, String brandNotice,
			List<OrderProductMeta> orderProductMetas, String openHour,
			String closeHour, List<ImageDraftImpl> imageList) {

		initView(title, description, startTime, endTime, contactPhone,
				orderUserId, shopLinkMan, orderUserName, shopPhone,
				brandAddress, brandNotice, null, null, orderProductMetas,
				openHour, closeHour, imageList, true);
	}

	/**
	 * Public callers pass at most one of orderFieldMetas and orderProductMetas; initEmptyView
	 * passes neither. Each sub-view receives its own argument, including any nulls.
	 */
	private void initView(String title, String description, long startTime,
			long endTime, String contactPhone, String orderUserId,
			String shopLinkMan, String orderUserName, String shopPhone,
			String brandAddress, String brandNotice,
			List<OrderFieldMeta> orderFieldMetas, Map<String, String> defaultValues,
			List<OrderProductMeta> orderProductMetas, String openHour,
			String closeHour, List<ImageDraftImpl> imageList,
			boolean shopLinkManCanMessage) {
		this.orderFieldMetas = orderFieldMetas;

		// 点击空白区域关闭键盘
		if (canEdit) {
			// Hides the keyboard on ACTION_DOWN only. Returning false leaves the event unconsumed,
			// so the body view still handles the touch itself.
			activity.findViewById(R.id.body).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								ViewUtils.hideSoftInputMode(v, activity, true);
							}
							return false;
						}
					});
		}

		// The notice shows only in read-only previews and is hidden whenever editing is on.
		if (canEdit) {
			((TextView) activity.findViewById(R.id.text_order_preview_notice))
					.setVisibility(View.GONE);
		} else {
			((TextView) activity.findViewById(R.id.text_order_preview_notice))
					.setVisibility(View.VISIBLE);
		}

		// Sub-views fill in a fixed order. The product view is filled just before the cart view,
		// which then receives it.
		timeClipView.initView(startTime, endTime, contactPhone);
		shopView.initView(title, openHour, closeHour, description,
				brandAddress, shopLinkMan, orderUserId, orderUserName,
				shopPhone, imageList, shopLinkManCanMessage);
		buyerView.initView(orderFieldMetas, defaultValues);
		productView.initView(orderProductMetas);
		shopCartView.initView(productView);
	}

	/**
	 * Only the shop and product views are recycled; the time clip, buyer and cart views get no
	 * recycle call here.
	 */
	public void recycleView() {
		shopView.recycleView();
		productView.recycleView();
	}

	public void initImageView(String imageId) {
		shopView.initImageView(imageId);
	}

	public void initImageView(ImageDraftImpl imageInfo) {
		shopView.initImageView(imageInfo);
	}

	public void initLike(String orderItemId, Boolean isFromLikedList,
			ProgressBar progressBar, int requestCodeLoginForFavorite,
			int requestCodeLoginForUnFavorite) {
		shopView.initLike(orderItemId, isFromLikedList, progressBar,
				requestCodeLoginForFavorite, requestCodeLoginForUnFavorite);
	}

	public boolean getIsLiked() {
		return shopView.getIsLiked();
	}

	/**
	 * The set comes from the buyer view, which holds the order field form given to it by the last
	 * initView.
	 */
	public Set<String> getUnfinishedFields() {
		return buyerView.getUnfinishedFields();
	}

	public boolean checkIsMobileNumber() {
		return buyerView.checkIsMobileNumber();
	}

	/**
	 * Form answers come back as a TreeMap, which keeps its entries ordered by key.
	 */
	public TreeMap<String, String> getUserInput() {
		return buyerView.getUserInput();
	}

	/**
	 * Cart contents are read from the product view, not the shop cart view, keyed in a TreeMap.
	 */
	public TreeMap<String, OrderPreviewProductView.ShopCartItem> getShopCartProductInfo() {
		return productView.getShopCartProductInfo();
	}
}
