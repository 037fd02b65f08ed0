package com.dormevio.zhiyue.android.view.commen;

public class LoadMoreListView {

	public interface OnLoadMoreListener {
	}
}
