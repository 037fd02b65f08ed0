package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

/**
 * A published order to pick for a submission: its button hands the order's id back (RESULT_OK).
 */
public class OrderSelectPreviewActivity extends OrderListPreviewActivity {

	@Override
	void initConfirm(Button confirm) {
		confirm.setVisibility(View.VISIBLE);
		confirm.setText(R.string.order_select);
	}

	@Override
	void onConfirm() {
		// With no order loaded there is no id to hand back, so the screen stays open and sets no
		// result.
		if (item == null)
			return;
		// The liked state goes back with the id.
		setResult(RESULT_OK, OrderPreviewActivityFactory.buildIntentForResult(item.getId(), controller.getIsLiked()));
		super.finish();
	}
}
