package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.slidingmenu.lib.SlidingMenu;

/** Puts the side menu (the app's clips) on a screen; its content slides over it. */
public class MenuSetter {
	final Activity activity;
	MainMenuController menuController;

	public MenuSetter(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		// By default a swipe anywhere on the content opens the menu.
		return initSlidingMenu(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/** touchModeAbove: where a swipe on the content opens the menu (SlidingMenu.TOUCHMODE_*). */
	public SlidingMenu initSlidingMenu(int touchModeAbove) {
		// Each call makes a new controller. getMenuController returns the last one made, or null
		// before any call.
		menuController = new MainMenuController(activity);
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setTouchModeAbove(touchModeAbove);
		menu.setMenu(menuController.getView());
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		return menu;
	}

	public MainMenuController getMenuController() {
		return menuController;
	}
}
