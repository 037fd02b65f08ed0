package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh list with a footer that loads the next page: by a tap on the footer or when
 * the last row comes into view. The footer shows "more", "loading", or "no more" (the no-data
 * text while the list is empty).
 */
public class LoadMoreListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		/** Starts loading the next page; false when nothing was started. */
		boolean onLoadMore();
	}

	/**
	 * NONE hides the footer. LOADING is a first load, and LOADING_MORE a page started from the
	 * footer. Only MORE lets a new page start.
	 */
	enum State {
		NONE, MORE, LOADING, LOADING_MORE, NO_MORE
	}

	State state = State.NONE;
	OnLoadMoreListener onLoadMoreListener;
	String noDataText = "暂无数据";
	TextView footer;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		// 12 dp in pixels, e.g. 36 px at density 3.0.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added as not selectable, so list item clicks skip it. Taps still reach the footer's own
		// click listener.
		getRefreshableView().addFooterView(footer, null, false);
		// the inner list is made from the same attributes, a hidden outer list's visibility included
		getRefreshableView().setVisibility(View.VISIBLE);
		setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		// The footer stays hidden until setMore, setLoadingData or setNoMoreData is called.
		setState(State.NONE);
	}

	void loadMore() {
		// Only MORE starts a load, so taps and last-row events during a load or after the end do
		// nothing. If the listener returns false, the footer stays at MORE and can be tried again.
		if (state == State.MORE && onLoadMoreListener != null && onLoadMoreListener.onLoadMore())
			setState(State.LOADING_MORE);
	}

	void setState(State state) {
		this.state = state;
		footer.setVisibility(state == State.NONE ? View.GONE : View.VISIBLE);
		switch (state) {
		case MORE:
			footer.setText("点击加载更多");
			break;
		case LOADING:
		case LOADING_MORE:
			footer.setText("正在加载…");
			break;
		case NO_MORE:
			ListView list = getRefreshableView();
			// Rows minus headers and footers. With only the footer, e.g. a count of 1, this gives
			// 0 and the no-data text shows.
			boolean empty = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() <= 0;
			footer.setText(empty ? noDataText : "没有更多了");
			break;
		default:
			footer.setText("");
		}
	}

	public void setNoDataText(String text) {
		noDataText = text;
		// Rewrites the footer text at once only while it shows the end.
		if (state == State.NO_MORE)
			setState(State.NO_MORE);
	}

	/**
	 * Each call replaces the listener and sets the footer back to MORE.
	 */
	public void setMore(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
		setState(State.MORE);
	}

	public void setNoMoreData() {
		setState(State.NO_MORE);
	}

	public void setLoadingData() {
		setState(State.LOADING);
	}

	/** True from a started load-more until the footer is set again. */
	public boolean isLoadingMore() {
		return state == State.LOADING_MORE;
	}
}
