/*
 * Loads and pages the card list for one clip, identified by clipId. getNew and getNewRemote fetch
 * the first page, replace the clip and rebuild cardLink, while getMore follows the clip's next
 * cursor remotely and appends cards. Every fetch goes through reloadClip and getMoreClip, which
 * call the api, record a newer clip update time in appCountsManager and let CardMetaBuilder turn
 * the page into a clip and its articles. The three public loaders synchronise on locker because
 * they share clip and cardLink.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage.ClipType;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

/**
 * 管理单个clip的卡片数据
 */
public class ClipItemManager {
    static final String TAG = "ClipItemManager";
    final ZhiyueApi api;
    final ArticleManager articleManager;
    final CardMetaBuilder cardMetaBuilder;
    final UserManager userManager;
    final AppCountsManager appCountsManager;
    final String clipId;
    /**
     * Null until the first successful fetch; its next value is the paging cursor for getMore.
     */
    Clip clip;
    CardLink cardLink;
    /**
     * Monitor for getNew, getNewRemote and getMore; the plain getters read clip and cardLink
     * without it.
     */
    Object locker = new Object();
    public ClipItemManager(ZhiyueApi api, ArticleManager articleManager,
                           UserManager userManager, AppCountsManager appCountsManager, CardMetaBuilder cardMetaBuilder, String clipId) {
        super();
        this.api = api;
        this.articleManager = articleManager;
        this.userManager = userManager;
        this.appCountsManager = appCountsManager;
        this.cardMetaBuilder = cardMetaBuilder;
        this.clipId = clipId;
    }

    public String getClipId() {
        return clipId;
    }

    public Clip getClip() {
        return clip;
    }

    public CardLink getCardLink() {
        return cardLink;
    }

    /**
     * 取得最新数据
     *
     * @param userId
     * @return
     * @throws IOException
     * @throws NetworkUnusableException
     * @throws GetClipFailedException
     * @throws HttpException
     * @throws DataParserException
     */
    public CardLink getNew(final String userId,final CardLink.ShowType showType,final String tagId)
        throws NetworkUnusableException, IOException, GetClipFailedException,
        DataParserException, HttpException {

        synchronized (locker) {
            return getNewImpl(userId, showType,ExcuteType.LOCAL_FIRST,tagId);
        }
    }

    public CardLink getNewRemote(final String userId,final CardLink.ShowType showType,final String tagId)
        throws NetworkUnusableException, IOException, GetClipFailedException,
        DataParserException, HttpException {
        synchronized (locker) {
            // Differs from getNew only in the ExcuteType passed on.
            return getNewImpl(userId, showType,ExcuteType.REMOTE_FIRST,tagId);
        }
    }

    /**
     *
     * 更新更多数据
     *
     * @param showType
     * @return
     * @throws DataParserException
     * @throws HttpException
     * @throws GetClipFailedException
     * @throws IOException
     * @throws NetworkUnusableException
     */
    public int getMore(final CardLink.ShowType showType,final String tagId)
        throws NetworkUnusableException, IOException, GetClipFailedException,
        DataParserException, HttpException {
        synchronized (locker) {
            return getMoreImpl(showType,tagId);
        }

    }

    private int getMoreImpl(final CardLink.ShowType showType,final String tagId)
        throws GetClipFailedException, HttpException, DataParserException,
        NetworkUnusableException, IOException {
        String next = null;
        if (clip != null) {
            next = clip.getNext();
        }

        // -1 means no request was made, because either nothing is loaded or next is "-1", which
        // this code treats as the end of the list; otherwise the result is the number of cards
        // appended, which can be 0.
        int added = -1;
        if (next != null && !next.equals("-1") ) {

            // Follow-up pages send no user id, only the offset, and are fetched remote only.
            CardMetaBuilder.Result result = reloadClip(null, showType,
                next, ExcuteType.REMOTE_ONLY,tagId);

            if (cardLink == null) {
                cardLink = new CardLink(clipId);
            }
            // 设置不新的部分
            ArrayList<CardMeta> cardMetaList = cardMetaBuilder
                .buildCardMetaList(clip, result.getArticles());

            cardLink.append(cardMetaList);
            // Copying the cursor into the link lets the next getMore continue from the page just
            // appended.
            cardLink.setNext(clip.getNext());
            added = cardMetaList.size();
        }

        return added;
    }

    private CardLink getNewImpl(final String userId, CardLink.ShowType showType,ExcuteType excuteType,String tagId)
        throws GetClipFailedException, HttpException, DataParserException,
        NetworkUnusableException, IOException {
        // A null offset makes reloadClip replace the clip with the fetched one.
        CardMetaBuilder.Result result = reloadClip(userId, showType, null,
            excuteType,tagId);

        // The link is reset, or created on first use, before the first page's cards are added at
        // its head together with headlines and the next cursor.
        resetCardLink();

        Log.d(TAG, "get clip " + clipId);
        // 设置新的部分
        cardLink.addBeforeHead(cardMetaBuilder.buildCardMetaList(clip,
            result.getArticles()));
        cardLink.setHeadLines(result.getHeadLines());
        cardLink.setNext(clip.getNext());

        return cardLink;
    }

    /**
     * 重新读取 clip的数据
     *
     * @param userId
     * @param offset notNull = offset, null first
     * @return
     * @throws DataParserException
     * @throws HttpException
     * @throws GetClipFailedException
     * @throws IOException
     * @throws NetworkUnusableException
     */
    private CardMetaBuilder.Result reloadClip(final String userId,
                                              final CardLink.ShowType showType, final String offset,
                                              final ExcuteType excuteType, final String tagId)
            throws NetworkUnusableException, IOException,
            GetClipFailedException, DataParserException, HttpException {

        CardMetaBuilder.Result result = getMoreClip(userId, showType, offset,
                excuteType,tagId);

        // A first page (no offset) replaces the clip; later pages only update its next cursor.
        if (clip == null || offset == null) {
            clip = result.getClip();
        }

        // Always takes the cursor of the page just fetched, whether or not the clip itself was
        // replaced.
        clip.setNext(result.getClip().getNext());
        return result;
    }

    private CardMetaBuilder.Result getMoreClip(final String userId,
                                               CardLink.ShowType showType, String offset, ExcuteType excuteType,
                                               String tagId)
            throws GetClipFailedException, HttpException, DataParserException,
            NetworkUnusableException, IOException {
        ClipItemPage page = api.getClip(userId, map(showType),
            clipId, offset, true, excuteType,tagId);
        // A missing page becomes GetClipFailedException naming the clip id and offset, so callers
        // never receive a null result.
        if (page == null) {
            throw new GetClipFailedException("clipid = " + clipId + ", offset = " + offset);
        }
        // The stored update time is raised only when the fetched clip is newer and a user is
        // logged in; the time is passed as a decimal string, so 1500 becomes "1500".
        if (page.getClip() != null
            && appCountsManager.getOldClipUpdateTime(clipId) < page
            .getClip().getUpdateTime() && userManager.getUser() != null) {
            appCountsManager.updateClipTime(userManager.getUser().getId(),
                clipId, (page.getClip().getUpdateTime() + ""));
        }
        // The boolean is true only for the CARD and COMMUNITY show types.
        return cardMetaBuilder.buildClipAndArticles(page, clipId,
            (showType == CardLink.ShowType.CARD || showType == CardLink.ShowType.COMMUNITY), tagId);
    }

    public void removeStoredClip(final String userId, final String clipId, final String tagId) throws IOException {
        // Uses the clipId argument rather than this manager's field, and leaves the in-memory clip
        // and cardLink untouched.
        api.removeStoredClip(userId, clipId, tagId);
    }

    private ClipType map(CardLink.ShowType showType) {
        // GRID and GRID_NO_TITLE map to GRID, SPTOPIC to SPTOPIC, and every other show type, null
        // included, to NORMAL.
        return showType == CardLink.ShowType.GRID
            || showType == CardLink.ShowType.GRID_NO_TITLE ? ClipType.GRID
            : (showType == CardLink.ShowType.SPTOPIC ? ClipType.SPTOPIC : ClipType.NORMAL);
    }

    private void resetCardLink() {
        // Creates the link on first load; later loads reuse the same object, so callers already
        // holding it see the refresh.
        if (cardLink == null) {
            cardLink = new CardLink(clipId);
        } else {
            cardLink.reset();
        }
    }

}
