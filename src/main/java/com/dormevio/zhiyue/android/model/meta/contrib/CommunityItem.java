/*
 * Declares what a community row reads from a post: its ids and type, creator and creator image,
 * blocked flag, create and update times, title, content, location, target, counts, the viewer's
 * own state, comments and share text, plus a conversion to an Article.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

import java.util.List;

/**
 * A post as a community row shows it.
 */
public interface CommunityItem {
	String getId();

	String getItemId();

	int getType();

	String getCreater();

	String getCreaterName();

	String getCreaterImageId();

	int getBlocked();

	long getCreateTime();

	long getUpdateTime();

	String getTitle();

	ContribContent getContent();

	String getLoc();

	String getTarget();

	ArticleStat getStat();

	UserStat getUserStat();

	List<ArticleComment> getComments();

	String getShareText();

	String getShareUrl();

	Article toArticle();
}
