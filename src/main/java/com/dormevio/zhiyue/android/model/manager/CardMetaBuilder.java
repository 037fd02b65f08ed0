/*
 * Builds card lists from server pages. For a clip page, it picks the page's clip or one made from
 * the app's clip meta, sets the next cursor on it and records it in ClipManager. When asked, it
 * fills in any missing article summaries from the article text. Each article becomes a one-atom
 * card whose atom id is the article's item id, which ContribManagers.removeItem depends on. The
 * feed variant finds each item's clip in ClipManager first, then in the page's columns, then among
 * the app's clips.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server pages into cards: keeps the page's clip (in the clip manager), makes the list
 * summaries when they are wanted, and puts each article in a card of its own, its atom named by
 * the article's item id.
 */
public class CardMetaBuilder {
	final AppClipManager appClipManager;
	final ClipManager clipManager;
	final ArticleAbstractTransform abstractTransform;
	final HtmlParserImpl htmlParser;

	/** A page's clip (its next cursor set from the page), articles and head lines. */
	public static class Result {
		final Clip clip;
		final ArrayList<Article> articles;
		final List<Article> headLines;

		Result(Clip clip, ArrayList<Article> articles, List<Article> headLines) {
			this.clip = clip;
			this.articles = articles;
			this.headLines = headLines;
		}

		public Clip getClip() {
			return clip;
		}

		public ArrayList<Article> getArticles() {
			return articles;
		}

		public List<Article> getHeadLines() {
			return headLines;
		}
	}

	public CardMetaBuilder(ArticleManager articleManager, AppClipManager appClipManager, ClipManager clipManager,
			ArticleAbstractTransform abstractTransform, HtmlParserImpl htmlParser, int maxImageWidth) {
		this.appClipManager = appClipManager;
		this.clipManager = clipManager;
		this.abstractTransform = abstractTransform;
		this.htmlParser = htmlParser;
	}

	public Result buildClipAndArticles(ClipItemPage page, String clipId, boolean needSummary, String tagId) {
		// When the page carries no clip, one is made from the app's clip meta for this id.
		Clip clip = page.getClip() != null ? page.getClip() : new Clip(appClipManager.getClipMeta(clipId));
		clip.setNext(page.getNext());
		// Key example: clip "c1" with tag "t2" is stored as "c1_t2"; with a null tag it is stored
		// as "c1".
		clipManager.put(tagId == null ? clipId : clipId + "_" + tagId, clip);
		return new Result(clip, keep(page.getArticles(), needSummary), keep(page.getHeadlines(), needSummary));
	}

	public ArrayList<CardMeta> buildCardMetaList(Clip clip, List<Article> articles) {
		ArrayList<CardMeta> cards = new ArrayList<>();
		if (articles != null)
			for (Article article : articles)
				cards.add(card(article, clip));
		return cards;
	}

	/** The feed's cards; each item's clip is found among the page's columns, else the app's clips. */
	public ArrayList<CardMeta> buildCardMetaList(List<FeedItemBvo> items, List<ClipMeta> columns, boolean needSummary, String tagId) {
		ArrayList<CardMeta> cards = new ArrayList<>();
		for (FeedItemBvo item : items) {
			// The lookup uses the bare clip id, so a clip stored under a tagged key is not found
			// here.
			Clip clip = clipManager.getClip(item.getClipId());
			if (clip == null) {
				ClipMeta meta = columns == null ? null : ClipMetaList.find(columns, item.getClipId());
				clip = new Clip(meta != null ? meta : appClipManager.getClipMeta(item.getClipId()));
			}
			cards.add(card(keep(item.getArticle(), needSummary), clip));
		}
		return cards;
	}

	private CardMeta card(Article article, Clip clip) {
		// Exactly one atom is added, keyed by the article's item id, which lets lists drop an
		// article by that id.
		CardMeta card = new CardMeta(1);
		card.add(new CardMetaAtom(article.getItemId(), article, clip));
		return card;
	}

	/**
	 * Returns a new list even for null input, so callers get an empty list rather than null.
	 */
	private ArrayList<Article> keep(List<Article> articles, boolean needSummary) {
		ArrayList<Article> kept = new ArrayList<>();
		if (articles != null)
			for (Article article : articles)
				kept.add(keep(article, needSummary));
		return kept;
	}

	private Article keep(Article article, boolean needSummary) {
		ContribContent content = article.getContent();
		// A summary is made only when one is wanted, there is content, and no summary is set yet.
		// The HTML text is converted to plain text and then abstracted, and the article is changed
		// in place.
		if (needSummary && content != null && content.getSummary() == null)
			content.setSummary(abstractTransform.getAbstract(htmlParser.toText(content.getText())));
		return article;
	}
}
