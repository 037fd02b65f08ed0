/*
 * Drives one list-style main frame by sending its load, load-more and refresh requests to a
 * card-link fetcher and routing each callback's result into the list view controller. Every fetch
 * is keyed by the frame's meta (private flag, show type, data type, clip id, tag, user id). Each
 * fetch calls context.onBeginLoading, and every handle and onCancelled path calls onEndLoading and
 * stops the matching refresh or load-more indicator. Each outcome is reported as a feed-load stat
 * string, and a failure that carries a non-blank message is also shown to the user as a notice.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.slidingmenu.lib.SlidingMenu;

public class MainListFrameEvent extends IMainFrameEvent {

	private static final String TAG = "MainListFrameEvent";

	/**
	 * Shared by load, loadMore and refresh; each call passes the same meta-derived query fields to
	 * it.
	 */
	private final CardLinkFetcher dataFetcher;
	/**
	 * Source of every query field and of the clip id whose badge is cleared after a successful
	 * load or refresh.
	 */
	private final MainMeta metaData;

	private final MainListViewController mainListViewController;
	private final MainFrameContext context;

	public MainListFrameEvent(SlidingMenu slidingMenu,
			CardLinkFetcher dataFetcher, MainMeta metaData,
			MainFrameContext context, ViewGroup root, IMainFrameStatus status,
			int defaultTouchModel, int headLineTouchModel) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		// The controller receives this event object, so it holds a reference back to these
		// handlers.
		this.mainListViewController = new MainListViewController(context,
				metaData, slidingMenu, this, status, root, defaultTouchModel,
				headLineTouchModel);
	}

	/**
	 * 设置默认的可触摸方式
	 * 
	 * @param touchMode
	 *            可触摸方案
	 */
	public void setDefaultTouchModel(int touchMode) {
		mainListViewController.setDefaultTouchModel(touchMode);
	}

	@Override
	public void destroy(boolean sameShowType) {
		// Stops any running refresh or load-more indicator before clearing, so no spinner survives
		// the frame; sameShowType is passed through to decide how clear behaves.
		if (mainListViewController.isRefreshing()) {
			mainListViewController.onRefreshComplete();
		}
		if (mainListViewController.isLoadingMore()) {
			mainListViewController.onLoadMoreComplete();
		}
		mainListViewController.clear(sameShowType);
	}

	@Override
	public void onArticleStatChanged() {
		// Redraws the current rows without replacing data, e.g. after an article's read or like
		// state changes.
		mainListViewController.notifyDataSetChanged();
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		context.gotoArticle(atom, metaData);
	}

	@Override
	public void loadMore() {
		// Paired with onEndLoading in both handle and onCancelled below, so the loading state is
		// released on every outcome.
		context.onBeginLoading();

		// 开始加载
		dataFetcher.loadMore(metaData.privated, metaData.showType,
				metaData.dataType, metaData.clipId, metaData.getTag(),
				new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						// The query argument is not used; the controller is only told that data is
						// being fetched.
						mainListViewController.setLoadingData();
					}

					@Override
					public void handle(CardLink cardLink, int more,
							Exception exception) {
						Log.d(TAG, "loadMore:handle()");
						// Runs before the result is checked, so the footer indicator stops on
						// success, null result and exception alike.
						mainListViewController.onLoadMoreComplete();
						context.onEndLoading();
						if (exception == null) {
							Log.d(TAG, "loadMore:handle() no exception");
							if (cardLink != null) {
								Log.d(TAG,
										"loadMore:handle() cardlink is not null, newCount = "
												+ more);
								// Rows are appended (last argument false) only when more is
								// positive; with more = 0 the list is left as is but the load is
								// still recorded as a success.
								if (more > 0) {
									mainListViewController
											.notifyDataSetChanged(cardLink,
													metaData.showType, false);
								}
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more success");
							} else {
								Log.d(TAG,
										"loadMore:handle() cardlink is null");
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more unkwon error");
							}
						} else {
							Log.d(TAG, "loadMore:handle() has exception, e = "
									+ exception.getMessage());
							// A blank or null message is never shown to the user; only the stat
							// records that the failure had no text.
							if (StringUtils.isNotBlank(exception.getMessage())) {
								Notice.notice(context.getContext(),
										exception.getMessage());
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more failed "
												+ exception.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						Log.d(TAG, "list:loadMore:onCancelled()");
						mainListViewController.onLoadMoreComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load more cancelled");
					}
				}, metaData.getUserId());
	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// The pull-down indicator is shown before loading starts, and onRefreshComplete in the
		// callback hides it again.
		mainListViewController.setRefreshingView();
		context.onBeginLoading();

		// 开始加载
		dataFetcher.loadNew(remote, metaData.privated, metaData.showType,
				metaData.dataType, metaData.clipId, metaData.getTag(),
				new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						mainListViewController.setLoadingData();
					}

					@Override
					public void handle(CardLink cardLink, int more,
							Exception exception) {
						Log.d(TAG, "list get new, " + metaData.dataType);
						Log.d(TAG, "sameShowType = " + sameShowType);
						mainListViewController.onRefreshComplete();
						context.onEndLoading();
						if (exception == null) {
							// send a broadcast to clear new and remove the
							// m-new mark
							Log.d(TAG, "list get new, no exception");
							if (cardLink != null) {
								Log.d(TAG,
										"list get new, cardLink size = "
												+ cardLink.atomSize());
								Log.d(TAG, "sameShowType = " + sameShowType);

								// Clears the clip's new-item badge 10 ms later; the Handler is
								// bound to the calling thread's Looper, so this must run on a
								// thread that has one.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										BadgeBroadcast.clearAppClip(
												context.context,
												metaData.clipId);
									}
								}, 10L);

								// With the same show type, the new rows are merged into the
								// existing list (last argument true); with a different type,
								// setData replaces the contents. Both branches then refresh the
								// last-update label.
								if (sameShowType) {
									mainListViewController
											.notifyDataSetChanged(cardLink,
													metaData.showType, true);
									mainListViewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
								} else {
									mainListViewController.setData(cardLink,
											metaData.showType);

									mainListViewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
								}
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(), "load success");
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load unkwon error");
								Log.d(TAG, "list get new, cardLink null");
							}
						} else {
							Log.d(TAG, "list get new, got exception");
							// As in loadMore, the exception text is shown only if it is not blank.
							if (StringUtils.isNotBlank(exception.getMessage())) {
								Notice.notice(context.getContext(),
										exception.getMessage());
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed " + exception.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						Log.d(TAG, "list:load:onCancelled()");
						mainListViewController.onRefreshComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load cancelled");
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		Log.d(TAG, "list refresh");
		// A manual refresh only puts the controller into its refreshing state; this branch issues
		// no fetch and does not touch the context's loading state.
		if (menualRefresh) {
			Log.d(TAG, "list refresh : menualRefresh");
			mainListViewController.setRefreshing();
		} else {
			context.onBeginLoading();

			// 开始刷新
			Log.d(TAG, "list refresh : not menualRefresh");
			// An automatic refresh always asks the remote source, unlike load, whose remote flag
			// comes from the caller.
			dataFetcher.loadNewRemote(metaData.privated, metaData.showType,
					metaData.dataType, metaData.clipId, metaData.getTag(),
					new CardLinkFetcher.Callback() {

						@Override
						public void beforeLoad(CardLinkFetcher.Query query) {
							mainListViewController.setLoadingData();
						}

						@Override
						public void handle(CardLink cardLink, int more,
								Exception exception) {
							context.onEndLoading();
							mainListViewController.onRefreshComplete();
							if (exception == null) {
								// On success the rows are merged with the same flag true as a
								// same-type load, and the badge is cleared at once instead of
								// through a delayed post.
								if (cardLink != null) {
									mainListViewController.notifyDataSetChanged(
											cardLink, metaData.showType, true);
									mainListViewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());

									// clear new badge
									BadgeBroadcast.clearAppClip(context.context,
											metaData.clipId);
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh success");
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh unkown error");
								}
							} else {
								// Failure handling matches load and loadMore: a notice only for a
								// non-blank message, and a stat in either case.
								if (StringUtils.isNotBlank(exception
										.getMessage())) {
									Notice.notice(context.getContext(),
											exception.getMessage());
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh failed "
													+ exception.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh failed, no exception msg");
								}
							}
						}

						@Override
						public void onCancelled() {
							// Cancellation releases both the refresh indicator and the context
							// loading state, the same as the handle path.
							mainListViewController.onRefreshComplete();
							context.onEndLoading();

							ZhiyueEventTrace.feedLoadStat(context.getContext(),
									"refresh cancelled");
						}
					}, metaData.getUserId());
		}
	}

}
