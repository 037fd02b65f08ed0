package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small working replacement for the SlidingMenu library (not served by any registry here): a menu
 * behind the activity's content, which slides aside to show it, by a swipe (as the touch mode
 * allows) or by toggle. A tap on the moved content slides it back.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	final FrameLayout behind;
	final FrameLayout above;
	final int behindOffset;
	int touchModeAbove = TOUCHMODE_MARGIN;
	int side = 1; // 1: the menu is on the left and the content moves right; -1: the other way
	boolean menuShowing;
	boolean dragging;
	float downX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// this much of the content stays in sight while the menu shows
		behindOffset = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		side = mode == RIGHT ? -1 : 1;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	public View getMenu() {
		return behind.getChildCount() == 0 ? null : behind.getChildAt(0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Moves the activity's content above the menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored in this stub and the children of android.R.id.content are always
		// moved, unlike SlidingMenu, which for SLIDING_WINDOW moves the decor view's child, title
		// bar included.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		menuShowing = true;
		above.animate().translationX(side * openWidth()).setDuration(200);
	}

	public void showContent() {
		menuShowing = false;
		above.animate().translationX(0).setDuration(200);
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	int openWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	// how far a touch at x is from the edge that the menu opens from
	float fromEdge(float x) {
		return side > 0 ? x : getWidth() - x;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			// a tap on the moved content closes the menu
			return menuShowing && fromEdge(downX) >= openWidth();
		case MotionEvent.ACTION_MOVE:
			boolean allowed = menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN
					|| (touchModeAbove == TOUCHMODE_MARGIN && fromEdge(downX) < behindOffset / 2f);
			dragging = allowed && Math.abs(ev.getX() - downX) > 24 * getResources().getDisplayMetrics().density;
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (menuShowing && Math.abs(ev.getX() - downX) > 24 * getResources().getDisplayMetrics().density)
				dragging = true;
			if (dragging) {
				float open = (menuShowing ? openWidth() : 0) + side * (ev.getX() - downX);
				above.setTranslationX(side * Math.max(0, Math.min(openWidth(), open)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging && Math.abs(above.getTranslationX()) > openWidth() / 2f)
				showMenu();
			else
				showContent();
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
