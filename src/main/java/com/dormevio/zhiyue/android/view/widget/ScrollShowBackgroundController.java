package com.dormevio.zhiyue.android.view.widget;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pulling the scroll body down while it is at its top stretches the header (intro) by up to half
 * the screen width: the background grows with it and the image laid over it (scrollImg) fades, so
 * more of the background shows. Letting go springs the header back.
 */
public class ScrollShowBackgroundController {

	final View body;
	final View scrollImg;
	final View background;
	final View intro;
	int baseHeight, maxPull, pull;
	float downY = -1;

	public ScrollShowBackgroundController(View body, View scrollImg, View background, View intro) {
		this.body = body;
		this.scrollImg = scrollImg;
		this.background = background;
		this.intro = intro;
	}

	public void start(int screenWidth) {
		// At least 1, so pull / maxPull never divides by zero; a width of 1080 allows a pull of
		// 540.
		maxPull = Math.max(1, screenWidth / 2);
		body.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// No down was seen since the last up, so this move becomes the start.
					if (downY < 0)
						downY = event.getY();
					// Halved, so the header stretches at half the finger's speed: 100 px of drag
					// pulls 50.
					int dy = (int) ((event.getY() - downY) / 2);
					// Only at the top of the body and only downward; otherwise the body scrolls as
					// usual.
					if (v.getScrollY() == 0 && dy > 0) {
						// The natural height is taken on the first pulled move, before setPull
						// changes it.
						if (pull == 0)
							baseHeight = intro.getHeight();
						setPull(Math.min(dy, maxPull));
						// Consumed, so the body does not scroll while the header stretches.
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
		// With nothing stretched there is nothing to animate.
		if (pull <= 0)
			return;
		ValueAnimator animator = ValueAnimator.ofInt(pull, 0);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPull((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	void setPull(int pull) {
		this.pull = pull;
		ViewGroup.LayoutParams lp = intro.getLayoutParams();
		if (lp != null) {
			// At 0 the height goes back to WRAP_CONTENT, not to the captured base, so later
			// content can still resize the header.
			lp.height = pull == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : baseHeight + pull;
			intro.requestLayout();
		}
		// share runs from 0 to 1: at maxPull the image is fully transparent and the background is
		// 1.5 times its size.
		float share = (float) pull / maxPull;
		scrollImg.setAlpha(1f - share);
		background.setScaleX(1f + share / 2);
		background.setScaleY(1f + share / 2);
	}
}
