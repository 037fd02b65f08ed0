/*
 * Each public method builds a fresh ApiCall with no progress view and overrides onPreExecute so
 * the callback's onBegin fires before the background work. done hands the result or exception to
 * handle unchanged, and only the model is shared between calls. likeOrder and unlikeOrder differ
 * only in the flag they pass to like. createProduct chains several requests: each image is
 * uploaded in turn, and the product is created only after every upload succeeded.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.util.List;

/**
 * Shop and order calls: a shop's liked state, like / unlike, the order types, and new products.
 * Each call runs in its own background task and reports to its callback on the main thread.
 */
public class OrderAsyncTask {

	public interface StatusCallback {
		void onBegin();

		void handle(Exception e, OrderStatusManager.Status result);
	}

	public interface ActionCallback {
		void onBegin();

		void handle(Exception e, ActionMessage message);
	}

	public interface GetTypesCallback {
		void onBegin();

		void handle(Exception e, OrderTypeMetas metas);
	}

	public interface OrderProductCallback {
		void onBegin();

		void handle(Exception ex, OrderProductMeta orderProductMeta);
	}

	final ZhiyueModel zhiyueModel;

	public OrderAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getStatus(final String orderItemId, final StatusCallback callback) {
		new ApiCall<OrderStatusManager.Status>(null) {
			@Override
			protected OrderStatusManager.Status call() throws Exception {
				// The status comes from the model's order status manager, not straight from the
				// API.
				return zhiyueModel.getOrderManagers().getOrderStatusManager().query(orderItemId);
			}

			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected void done(Exception e, OrderStatusManager.Status result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	public void likeOrder(String orderItemId, ActionCallback callback) {
		like(orderItemId, true, callback);
	}

	public void unlikeOrder(String orderItemId, ActionCallback callback) {
		like(orderItemId, false, callback);
	}

	/**
	 * like true sends a like for the shop of orderItemId; false removes it.
	 */
	private void like(final String orderItemId, final boolean like, final ActionCallback callback) {
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				return zhiyueModel.getApi().likeShop(orderItemId, like);
			}

			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected void done(Exception e, ActionMessage result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	public void getTypes(final GetTypesCallback callback) {
		new ApiCall<OrderTypeMetas>(null) {
			@Override
			protected OrderTypeMetas call() throws Exception {
				return zhiyueModel.getApi().getOrderTypes();
			}

			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected void done(Exception e, OrderTypeMetas result) {
				callback.handle(e, result);
			}
		}.execute();
	}

	/** Uploads the local images first; the product keeps the image ids in the list's order. */
	public void createProduct(final List<ImageDraftImpl> images, final String name, final String desc, final double price,
			final OrderProductCallback callback) {
		new ApiCall<OrderProductMeta>(null) {
			@Override
			protected OrderProductMeta call() throws Exception {
				// The ids are joined with commas, e.g. ids a, b and c give "a,b,c". The string
				// stays empty when there are no images.
				StringBuilder imageIds = new StringBuilder();
				// A null list, like an empty one, creates the product with no image ids.
				if (images != null) {
					// One uploader serves every image, each run in turn on this background thread.
					SyncImageUploader uploader = new SyncImageUploader(new DraftImageUploader(zhiyueModel));
					for (ImageDraftImpl image : images) {
						SyncImageUploader.Result result = uploader.execute(image);
						// The first failed upload ends the whole call before the product is
						// created. The exception carries the server's message, or the fixed text
						// when no post result came back.
						if (result.postResult == null || result.postResult.getActionMessage().getCode() != 0)
							throw new Exception(result.postResult == null ? "图片上传失败" : result.postResult.getActionMessage().getMessage());
						// On success the action message's text is used as the image id; the
						// separator goes only before the second and later ids.
						imageIds.append(imageIds.length() == 0 ? "" : ",").append(result.postResult.getActionMessage().getMessage());
					}
				}
				return zhiyueModel.getApi().createOrderProduct(name, desc, price, imageIds.toString());
			}

			@Override
			protected void onPreExecute() {
				callback.onBegin();
			}

			@Override
			protected void done(Exception e, OrderProductMeta result) {
				callback.handle(e, result);
			}
		}.execute();
	}
}
