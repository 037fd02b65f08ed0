/*
 * Manages an editable list of order products inside a host activity. Each product gets a row
 * showing its name, price, optional description and thumbnail, and a swipe on the row reveals a
 * delete button. The host must forward its onActivityResult calls here. Those results are told
 * apart by the request codes given to the constructor and cover adding a product, editing one, and
 * taking or picking a picture and then cropping it. New and edited products come back as ids that
 * are looked up in ZhiyueBundle with peek. The items list, viewsList and the rows in listRoot are
 * kept in step, and the add entry is hidden once the list holds PRODUCT_LIMIT products.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductInsertView {

	/**
	 * Upper bound on products; both setItems and the add-product result show a notice and hide the
	 * add entry when the count reaches it.
	 */
	static final int PRODUCT_LIMIT = 50;

	Activity activity;
	LayoutInflater layoutInflater;
	View root;
	boolean enable;
	List<OrderProductMeta> items;
	/**
	 * Request codes chosen by the host; onActivityResult compares the incoming code against each
	 * of them, so they must be distinct for the right branch to run.
	 */
	int addProductRequestCode, viewProductRequestCode, takePictureRequestCode, peekPictureRequestCode, cropPictureRequestCode;
	/**
	 * Path of the crop output file, set when a crop is launched and read back when the crop result
	 * arrives, so it must survive between the two activity results.
	 */
	String cropedFileName;

	LinearLayout listRoot;
	/**
	 * Product whose image is being replaced; picture and crop results store their draft in it only
	 * when it is non-null.
	 */
	ProductChanges changingImageInfo = null;
	List<View> viewsList;
	int successCount = 0, failCount = 0;
	int submitCount = 0;
	ImageChanger imageChanger;

	/**
	 * When enable is false the root is hidden and listRoot is never assigned, which is why
	 * setItems returns early in that case.
	 */
	public OrderProductInsertView(final Activity activity, View root, boolean enable, final int addProductRequestCode, int viewProductRequestCode,
			int takePictureRequestCode, int peekPictureRequestCode, int cropPictureRequestCode) {
		this.activity = activity;
		layoutInflater = activity.getLayoutInflater();
		this.root = root;
		this.enable = enable;
		if (enable) {
			((TextView) root.findViewById(R.id.text_create_order)).setText(R.string.order_add_product);
			((TextView) root.findViewById(R.id.text_create_order)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 本地启activity,不需要输入productId
					OrderProductDetailEditActivity.start(activity, null, addProductRequestCode);
				}
			});
			root.setVisibility(View.VISIBLE);
			listRoot = (LinearLayout) root.findViewById(R.id.lay_products);
		} else {
			root.setVisibility(View.GONE);
		}

		this.addProductRequestCode = addProductRequestCode;
		this.viewProductRequestCode = viewProductRequestCode;
		this.takePictureRequestCode = takePictureRequestCode;
		this.peekPictureRequestCode = peekPictureRequestCode;
		this.cropPictureRequestCode = cropPictureRequestCode;

		items = new ArrayList<OrderProductMeta>();
		viewsList = new ArrayList<View>();
		// ImageChanger receives only the take and pick request codes; the crop request code stays
		// in this class and is handled here.
		imageChanger = new ImageChanger(activity, ((ZhiyueApplication) activity.getApplication()).getSystemManager(), ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher(), takePictureRequestCode, peekPictureRequestCode);
	}


	/**
	 * Rebuilds every row from scratch: old thumbnails are recycled, all rows are removed and one
	 * row is added per item. The given list is stored by reference, so later adds and deletes also
	 * change the caller's list, and a null list becomes a new empty one.
	 */
	public void setItems(List<OrderProductMeta> items) {
		if (!enable) {
			return;
		}
		if (items == null) {
			this.items = new ArrayList<OrderProductMeta>();
		} else {
			this.items = items;
		}
		// Recycling must come before removeAllViews, while the old thumbnail views can still be
		// reached through listRoot.
		ImageWorker.recycleImageViewChilds(listRoot);
		listRoot.removeAllViews();
		viewsList.clear();
		for (OrderProductMeta item : this.items) {
			addViewItem(item);
		}
		// Hiding the add entry stops new products once the count reaches 50; a shorter list or a
		// delete shows it again.
		root.findViewById(R.id.lay_create_order).setVisibility(View.VISIBLE);
		if (this.items.size() >= PRODUCT_LIMIT) {
			Notice.notice(activity, R.string.order_product_reach_limit);
			root.findViewById(R.id.lay_create_order).setVisibility(View.GONE);
		}
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Only RESULT_OK is handled; any other result code leaves items and rows unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 添加产品返回
		if (resultCode == Activity.RESULT_OK) {
			// The add screen returns an id rather than the product itself; if peek returns null
			// nothing is added, but the limit check below still runs.
			if (requestCode == addProductRequestCode && data.hasExtra("OrderProductMetaId")) {
				long id = data.getLongExtra("OrderProductMetaId", 0);
				OrderProductMeta meta = (OrderProductMeta) ZhiyueBundle.getInstance().peek(id);
				if (meta != null) {
					items.add(meta);
					addViewItem(meta);
				}
				// Example: with 49 products, adding one makes 50, so the notice shows and the add
				// entry is hidden.
				if (items.size() >= PRODUCT_LIMIT) {
					Notice.notice(activity, R.string.order_product_reach_limit);
					root.findViewById(R.id.lay_create_order).setVisibility(View.GONE);
				}
			} else if (requestCode == peekPictureRequestCode || requestCode == takePictureRequestCode) {
				// ImageChanger must process the result first so that getSelectedImage returns the
				// new picture.
				imageChanger.onActivityResult(requestCode, resultCode, data);

				ImageDraftImpl imageDraft = imageChanger.getSelectedImage();
				if (changingImageInfo != null) {
					changingImageInfo.setImageDraft(imageDraft);
				}

				// 非正方形图片需要裁剪
				BitmapFactory.Options options = ImageResizer.decodeBitmapSizeFromFile(imageDraft.getPath());
				int originalW = options.outWidth, originalH = options.outHeight;
				// Only non-square images are sent to crop; a square image keeps the uncropped
				// draft stored just above. The crop side is the shorter edge capped at 1080:
				// 1920x1080 gives 1080, 800x600 gives 600 and 3000x2000 gives 1080.
				if (originalW != originalH) {
					// 裁剪边长最大不能超过1080像素
					int cropSize = Math.min(Math.min(originalH, originalW), 1080);
					File appImageDir = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getAppImageDir();
					// The timestamp in the name gives each crop its own target file.
					cropedFileName = appImageDir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis();
					// The cropped image comes back later under cropPictureRequestCode and is
					// handled in the last branch below.
					ImageCrop.cropImageUri(activity, Uri.fromFile(new File(imageDraft.getPath())), Uri.fromFile(new File(cropedFileName)), cropSize, cropSize, cropPictureRequestCode);
				} 
			}

			else if (requestCode == viewProductRequestCode) { // 查看并编辑产品返回
				if (data != null) {
					List<OrderProductMeta> newItems = new ArrayList<OrderProductMeta>();
					String oldProductId = data.getStringExtra("orderProductId");// 旧产品ID
					// Status is a bitmask compared against constants of
					// OrderProductDetailEditActivity; a missing extra reads as 0.
					int status = data.getIntExtra("OrderProductStatus", 0); // 新产品Meta传递过来的状态
					OrderProductMeta topItem = null;
					
					// 状态位: 1 删除, 2 置顶, 4 替换
					for (OrderProductMeta item : items) {
						// Products with other ids are copied across in their original order.
						if (!item.getId().equals(oldProductId)) {
							newItems.add(item);
						} else if (status != OrderProductDetailEditActivity.STATUS_DELETED) {
							OrderProductMeta candItem = item;
							// With the updated bit set, the edited product fetched from the bundle
							// takes the old one's place.
							if ((status & OrderProductDetailEditActivity.STATUS_UPDATED) == OrderProductDetailEditActivity.STATUS_UPDATED)
							{
								long id = data.getLongExtra("OrderProductMetaId", 0);
								// A stale id gives null, and the old item is kept.
								Object replaced = ZhiyueBundle.getInstance().peek(id);
								if (replaced != null)
									candItem = (OrderProductMeta) replaced;
							} 
							
							// With the top bit set, the product is held back and inserted at index
							// 0 after the loop; otherwise it keeps its position. Example: for A,
							// B, C with B updated to B2 and topped, the result is B2, A, C.
							if ((status & OrderProductDetailEditActivity.STATUS_TOPED) == OrderProductDetailEditActivity.STATUS_TOPED) {
								topItem = candItem; // 指定为置顶产品
							} else {
								newItems.add(candItem);
							}
						}
					}
					
					if (topItem != null) {
						newItems.add(0, topItem);
					}
					
					// setItems redraws every row and applies the limit check again.
					setItems(newItems);
				}
			} else if (requestCode == cropPictureRequestCode) {
				// The crop result becomes a draft at cropedFileName; ImageChanger is told of it
				// only when a product is being changed.
				if (data != null) {
					ImageDraftImpl draft = new ImageDraftImpl(cropedFileName, true);
					if (changingImageInfo != null) {
						changingImageInfo.setImageDraft(draft);
						imageChanger.onGotImageSuccess(cropedFileName);
					}
				}
				EditText text = (EditText) activity.findViewById(R.id.et_none);
				if (text != null)
					text.requestFocus();
			}
		}
	}

	/**
	 * Inflates one row, tags it with a ProductChanges for the item, fills in text, thumbnail,
	 * margin, delete and swipe handling, then appends the row to listRoot and viewsList. The
	 * caller must add the item to items itself.
	 */
	private void addViewItem(final OrderProductMeta item) {
		final View view = layoutInflater.inflate(R.layout.order_product_insert_view, null);
		final ProductChanges viewProductChanges = new ProductChanges(item);
		view.setTag(viewProductChanges);

		((TextView) view.findViewById(R.id.text_product_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.text_product_price)).setText(item.getPrice());

		if (StringUtils.isBlank(item.getDesc())) {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.text_product_desc)).setText(item.getDesc());
		}

		// Thumbnail side is 75dp in pixels, for example 150 at a density of 2.0, and it is
		// requested as a square.
		int needWidth = (int) (75 * ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density);
		String imgId = item.getImageId();
		// When the product has no main image id, the id of its first image is used instead.
		if (StringUtils.isBlank(imgId) && item.getImages() != null && item.getImages().size() > 0) {
			imgId = item.getImages().get(0).getImageId();
		}
		if (StringUtils.isBlank(imgId)) {
			view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
			view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			initImageView((ImageView) view.findViewById(R.id.product_small_img), imgId, needWidth, needWidth, viewProductChanges);
		}

		// init margin
		if (listRoot.getChildCount() != 0) {
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15), 0, 0);
			view.setLayoutParams(layParams);
		}

		// Delete removes the row and its item from all three collections and shows the add entry
		// again, since the count is now below the limit.
		view.findViewById(R.id.btn_task_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listRoot.removeView(view);
				viewsList.remove(view);
				items.remove(item);
				root.findViewById(R.id.lay_create_order).setVisibility(View.VISIBLE);
			}
		});

		initTouchController(item, view);

		listRoot.addView(view);
		viewsList.add(view);
	}

	// 设置编辑页面滑动
	private void initTouchController(final OrderProductMeta item, final View view) {
		// The slide controller animates the move area to reveal the delete button, and its
		// ClickCallback opens the edit screen for this product.
		final MoveShowViewAnimation slideController = new MoveShowViewAnimation(
				150, R.anim.move_left_75, R.anim.move_left_75_back, R.anim.scale_item_show, R.anim.scale_item_gone, view.findViewById(R.id.btn_task_delete), view
						.findViewById(R.id.move_area), new MoveShowViewAnimation.ClickCallback() {
					@Override
					public void onClick(View v) {

						// The boolean tells the edit screen whether this product is currently
						// first in the list, by comparing its id with that of items.get(0).
						OrderProductDetailEditActivity.start(activity, item.getId(), item.getImages(), item.getName(), item.getDesc(), item.getPrice(),
								item.getId().equals(items.get(0).getId()), viewProductRequestCode);// 产品id不为空时为编辑产品
					}
				});

		// Every touch on the row goes to the slide controller together with the row's delete
		// button and move area.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				Button btn_delete = (Button) view.findViewById(R.id.btn_task_delete);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.move_area);
				return slideController.onTouch(v, ev, btn_delete, layout);
			}
		});
	}

	/*
	 * 根据手机的分辨率将dip转换为像素
	 */
	private int dipToPixels(int dip) {
		Resources r = activity.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		return (int) px;
	}

	// 初始化图片
	private void initImageView(final ImageView imageView, String imageId, int needWidth, int needHeight, final ProductChanges viewProductChanges) {
		if (StringUtils.isBlank(imageId)) {
			return;
		}

		String url = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);

		((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher().loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery imageQuery, Bitmap image) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				imageView.setClickable(false);
			}
		});

	}

	/**
	 * Reads the name and price shown in a row. A blank name or price, or a price outside 0 to
	 * 9999999, fails with a notice, and a price that does not parse fails without one.
	 */
	private boolean checkIsProductInfoValid(View view) {
		String name = ((TextView) view.findViewById(R.id.text_product_name)).getText().toString();
		if (StringUtils.isBlank(name)) {
			Notice.notice(activity, R.string.order_product_name_necessary);
			return false;
		}
		String priceS = ((TextView) view.findViewById(R.id.text_product_price)).getText().toString();
		if (StringUtils.isBlank(priceS)) {
			Notice.notice(activity, R.string.order_product_price_necessary);
			return false;
		}
		try {
			double price = Double.valueOf(priceS);
			if (price < 0 || price > 9999999) {
				Notice.notice(activity, R.string.order_product_price_invalid);
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Treats a row as changed when it holds a new image draft or when its shown name, price or
	 * description differs from the stored product.
	 */
	private boolean checkIsProductModified(View view) {
		ProductChanges changes = (ProductChanges) view.getTag();

		String newName = ((TextView) view.findViewById(R.id.text_product_name)).getText().toString();
		String newPriceS = ((TextView) view.findViewById(R.id.text_product_price)).getText().toString();
		String newDesc = ((TextView) view.findViewById(R.id.text_product_desc)).getText().toString();
		// A price that does not parse stays -1 and so counts as a change unless the stored price
		// is also -1.
		double newPrice = -1;
		try {
			newPrice = Double.valueOf(newPriceS);
		} catch (Exception e) {
		}

		OrderProductMeta product = changes.getMeta();
		return changes.getImageDraft() != null || !StringUtils.equals(newName, product.getName()) || newPrice != product.getDoublePrice() || !StringUtils.equals(newDesc, product.getDesc());
	}

	public interface SubmitProductInfoCallback {
		public void onBegin();

		public void handle(Boolean result);
	}

	/**
	 * Row tag that pairs a product with a pending image draft; the draft stays null until a
	 * picture or crop result sets it.
	 */
	class ProductChanges {
		OrderProductMeta meta;
		ImageDraftImpl imageDraft;

		ProductChanges(OrderProductMeta meta) {
			this.meta = meta;
		}

		public OrderProductMeta getMeta() {
			return meta;
		}

		public void setMeta(OrderProductMeta meta) {
			this.meta = meta;
		}

		public ImageDraftImpl getImageDraft() {
			return imageDraft;
		}

		public void setImageDraft(ImageDraftImpl imageDraft) {
			this.imageDraft = imageDraft;
		}
	}
}
