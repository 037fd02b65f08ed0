/*
 * load(offset) is the only path to the server. It asks for PAGE comments of userId starting at
 * offset, replaces the adapter's list when offset is 0 and appends otherwise. It then decides from
 * the page size whether the footer may load more. At most one request is tracked in loading:
 * starting a new one cancels the old, and the load-more listener declines while one runs. Pull to
 * refresh and the first load start at 0; load more starts at the current row count.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user's comments (my_comment: the current user's, user_comment: userId's) in PersonalAdapter
 * rows, page by page from the server; pull to reload, the footer loads more.
 */
public class VipMessageActivity extends FrameActivity {
	/**
	 * Intent extra keys; the type travels as the enum's ordinal.
	 */
	static final String TYPE = "type", TITLE = "title", USER_ID = "userId";
	/**
	 * The page size asked for; a shorter page means the end has been reached.
	 */
	static final int PAGE = 20;

	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	PersonalAdapter adapter;
	String userId;
	AsyncTask<?, ?, ?> loading;

	public static void start(Activity activity, PersonalAdapter.Type type, String title, String userId) {
		activity.startActivity(new Intent(activity, VipMessageActivity.class).putExtra(TYPE, type.ordinal())
				.putExtra(TITLE, title).putExtra(USER_ID, userId));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);
		super.initSlidingMenu();
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		userId = getIntent().getStringExtra(USER_ID);
		// Without a user id the current user's comments are shown.
		if (userId == null)
			userId = zhiyueModel.getUserId();
		((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra(TITLE));
		listView = (LoadMoreListView) findViewById(R.id.msg_list);
		adapter = new PersonalAdapter(listView, new ArrayList<Object>(), getLayoutInflater(), this,
				application.createScopedImageFetcher(), application,
				PersonalAdapter.getType(getIntent().getIntExtra(TYPE, PersonalAdapter.Type.my_comment.ordinal())), null,
				new AudioPlayMap());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(0);
			}
		});
		// Loading more stays off until the first page shows there may be more.
		listView.setNoMoreData();
		load(0);
	}

	/** Loads the page that starts at offset: 0 replaces the list, more appends to it. */
	void load(final int offset) {
		if (loading != null)
			loading.cancel(true);
		listView.setLoadingData();
		loading = new ApiCall<Object[]>(findViewById(R.id.header_progress)) {
			@Override
			protected Object[] call() throws Exception {
				return zhiyueModel.getApi().getUserComments(userId, offset, PAGE);
			}

			@Override
			protected void done(Exception e, Object[] r) {
				// Cleared first so that the load-more listener set below can start a new request.
				loading = null;
				if (listView.isRefreshing())
					listView.onRefreshComplete();
				if (e != null) {
					Notice.notice(getActivity(), getString(R.string.error_query_msg_failed) + getString(R.string.char_colon) + e.getMessage());
					// On failure the footer is shut and the list is kept as it was, so a pull to
					// refresh is the way to retry.
					listView.setNoMoreData();
					return;
				}
				List<Object> page = new ArrayList<Object>(Arrays.asList(r));
				if (offset == 0)
					adapter.setList(page);
				else
					adapter.append(page);
				// For example, a first page of 20 rows sets a listener that loads from offset 20,
				// while a page of 7 rows ends loading.
				if (page.size() < PAGE) {
					listView.setNoMoreData();
				} else {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public boolean onLoadMore() {
							if (loading != null)
								return false;
							load(adapter.getCount());
							return true;
						}
					});
				}
			}
		}.start();
	}
}
