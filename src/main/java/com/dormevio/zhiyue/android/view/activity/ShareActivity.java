/*
 * Lets the user add a comment to a prepared share text, pick an image and post both to the
 * selected social targets, for either an article or the app itself. The static start methods pack
 * extras into an Intent. onCreate reads them through BundleReader, or reads the saved-state
 * bundle, parses the candidate image JSON and picks the image to share. It then builds a
 * ShareController that keeps the shared target field up to date. The right header button runs
 * onShare, which checks the length and launches one of two AsyncTasks. The chosen target is stored
 * per user in onDestroy, and the image list and chosen offset are saved in onSaveInstanceState.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.sub.ShareController;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.List;

import org.apache.http.HttpException;

public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Id of the article to share; BundleReader turns a missing id into an empty string, and it
	 * stays blank in app-share mode.
	 */
	String articleId;
	/**
	 * Picks which commit task onShare runs and allows a blank articleId in onCreate.
	 */
	boolean shareApp = false;
	/**
	 * Suffix appended after the user's comment when posting; read from the intent, it always
	 * starts with a space.
	 */
	String shareText;
	String shareQr;
	/**
	 * Id of the image posted with an article share; replaced when the user taps a thumbnail in the
	 * selector.
	 */
	String shareImageId;
	/**
	 * Current share targets, replaced by ShareController's callback and written to user settings
	 * in onDestroy.
	 */
	String target;

	/**
	 * Image selector inflated from the ViewStub on first use, then reused.
	 */
	View select_view;

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Images the user may choose from, parsed from JSON; stays null when the JSON is blank or
	 * fails to parse.
	 */
	List<ImageInfo> candidateImages;

	Vendors vendors;

	private ShareController shareController;

	/**
	 * Request codes for the account binding screens; getRequestCode hands them out and
	 * onActivityResult maps them back to vendor tags.
	 */
	final int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO = 1;
	final int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 2;
	final int ACTIVITY_REQUESTCODE_BIND_QQ = 3;
	final int ACTIVITY_REQUESTCODE_BIND_RENREN = 4;
	final int ACTIVITY_REQUEST_CODE_LOGIN = 5;

	DisplayMetrics displayMetrics;

	public static void start(Context context, String articleId,
			String shareText, int shareImageIndex, List<ImageInfo> imageInfos) {

		context.startActivity(buildIntent(context, articleId, shareText,
				shareImageIndex, imageInfos));

	}

	/**
	 * Starts in app-share mode with no article id; the QR value is passed on unchanged.
	 */
	public static void startForAppShareResult(Context context,
			String shareText, String qr, List<ImageInfo> imageInfos) {
		context.startActivity(buildShareAppIntent(context, shareText, qr,
				imageInfos));
	}

	final static String TAG = "ShareActivity";
	/**
	 * Limit on the combined comment plus shareText, not on the comment alone.
	 */
	final static int MAX_SHARE_TEXT_LENGTH = 140;

	private final static String BUNDLE_SHARE_ARTICLE_ID = "bundle_share_article_id";
	private final static String BUNDLE_SHARE_TEXT = "bundle_share_text";
	private final static String BUNDLE_SHARE_APP = "bundle_share_app";
	private final static String BUNDLE_SHARE_QR = "bundle_share_qr";
	private final static String BUNDLE_SHARE_IMAGE_OFFSET = "bundle_share_image_offset";

	private final static String BUNDLE_SHARE_IMAGE_JSON = "bundle_share_image_json";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		super.initHeader2BtnSP(R.string.title_activity_share,
				R.drawable.ico_arrowleft, R.string.btn_post);
		super.initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		zhiyueApplication = (ZhiyueApplication) getApplication();

		displayMetrics = zhiyueApplication.getSystemManager()
				.getDisplayMetrics();

		zhiyueModel = zhiyueApplication.getZhiyueModel();
		imageFetcher = zhiyueApplication.createScopedImageFetcher();

		// A restored bundle holds the fields as they were, so shareText already carries its
		// leading space here and none is added again.
		if (savedInstanceState != null) {
			shareApp = savedInstanceState.getBoolean(BUNDLE_SHARE_APP);
			articleId = savedInstanceState.getString(BUNDLE_SHARE_ARTICLE_ID);
			if (StringUtils.isBlank(articleId) && !shareApp) {
				finish();
			}

			shareText = savedInstanceState.getString(BUNDLE_SHARE_TEXT);

			String imageJson = savedInstanceState
					.getString(BUNDLE_SHARE_IMAGE_JSON);

			if (StringUtils.isNotBlank(imageJson)) {
				MetaParser metaParser = new MetaParser(new JsonParser());
				try {
					candidateImages = metaParser.toImageList(imageJson);
				} catch (DataParserException e) {
					e.printStackTrace();
				}

			}

			if (candidateImages != null && !candidateImages.isEmpty()) {
				// The offset is the one computed in onSaveInstanceState, so the restored choice is
				// the image the user had picked.
				shareImageId = candidateImages.get(
						savedInstanceState.getInt(BUNDLE_SHARE_IMAGE_OFFSET))
						.getImageId();
				Log.d(TAG, "shareImageId = " + shareImageId);
			}

			shareQr = savedInstanceState.getString(BUNDLE_SHARE_QR);

		} else {
			BundleReader bundleReader = new BundleReader(getIntent());
			shareApp = bundleReader.getShareApp();
			articleId = bundleReader.getArticleId();

			if (StringUtils.isBlank(articleId) && !shareApp) {
				finish();
			}

			shareText = bundleReader.getShareText();

			String imageJson = bundleReader.getImagesJson();

			if (StringUtils.isNotBlank(imageJson)) {
				MetaParser metaParser = new MetaParser(new JsonParser());
				try {
					candidateImages = metaParser.toImageList(imageJson);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}

			if (candidateImages != null && !candidateImages.isEmpty()) {
				// shareImageIndex defaults to 0 when the intent lacks it, so the first candidate
				// is chosen.
				shareImageId = candidateImages.get(
						bundleReader.getImageOffset()).getImageId();
				Log.d(TAG, "shareImageId = " + shareImageId);
			}

			shareQr = bundleReader.getShareQr();
		}

		// With no usable candidate image, the application's icon is shared instead, on a fresh
		// start and after a restore alike.
		if (StringUtils.isBlank(shareImageId)) {
			shareImageId = zhiyueApplication.getAppParams().getIcon();
		}

		// Runs after shareImageId has its fallback, so the icon is shown when no candidate was
		// usable.
		setShareInfo();

		vendors = zhiyueModel.getVendors();

		// Without vendors there is nothing to share to, so the screen closes before building the
		// target controls.
		if (vendors == null) {
			finish();
			return;
		}

		UserSettings userSettings = zhiyueApplication.getUserSettings();
		String userId = zhiyueModel.getUserId();
		// Targets saved by onDestroy for this user win; the vendors' default is used only when
		// none were saved.
		target = userSettings.getPostTargets(userId);
		if (StringUtils.isBlank(target)) {
			target = vendors.getTarget();
		}

		// The controller drives the four vendor icons and reports selection changes through the
		// callback, which keeps target current for onShare and onDestroy.
		shareController = new ShareController(//
				getActivity(), //
				(ImageView) findViewById(R.id.sns_sina), //
				(ImageView) findViewById(R.id.sns_tengxun), //
				(ImageView) findViewById(R.id.sns_qq), //
				(ImageView) findViewById(R.id.sns_renren), //
				((ZhiyueApplication) getApplication()).getZhiyueModel(), //
				target //
		)//
				.setCallback(new ShareController.Callback() {
					@Override
					public void onUpdateTargets(String targets) {
						target = targets;
					}

					@Override
					public int getRequestCode(String vendorId) {
						// Maps a vendor tag to the request code used when binding an account; any
						// unknown tag gets -1.
						return vendorId.equals(Vender.SINA_WEIBO_TAG) ? ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO
								: vendorId.equals(Vender.TENGXUN_WEIBO_TAG) ? ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO
										: vendorId.equals(Vender.QQ_TAG) ? ACTIVITY_REQUESTCODE_BIND_QQ
												: vendorId
														.equals(Vender.RENREN_TAG) ? ACTIVITY_REQUESTCODE_BIND_RENREN
														: -1;
					}
				})//
				.initShareController();

		AutoHideSoftInputEditView input = (AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment);
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the comment together with the fixed suffix, e.g. a 10-char comment and a
				// 31-char shareText leave 140 - 41 = 99.
				resetRestInputChar(s.length() + shareText.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetRestInputChar(s.length() + shareText.length());
			}
		});

		// Any touch on the body hides the keyboard; returning false lets the touch still reach the
		// views beneath.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public void onResume() {
		super.onResume();
		// Lets the fetcher finish its loads again after onPause told it to stop early.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		// Writes pending cached images out while the screen is in the background.
		imageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		String userId = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getUserId();

		// A blank target is not stored, so the previous saved value stays in place.
		if (!StringUtils.isBlank(target)) {
			zhiyueApplication.getUserSettings().setPostTargets(userId, target);
		}

		super.onDestroy();
	}

	/**
	 * Shows either the remaining or the exceeded count, e.g. 150 chars gives -10, shown as 10 in
	 * red with the "exceeded" label.
	 */
	private void resetRestInputChar(int inputCharCnt) {
		TextView textCount = (TextView) findViewById(R.id.count_num);
		TextView textDesc = (TextView) findViewById(R.id.count_desc);
		int realRestNum = MAX_SHARE_TEXT_LENGTH - inputCharCnt;
		if (realRestNum >= 0) {
			textDesc.setText(R.string.char_sheng);
			textCount.setText("" + realRestNum);
			textCount.setTextColor(getResources().getColor(R.color.font_black));
		} else if (realRestNum < 0) {
			textDesc.setText(R.string.char_chaochu);
			textCount.setText("" + -realRestNum);
			textCount.setTextColor(getResources().getColor(R.color.font_red));
		}
	}

	/**
	 * Fills the static text, the starting count and the share image, and wires the tap that opens
	 * the image selector.
	 */
	private void setShareInfo() {
		if (shareText != null) {
			TextView editText = (TextView) findViewById(R.id.static_content);
			editText.setText(shareText);
			// The comment box is empty at this point, so the starting count uses only the suffix
			// length.
			resetRestInputChar(shareText.length());
		}

		final ImageView shareImageView = (ImageView) findViewById(R.id.share_img);
		final View share_holderView = findViewById(R.id.share_holder);

		if (StringUtils.isNotBlank(shareImageId)) {
			loadImageView(shareImageView, shareImageId);
			shareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selector opens only when there are at least two images to choose from;
					// with fewer, a tap does nothing.
					if (candidateImages != null && candidateImages.size() >= 2) {
						if (select_view == null) {
							ViewStub selector_holder = (ViewStub) findViewById(R.id.selector_holder);
							selector_holder
									.setLayoutResource(R.layout.share_img_selector);
							select_view = selector_holder.inflate();
							select_view.setMinimumHeight(135);
						}

						select_view.setVisibility(View.VISIBLE);
						share_holderView.setVisibility(View.INVISIBLE);

						LinearLayout share_image_list = (LinearLayout) select_view
								.findViewById(R.id.share_image_list);
						// The thumbnail row is rebuilt on each open, so repeated taps do not add
						// duplicates.
						share_image_list.removeAllViews();

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(135, 135);
						params.setMargins(2, 0, 2, 0);

						for (ImageInfo imageInfo : candidateImages) {
							ImageView currentImageView = new ImageView(
									getApplicationContext());

							currentImageView.setLayoutParams(params);
							currentImageView
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							final String imageId = imageInfo.getImageId();
							loadImageView(currentImageView, imageId);
							currentImageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											select_view
													.setVisibility(View.INVISIBLE);
											share_holderView
													.setVisibility(View.VISIBLE);

											loadImageView(shareImageView,
													imageId);
											// The picked id is what the article share posts and
											// what onSaveInstanceState records as the offset.
											shareImageId = imageId;
										}
									});

							share_image_list.addView(currentImageView);
						}
					}
				}
			});
		}
		// The QR image, when present, is also requested into the same share_img view.
		if (StringUtils.isNotBlank(shareQr))
			imageFetcher.loadImage(shareQr, shareImageView);
	}

	/**
	 * Builds the screen-sized image URL, maps it to its local cache file, and decodes that file at
	 * a 100x100 sample size. If the file is missing or cannot be decoded, it asks the fetcher for
	 * the id at 100x100 instead.
	 */
	private void loadImageView(ImageView imageView, String imageId) {
		String imageUrl = ZhiyueUrl.genImageUrl0(//
				imageId, //
				displayMetrics.widthPixels, //
				displayMetrics.heightPixels);

		String localImageFileName = zhiyueApplication
				.getArticleContentTransform().getLocalImageFileName(imageUrl);

		// Prefer the locally cached copy, fall back to fetching
		File imageFile = new File(localImageFileName);
		if (imageFile.exists()) {
			Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
					imageFile.getAbsolutePath(), 100, 100);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageFetcher.loadImage(imageId, 100, 100, imageView);
			}
		} else {
			imageFetcher.loadImage(imageId, 100, 100, imageView);
		}

	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onShare();
	}

	/**
	 * Needs at least one target. The posted text is the comment followed by shareText, and it is
	 * rejected when longer than MAX_SHARE_TEXT_LENGTH.
	 */
	private void onShare() {
		if (StringUtils.isBlank(target)) {
			notice(R.string.select_share_target);
			return;
		}
		AutoHideSoftInputEditView input = (AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment);
		String text = input.getText().toString() + shareText;

		if (text.length() > MAX_SHARE_TEXT_LENGTH) {
			onShareFailed(getText(R.string.text_too_many_words).toString());
			return;
		}

		if (!shareApp) {
			new ArticleShareCommiter(text).execute();
		} else {
			new AppShareCommiter(text).execute();
		}

	}

	private void onShareSuccess() {
		notice(R.string.text_share_succeed);
		finish();
	}

	private void onShareFailed(String message) {
		notice(R.string.text_share_fail);
	}

	/**
	 * Extra keys here must match the ones BundleReader reads. shareText is left out when blank,
	 * and a failed serialization puts an empty imagesJson, which onCreate treats as no candidates.
	 */
	private static Intent buildIntent(Context context, String articleId,
			String shareText, int shareImageIndex, List<ImageInfo> imageInfos) {

		Intent intent = new Intent(context, ShareActivity.class);

		intent.putExtra("articleId", articleId);
		intent.putExtra("shareImageIndex", shareImageIndex);
		if (StringUtils.isNotBlank(shareText))
			intent.putExtra("shareText", shareText);

		if (imageInfos != null) {
			String imageJson = "";
			try {
				imageJson = JsonWriter.writeValue(imageInfos);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra("imagesJson", imageJson);
		}

		intent.putExtra("shareApp", false);
		return intent;
	}

	/**
	 * Same layout as buildIntent but with shareApp true, no article id, offset 0 and the QR value.
	 */
	private static Intent buildShareAppIntent(Context context,
			String shareText, String shareQr, List<ImageInfo> imageInfos) {
		Intent intent = new Intent(context, ShareActivity.class);

		if (StringUtils.isNotBlank(shareText))
			intent.putExtra("shareText", shareText);

		intent.putExtra("shareApp", true);
		intent.putExtra("shareQr", shareQr);
		intent.putExtra("shareImageIndex", 0);

		if (imageInfos != null) {
			String imageJson = "";
			try {
				imageJson = JsonWriter.writeValue(imageInfos);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra("imagesJson", imageJson);
		}

		return intent;
	}

	/**
	 * Reads the launch extras with defaults: an empty article id, offset 0 and shareApp false.
	 */
	private class BundleReader {

		final Intent intent;

		public BundleReader(Intent intent) {
			this.intent = intent;
		}

		public String getArticleId() {
			String articleId = intent.getStringExtra("articleId");
			if (StringUtils.isBlank(articleId))
				articleId = "";
			return articleId;
		}

		public int getImageOffset() {
			return intent.getIntExtra("shareImageIndex", 0);
		}

		// The share text is appended to the user's comment, so it starts with a separating space
		public String getShareText() {
			String shareText = intent.getStringExtra("shareText");
			// A blank text becomes a single space, so it still uses one character of the 140
			// limit.
			return StringUtils.isBlank(shareText) ? " " : " " + shareText;
		}

		public boolean getShareApp() {
			return intent.getBooleanExtra("shareApp", false);
		}

		public String getImagesJson() {
			return intent.getStringExtra("imagesJson");
		}

		public String getShareQr() {
			return intent.getStringExtra("shareQr");
		}
	}

	/**
	 * Saves the fields, the candidate list as JSON and the index of the chosen image. If the
	 * chosen image is not in the list, such as the app icon, the offset stays 0 and a restore
	 * picks the first candidate. A failed serialization saves an empty string, so a restore falls
	 * back to the icon.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_SHARE_ARTICLE_ID, articleId);
		outState.putString(BUNDLE_SHARE_TEXT, shareText);
		outState.putBoolean(BUNDLE_SHARE_APP, shareApp);
		outState.putString(BUNDLE_SHARE_QR, shareQr);

		int shareImageOffset = 0;
		String imageJson = "";
		if (candidateImages != null) {
			for (int i = 0; i < candidateImages.size(); i++) {
				if (candidateImages.get(i).getImageId().equals(shareImageId)) {
					shareImageOffset = i;
					break;
				}
			}

			try {
				imageJson = JsonWriter.writeValue(candidateImages);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
		}

		outState.putString(BUNDLE_SHARE_IMAGE_JSON, imageJson);
		outState.putInt(BUNDLE_SHARE_IMAGE_OFFSET, shareImageOffset);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A login result gets no handling here.
		if (requestCode == ACTIVITY_REQUEST_CODE_LOGIN) {

		} else {

			// A successful bind passes the vendor tag to the controller and tells the application
			// the user changed. An OK result under any other code passes an empty tag.
			if (resultCode == RESULT_OK) {
				notice(R.string.bind_success);
				String tag = "";
				if (requestCode == ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO) {
					tag = Vender.SINA_WEIBO_TAG;
				} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO) {
					tag = Vender.TENGXUN_WEIBO_TAG;
				} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_QQ) {
					tag = Vender.QQ_TAG;
				} else if (requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
					tag = Vender.RENREN_TAG;
				}
				shareController.bindVenderSuccess(tag);
				((ZhiyueApplication) getApplication()).onUserChanged();
			} else if (resultCode == 10) {
				new AuthDeduplicateDialog(getActivity()).show(false, 0);
			} else {
				notice(R.string.bind_fail);
			}

		}
	}

	/**
	 * Posts the article share in the background. Network and parse errors become an ActionMessage
	 * with code -1 and a localized message, and only code 0 counts as success.
	 */
	private class ArticleShareCommiter extends
			AsyncTask<Void, Void, ActionMessage> {

		final String text;

		private ArticleShareCommiter(String text) {
			this.text = text;
		}

		@Override
		protected ActionMessage doInBackground(Void... params) {
			ActionMessage actionMessage = null;
			try {
				// articleId, target and shareImageId are read when the task runs, not when it is
				// created; only the text is fixed at creation.
				actionMessage = zhiyueModel.shareArticle(articleId, target,
						text, shareImageId);
			} catch (HttpException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(
						R.string.error_network_connection_fail).toString());
			} catch (DataParserException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(
						R.string.error_server_return_data_fail).toString());
			}
			return actionMessage;
		}

		@Override
		protected void onPostExecute(ActionMessage actionMessage) {
			super.onPostExecute(actionMessage);
			if (actionMessage != null) {
				if (actionMessage.getCode() == 0) {
					onShareSuccess();
				} else {
					onShareFailed(actionMessage.getMessage());
				}
			} else {
				// A null result is reported as an unknown error.
				onShareFailed(getText(R.string.error_unknown).toString());
			}
		}
	}

	/**
	 * Posts the app share with the text and targets only; no image id is sent.
	 */
	private class AppShareCommiter extends AsyncTask<Void, Void, ActionMessage> {

		final String text;

		private AppShareCommiter(String text) {
			this.text = text;
		}

		@Override
		protected ActionMessage doInBackground(Void... params) {
			ActionMessage actionMessage = null;
			try {
				actionMessage = zhiyueModel.shareApp(text, target);
			} catch (HttpException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(
						R.string.error_network_connection_fail).toString());
			} catch (DataParserException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-1, getText(
						R.string.error_server_return_data_fail).toString());
			}
			return actionMessage;
		}

		@Override
		protected void onPostExecute(ActionMessage actionMessage) {
			super.onPostExecute(actionMessage);
			if (actionMessage != null) {
				// As with the article task, code 0 finishes the screen, and anything else shows
				// the failure notice.
				if (actionMessage.getCode() == 0) {
					onShareSuccess();
				} else {
					onShareFailed(actionMessage.getMessage());
				}
			} else {
				onShareFailed(getText(R.string.error_unknown).toString());
			}
		}
	}
}
