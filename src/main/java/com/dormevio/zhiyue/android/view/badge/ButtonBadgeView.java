package com.dormevio.zhiyue.android.view.badge;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;

/** A badge shown on a button (or any text view): the count, hidden at 0. */
public class ButtonBadgeView implements BadgeRefreshable {
	final TextView view;

	public ButtonBadgeView(TextView view) {
		this.view = view;
	}

	public TextView getView() {
		return view;
	}

	@Override
	public void refresh(int count) {
		// Counts over 99 read "99+", e.g. 150 shows "99+". A count of 0 or below hides the view.
		view.setText(count > 99 ? "99+" : String.valueOf(count));
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
