package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory.Type;

/**
 * Ties badge views to counts. A view is registered while it is attached to a window, and a view
 * that is bound again (a recycled row) drops its earlier count.
 */
public class BadgeRegister {

	public static void registerMenuItemBadge(Context context, ViewGroup row, ClipMeta clipMeta) {
		TextView badge = (TextView) row.findViewById(R.id.badge);
		if (badge == null) {
			// A row without a badge view gets one appended, so a reused row keeps the badge it
			// already has.
			badge = (TextView) View.inflate(context, R.layout.badge, null);
			row.addView(badge);
		}
		register(context, row, new ButtonBadgeView(badge), Type.CLIP, clipMeta.getId());
	}

	public static void registerChattingTaskItem(Context context, ButtonBadgeView badgeView, String taskId) {
		register(context, badgeView.getView(), badgeView, Type.CHATTING, taskId);
	}

	public static void resisterUserCenterMessage(Context context, TextView countView) {
		register(context, countView, new ButtonBadgeView(countView), Type.USER_MSG, "-1");
	}

	static void register(Context context, View view, BadgeRefreshable refreshable, Type type, String listId) {
		// The tag holds the binding from the view's earlier bind. It is removed and detached
		// first, so a recycled row stops getting the old list's counts.
		Binding old = (Binding) view.getTag(R.id.badge);
		if (old != null) {
			view.removeOnAttachStateChangeListener(old);
			old.onViewDetachedFromWindow(view);
		}
		Binding binding = new Binding((ZhiyueApplication) context.getApplicationContext(), refreshable, type, listId);
		view.setTag(R.id.badge, binding);
		view.addOnAttachStateChangeListener(binding);
		// An attached view registers now, because no attach event will come for it. A detached
		// view only shows the stored count until it attaches.
		if (view.isAttachedToWindow())
			binding.onViewAttachedToWindow(view);
		else
			refreshable.refresh(binding.app.getBadgeTypeTree().getCount(type, listId));
	}

	/**
	 * Adds the refreshable to the app while the view is attached and removes it on detach. One
	 * Binding is kept per view under the badge tag.
	 */
	static class Binding implements View.OnAttachStateChangeListener {
		final ZhiyueApplication app;
		final BadgeRefreshable refreshable;
		final Type type;
		final String listId;
		boolean added;

		Binding(ZhiyueApplication app, BadgeRefreshable refreshable, Type type, String listId) {
			this.app = app;
			this.refreshable = refreshable;
			this.type = type;
			this.listId = listId;
		}

		@Override
		public void onViewAttachedToWindow(View v) {
			// The added flag keeps adds and removes paired, so repeated events or the forced
			// detach in register never add or remove twice.
			if (!added) {
				added = true;
				app.addBadgeUpdateRefreshable(refreshable, type, listId);
			}
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			if (added) {
				added = false;
				app.removeBadgeUpdateRefreshable(refreshable, type, listId);
			}
		}
	}
}
