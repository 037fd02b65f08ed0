package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/** The events of one main list, which the frame and the list's views send. */
public abstract class IMainFrameEvent {

	/** Ends the list's loads and clears it; sameShowType keeps its rows' kind. */
	public abstract void destroy(boolean sameShowType);

	/**
	 * Sent when an opened article returns any result other than canceled.
	 */
	public abstract void onArticleStatChanged();

	/**
	 * Sent on a tap of a card row or of a head line page.
	 */
	public abstract void gotoArticle(CardMetaAtom atom);

	public abstract void loadMore();

	/** sameShowType: the list keeps its rows; remote: from the server, else the local copy first. */
	public abstract void load(boolean sameShowType, boolean remote);

	/** menualRefresh: asked by the user (the list shows it refreshing, which loads). */
	public abstract void refresh(boolean menualRefresh);
}
