package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is laid out by its DisplayType (the base matrix) and can then be zoomed
 * and moved by the user (the supplementary matrix). The image never leaves the view's bounds
 * while it is larger than them.
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** The image at its own size, centered. */
		NONE,
		/** Scaled to fit the view, up or down. */
		FIT_TO_SCREEN,
		/** Scaled down to fit when bigger than the view, else as NONE. */
		FIT_IF_BIGGER
	}

	/**
	 * The limit on the user's zoom, on top of the base layout.
	 */
	static final float MAX_SCALE = 4f;

	DisplayType displayType = DisplayType.FIT_IF_BIGGER;
	final Matrix baseMatrix = new Matrix();
	final Matrix suppMatrix = new Matrix();
	final Matrix displayMatrix = new Matrix();
	final float[] values = new float[9];

	public ImageViewTouchBase(Context context) {
		this(context, null);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		displayType = type;
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only on a size change, since the base layout depends on the view's size; this also drops
		// the user's zoom.
		if (changed)
			resetMatrix();
	}

	/** Lays the image out again by the display type and drops the user's zoom. */
	void resetMatrix() {
		Drawable d = getDrawable();
		suppMatrix.reset();
		baseMatrix.reset();
		float w = getWidth(), h = getHeight();
		// Before layout, or with no sized drawable, the base stays the identity.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// 2000x1000 in a 1000x1000 view gives min(0.5, 1) = 0.5: shown at 1000x500 and shifted
			// 250 down.
			float scale = Math.min(w / dw, h / dh);
			if (displayType == DisplayType.NONE || (displayType == DisplayType.FIT_IF_BIGGER && scale > 1))
				scale = 1;
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((w - dw * scale) / 2, (h - dh * scale) / 2);
		}
		applyMatrix();
	}

	void applyMatrix() {
		displayMatrix.set(baseMatrix);
		// Post-concat, so the user's zoom and pan act in view coordinates after the base layout.
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	/** The user's zoom: 1 is the display type's layout. */
	public float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only gets uniform scales and translations, so MSCALE_X is the zoom.
		return values[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// A relative factor: going from zoom 2 to 3 posts 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		// A zoom around a focus point can leave gaps at the edges, so the image is refitted.
		center();
	}

	public void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
	}

	/** Keeps the image on screen: centered on an axis where it is smaller than the view, else edge to edge. */
	void center() {
		Drawable d = getDrawable();
		if (d != null) {
			// The intrinsic bounds mapped through both matrices give the image's place on screen.
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			displayMatrix.set(baseMatrix);
			displayMatrix.postConcat(suppMatrix);
			displayMatrix.mapRect(rect);
			// The correction goes into suppMatrix, so the base layout stays as the display type
			// made it.
			suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		}
		applyMatrix();
	}

	static float shift(float start, float end, float size) {
		// It fits, so center it: size 1000 and an image at 0..600 give (1000 - 600) / 2 - 0 = 200.
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		// Larger than the view with a gap at the start, so the start moves to the edge.
		if (start > 0)
			return -start;
		// Larger with a gap at the end, so the end moves to the edge; with no gap there is no
		// shift.
		return end < size ? size - end : 0;
	}
}
