package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

/**
 * Shows images full screen in a PagerImages, starting at one index; a tap on a page closes it.
 * With a ContactCallback the pager also shows its text, and a tap on that calls it.
 */
public class PagerImagesDialog {

	public interface ContactCallback {
		String getText();

		void onClick();
	}

	public static Dialog createDialog(Activity activity, LayoutInflater inflater, List<ImageDraftImpl> images, int index,
			final ContactCallback contactCallback) {
		// The full-screen theme has no title bar, so the pager covers the whole display.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The pages are sized to the screen from the application's display metrics.
		DisplayMetrics dm = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics();
		PagerImages pagerImages = new PagerImages(activity, dm.widthPixels, dm.heightPixels,
				((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher(),
				contactCallback == null ? null : contactCallback.getText(), new PagerImages.Listerner() {
					@Override
					public void onPageClick() {
						// A tap on any page closes the whole dialog, not just that image.
						dialog.dismiss();
					}

					@Override
					public void onContactClick() {
						// Checked again because the pager may report a contact tap even when no
						// callback was given.
						if (contactCallback != null)
							contactCallback.onClick();
					}

					@Override
					public void onPageScrollStateChanged(int state, int currentPos) {
					}
				});
		dialog.setContentView(pagerImages.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The images are set before the index, so the index refers to these images.
		pagerImages.setData(images);
		pagerImages.setCurrentItem(index);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
