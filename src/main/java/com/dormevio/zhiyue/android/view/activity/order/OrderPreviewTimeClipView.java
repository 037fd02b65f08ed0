package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.DateUtils;

/**
 * The time line of the order preview: when the order was published and, if it has one, until
 * when it takes orders. Hidden when not needed or without a time.
 */
public class OrderPreviewTimeClipView {
	final Activity activity;
	final boolean needTime;

	public OrderPreviewTimeClipView(Activity activity, boolean needTime) {
		this.activity = activity;
		this.needTime = needTime;
	}

	/** Times in milliseconds, -1 (or 0) for none. */
	public void initView(long startTime, long endTime, String contactPhone) {
		TextView text = (TextView) activity.findViewById(R.id.text_order_time);
		// No start time (0 or less) hides the whole line, even when there is an end time.
		if (!needTime || startTime <= 0) {
			text.setVisibility(View.GONE);
			return;
		}
		String s = activity.getString(R.string.order_time_start, DateUtils.dateFormat(startTime));
		// The end is added only when above 0.
		if (endTime > 0)
			s += "  " + activity.getString(R.string.order_time_end, DateUtils.dateFormat(endTime));
		text.setText(s);
		text.setVisibility(View.VISIBLE);
	}
}
