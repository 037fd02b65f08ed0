package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.Button;

/**
 * A published order opened from a list of orders, to look at only.
 */
public class OrderListPreviewActivity extends OrderPlacePreviewActivity {

	@Override
	void initConfirm(Button confirm) {
		// Only to look at: the button is hidden, since nothing here can be placed.
		confirm.setVisibility(View.GONE);
	}

	/**
	 * False makes show() build a controller with nothing editable and no cart.
	 */
	@Override
	boolean canPlace() {
		return false;
	}
}
