package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * A row that a swipe to the left moves aside to show its delete button, and a swipe to the right
 * moves back; a tap on a closed row is its click.
 */
public class MoveShowViewAnimation {

	public interface ClickCallback {
		void onClick(View v);
	}

	final int minDistance, moveAnim, backAnim, showAnim, goneAnim;
	final ClickCallback callback;
	float downX;
	boolean shown;

	/** minDistance: the swipe, in pixels, that opens or closes the row. */
	public MoveShowViewAnimation(int minDistance, int moveAnim, int backAnim, int showAnim, int goneAnim,
			View deleteButton, View moveArea, ClickCallback callback) {
		this.minDistance = minDistance;
		this.moveAnim = moveAnim;
		this.backAnim = backAnim;
		this.showAnim = showAnim;
		this.goneAnim = goneAnim;
		this.callback = callback;
		// a (re)bound row starts closed
		if (deleteButton != null)
			deleteButton.setVisibility(View.GONE);
		if (moveArea != null)
			moveArea.clearAnimation();
	}

	public boolean onTouch(View v, MotionEvent event, View deleteButton, View moveArea) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A swipe of at least minDistance to the left opens a closed row. For example, with
			// minDistance 40, an up 50 px left of the down opens it.
			if (dx <= -minDistance && !shown) {
				show(true, deleteButton, moveArea);
			} else if (dx >= minDistance && shown) {
				show(false, deleteButton, moveArea);
			} else if (Math.abs(dx) < minDistance) {
				if (shown)
					show(false, deleteButton, moveArea);
				else
					callback.onClick(v);
			}
			break;
		default:
			break;
		}
		// Taking ACTION_DOWN as well keeps the gesture's later events, ACTION_UP among them,
		// coming to this view.
		return true;
	}

	private void show(boolean show, View deleteButton, View moveArea) {
		shown = show;
		moveArea.startAnimation(AnimationUtils.loadAnimation(moveArea.getContext(), show ? moveAnim : backAnim));
		deleteButton.startAnimation(AnimationUtils.loadAnimation(deleteButton.getContext(), show ? showAnim : goneAnim));
		deleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
