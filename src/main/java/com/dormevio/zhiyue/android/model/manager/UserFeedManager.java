/*
 * Holds the user's feed as one CardLink built by its own CardMetaBuilder and pages through it with
 * the server cursor in userFeedNext. getNew and getNewRemote take the write lock, clear the cursor
 * and rebuild the link from the first page. getMore appends the next page fetched remotely, and
 * ifNullThenSetUserFeed seeds the link from feeds the caller supplies. Each fetch also records the
 * feed's last update time for clip "1001" when a user is logged in and the time is newer than the
 * stored one. The private helpers take no lock and are called only from public methods that hold
 * it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserFeedManager {
	final ZhiyueApi api;
	final ClipManager clipManager;
	final ArticleManager articleManager;
	boolean needSummary;
	CardMetaBuilder cardMetaBuilder;

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	CardLink cardLink = null;
	/**
	 * Cursor from the last page that had items; null means the first page, and "-1" ends paging.
	 */
	String userFeedNext = null;

    /**
     * The builder is created here from the supplied managers and transforms; appClipManager and
     * the transforms are used only through it.
     */
    public UserFeedManager(ZhiyueApi api, AppClipManager appClipManager,
			ClipManager clipManager, ArticleManager articleManager,
			ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParserImpl, int maxImageWidth,
			boolean needSummary) {
		this.api = api;
		this.clipManager = clipManager;
		this.articleManager = articleManager;
		this.needSummary = needSummary;

		this.cardMetaBuilder = new CardMetaBuilder(this.articleManager,
				appClipManager, clipManager, articleAbstractTransform,
				htmlParserImpl, maxImageWidth);
	}

	private CardLink grabCardLink() {
		if (cardLink == null)
			cardLink = new CardLink("user_feeds_clip_id");
		return cardLink;
	}

	public CardLink getData() {
		try {
			rwLocker.readLock().lock();
			return cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Applies the given feeds as a fresh load only while nothing has been loaded, meaning no
	 * cursor and no first card. Once a page with items has been taken in, later calls do nothing.
	 */
	public void ifNullThenSetUserFeed(VoUserFeeds voUserFeeds) {
		try {
			rwLocker.writeLock().lock();
			if (userFeedNext == null && grabCardLink().first() == null)
				appendUserFeeds(voUserFeeds, false);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public CardLink getNew() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            // The write lock is held across the network request, so readers of getData wait until
            // the page has been applied.
            return getNew(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
        } finally {
            rwLocker.writeLock().unlock();
        }
	}

	public CardLink getNewRemote() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST);
        } finally {
            rwLocker.writeLock().unlock();
        }
	}

	/**
	 * Returns -1 once the cursor is "-1", otherwise the growth of the link: 15 entries before and
	 * 25 after gives 10. A page without items gives 0.
	 */
	public int getMore() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();

			if (userFeedNext != null && userFeedNext.equals("-1"))
				return -1;

			int oldSize = grabCardLink().size();
			CardLink returnedCardLink = getUserFeed(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			return returnedCardLink.size() - oldSize;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private CardLink getNew(ContentProviderTemplateMethod.ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		userFeedNext = null;
		return getUserFeed(false, excuteType);
	}

	private CardLink getUserFeed(boolean tail, ContentProviderTemplateMethod.ExcuteType excuteType)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		checkCardLink();

		// When the cursor already marks the end, no request is made and the link is returned with
		// that cursor set.
		if (userFeedNext != null && userFeedNext.equals("-1")) {
			grabCardLink().setNext(userFeedNext);
			return grabCardLink();
		}

		VoUserFeeds voUserFeeds = api.getUserFeeds(userFeedNext, excuteType);
		// The stored update time for clip "1001" only moves forward. It is written when the feed
		// reports a positive time later than the stored one and a user is logged in: stored 100
		// with feed 150 writes "150", while feed 90 writes nothing.
		if (voUserFeeds != null && voUserFeeds.getLastUpdate() > 0
				&& clipManager.appCountsManager.getOldClipUpdateTime("1001") < voUserFeeds
						.getLastUpdate()) {
			if (clipManager.userManager.getUser() != null)
				clipManager.appCountsManager.updateClipTime(
						clipManager.userManager.getUser().getId(),
						"1001", voUserFeeds.getLastUpdate() + "");
		}
		appendUserFeeds(voUserFeeds, tail);
		checkCardLink();
		return grabCardLink();
	}

	/**
	 * The cursor advances only when the page has items, but the link's next value, and on a fresh
	 * load its headlines, are taken from every non-null page. A fresh load empties the link before
	 * the new cards go to its head, while paging appends them.
	 */
	private void appendUserFeeds(VoUserFeeds voUserFeeds, boolean tail) {
		if (voUserFeeds == null)
			return;

		// 添加新的卡片
		List<FeedItemBvo> items = voUserFeeds.getItems();
		if (items != null && items.size() > 0) {
			userFeedNext = voUserFeeds.getNext();

			ArrayList<CardMeta> metas = cardMetaBuilder
					.buildCardMetaList(items,
							voUserFeeds.getColumns(), needSummary, null);
			if (tail)
				grabCardLink().append(metas);
			else {
				grabCardLink().articleIds();
				grabCardLink().reset();
				grabCardLink().addBeforeHead(metas);
			}
		}

		// 设置HeadLines
		if (!tail)
			grabCardLink().setHeadLines(voUserFeeds.getHeadlines());

		grabCardLink().setNext(voUserFeeds.getNext());
	}

	private void checkCardLink() {
		if (cardLink != null)
			cardLink.check();
	}
}
