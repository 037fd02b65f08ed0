/*
 * Turns touches into zoom and pan calls on ImageViewTouchBase. A ScaleGestureDetector handles
 * pinches, and a GestureDetector handles taps, double taps and drags, but only while no pinch is
 * in progress. The zoom level itself is kept in the base class and read back through getScale.
 */
package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageViewTouchBase driven by touch: pinch to zoom, double tap to zoom in or back, drag to move
 * a zoomed image, and a listener for a single tap.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	OnImageViewTouchSingleTapListener singleTapListener;
	final GestureDetector gestureDetector;
	final ScaleGestureDetector scaleDetector;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null)
					singleTapListener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 returns to the layout scale, and a double tap at 1 zooms to 2
				// around the tapped point; for example, a double tap at 3.5 goes back to 1.
				zoomTo(getScale() > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At scale 1 the image sits in its layout, so a drag does not move it.
				if (getScale() <= 1f)
					return false;
				// GestureDetector reports the distance as the previous position minus the current
				// one, so both values are negated to make the image follow the finger.
				panBy(-dx, -dy);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the change since the previous scale event, so it multiplies
				// the current scale; zoomTo then clamps the result to the range 1 to MAX_SCALE.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		singleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The scale detector sees every event first, and the gesture detector is skipped during a
		// pinch so that two-finger motion is not also read as a drag or a tap.
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		// A zoomed image keeps the drag to itself instead of turning the page.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		// Returning true consumes the down event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
