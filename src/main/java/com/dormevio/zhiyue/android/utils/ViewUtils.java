package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;

public class ViewUtils {

	/** The screen's loading view (id loading_field); a centred spinner is added if the layout has none. */
	public static View getLoadingField(Activity activity) {
		// Looked up on each call, so a spinner added earlier is found again rather than added
		// twice.
		View loading = activity.findViewById(R.id.loading_field);
		if (loading == null) {
			loading = new ProgressBar(activity);
			// The id lets later lookups and hideLoadingField find this spinner. Gravity.CENTER
			// takes effect through FrameLayout params on the content view.
			loading.setId(R.id.loading_field);
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(loading,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		return loading;
	}

	public static void hideLoadingField(Activity activity) {
		View loading = activity.findViewById(R.id.loading_field);
		if (loading != null) {
			// The animation is cleared first; otherwise it can keep the view drawn after GONE.
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
		}
	}

	/** Hides (or with hide false, shows) the soft keyboard for the view. */
	public static void hideSoftInputMode(View view, Context context, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no input service there is nothing to do.
		if (imm == null)
			return;
		// Hiding only needs the window token. Showing acts on the view itself, which must have
		// focus.
		if (hide)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		else
			imm.showSoftInput(view, 0);
	}

	/** Makes the list as tall as all its rows, for a list inside a scrolling view. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		// Each row is measured unconstrained, so it takes its natural height.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no recycled view builds a fresh row for every item.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50px with a 2px divider give 154.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Opens the dialer with the number ("tel:..."). */
	public static void startTelephone(Activity activity, String tel) {
		// tel must carry the tel: scheme. ACTION_DIAL only opens the dialer; no call is placed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
	}
}
