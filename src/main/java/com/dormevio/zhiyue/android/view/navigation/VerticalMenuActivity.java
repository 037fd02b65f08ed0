package com.dormevio.zhiyue.android.view.navigation;

import com.dormevio.zhiyue.android.R;

/** The cube menu as one column of entries. */
public class VerticalMenuActivity extends GridMenuActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.menu_vertical;
	}

	@Override
	protected int getItemLayoutId() {
		// The single column uses the same row layout as the side menu.
		return R.layout.menu_item;
	}
}
