/*
 * Fills a shop preview section of the host activity's layout and wires its message, call, picture
 * and like controls. The constructor stores the activity, image fetcher and permission flags.
 * initView writes the shop text, sets up the message and call buttons, and then lays out up to
 * four picture thumbnails. initLike works out the starting liked state, and doInit then attaches
 * the like and unlike toggles. Actions that need a signed-in user open VipLoginActivity with a
 * request code, so the host must forward onActivityResult for the action to resume after login.
 * isLiked is shared by initLike, doLike, undoLike and getIsLiked.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.List;

public class OrderPreviewShopView {
	ZhiyueScopedImageFetcher imageFetcher;
	Activity activity;
	boolean canMessage;
	boolean canCall;
	/**
	 * Set by initView and read later by doChatting, so chatting only works after initView has run.
	 */
	String shopLinkManId;
	String shopLinkManNickName;
	String orderItemId;
	ProgressBar progressBar;
	/**
	 * Passed to the constructor; onActivityResult checks it before the like and unlike codes.
	 */
	int requestCodeLoginForChatting;
	int requestCodeLoginForLike;
	int requestCodeLoginForUnLike;
	/**
	 * Written by initLike, or by a successful like or unlike, and exposed through getIsLiked.
	 */
	boolean isLiked;
	/**
	 * Boxed flag that stays false until initLike runs; onActivityResult uses it to ignore like and
	 * unlike results before then.
	 */
	Boolean canLike = false;

	public OrderPreviewShopView(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean canMessage,
			boolean canCall, int requestCodeLoginForChatting) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;
	}

	/**
	 * Views are looked up by id in the activity, so the activity's content view must already hold
	 * these ids. Visibility and clickability are decided separately, so a button can be visible
	 * but not respond to taps.
	 */
	public void initView(String shopName, String shopHoursBegin, String shopHoursEnd, String shopDesc,
			String shopAddress, String shopLinkMan, String shopLinkManId, String shopLinkManNickName,
			String shopPhone, List<ImageDraftImpl> pics, boolean shopLinkManCanMessage) {

		this.shopLinkManId = shopLinkManId;
		this.shopLinkManNickName = shopLinkManNickName;
		((TextView) activity.findViewById(R.id.text_shop_name)).setText(shopName);
		((TextView) activity.findViewById(R.id.text_shop_hours_begin)).setText(shopHoursBegin);
		((TextView) activity.findViewById(R.id.text_shop_hours_end)).setText(shopHoursEnd);
		((TextView) activity.findViewById(R.id.text_shop_desc)).setText(shopDesc);
		((TextView) activity.findViewById(R.id.text_shop_address)).setText(shopAddress);
		((TextView) activity.findViewById(R.id.text_shop_linkman)).setText(shopLinkMan);
		((TextView) activity.findViewById(R.id.text_shop_phone)).setText(shopPhone);
		// When the contact can't be messaged, the nickname is hidden and the message button
		// becomes INVISIBLE, which keeps its space in the layout.
		if (!shopLinkManCanMessage) {
			((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.GONE);
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setVisibility(View.INVISIBLE);
		} else {
			// Chooses which of the two nickname slots shows the formatted nickname. A blank
			// contact name, or one of 2 characters, uses text_shop_linkman_nick_name. A
			// 12-character name uses text_shop_linkman_nick_name2. The other slot is hidden.
			if (StringUtils.isBlank(shopLinkMan) || shopLinkMan.length() < 10) {
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setText(
						String.format(activity.getString(R.string.shop_linkman_nick_name_format), shopLinkManNickName));
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setVisibility(View.GONE);
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.VISIBLE);
			} else {
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setText(
						String.format(activity.getString(R.string.shop_linkman_nick_name_format), shopLinkManNickName));
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setVisibility(View.VISIBLE);
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.GONE);
			}
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setVisibility(View.VISIBLE);
		}

		// A tap handler is attached only when messaging is allowed and the contact id is
		// non-blank; otherwise the button is made unclickable.
		if (canMessage && StringUtils.isNotBlank(shopLinkManId)) {
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
					// With no user, or an anonymous one, a confirm dialog appears; confirming
					// starts login with requestCodeLoginForChatting. After LOGIN_OK,
					// onActivityResult calls doChatting, so the tap is not lost.
					if (user == null || user.isAnonymous()) {
						CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
								activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login),
								activity.getString(R.string.btn_login), new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {

										VipLoginActivity.startForResult(activity, requestCodeLoginForChatting);
									}
								});
						return;
					} else {
						doChatting();
					}
				}
			});
		} else {
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setClickable(false);
		}
		// Three cases: calls allowed with a phone number gives a visible, clickable dialer; a
		// phone number without call permission stays visible but can't be tapped; no number hides
		// the button.
		if (canCall && StringUtils.isNotBlank(shopPhone)) {
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.VISIBLE);
			((ImageButton) activity.findViewById(R.id.btn_call)).setClickable(true);
			((ImageButton) activity.findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Builds a tel: URI from the raw number for the dialer.
					ViewUtils.startTelephone(activity, "tel:" + shopPhone);
				}
			});
		} else if (StringUtils.isNotBlank(shopPhone)) {
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.VISIBLE);
			((ImageButton) activity.findViewById(R.id.btn_call)).setClickable(false);
		} else {
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
		}

		// Pictures are laid out last, after the text and buttons.
		initShopPics(pics, shopPhone);

	}

	/**
	 * A null or empty list returns at once and leaves the picture section's visibility as the
	 * layout defines it.
	 */
	private void initShopPics(final List<ImageDraftImpl> pics, final String phone) {
		if (pics == null || pics.size() == 0) {
			return;
		}

		activity.findViewById(R.id.lay_hop_pics).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.lay_hop_pics).findViewById(R.id.pic_count))
				.setText(String.format(activity.getString(R.string.shop_pics_with_num), pics.size() + ""));

		// With more than four pictures, a "more" button opens the full list in the pager, starting
		// at index 0. For 7 pictures, the count text shows 7, four thumbnails appear, and the
		// button reaches the other three.
		if (pics.size() > 4) {
			activity.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null phone passes null instead of a ContactCb; a non-null phone, even a
					// blank one, gets a callback.
					PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, 0, phone == null ? null : new ContactCb(phone));

				}
			});
		}

		// Caps the slots at four. Slot one is always filled because the list is known to be
		// non-empty here.
		final int showCount = Math.min(pics.size(), 4);

		showImage(activity.findViewById(R.id.shop_pics_inc1), 0, pics.get(0), pics, phone);

		if (showCount > 1) {
			showImage(activity.findViewById(R.id.shop_pics_inc2), 1, pics.get(1), pics, phone);
		}

		if (showCount > 2) {
			showImage(activity.findViewById(R.id.shop_pics_inc3), 2, pics.get(2), pics, phone);
		}

		if (showCount > 3) {
			showImage(activity.findViewById(R.id.shop_pics_inc4), 3, pics.get(3), pics, phone);
		}
	}

	/**
	 * Sizes one thumbnail slot, makes it open the pager at its own index, and loads the picture
	 * into the slot's ImageView.
	 */
	private void showImage(final View viewRoot, final int index, ImageDraftImpl imageDraft,
			final List<ImageDraftImpl> pics, final String phone) {
		DisplayMetrics dm = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		SystemManagers systemManager = ((ZhiyueApplication) activity.getApplication()).getSystemManager();
		// Side length in pixels: two ninths of the screen width, using integer division, minus a
		// padding. For a width of 1080, 1080*2/9 = 240, and a padding of 10 gives 230.
		int picLen = screenWidth * 2 / 9 - systemManager.getDimensionPixelSize(R.dimen.nav_split_padding_y);

		// Only the slot's height is set here; the same picLen is passed to the fetcher as both
		// target width and height.
		viewRoot.getLayoutParams().height = picLen;
		viewRoot.setVisibility(View.VISIBLE);
		viewRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing this slot's index opens the pager on the picture that was tapped, with
				// the whole list still available to swipe.
				PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, index, phone == null ? null : new ContactCb(phone));
			}
		});

		ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);

		// Local drafts are read from a file path; other drafts are fetched by path through
		// loadImage.
		if (imageDraft.isLocal()) {
			imageFetcher.loadLocalImage(imageDraft.getPath(), picLen, picLen, imageView,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							// The spinner is hidden only when a bitmap arrives; if loading fails,
							// it stays visible.
							if (bitmap != null) {
								viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
							}

						}

					});
		} else {
			imageFetcher.loadImage(imageDraft.getPath(), picLen, picLen, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
					if (bitmap != null) {
						viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				}
			});
		}

	}

	/**
	 * Stores the like state's inputs and sets canLike, then settles isLiked by one of three routes
	 * before doInit wires the toggles.
	 */
	public void initLike(String orderItemId, Boolean isFromLikedList, final ProgressBar progressBar,
			final int requestCodeLoginForLike, final int requestCodeLoginForUnLike) {
		this.orderItemId = orderItemId;
		this.progressBar = progressBar;
		this.requestCodeLoginForLike = requestCodeLoginForLike;
		this.requestCodeLoginForUnLike = requestCodeLoginForUnLike;
		this.canLike = true;
		User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
		// Coming from the liked list implies the item is already liked, so no status request is
		// made.
		if (isFromLikedList) {
			isLiked = true;
			doInit();
		} else {
			// For a signed-in user the status is fetched. doInit runs only when that fetch
			// succeeds; on failure only a notice is shown, and this call attaches no like
			// listeners.
			if (user != null && !user.isAnonymous()) {
				OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity
						.getApplicationContext()).getZhiyueModel());
				orderAsyncTask.getStatus(orderItemId, new OrderAsyncTask.StatusCallback() {

					@Override
					public void onBegin() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderStatusManager.Status result) {
						progressBar.setVisibility(View.GONE);
						if (e != null || result == null) {
							if (e != null) {
								// The failure notice appends the exception message after a colon.
								Notice.notice(activity, activity.getString(R.string.shop_get_status_failed) + ":"
										+ e.getMessage());
							} else {
								Notice.notice(activity, R.string.shop_get_status_failed);
							}
						} else {
							isLiked = result.isLiked();
							doInit();
						}
					}
				});
			} else {
				// Anonymous users start as not liked; tapping like will then prompt for login.
				isLiked = false;
				doInit();
			}
		}
	}

	/**
	 * Attaches a handler to each of the two toggle layouts and shows exactly one of them, chosen
	 * by isLiked.
	 */
	private void doInit() {

		((LinearLayout) activity.findViewById(R.id.lay_like)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
				// The login prompt reuses the chatting flow, but with requestCodeLoginForLike, so
				// onActivityResult resumes with doLike.
				if (user == null || user.isAnonymous()) {
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
							activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login),
							activity.getString(R.string.btn_login), new CuttDialog.ConfirmCallback() {

								@Override
								public void onClick(View v) {

									VipLoginActivity.startForResult(activity, requestCodeLoginForLike);
								}
							});
					return;
				} else {
					doLike();
				}
			}
		});
		((LinearLayout) activity.findViewById(R.id.lay_liked)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
				if (user == null || user.isAnonymous()) {
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
							activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login),
							activity.getString(R.string.btn_login), new CuttDialog.ConfirmCallback() {

								@Override
								public void onClick(View v) {
									// Uses the unlike code, so a successful login resumes with
									// undoLike.
									VipLoginActivity.startForResult(activity, requestCodeLoginForUnLike);
								}
							});
					return;
				} else {
					undoLike();
				}
			}
		});

		if (isLiked) {
			((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * onBegin makes the like layout unclickable so repeated taps can't send duplicate requests;
	 * every outcome in handle makes it clickable again.
	 */
	private void doLike() {
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext())
				.getZhiyueModel());
		orderAsyncTask.likeOrder(orderItemId, new OrderAsyncTask.ActionCallback() {

			@Override
			public void onBegin() {
				((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				Notice.notice(activity, R.string.shop_like_doing);
			}

			@Override
			public void handle(Exception e, ActionMessage message) {
				progressBar.setVisibility(View.GONE);
				// Only a non-null message with code 0 counts as success; an exception, a null
				// message or any other code is a failure.
				if (e != null || message == null || message.getCode() != 0) {
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					if (e != null) {
						Notice.notice(activity, activity.getString(R.string.shop_like_failed) + ":" + e.getMessage());
					} else {
						Notice.notice(activity, R.string.shop_like_failed);
					}
				} else {
					// Also records the new state in the app-wide OrderStatusManager, under
					// orderItemId, so other code reading that manager sees the change.
					isLiked = true;
					((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getOrderManagers()
							.getOrderStatusManager().set(orderItemId, isLiked);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.GONE);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
				}
			}
		});
	}

	/**
	 * Mirrors doLike in the opposite direction, with the liked layout blocked during the request
	 * and isLiked set to false on success.
	 */
	private void undoLike() {
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext())
				.getZhiyueModel());
		orderAsyncTask.unlikeOrder(orderItemId, new OrderAsyncTask.ActionCallback() {

			@Override
			public void onBegin() {
				((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				Notice.notice(activity, R.string.shop_unlike_doing);
			}

			@Override
			public void handle(Exception e, ActionMessage message) {
				progressBar.setVisibility(View.GONE);
				if (e != null || message == null || message.getCode() != 0) {
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					if (e != null) {
						Notice.notice(activity,
								activity.getString(R.string.shop_undo_like_failed) + ":" + e.getMessage());
					} else {
						Notice.notice(activity, R.string.shop_undo_like_failed);
					}
				} else {
					isLiked = false;
					((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getOrderManagers()
							.getOrderStatusManager().set(orderItemId, isLiked);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.GONE);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
				}
			}
		});
	}

	/**
	 * Releases the bitmaps under the shop icon and the picture section; call it when the preview
	 * is torn down.
	 */
	public void recycleView() {
		View view = activity.findViewById(R.id.image_shop_icon);
		ImageWorker.recycleImageViewChilds(view);
		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_hop_pics));
	}

	/**
	 * Loads a remote shop icon by id at avatar size; a blank id returns and the icon spinner is
	 * left as is.
	 */
	public void initImageView(String imageId) {
		if (StringUtils.isBlank(imageId))
			return;
		int picLen = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDimensionPixelSize(
				R.dimen.article_user_avatar_size);
		final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);
		imageFetcher.loadImage(imageId, picLen, picLen, imageView, new ImageWorker.ImageQuery.Callback() {

			@Override
			public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
				if (bitmap != null) {
					// When a cropped copy is produced, it is shown and the source bitmap is
					// recycled because only the copy is displayed; otherwise the source bitmap is
					// shown unchanged.
					Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
					if (framedPhoto != null) {
						imageView.setImageBitmap(framedPhoto);
						bitmap.recycle();
					} else {
						imageView.setImageBitmap(bitmap);
					}

					activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);

				}

			}
		});

	}

	/**
	 * Acts only on local drafts with a non-blank path; a non-local draft leaves the icon as it is.
	 */
	public void initImageView(ImageDraftImpl imageDraft) {
		if (imageDraft == null || StringUtils.isBlank(imageDraft.getPath()))
			return;
		int picLen = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDimensionPixelSize(
				R.dimen.article_user_avatar_size);

		if (imageDraft.isLocal()) {
			final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);
			imageFetcher.loadLocalImage(imageDraft.getPath(), picLen, picLen, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
					if (bitmap != null) {
						Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
						if (framedPhoto != null) {
							imageView.setImageBitmap(framedPhoto);
							bitmap.recycle();
						} else {
							imageView.setImageBitmap(bitmap);
						}

						activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);

					}

				}
			});
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chatting request is checked first and does not depend on canLike. The like and
		// unlike codes are only honoured after initLike has set canLike, because until then their
		// request codes are still 0.
		if (requestCode == requestCodeLoginForChatting && resultCode == VipLoginActivity.LOGIN_OK) {
			doChatting();
		} else if (canLike) {
			if (requestCode == requestCodeLoginForLike && resultCode == VipLoginActivity.LOGIN_OK) {
				doLike();
			} else if (requestCode == requestCodeLoginForUnLike && resultCode == VipLoginActivity.LOGIN_OK) {
				undoLike();
			}
		}

	}

	/**
	 * Reports the current state, which reflects the last successful like or unlike.
	 */
	public boolean getIsLiked() {
		return isLiked;
	}

	/**
	 * Callers reach this only after a signed-in check or after a successful login. Messaging
	 * oneself shows an error; otherwise chat opens only when both the contact id and the nickname
	 * are non-blank.
	 */
	private void doChatting() {
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		String userId = app.getZhiyueModel().getUser().getId();

		if (StringUtils.equals(userId, shopLinkManId)) {
			Notice.notice(activity, R.string.error_dont_send_to_self);
		} else if (!StringUtils.isBlank(shopLinkManId) && !StringUtils.isBlank(shopLinkManNickName)) {
			ChattingActivityFactory.startChatting(activity, shopLinkManNickName, shopLinkManId);
		}
	}
	
	/**
	 * Gives the pager dialog a call label and a dial action bound to the shop's phone number.
	 */
	class ContactCb implements PagerImagesDialog.ContactCallback {
		String shopPhone;
		
		ContactCb(String shopPhone) {
			this.shopPhone = shopPhone;
		}

		@Override
		public String getText() {
			return activity.getString(R.string.shop_phone_call);
		}

		@Override
		public void onClick() {
			ViewUtils.startTelephone(activity, "tel:" + shopPhone);
		}
	}
}
