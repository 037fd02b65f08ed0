package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

/**
 * A community post as the server sends it. content is the posted text, where each
 * "[image=ID]" line stands for an uploaded image.
 */
public class ContribBvo {
	String id;
	String itemId;
	String creater;
	String createrName;
	String createrAvatar;
	long createTime;
	String title;
	/**
	 * Rendering must replace each "[image=ID]" line with that image, e.g. via
	 * ZhiyueUrl.genImageUrl0(ID); other lines are text.
	 */
	String content;
	ArticleStat stat;
	String shareText;
	String shareUrl;

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getCreater() {
		return creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getCreaterAvatar() {
		return createrAvatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
