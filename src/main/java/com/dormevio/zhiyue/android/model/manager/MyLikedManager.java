/*
 * Keeps one shared CardLink of the user's liked articles and pages through it with the server
 * cursor held in myLikedNext. getNew and getNewRemote clear the cursor and rebuild the link from
 * the first page, getMore appends the next page fetched remotely, and likeArticle and
 * cancelLikeArticle edit the cached link in place. The fetch and like methods change cardLink and
 * the cursor under the write lock of rwLocker. getMoreMyLiked takes no lock itself and is only
 * called from methods that already hold it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MyLikedManager {
	final UserManager userManager;
	final ArticleManager articleManager;
	final ZhiyueApi api;
	final CardMetaBuilder cardMetaBuilder;
	boolean needSummary;
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	CardLink cardLink = null;
	/**
	 * Cursor taken from the last page that yielded articles; null asks for the first page, and
	 * getMore treats "-1" as the end and makes no request.
	 */
	String myLikedNext = null;

	public MyLikedManager(ZhiyueApi api, UserManager userManager, ArticleManager articleManager,
                          CardMetaBuilder cardMetaBuilder, boolean needSummary) {
		this.api = api;
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.needSummary = needSummary;
		this.cardMetaBuilder = cardMetaBuilder;
	}

	/**
	 * Replaces the link with an empty one and drops the cursor, so the next likeArticle goes
	 * through getNew instead of inserting the article by hand.
	 */
	public void clear() {
		cardLink = new CardLink("my_liked_clip_id");
		myLikedNext = null;
	}

	/**
	 * Creates the link lazily so that the fetch and edit methods always have one to work on.
	 */
	private CardLink grabCardLink() {
		if (cardLink == null)
			cardLink = new CardLink("my_liked_clip_id");
		return cardLink;
	}

	/**
	 * Only the read of the field is locked; the result stays null until some other method has
	 * created the link.
	 */
	public CardLink getData() {
		try {
			rwLocker.readLock().lock();
			return cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public CardLink getNew() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
	}

	public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE);
	}

    /**
     * Resetting the cursor first makes getMoreMyLiked request the first page and replace, rather
     * than extend, the current contents.
     */
    public CardLink getNew(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            myLikedNext = null;
            return getMoreMyLiked(false, excuteType);
        } finally {
            rwLocker.writeLock().unlock();
        }
	}

	/**
	 * Returns -1 at the end of the list, otherwise how many entries the link gained: 20 before and
	 * 30 after the fetch gives 10. An empty page gives 0 and leaves the cursor as it was.
	 */
	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			if (myLikedNext != null && myLikedNext.equals("-1"))
				return -1;

			int oldSize = grabCardLink().size();
			CardLink returnedCardLink = getMoreMyLiked(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			return returnedCardLink.size() - oldSize;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * With a null cursor the list is refetched through getNew and the article is not inserted.
	 * Otherwise it goes to the head only if its item id is not in the link yet, so liking the same
	 * article twice adds no duplicate.
	 */
	public void likeArticle(Article article) throws HttpException, DataParserException, NetworkUnusableException, IOException {
		if(myLikedNext == null){
			getNew();
		} else {
            try {
                rwLocker.writeLock().lock();
                if (article != null) {
                    CardMetaAtom meta = grabCardLink().getAtom(article.getItemId());
                    if (meta == null) {
                        final CardMeta cardMeta = new CardMeta(1);
                        cardMeta.add(new CardMetaAtom(article.getItemId(), article, null));
                        grabCardLink().addBeforHead(cardMeta);

                    }

                }
            } finally {
                rwLocker.writeLock().unlock();
            }
        }

	}

	public void cancelLikeArticle(String item_id) {
		try {
			rwLocker.writeLock().lock();
			checkCardLink();
			// Removal is only tried when the link holds at least one atom.
			if (grabCardLink().atomSize() > 0)
				grabCardLink().removeAtom(item_id);
			checkCardLink();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private CardLink getMoreMyLiked(boolean tail, ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException,
            DataParserException, NetworkUnusableException, IOException {
		checkCardLink();
		// The current cursor is passed as is, so its value decides which page the api returns.
		final ClipItemPage page = api.getMyLiked(userManager.getUserId(), myLikedNext, excuteType);

		// A null page leaves the link untouched. On a fresh load the headlines are replaced even
		// when the page has no articles.
		if (page != null) {
			final CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(page, "my_liked_clip_id", needSummary, null);

			// 如果取到新数据
			final ArrayList<Article> articles = result.getArticles();
			// The cursor and the link's own next value advance only when the page yields articles,
			// so after an empty page getMore retries the same cursor.
			if (articles != null && articles.size() > 0) {
				myLikedNext = page.getNext();
				grabCardLink().setNext(myLikedNext);

				final ArrayList<CardMeta> metas = cardMetaBuilder
                        .buildCardMetaList(null,articles);
				// Paging appends at the tail; a fresh load empties the link and puts the new cards
				// at its head.
				if (tail)
					grabCardLink().append(metas);
				else {
					grabCardLink().reset();
					grabCardLink().addBeforeHead(metas);
				}
			}

			// 如果不是获取更多
			if (!tail)
				grabCardLink().setHeadLines(result.getHeadLines());
		}
		checkCardLink();
		return grabCardLink();
	}

	private void checkCardLink() {
		if (cardLink != null)
			cardLink.check();
	}

}
