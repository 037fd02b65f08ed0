package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

/**
 * A community post built from the server's ContribBvo, to be opened as an article.
 */
public class ContribItem {
	final Article article;

	private ContribItem(Article article) {
		this.article = article;
	}

	/**
	 * Posts carry "[image=ID]" markup rather than HTML, so the content is read by
	 * ContribContent.parse and htmlParser may be null. A post without an id gives no article.
	 */
	public static ContribItem build(ContribBvo bvo, HtmlParserImpl htmlParser, String createrName,
			String createrImageId, int blocked, int type) {
		// A null or empty id gives an item whose toArticle returns null.
		if (bvo.getId() == null || bvo.getId().length() == 0)
			return new ContribItem(null);
		// The creator's name, image and blocked flag come from the caller. A null stat becomes an
		// empty one inside Article, and comments start null.
		return new ContribItem(new Article(bvo.getId(), bvo.getItemId(), bvo.getTitle(), bvo.getCreater(),
				new UserInfo(bvo.getCreater(), createrName, createrImageId, blocked), type, bvo.getCreateTime(),
				ContribContent.parse(bvo.getContent(), bvo.getTitle()), bvo.getStat(), null, bvo.getShareText(),
				bvo.getShareUrl()));
	}

	public Article toArticle() {
		return article;
	}
}
