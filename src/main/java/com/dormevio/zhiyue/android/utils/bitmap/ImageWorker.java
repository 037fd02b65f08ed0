package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads bitmaps off the main thread into ImageViews. An ImageView shows the result of the last
 * query made for it only; bitmaps loaded here are the ones recycleImageViewChilds recycles.
 */
public abstract class ImageWorker {
	/**
	 * Weak keys let a bitmap held nowhere else drop out. Only bitmaps in this set are recycled by
	 * recycleImageViewChilds.
	 */
	static final Set<Bitmap> loaded = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>()));
	/**
	 * Holds the last query per view. Weak keys keep a view that has left the screen from being
	 * held here.
	 */
	static final Map<ImageView, ImageQuery> pending = new WeakHashMap<ImageView, ImageQuery>();

	boolean exitTasksEarly;

	public static class ImageQuery {
		final String key; // the url, or the path of a local file
		final boolean local;
		final int reqWidth;
		final int reqHeight;
		final boolean cropped;
		/**
		 * Weak, so a pending load doesn't keep a closed screen's view alive.
		 */
		final WeakReference<ImageView> imageView;
		final Callback callback;

		public ImageQuery(String key, boolean local, int reqWidth, int reqHeight, boolean cropped, ImageView imageView, Callback callback) {
			this.key = key;
			this.local = local;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.cropped = cropped;
			this.imageView = new WeakReference<ImageView>(imageView);
			this.callback = callback;
		}

		public int getReqWidth() {
			return reqWidth;
		}

		public int getReqHeight() {
			return reqHeight;
		}

		public static abstract class Callback {
			/** Called last, with null when nothing could be loaded. */
			public abstract void handle(ImageQuery query, Bitmap bitmap);

			/** Called before the bitmap is put in the view. */
			public void onGetBitmap(Bitmap bitmap, ImageQuery query, ImageView imageView) {
			}
		}
	}

	public interface Download2LocalCallback {
		void handle(boolean isSuccess, String url, File fileTobeLoaded);
	}

	/** While true (the screen is paused), queued loads are dropped without a callback. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	protected abstract Bitmap processBitmap(ImageQuery query) throws Exception;

	protected void load(final ImageQuery query) {
		ImageView view = query.imageView.get();
		// Replaces any earlier query for the view, so an older result arriving later is thrown
		// away.
		if (view != null)
			pending.put(view, query);
		// The thread pool lets several images load at once instead of one after another on the
		// serial default executor.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Checked only when the task starts; a load already running still finishes.
				if (exitTasksEarly)
					return null;
				try {
					Bitmap bitmap = processBitmap(query);
					if (bitmap != null && query.cropped) {
						Bitmap round = ImageResizer.getCroppedBitmap(bitmap);
						if (round != null) {
							// The uncut source is recycled once the circle is made. If the cut
							// fails, the uncut bitmap is kept.
							bitmap.recycle();
							bitmap = round;
						}
					}
					return bitmap;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// If the view was already collected, the stale check is skipped, and the callback
				// still runs.
				ImageView view = query.imageView.get();
				if (view != null) {
					if (pending.get(view) != query) {
						// the view was given another image meanwhile
						if (bitmap != null)
							bitmap.recycle();
						return;
					}
					pending.remove(view);
				}
				// While paused, a failed or skipped load ends with no callback. A loaded bitmap is
				// still shown.
				if (exitTasksEarly && bitmap == null)
					return;
				if (bitmap != null) {
					// Only bitmaps registered here are recycled later by recycleImageViewChilds.
					loaded.add(bitmap);
					if (view != null) {
						if (query.callback != null)
							query.callback.onGetBitmap(bitmap, query, view);
						view.setImageBitmap(bitmap);
					}
				}
				if (query.callback != null)
					query.callback.handle(query, bitmap);
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Empties every ImageView under view and recycles the bitmaps that were loaded here. */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable d = imageView.getDrawable();
			// With the pending query gone, a load still running recycles its result instead of
			// showing it.
			pending.remove(imageView);
			if (d instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				// The drawable is detached before the recycle, so the view doesn't draw a recycled
				// bitmap.
				imageView.setImageDrawable(null);
				// Bitmaps not loaded here are left alone. remove also prevents a second recycle.
				if (bitmap != null && loaded.remove(bitmap))
					bitmap.recycle();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				recycleImageViewChilds(group.getChildAt(i));
		}
	}

	/** Empties the ImageViews under view that still show a recycled bitmap; true if any did. */
	public static boolean hasRecycledImageViewChilds(View view) {
		boolean found = false;
		if (view instanceof ImageView) {
			Drawable d = ((ImageView) view).getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null && ((BitmapDrawable) d).getBitmap().isRecycled()) {
				((ImageView) view).setImageDrawable(null);
				found = true;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// |= visits every child rather than stopping at the first found.
			for (int i = 0; i < group.getChildCount(); i++)
				found |= hasRecycledImageViewChilds(group.getChildAt(i));
		}
		return found;
	}
}
