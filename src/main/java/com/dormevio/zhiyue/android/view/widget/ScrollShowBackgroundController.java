package com.dormevio.zhiyue.android.view.widget;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pulling the scroll body down while it is at its top opens the header window (scrollImg) wider,
 * showing more of the background behind it and fading the intro; letting go springs it back.
 */
public class ScrollShowBackgroundController {

	final View body;
	final View scrollImg;
	final View background;
	final View intro;
	int baseHeight, maxHeight;
	float downY = -1;

	public ScrollShowBackgroundController(View body, View scrollImg, View background, View intro) {
		this.body = body;
		this.scrollImg = scrollImg;
		this.background = background;
		this.intro = intro;
	}

	/** The background is as high as the screen is wide; the window shows half of it at rest. */
	public void start(int screenWidth) {
		baseHeight = screenWidth / 2;
		maxHeight = screenWidth;
		if (background != null && background.getLayoutParams() != null) {
			background.getLayoutParams().height = maxHeight;
			background.requestLayout();
		}
		setWindow(baseHeight);
		body.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (downY < 0)
						downY = event.getY();
					float pull = (event.getY() - downY) / 2;
					if (v.getScrollY() == 0 && pull > 0) {
						setWindow((int) Math.min(maxHeight, baseHeight + pull));
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					downY = -1;
					springBack();
					break;
				}
				return false;
			}
		});
	}

	void springBack() {
		int height = scrollImg.getLayoutParams().height;
		if (height <= baseHeight)
			return;
		ValueAnimator animator = ValueAnimator.ofInt(height, baseHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setWindow((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	void setWindow(int height) {
		if (scrollImg.getLayoutParams() == null)
			return;
		scrollImg.getLayoutParams().height = height;
		scrollImg.requestLayout();
		if (intro != null && maxHeight > baseHeight)
			intro.setAlpha(1f - (float) (height - baseHeight) / (maxHeight - baseHeight));
	}
}
