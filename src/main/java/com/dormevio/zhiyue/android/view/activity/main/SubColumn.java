/*
 * Keeps a row of selectable tag entries above a content area. The first entry is always a fixed
 * "home" entry whose tag id is null. reset() rebuilds the row from a tag list, and it collapses
 * the layout to 0x0 when the list is empty. Single selection lives in lastTextView: the selected
 * entry is disabled and shows its border. A click moves that state to the clicked entry and passes
 * its id to the callback. The right image is shown only when the row is at least as wide as the
 * width given to reset().
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class SubColumn {
	protected TextView lastTextView = null;
	LayoutInflater inflater = null;
	private View allColumnTextView;
	protected RelativeLayout subColumnLayout = null;
	private boolean showSubColumnLayout = false;
	ViewGroup textViewRoot;
	Callback callback;
	ImageView rightImg;

	/**
	 * Attached to each entry's TextView as its view tag, linking the entry to its tag id and its
	 * border view.
	 */
	private class TagItem {
		String id;
		View viewBorder;

		public TagItem(String id, View viewBorder) {
			this.id = id;
			this.viewBorder = viewBorder;
		}
	}

	public SubColumn(LayoutInflater inflater, RelativeLayout subColumnLayout,
			ViewGroup textViewRoot, ImageView rightImg, Callback callback) {
		this.inflater = inflater;
		this.subColumnLayout = subColumnLayout;
		this.textViewRoot = textViewRoot;
		this.callback = callback;
		this.rightImg = rightImg;
		// The layout starts collapsed to zero size and is shown only once reset() receives a
		// non-empty list.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				0, 0);
		this.subColumnLayout.setLayoutParams(layoutParams);
		showSubColumnLayout = false;
		initAllColumnTextView();
	}

	/**
	 * For a null or empty list the row is cleared and collapsed, but only if it is showing now, so
	 * repeated empty resets do nothing.
	 */
	public void reset(List<ClipMeta.Tag> tags, int width) {
		if (tags == null || tags.size() <= 0) {
			if (showSubColumnLayout) {
				textViewRoot.removeAllViews();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						0, 0);
				subColumnLayout.setLayoutParams(layoutParams);
				showSubColumnLayout = false;
			}
			return;
		}
		// The same home view is re-added on every reset; clearing first detaches it, because
		// Android does not allow a view to be added while it still has a parent.
		textViewRoot.removeAllViews();
		if (!showSubColumnLayout) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			subColumnLayout.setLayoutParams(layoutParams);
			showSubColumnLayout = true;
		}
		// Each reset selects the home entry again, and the old tag views are dropped along with
		// their selection state.
		TextView allColumnTextView = (TextView) this.allColumnTextView
				.findViewById(R.id.sub_column_name);
		allColumnTextView.setEnabled(false);
		allColumnTextView.setClickable(false);
		this.allColumnTextView.findViewById(R.id.sub_column_border)
				.setVisibility(View.VISIBLE);
		lastTextView = allColumnTextView;
		textViewRoot.addView(this.allColumnTextView);
		for (ClipMeta.Tag tag : tags) {
			final View view = inflater.inflate(R.layout.sub_column_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.sub_column_name);
			textView.setText(tag.getName());
			TagItem tagItem = new TagItem(tag.getId(),
					view.findViewById(R.id.sub_column_border));
			textView.setTag(tagItem);
			textView.setOnClickListener(listener);
			textViewRoot.addView(view);
		}

		// Measuring with 0, 0 (unspecified) gives the row's natural width. For example, with width
		// 720, a row of 600 hides the right image (INVISIBLE keeps its space) and a row of 900
		// shows it.
		subColumnLayout.measure(0, 0);

		if (subColumnLayout.getMeasuredWidth() < width) {
			rightImg.setVisibility(View.INVISIBLE);
		} else {
			rightImg.setVisibility(View.VISIBLE);
		}
	}

	private void initAllColumnTextView() {
		allColumnTextView = inflater.inflate(R.layout.sub_column_item, null);
		TextView textView = (TextView) allColumnTextView
				.findViewById(R.id.sub_column_name);
		textView.setText(R.string.post_clip_home_page);
		allColumnTextView.findViewById(R.id.sub_column_border).setVisibility(
				View.VISIBLE);
		// A null id makes the callback receive null when home is chosen.
		TagItem tagItem = new TagItem(null,
				allColumnTextView.findViewById(R.id.sub_column_border));
		textView.setTag(tagItem);
		textView.setOnClickListener(listener);
	}

	/**
	 * Because the selected entry is disabled, clicking it again does not reach this listener. The
	 * callback's boolean result is not used here.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tagId = null;
			TextView textView = (TextView) v;
			if (lastTextView != null) {
				lastTextView.setEnabled(true);
				lastTextView.setClickable(true);
				TagItem lastTagItem = (TagItem) lastTextView.getTag();
				if (lastTagItem != null && lastTagItem.viewBorder != null) {
					lastTagItem.viewBorder.setVisibility(View.INVISIBLE);
				}
			}
			View viewBorder = null;
			TagItem tagItem = (TagItem) textView.getTag();
			if (tagItem != null) {
				tagId = tagItem.id;
				viewBorder = tagItem.viewBorder;
			}
			if (viewBorder != null) {
				viewBorder.setVisibility(View.VISIBLE);
			}
			textView.setEnabled(false);
			textView.setClickable(false);
			lastTextView = textView;
			callback.onClicked(tagId);
		}
	};

	public interface Callback {
		public boolean onClicked(String tagId);
	}
}
