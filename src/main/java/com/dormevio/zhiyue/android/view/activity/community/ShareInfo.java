package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * What a share is about: an article (its id, title, text, link and candidate images, one of them
 * chosen) or, without an article id, the app itself with its QR image.
 */
public class ShareInfo {
	/**
	 * The category the share belongs to.
	 */
	final String clipId;
	final String title;
	final String articleId;
	final String shareText;
	/**
	 * Position in imageInfos of the image chosen for the share.
	 */
	final int shareImageIndex;
	final String shareUrl;
	final List<ImageInfo> imageInfos;
	final String qr;
	/**
	 * The only field that is not final; setImageUrl fills it after construction.
	 */
	String imageUrl;

	public ShareInfo(String clipId, String title, String articleId, String shareText, int shareImageIndex,
			String shareUrl, List<ImageInfo> imageInfos, String qr) {
		this.clipId = clipId;
		this.title = title;
		this.articleId = articleId;
		this.shareText = shareText;
		this.shareImageIndex = shareImageIndex;
		this.shareUrl = shareUrl;
		this.imageInfos = imageInfos;
		this.qr = qr;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
