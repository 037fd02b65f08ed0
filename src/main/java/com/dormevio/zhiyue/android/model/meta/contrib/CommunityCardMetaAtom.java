/*
 * Presents a card atom as a CommunityItem by reading nearly every field from the wrapped Article,
 * so later changes to that article show through. Only the content is copied, once at construction;
 * the no-argument constructor leaves it null. build copies the hot flag, atom id, article and clip
 * of an existing atom into a new instance.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

import java.util.List;

public class CommunityCardMetaAtom extends CardMetaAtom implements CommunityItem {

	public CommunityCardMetaAtom() {
	}

	public CommunityCardMetaAtom(boolean isHot, String atomId, Article article, Clip clip) {
		super(isHot, atomId, article, clip);
		// Needs the article, its content and its summary to be non-null. The summary is trimmed,
		// and later edits to the article do not reach this content.
		content = new ContribContent(super.getArticle().getContent().getImageInfos(),
				super.getArticle().getContent().getSummary().trim(), super.getArticle().getTitle());
	}

	public static CommunityCardMetaAtom build(CardMetaAtom atom) {
		return new CommunityCardMetaAtom(atom.isHot(), atom.getAtomId(), atom.getArticle(), atom.getClip());
	}

	@Override
	public String getCreater() {
		return super.getArticle().getCreater();
	}

	@Override
	public int getType() {
		return super.getArticle().getType();
	}

	ContribContent content;

	@Override
	public ContribContent getContent() {
		return content;
	}

	@Override
	public String getLoc() {
		// No location or target is kept here; both this and getTarget return an empty string
		// rather than null.
		return "";
	}

	@Override
	public String getItemId() {
		return super.getArticle().getItemId();
	}

	@Override
	public String getTarget() {
		return "";
	}

	@Override
	public String getId() {
		return super.getArticle().getId();
	}

	@Override
	public String getCreaterName() {
		UserInfo creator = super.getArticle().getCreator();
		// Without a creator, name and avatar come back null and getBlocked gives 0.
		return creator == null ? null : creator.getName();
	}

	@Override
	public String getCreaterImageId() {
		UserInfo creator = super.getArticle().getCreator();
		return creator == null ? null : creator.getAvatar();
	}

	@Override
	public long getCreateTime() {
		// Create and update time both report the article time, so the two are always equal.
		return super.getArticle().getArticleTime();
	}

	@Override
	public int getBlocked() {
		UserInfo creator = super.getArticle().getCreator();
		return creator == null ? 0 : creator.getBlocked();
	}

	@Override
	public ArticleStat getStat() {
		return super.getArticle().getStat();
	}

	@Override
	public long getUpdateTime() {
		return super.getArticle().getArticleTime();
	}

	@Override
	public String getShareText() {
		return super.getArticle().getShareText();
	}

	@Override
	public Article toArticle() {
		return super.getArticle();
	}

	@Override
	public String getShareUrl() {
		return super.getArticle().getShareUrl();
	}

	@Override
	public String getTitle() {
		return super.getArticleTitle();
	}

	@Override
	public UserStat getUserStat() {
		return super.getArticle().getUserStat();
	}

	@Override
	public List<ArticleComment> getComments() {
		return super.getArticle().getComment();
	}

	public void setComments(List<ArticleComment> comments) {
		// Writes through to the article, which is where getComments reads from.
		super.getArticle().setComment(comments);
	}
}
