package com.dormevio.zhiyue.android.view.navigation;

import com.dormevio.zhiyue.android.R;

/** The cube menu split in two columns of wide entries, under a head line. */
public class SplitMenuWithHeadLineActivity extends GridMenuActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.menu_split;
	}

	@Override
	protected int getItemLayoutId() {
		// The wide entries use the side menu's row layout instead of the grid item.
		return R.layout.menu_item;
	}
}
