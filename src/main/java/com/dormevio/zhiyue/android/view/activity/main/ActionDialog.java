/*
 * Builds a dialog whose content is filled from an Adapter, with a thin divider between consecutive
 * items, and anchors its window to the top-right corner. It is meant to be built through create(),
 * which fills in the fields in order: inflater, root layout, content container, adapter. Only then
 * are the views added by start() and the window placed by setMarginTop(). A dialog made with the
 * constructor alone has a null root, so start() would add nothing.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

public class ActionDialog extends Dialog {

	ViewGroup root;
	ViewGroup contentRoot;
	Adapter adapter;
	LayoutInflater inflater;

	/**
	 * Supplies the item views; getView is called once for each index from 0 to getCount() - 1, in
	 * order.
	 */
	public static interface Adapter {
		public int getCount();

		public View getView(int idx);
	}

	public abstract class Action {

		/**
		 * 返回true表示事件已经处理不继续传递 否则不消费该事件
		 */
		abstract boolean onClick(View view);
	}

	public ActionDialog(Activity context, int theme) {
		super(context, theme);
	}

	/**
	 * The adapter must be assigned before start(), because start() reads it without a null check.
	 */
	public static ActionDialog create(Activity context, Adapter adapter) {
		ActionDialog dialog = new ActionDialog(context, R.style.common_dialog);
		dialog.inflater = context.getLayoutInflater();
		dialog.root = (ViewGroup) dialog.inflater.inflate(
				R.layout.dialog_clip_action, null);
		dialog.contentRoot = (ViewGroup) dialog.root.findViewById(R.id.root);
		dialog.setContentView(dialog.root);
		dialog.adapter = adapter;
		dialog.start();
		dialog.setMarginTop();
		return dialog;
	}

	/**
	 * Sets the window to wrap its content, with gravity top-right and y = 60, which is a pixel
	 * offset down from the top edge.
	 */
	public void setMarginTop() {
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.TOP | Gravity.RIGHT;
		wl.y = 60;
	}

	private void start() {
		if (root != null) {
			final DisplayMetrics dm = new DisplayMetrics();
			final WindowManager windowManager = (WindowManager) root
					.getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(dm);

			// With count 3 the container gets v0, divider, v1, divider, v2, which is five
			// children; a count of 0 adds nothing.
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				View view = adapter.getView(i);
				contentRoot.addView(view);
				if (i != count - 1) {
					ImageView spliter = createSpliter(dm);
					contentRoot.addView(spliter);
				}
				contentRoot.measure(0, 0);
			}
		}
	}

	private ImageView createSpliter(DisplayMetrics dm) {
		ImageView spliter = new ImageView(getContext());
		ViewGroup.LayoutParams params = spliter.getLayoutParams();
		// The divider height is one density unit truncated to whole pixels; for example, density
		// 2.0 gives 2 px and density 1.5 gives 1 px.
		int height = (int) dm.density;
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					height);
			spliter.setLayoutParams(params);
		} else {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = height;
		}
		spliter.setImageResource(R.color.comment_filter_border);
		return spliter;
	}
}
