package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The loaded contrib lists (community posts of a clip or of a user), one paged CardLink each, so
 * that a blocked user's posts leave every list at once.
 */
public class ContribManagers {
	final ZhiyueApi api;
	final CardMetaBuilder cardMetaBuilder;
	/**
	 * Keyed by type and id joined by "_", e.g. "CONTRIB_BY_CLIP_42", since an enum's toString is
	 * its name.
	 */
	final Map<String, CardLink> links = new HashMap<>();

	public ContribManagers(ZhiyueApi api, CardMetaBuilder cardMetaBuilder) {
		this.api = api;
		this.cardMetaBuilder = cardMetaBuilder;
	}

	public synchronized CardLink getData(ContribType type, String id) {
		return links.get(type + "_" + id);
	}

	public CardLink getNew(ContribType type, String id, ExcuteType excuteType) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// A null cursor asks for the first page.
		ClipItemPage page = api.getContribs(type.name(), id, null, excuteType);
		CardLink link = new CardLink(id);
		if (page != null)
			fill(link, page, id);
		// Always replaces the held list, with an empty one when no page came back.
		synchronized (this) {
			links.put(type + "_" + id, link);
		}
		return link;
	}

	/** The number of posts added, or -1 when the list is not loaded or has no more. */
	public int getMore(ContribType type, String id) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		CardLink link = getData(type, id);
		// A "-1" cursor means the server has no more pages. A missing link means getNew was never
		// called for this list.
		if (link == null || link.getNext() == null || link.getNext().equals("-1"))
			return -1;
		ClipItemPage page = api.getContribs(type.name(), id, link.getNext(), ExcuteType.REMOTE_ONLY);
		synchronized (this) {
			int before = link.atomSize();
			if (page != null)
				fill(link, page, id);
			// 0 when no page came back.
			return link.atomSize() - before;
		}
	}

	private void fill(CardLink link, ClipItemPage page, String id) {
		CardMetaBuilder.Result result = cardMetaBuilder.buildClipAndArticles(page, id, true, null);
		// Head lines are taken only from the first page.
		if (link.size() == 0)
			link.setHeadLines(result.getHeadLines());
		link.append(cardMetaBuilder.buildCardMetaList(result.getClip(), result.getArticles()));
		// Each page replaces the cursor used by the next getMore.
		link.setNext(page.getNext());
	}

	public synchronized void removeContribByUser(String userId) {
		// userId must not be null, since equals is called on it.
		for (CardLink link : links.values())
			for (CardMetaAtom atom : link.atoms())
				if (atom.getArticle() != null && userId.equals(atom.getArticle().getCreater()))
					link.removeAtom(atom.getAtomId());
	}

	/** Drops a deleted post (its atom id is its item id) from every list. */
	public synchronized void removeItem(String itemId) {
		for (CardLink link : links.values())
			link.removeAtom(itemId);
	}

	public synchronized void clear() {
		links.clear();
	}
}
