/*
 * Each load is described by a Query and run by a Fetcher task kept in the shared fetcher field,
 * which start replaces after cancelling any unfinished one. fetch chooses the source by dataType:
 * MYLIKE_FEED and FEED use their single managers, and any other type uses the ClipItemManager of
 * the query's clipId. The more count travels back through a one-element array, filled in the
 * background and read in onPostExecute.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ClipItemManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

/**
 * Loads the cards of the main list in the background: the liked articles (MyLikedManager), the
 * user feed (UserFeedManager) or a clip (ClipItemManager), by the data type. Only one load runs
 * at a time; a new one cancels the one before, whose callback then gets onCancelled.
 */
public class CardLinkFetcher {

	public interface Callback {
		void beforeLoad(Query query);

		/** more: for a load-more the count of cards added (-1: no more pages), else the card count */
		void handle(CardLink cardLink, int more, Exception exception);

		void onCancelled();
	}

	/** What one load asks for. */
	public static class Query {
		/**
		 * True for a load-more, which is always remote because loadMore passes remote as true.
		 */
		public final boolean more;
		public final boolean remote;
		public final boolean privated;
		public final CardLink.ShowType showType;
		public final IReLoadableMainActivity.DataType dataType;
		public final String clipId;
		public final String tag;
		public final String userId;

		Query(boolean more, boolean remote, boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType dataType,
				String clipId, String tag, String userId) {
			this.more = more;
			this.remote = remote;
			this.privated = privated;
			this.showType = showType;
			this.dataType = dataType;
			this.clipId = clipId;
			this.tag = tag;
			this.userId = userId;
		}
	}

	final ZhiyueModel zhiyueModel;
	Fetcher fetcher;

	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadNew(boolean remote, boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType dataType,
			String clipId, String tag, Callback callback, String userId) {
		start(new Query(false, remote, privated, showType, dataType, clipId, tag, userId), callback);
	}

	public void loadNewRemote(boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType dataType, String clipId,
			String tag, Callback callback, String userId) {
		loadNew(true, privated, showType, dataType, clipId, tag, callback, userId);
	}

	public void loadMore(boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType dataType, String clipId,
			String tag, Callback callback, String userId) {
		start(new Query(true, true, privated, showType, dataType, clipId, tag, userId), callback);
	}

	/**
	 * Synchronized so the status check, the cancel and the field replacement happen as one step.
	 */
	private synchronized void start(Query query, Callback callback) {
		// A finished task is left alone; a pending or running one is cancelled, and the field is
		// replaced either way.
		if (fetcher != null && fetcher.getStatus() != android.os.AsyncTask.Status.FINISHED)
			fetcher.cancel(true);
		fetcher = new Fetcher(query, callback);
		fetcher.execute();
	}

	/**
	 * more is an out-parameter: only the load-more paths write it, with the manager's getMore
	 * result, and new loads leave it to the caller.
	 */
	private CardLink fetch(Query q, int[] more) throws Exception {
		if (q.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED) {
			// A load-more first asks the manager for more and then returns the manager's data
			// after that call, so these two calls must stay in this order.
			if (q.more) {
				more[0] = zhiyueModel.getMyLikedManager().getMore();
				return zhiyueModel.getMyLikedManager().getData();
			}
			return q.remote ? zhiyueModel.getMyLikedManager().getNewRemote() : zhiyueModel.getMyLikedManager().getNew();
		}
		if (q.dataType == IReLoadableMainActivity.DataType.FEED) {
			if (q.more) {
				more[0] = zhiyueModel.getUserFeedManager().getMore();
				return zhiyueModel.getUserFeedManager().getData();
			}
			return q.remote ? zhiyueModel.getUserFeedManager().getNewRemote() : zhiyueModel.getUserFeedManager().getNew();
		}
		// Any dataType other than the two feeds falls through to this clip path. showType and tag
		// are read only here, and userId only for its new loads.
		ClipItemManager manager = zhiyueModel.getClipItemManager(q.clipId);
		if (q.more) {
			more[0] = manager.getMore(q.showType, q.tag);
			return manager.getCardLink();
		}
		return q.remote ? manager.getNewRemote(q.userId, q.showType, q.tag) : manager.getNew(q.userId, q.showType, q.tag);
	}

	private class Fetcher extends AsyncTask<Void, Void, CardLink> {
		final Query query;
		final Callback callback;
		/**
		 * A one-slot array so that fetch, running in the background, can fill it in for
		 * onPostExecute.
		 */
		final int[] more = new int[1];
		Exception exception;

		Fetcher(Query query, Callback callback) {
			this.query = query;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			callback.beforeLoad(query);
		}

		@Override
		protected CardLink doInBackground(Void... params) {
			try {
				CardLink cardLink = fetch(query, more);
				// For a new load, more becomes the card count, e.g. 20 cards give 20. A load-more
				// keeps the count from getMore. A null result leaves 0.
				if (!query.more && cardLink != null)
					more[0] = cardLink.size();
				return cardLink;
			} catch (Exception e) {
				// The cause is kept in a field and null is returned, so handle gets null cards
				// along with the exception.
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(CardLink cardLink) {
			// Also reached on failure, with a null cardLink and the exception set.
			callback.handle(cardLink, more[0], exception);
		}

		@Override
		protected void onCancelled() {
			callback.onCancelled();
		}
	}
}
