/*
 * Holds one article or post as the screens read it. The full constructor fills every field except
 * href and action, gives a missing stat an empty counter and allows like, share and comment. The
 * no-argument constructor leaves every field at its Java default, so its flags are 0 and its stat
 * may be null.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;

import java.util.List;

/**
 * An article or post. The int flags allow an action when 1 (share: when not 0); action is the
 * viewer's management right on it.
 */
public class Article {
	String id;
	String itemId;
	String title;
	String creater;
	UserInfo creator;
	int type;
	long articleTime;
	ContribContent content;
	ArticleStat stat;
	UserStat userStat;
	List<ArticleComment> comment;
	String shareText;
	String shareUrl;
	int likeAble;
	int share;
	int href;
	int cmtAble;
	int action;

	public Article() {
	}

	public Article(String id, String itemId, String title, String creater, UserInfo creator, int type, long articleTime,
			ContribContent content, ArticleStat stat, List<ArticleComment> comment, String shareText, String shareUrl) {
		this.id = id;
		this.itemId = itemId;
		this.title = title;
		this.creater = creater;
		this.creator = creator;
		this.type = type;
		this.articleTime = articleTime;
		this.content = content;
		// A null stat becomes an empty ArticleStat, so an article built here never returns a null
		// stat, and its counts start at 0.
		this.stat = stat == null ? new ArticleStat() : stat;
		// userStat always starts fresh (not liked, not commented, not read), whatever the caller
		// knows.
		this.userStat = new UserStat();
		this.comment = comment;
		this.shareText = shareText;
		this.shareUrl = shareUrl;
		// likeAble, share and cmtAble start at 1. href and action are not set here and stay 0.
		this.likeAble = 1;
		this.share = 1;
		this.cmtAble = 1;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getCreater() {
		return creater;
	}

	public UserInfo getCreator() {
		return creator;
	}

	public int getType() {
		return type;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public ContribContent getContent() {
		return content;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public UserStat getUserStat() {
		return userStat;
	}

	public List<ArticleComment> getComment() {
		return comment;
	}

	/**
	 * Only the comment list can be replaced after construction. It may be null, since ContribItem
	 * builds articles with a null list.
	 */
	public void setComment(List<ArticleComment> comment) {
		this.comment = comment;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public int getShare() {
		return share;
	}

	public int getHref() {
		return href;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public int getAction() {
		return action;
	}
}
