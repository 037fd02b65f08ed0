/*
 * Shows the app's clips as a grid of menu entries once the essential data has loaded. onCreate
 * sets the layout and title, builds a MenuAction with login request codes 801 to 807, and asks
 * LoadingEssentialDialog to load. On success, fill sets an AbstractMenuAdapter over
 * MainMenuController.menuClips. On failure, the screen shows a notice and finishes. onResume
 * refills the grid when the application flags the menu as stale, then clears the flag. Subclasses
 * change only the two layout ids.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;

/** The main screen of a cube app: the app's clips as a grid of entries. */
public class GridMenuActivity extends FrameActivity {
	/**
	 * Request codes run from REQUEST_BASE+1 to +7, that is 801 to 807, which differ from the side
	 * menu's 901 to 907.
	 */
	static final int REQUEST_BASE = 800;

	ZhiyueApplication application;
	MenuAction menuAction;

	protected int getLayoutId() {
		return R.layout.menu_grid;
	}

	protected int getItemLayoutId() {
		return R.layout.menu_grid_item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		application = (ZhiyueApplication) getApplication();
		((TextView) findViewById(R.id.header_title)).setText(application.getAppChName());
		// The argument order must match MenuAction's constructor: 801 chatting, 802 tougao, 803
		// publish, 804 member center, 805 clip login, 806 member-system clip login, 807 order.
		menuAction = new MenuAction(this, new Reloader(this), REQUEST_BASE + 1, REQUEST_BASE + 2, REQUEST_BASE + 3, REQUEST_BASE + 4,
				REQUEST_BASE + 5, REQUEST_BASE + 6, REQUEST_BASE + 7);
		LoadingEssentialDialog.checkAndLoad(this, new LoadingEssentialDialog.Callback() {
			@Override
			public void onLoadingFinished(boolean isSuccess) {
				if (isSuccess) {
					fill();
				} else {
					notice(R.string.splash_load_failed);
					finish();
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// menuAction is set in onCreate, which always runs before onPostCreate.
		MainActivityFactory.openNotice(this, menuAction);
	}

	void fill() {
		((AbsListView) findViewById(R.id.menu_grid)).setAdapter(new AbstractMenuAdapter(this, MainMenuController.menuClips(this), menuAction) {
			@Override
			protected int getItemLayout() {
				return getItemLayoutId();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This can fill the grid before the loading callback does. menuClips then gives an empty
		// list rather than failing.
		if (application.needRefreshMainMenu()) {
			fill();
			// The flag is cleared only after refilling, so later resumes don't rebuild the adapter
			// again.
			application.setNeedRefreshMainMenu(false);
		}
	}
}
