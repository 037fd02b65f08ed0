package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

/**
 * One article shown in a card, with its id in the list, the clip it came from and whether it is
 * hot.
 */
public class CardMetaAtom {
	boolean hot;
	String atomId;
	Article article;
	Clip clip;

	/**
	 * Leaves hot false and every other field null.
	 */
	public CardMetaAtom() {
	}

	public CardMetaAtom(String atomId, Article article, Clip clip) {
		// Atoms built this way are never hot.
		this(false, atomId, article, clip);
	}

	public CardMetaAtom(boolean hot, String atomId, Article article, Clip clip) {
		this.hot = hot;
		this.atomId = atomId;
		this.article = article;
		this.clip = clip;
	}

	public boolean isHot() {
		return hot;
	}

	public String getAtomId() {
		return atomId;
	}

	public Article getArticle() {
		return article;
	}

	public Clip getClip() {
		return clip;
	}

	public String getArticleTitle() {
		// Null when the atom has no article, instead of throwing.
		return article == null ? null : article.getTitle();
	}
}
