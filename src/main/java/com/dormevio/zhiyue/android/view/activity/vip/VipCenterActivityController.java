/*
 * Drives the signed-in user's center screen. onCreate wires click handlers that open other
 * screens, builds the social-account bind list, and fills the profile through loadUserInfo.
 * onResume reloads the profile when the application reports a user change, and records that in
 * user_changed so finish can set OK_RESULT. onActivityResult routes results from the bind,
 * description and password screens by request code. logout runs VipLogout asynchronously and, on
 * success, hands off to a callback that callers can replace.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopLikedListActivity;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.widget.ScrollShowBackgroundController;
import com.slidingmenu.lib.SlidingMenu;

public class VipCenterActivityController extends ActivityController {
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	Button logout;
	ImageView avatarImageView;
	// share bind
	ListView listView;
	SNSBindAdapter snsBindAdapter;

	SlidingMenu menu;

	/**
	 * These are the default request codes; the three-argument constructor moves codes 2 to 7 by
	 * activityId so they stay apart from other controllers' codes.
	 */
	private int REQUEST_CODE_LOGIN = 2;
	private int ACTIVITY_REQUESTCODE_BINDSINA = 3;
	private int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 4;
	private int ACTIVITY_REQUESTCODE_BIND_QQ = 5;
	private int ACTIVITY_REQUESTCODE_BIND_RENREN = 6;
	private int ACTIVITY_REQUESTCODE_EDIT_DESC = 7;

	/**
	 * The phone and password codes are never offset, so they are 100 and 101 under both
	 * constructors.
	 */
	private int ACTIVITY_REQUESTCODE_BIND_PHONE = 100;
	private int ACTIVITY_REQUESTCODE_CHANGE_PASSWORD = 101;

	/**
	 * The value 1 is both the result this activity sets in finish and the success code expected
	 * back from the description editor in onActivityResult.
	 */
	public static final int OK_RESULT = 1;
	/**
	 * Set only in onResume after a successful reload for a changed user, and read by finish.
	 */
	boolean user_changed = false;
	/**
	 * Becomes true only at the end of a successful onCreate; an early return leaves it false.
	 */
	boolean created = false;

	public VipCenterActivityController(Activity activity) {
		// Passes a null root and keeps the default request codes 2 to 7.
		super(activity, null);
	}

	public VipCenterActivityController(Activity activity,
			ViewGroup fullScreenRoot, int activityId) {
		super(activity, fullScreenRoot);
		// For example, activityId 1000 gives login 1002, Sina 1003, Tencent Weibo 1004, QQ 1005,
		// Renren 1006 and description edit 1007.
		REQUEST_CODE_LOGIN = activityId + 2;
		ACTIVITY_REQUESTCODE_BINDSINA = activityId + 3;
		ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = activityId + 4;
		ACTIVITY_REQUESTCODE_BIND_QQ = activityId + 5;
		ACTIVITY_REQUESTCODE_BIND_RENREN = activityId + 6;
		ACTIVITY_REQUESTCODE_EDIT_DESC = activityId + 7;
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public boolean checkin() {
		// Check-in succeeds only when the current user is not anonymous.
		return !userAnonymous();
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputInfo) {
		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();

		// Returns false before any view is wired when the model has no user.
		User user = zhiyueModel.getUser();
		if (user == null)
			return false;

		if (isNeedSlideMenu()) {
			MenuSetter menuSetter = new MenuSetter(getActivity());
			menu = menuSetter.initSlidingMenu();
		}
		// Must be created before loadUserInfo runs, because that method loads the avatar through
		// this fetcher.
		zhiyueScopedImageFetcher = application.createScopedImageFetcher();

		findViewById(R.id.user_avatar_frame).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipInfoActivityV2.start(getActivity());
					}
				});

		logout = (Button) findViewById(R.id.btn_logout);
		logout.setVisibility(View.VISIBLE);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		findViewById(R.id.messages).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipMessageCenterActivity.start(getActivity());
					}
				});

		// The whole order section is hidden unless ordering is enabled, and its buttons get
		// listeners only in the enabled branch.
		if (!application.getAppContext().isOrderEnabled()) {
			findViewById(R.id.order_root).setVisibility(View.GONE);
		} else {
			findViewById(R.id.order_root).setVisibility(View.VISIBLE);

			findViewById(R.id.createdOrders).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderTypeActivity.start(getActivity());
						}
					});
			findViewById(R.id.receivedOrders).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The received and placed buttons open the same list screen and differ
							// only in the string argument, "0" or "1".
							OrderPlacedListActivity.start(getActivity(), "0");
						}
					});
			findViewById(R.id.placedOrders).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderPlacedListActivity.start(getActivity(), "1");
						}
					});
			findViewById(R.id.likedShops).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShopLikedListActivity.start(getActivity());
						}
					});
		}

		findViewById(R.id.mycomments).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VipMessageActivity
								.start(getActivity(),
										PersonalAdapter.Type.my_comment,
										getResources()
												.getString(
														R.string.vip_message_mycomments),
										null);
					}
				});

		findViewById(R.id.myContribs).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String title = getActivity().getString(
								R.string.my_contrib);
						CommunityActivityFactory.start(getActivity(), title,
								true, false, true, zhiyueModel.getUserId(),
								ContribProvider.ContribType.CONTRIB_BY_USER, false);
					}
				});

		findViewById(R.id.mylikes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoMyLike();
					}
				});

		findViewById(R.id.my_black_list).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(getActivity(),
								BlockListActivity.class);
						getActivity().startActivity(it);
					}
				});

		View btnClose = findViewById(R.id.btn_header_close);
		// Without finish support, the close button is made invisible but still takes up its layout
		// space.
		if (isNeedFinish()) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VipCenterActivityController.this.getActivity().finish();
				}
			});
		} else {
			btnClose.setVisibility(View.INVISIBLE);
		}

		listView = (ListView) findViewById(R.id.profile_info_sns_list);
		listView.setVisibility(View.VISIBLE);
		// The adapter gets the four bind request codes, so bind results come back to
		// onActivityResult. It must exist before loadUserInfo, which calls notifyDataSetChanged on
		// it.
		snsBindAdapter = new SNSBindAdapter(application, zhiyueModel,
				getActivity(), ACTIVITY_REQUESTCODE_BINDSINA,
				ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
				ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN);
		listView.setAdapter(snsBindAdapter);
		// The list's height is set from its children so that the list shows in full inside the
		// scrolling body.
		ViewUtils.setListViewHeightBasedOnChildren(listView);

		BadgeRegister.resisterUserCenterMessage(activity,
				(TextView) findViewById(R.id.getMsgsCount));

		// loadUserInfo also assigns avatarImageView, so the requestFocus call below depends on it
		// returning true.
		if (!loadUserInfo())
			return false;

		avatarImageView.requestFocus();

		// The scroll background controller is started with the display width in pixels.
		new ScrollShowBackgroundController(findViewById(R.id.body),
				findViewById(R.id.user_info_scroll_img),
				findViewById(R.id.user_background),
				findViewById(R.id.user_intro)).start(((ZhiyueApplication) getApplication())
				.getSystemManager().getDisplayMetrics().widthPixels);
		created = true;
		return true;
	}

	/**
	 * Opens the main frame as a private, non-main "my like" feed with no clip and the NO_SUB
	 * ordinal, using the application's default show type.
	 */
	private void gotoMyLike() {
		MainMeta mainMeta = new MainMeta();
		mainMeta.setTitle(getString(R.string.my_like));
		mainMeta.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		mainMeta.setShowType(application.getDefaultShowType());
		mainMeta.setClipId(null);
		mainMeta.setSub(ClipMeta.SubType.NO_SUB.ordinal());
		mainMeta.setMain(false);
		mainMeta.setPrivated(true);
		MainActivityFactory.startMainFrameNotOnlyPush(getActivity(), mainMeta);
	}

	/**
	 * By default, a successful logout opens the login screen for a result with REQUEST_CODE_LOGIN
	 * and then finishes this activity. A callback set to null makes success only show the notice.
	 */
	LogoutSuccessCallback logoutSuccessCallback = new LogoutSuccessCallback() {
		@Override
		public void onSuccess() {
			VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN);
			VipCenterActivityController.this.getActivity().finish();
		}
	};

	public interface LogoutSuccessCallback {
		void onSuccess();
	}

	public void setLogoutSuccessCallback(
			LogoutSuccessCallback logoutSuccessCallback) {
		this.logoutSuccessCallback = logoutSuccessCallback;
	}

	/**
	 * Shows a progress notice, then runs VipLogout asynchronously; the result handler below
	 * decides between the failure and success paths.
	 */
	private void logout() {
		notice("退出中，请稍候...");
		VipLogout vipLogout = new VipLogout(getActivity());
		vipLogout.setCallback(new Login.Callback() {
			@Override
			public void onResult(AppStartup result, Exception e) {
				String msg;
				// On failure, the exception message is appended to the failure text when it
				// exists, and the logout button is made clickable again with its label reset.
				if (e != null) {
					msg = e.getMessage();
					if (msg == null) {
						msg = "退出登录失败";
					} else {
						msg = "退出登录失败:" + msg;
					}

					logout.setClickable(true);
					logout.setText("退出登录");
				} else {
					msg = "退出登录成功";
					// 跳转到登录界面
					if (logoutSuccessCallback != null) {
						logoutSuccessCallback.onSuccess();
					}
				}

				notice(msg);
			}
		});
		vipLogout.execute();
	}

	@Override
	public void onResume(Object inputInfo, boolean createFromEmpty) {
		// An anonymous user ends the screen immediately, before any reload or focus change.
		if (zhiyueModel.isUserAnonymous()) {
			getActivity().finish();
			return;
		}

		// The changed flag is cleared on the application only after a successful reload, so a
		// failed reload finishes the activity and leaves the flag set.
		if (application.isUserChanged()) {
			if (!loadUserInfo()) {
				notice("用户为匿名，请重新登录");
				getActivity().finish();
				return;
			}
			user_changed = true;
			application.clearUserChanged();
		}

		avatarImageView.requestFocus();

		// The instanceof test is already false for null, so the extra null check does not change
		// the result.
		if (inputInfo != null && inputInfo instanceof VipCenterActivity.Meta) {
			VipCenterActivity.Meta meta = (VipCenterActivity.Meta) inputInfo;
			if (meta.hasNotice) {
				// Only SYSTEM_MESSAGE and SYSTEM_COMMENT_REPLY notices open the message center;
				// other types, and codes that map to null, are ignored.
				NoticeType type = NoticeType.getNoticeType(meta.type);
				if (type != null) {
					switch (type) {
					case SYSTEM_MESSAGE:
					case SYSTEM_COMMENT_REPLY:
						VipMessageCenterActivity.start(getActivity());
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void finish() {
		// OK_RESULT is set only when the user changed while this screen was open, and no extras
		// are put in the intent.
		if (user_changed) {
			Intent data = new Intent();
			getActivity().setResult(OK_RESULT, data);
		}
	}

	@Override
	public void onDestroy() {
		// Recycles the images held by the image views under the body view when the activity is
		// destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.body));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Returns false for a missing or anonymous user without touching any view. Otherwise it fills
	 * the name, avatar, phone rows and description and refreshes the bind list.
	 */
	private boolean loadUserInfo() {
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous()) {
			return false;
		}

		TextView usernameTextView = (TextView) findViewById(R.id.user_name);
		avatarImageView = (ImageView) findViewById(R.id.user_avatar);
		application.getSystemManager().getDimensionPixelSize(R.dimen.center_user_avatar_size);
		// The avatar is requested with width and height both 0.
		zhiyueScopedImageFetcher.loadCroppedImage(user.getAvatar(), 0, 0,	avatarImageView);
		usernameTextView.setText(user.getName());

		snsBindAdapter.notifyDataSetChanged();

		// bind phone number
		if (StringUtils.isBlank(zhiyueModel.getUser().getPhone())) {
			// A blank phone is treated as unbound; any other value is shown as the bound number.
			onPhoneUnbind();
		} else {
			onPhoneBind(zhiyueModel.getUser().getPhone());
		}

		initUserDesc();
		return true;
	}

	/**
	 * With no bound phone, the phone row opens the bind screen and the password row only shows a
	 * hint.
	 */
	private void onPhoneUnbind() {
		((TextView) findViewById(R.id.phone))
				.setText(R.string.vip_bind_phone_num);
		findViewById(R.id.phone_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								VipBindPhoneActivity.class);
						getActivity().startActivityForResult(it,
								ACTIVITY_REQUESTCODE_BIND_PHONE);
					}
				});
		findViewById(R.id.password_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notice(R.string.hint_not_bind);
					}
				});
	}

	/**
	 * With a bound phone, the phone icon is hidden, the phone row is made not clickable, and the
	 * password row opens the change-password screen.
	 */
	private void onPhoneBind(String phoneNum) {
		((TextView) findViewById(R.id.phone)).setText(phoneNum);

		findViewById(R.id.img_phone).setVisibility(View.GONE);
		findViewById(R.id.phone_root).setClickable(false);
		findViewById(R.id.password_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								VipChangePasswordActivity.class);
						getActivity().startActivityForResult(it,
								ACTIVITY_REQUESTCODE_CHANGE_PASSWORD);
					}
				});
	}

	private void initUserDesc() {
		User user = zhiyueModel.getUser();
		TextView userDesc = (TextView) findViewById(R.id.user_desc);

		// The click listener captures desc as read in this call, so the editor opens with that
		// value until initUserDesc runs again.
		String desc = user.getDesc();
		if (StringUtils.isNotBlank(desc)) {
			userDesc.setText(desc);
		} else {
			userDesc.setText("点击输入简介");
		}

		userDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VipDescEditActivity.startForResult(getActivity(), desc,
						ACTIVITY_REQUESTCODE_EDIT_DESC);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from all four social bind screens share this branch. RESULT_OK refreshes the
		// vendors and marks the user as changed on the application, which onResume then handles.
		if (requestCode == ACTIVITY_REQUESTCODE_BINDSINA
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_QQ
				|| requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
			if (resultCode == Activity.RESULT_OK) {
				snsBindAdapter.updateVendors();
				notice(R.string.bind_success);
				application.onUserChanged();
			} else if (resultCode == 10) {
				AuthDeduplicateDialog dialog = new AuthDeduplicateDialog(
						getActivity());
				dialog.show(true, REQUEST_CODE_LOGIN);
			} else {
				notice(R.string.bind_fail);
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC && resultCode == OK_RESULT) {
			initUserDesc();
		} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_PHONE) {
			if (resultCode == Activity.RESULT_OK) {
				// The number is read from the "PHONE_NUM" extra, shown on screen, and then stored
				// on the model user.
				String phoneNum = data.getStringExtra("PHONE_NUM");
				onPhoneBind(phoneNum);
				zhiyueModel.getUser().setPhone(phoneNum);
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_CHANGE_PASSWORD) {
			if (resultCode == Activity.RESULT_OK) {
				notice(R.string.vip_change_password_success);
			}
		}
	}

}
