/*
 * Drives a message screen with two pull-to-refresh lists, keyed "-1" and "3", each paired with its
 * own adapter. setType shows one list, binds its adapter and refresh listener, and loads the first
 * page when that adapter is empty. A single UserMessageLoader fetches pages, and a LoaderCallback
 * fills the current adapter and decides whether the footer offers more. Switching type first
 * cancels any running load and ends a pending refresh.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.AsyncTask.Status;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.UserMessageLoader;
import com.dormevio.zhiyue.android.view.ayncio.UserMessageLoader.Callback;
import com.dormevio.zhiyue.android.view.ayncio.UserMessageLoader.Result;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VipMessageCenterController {

	final static String TAG = "VipMessageCenterController";

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final Activity context;
	/**
	 * Both maps share the same type keys; getCurrListView and getCurrAdapter look up the current
	 * type, so a type outside these keys yields null.
	 */
	HashMap<String, LoadMoreListView> listViews = new HashMap<String, LoadMoreListView>();
	HashMap<String, VipMessageCenterAdapter> adapters = new HashMap<String, VipMessageCenterAdapter>();
	UserMessageLoader userMessageLoader;
	String type;
	final String userId;
	final CommentReservedView commentReservedView;
	final ProgressBar headerProgressBar;

	public VipMessageCenterController(ZhiyueApplication application,
			final Activity context, String userId,
			LoadMoreListView imessageAll,
			LoadMoreListView imessageComment, CommentReservedView commentReservedView, ProgressBar headerProgressBar) {
		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
		this.context = context;
		this.userId = userId;
		this.commentReservedView = commentReservedView;
		this.headerProgressBar = headerProgressBar;
		userMessageLoader = new UserMessageLoader(zhiyueModel);
		// Each adapter starts with an empty list, so the first setType to its type triggers a
		// load.
		listViews.put("-1", imessageAll);
		listViews.put("3", imessageComment);
		VipMessageCenterAdapter messageAdapterAll = new VipMessageCenterAdapter(
				imessageAll, new ArrayList<Message>(0), context,
				application.createScopedImageFetcher(), application, commentReservedView);
		VipMessageCenterAdapter messageAdapterComment = new VipMessageCenterAdapter(
				imessageComment, new ArrayList<Message>(0), context,
				application.createScopedImageFetcher(), application, commentReservedView);

		adapters.put("-1", messageAdapterAll);
		adapters.put("3", messageAdapterComment);

	}

	/**
	 * Returns true when the type is unchanged or its list and adapter exist, and false for a type
	 * with no list; in that case this.type is still changed and the old list stays hidden.
	 */
	public Boolean setType(final String type) {
		if (this.type != type) {
			// The old load and refresh are stopped before the type changes, because destoryLoading
			// and the callbacks act on whichever list is current.
			cancelTask();
			destoryLoading();
			if (getCurrListView() != null)
				getCurrListView().setVisibility(View.GONE);
			this.type = type;
			if (getCurrListView() != null && getCurrAdapter() != null) {
				getCurrListView().setVisibility(View.VISIBLE);
				getCurrListView().setAdapter(getCurrAdapter());
				getCurrListView().setOnRefreshListener(new OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ListView> refreshView) {
								// A pull during a running load starts no new one; it cancels the
								// load and closes the refresh indicator.
								if (!isDataLoading()) {
									getCurrListView().setNoMoreData();
									reloadMessages(ExcuteType.REMOTE_FIRST);
								} else {
									destroy();
								}
							}
						});
				// Only an empty adapter is loaded on a switch, so returning to a filled list keeps
				// its items without a new request.
				if (getCurrAdapter().getList().size() <= 0) {
					getCurrListView().setNoMoreData();
					reloadMessages(ExcuteType.REMOTE_FIRST);
				}
				return true;
			}
			return false;
		}
		return true;
	}

	private LoadMoreListView getCurrListView() {
		return listViews.get(type);
	}

	private VipMessageCenterAdapter getCurrAdapter() {
		return adapters.get(type);
	}

	private void reloadMessages(ExcuteType excuteType) {
		userMessageLoader.loadNew(userId, ExcuteType.REMOTE, type, new LoaderCallback(
				type));
	}

	/**
	 * With needMore, a load-more listener is installed that returns false and starts nothing while
	 * a load or pull-to-refresh is running; without it, the footer shows no more data.
	 */
	private void resetFooter(Boolean needMore) {
		if (needMore) {
			getCurrListView().setMore(new OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					if (!isDataLoading() && !isRefreshing()){
						userMessageLoader.loadMore(userId, type, new LoaderCallback(type));
						return true;
					}else{
						return false;
					}
				}
			});
		} else {
			getCurrListView().setNoMoreData();
		}
	}

	/**
	 * Needs a list for the current type, since it is dereferenced without a null check.
	 */
	private boolean isDataLoading() {
		return getCurrListView().isLoadingMore()
				|| (userMessageLoader != null && userMessageLoader.getStatus() != Status.FINISHED);
	}
	
	private boolean isRefreshing(){
		return (getCurrListView() != null) ? getCurrListView().isRefreshing() : false;
	}

	private void cancelTask() {
		if (userMessageLoader != null && userMessageLoader.getStatus() != Status.FINISHED) {
			userMessageLoader.cancel(true);
		}
	}

	private void destoryLoading() {
		if (isRefreshing()) {
			getCurrListView().onRefreshComplete();
		}
	}

	private void destroy() {
		cancelTask();
		destoryLoading();
	}

	class LoaderCallback implements Callback {

		final String type;

		public LoaderCallback(String type) {
			super();
			this.type = type;
		}

		@Override
		public void handle(ExcuteType type, Result result) {
			headerProgressBar.setVisibility(View.GONE);
			// Success needs a result with no exception; the badge is cleared and entries of type
			// max_invalid are dropped before display.
			if (result != null && result.e == null) {
				BadgeBroadcast.clearUserCenterMsg(context);
				List<Message> messages = result.UserMessages.getItems();
				for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
					Message msg = it.next();
					if (msg.getEnumType() == Message.MessageType.max_invalid) {
						it.remove();
					}
				}
				getCurrAdapter().setList(messages);
				if (getCurrAdapter().getList().size() > 0) {
					getCurrListView().getRefreshableView()
							.setSelection(0);
				}
				Boolean needMore = true;
				// A next marker of "-1" means there is no further page, e.g. next "-1" sets
				// needMore to false and the footer shows no more data.
				if (result.UserMessages.getNext().equals("-1"))
					needMore = false;
				resetFooter(needMore);
			} else {
				// The notice is the failure text, a colon and the exception message; a null result
				// shows the failure text alone.
				if (result != null && result.e != null) {
					Notice.notice(
							context,
							context.getString(R.string.error_query_msg_failed)
									+ context
											.getString(R.string.char_colon)
									+ result.e.getMessage());
				} else {
					Notice.notice(context,
							context.getString(R.string.error_query_msg_failed));
				}
			}
			// Runs on both paths, so a pull-to-refresh indicator is closed once the load ends.
			destoryLoading();
		}

		@Override
		public void onBeginLoad() {
			headerProgressBar.setVisibility(View.VISIBLE);
			getCurrListView().setLoadingData();
		}
	}
}
