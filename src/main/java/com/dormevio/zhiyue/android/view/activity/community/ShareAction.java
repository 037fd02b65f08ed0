/*
 * Builds a two-item dialog for sharing a post or the app. The first item checks for at least one
 * bound social network. If none is bound, only the callback is told and nothing is shared. If one
 * is, the share screen opens for the article when there is an article id, or as an app share
 * otherwise. The second item sends plain text through the system chooser to any app that accepts
 * it.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;

/**
 * The share dialog of an article or of the app: to the user's social networks (the share screen),
 * or to another app of the phone (its text and link). Without a bound social network the callback
 * is told instead.
 */
public class ShareAction {

	public interface WeiboNotBindOnShareCallback {
		void onNotBind(ShareInfo shareInfo);
	}

	final Activity activity;
	final ShareInfo shareInfo;
	final ZhiyueModel zhiyueModel;
	WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

	public ShareAction(Activity activity, ShareInfo shareInfo, ZhiyueScopedImageFetcher imageFetcher,
			ZhiyueModel zhiyueModel, ArticleContentTransform articleContentTransform) {
		this.activity = activity;
		this.shareInfo = shareInfo;
		this.zhiyueModel = zhiyueModel;
	}

	public void setWeiboNotBindOnShareCallback(WeiboNotBindOnShareCallback callback) {
		this.weiboNotBindOnShareCallback = callback;
	}

	/**
	 * Item 0 is the social network share and item 1 the share to other apps, matching the which
	 * check in the listener.
	 */
	public AlertDialog getDialog() {
		CharSequence[] items = { activity.getString(R.string.share_to_sns), activity.getString(R.string.share_to_other) };
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.title_activity_share)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							shareToSns();
						else
							shareToOther();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/** Whether the user has bound a social network to share to. */
	static boolean snsBound(ZhiyueModel zhiyueModel) {
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null && vendors.getVendors() != null)
			for (Vender vender : vendors.getVendors())
				if (vender.isBound())
					return true;
		return false;
	}

	void shareToSns() {
		if (!snsBound(zhiyueModel)) {
			if (weiboNotBindOnShareCallback != null)
				weiboNotBindOnShareCallback.onNotBind(shareInfo);
		} else if (StringUtils.isBlank(shareInfo.articleId)) {
			ShareActivity.startForAppShareResult(activity, shareInfo.shareText, shareInfo.qr, shareInfo.imageInfos);
		} else {
			ShareActivity.start(activity, shareInfo.articleId, shareInfo.shareText, shareInfo.shareImageIndex,
					shareInfo.imageInfos);
		}
	}

	void shareToOther() {
		// Share text wins over the title, and the url follows after one space; for example, text
		// "Hello" with url u gives "Hello u", while a null text gives just the url.
		String text = StringUtils.isBlank(shareInfo.shareText) ? shareInfo.title : shareInfo.shareText;
		if (StringUtils.isNotBlank(shareInfo.shareUrl))
			text = (text == null ? "" : text + " ") + shareInfo.shareUrl;
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.title_activity_share)));
	}
}
