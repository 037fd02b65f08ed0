/*
 * Builds a paged image viewer with a row of dot indicators for a set of local or remote images,
 * all scaled to one width and height. Callers place getView in their layout and feed images
 * through setData. setData swaps the list into the inner adapter, but only acts further when the
 * paths differ from the previous list. In that case it recycles the old bitmaps, makes the pager
 * rebuild every page and recreates one indicator per image. Page taps, taps on the optional
 * contact text and scroll-state changes go to the Listerner given to the constructor. Selecting a
 * page moves the focused indicator.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;

import java.util.List;

@SuppressWarnings("deprecation")
public class PagerImages {

	static final String TAG = "PagerImages";
	Context context;
	final LayoutInflater inflater;

	final ViewPager pager;
	LinearLayout nav;
	PagerImageAdapter adapter;
	RelativeLayout holder;
	ViewGroup rootView;

	/**
	 * One indicator per page, rebuilt by resetIndicator; it stays null until the first data set
	 * that has at least one image.
	 */
	ImageView[] navImageViews;
	ZhiyueScopedImageFetcher imageFetcher;
	Listerner listerner;
	/**
	 * Target size for the pager and for every image load.
	 */
	int width, height;

	public static interface Listerner {
		void onPageClick();

		void onContactClick();

		void onPageScrollStateChanged(int state, int currentPos);
	}

	/**
	 * The adapter starts empty, so no pages or indicators exist until setData is called with
	 * images.
	 */
	public PagerImages(Context context, final int width, final int height,
			ZhiyueScopedImageFetcher imageFetcher, final String contactText,
			final Listerner listerner) {

		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.width = width;
		this.height = height;

		rootView = (ViewGroup) inflater
				.inflate(R.layout.pager_images, null);
		holder = (RelativeLayout) rootView
				.findViewById(R.id.headline);
		pager = (ViewPager) rootView
				.findViewById(R.id.headline_pager);
		nav = (LinearLayout) rootView.findViewById(R.id.headline_nav);

		pager.getLayoutParams().height = height;
		pager.getLayoutParams().width = width;
		pager.setOnPageChangeListener(new HeadLineChangeListener());
		
		// The contact text view is shown only when contactText is not blank.
		if (StringUtils.isNotBlank(contactText)) {
			TextView textView = (TextView) rootView.findViewById(R.id.pic_contact_msg);
			textView.setVisibility(View.VISIBLE);
			textView.setText(contactText);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listerner.onContactClick();
				}
			});
		}

		this.adapter = new PagerImageAdapter();
		pager.setAdapter(adapter);

	}

	/**
	 * Only the layout params change, so the new height applies on the next layout pass.
	 */
	public void setNavHeight(int pixes) {
		nav.getLayoutParams().height = pixes;
	}

	public void setCurrentItem(int pos) {
		pager.setCurrentItem(pos);
	}

	/**
	 * A null list is ignored and keeps the current images. For example, old paths [a,b] and new
	 * [a,c] differ at index 1, so the old bitmaps are recycled and the pages rebuilt. New paths
	 * [a,b] again change nothing on screen, although the adapter now holds the new list object.
	 */
	public void setData(List<ImageDraftImpl> imageDrafts) {
		if (imageDrafts != null) {
			List<ImageDraftImpl> oldData = adapter.getImages();
			adapter.setImages(imageDrafts);
			List<ImageDraftImpl> newData = adapter.getImages();
			boolean needRefresh = diff(oldData, newData);
			Log.d(TAG, "needRefresh = " + needRefresh);
			if (needRefresh) {
				// Bitmaps are recycled only when there were earlier images to release.
				if (oldData != null && oldData.size() > 0)
					destoryAllImage();

				// The pager learns of the new page count before the indicators are rebuilt, as
				// their reset turns it to the first page.
				adapter.notifyDataSetChanged();
				resetIndicator();
			}
		}
	}

	public ViewGroup getView() {
		return rootView;
	}

	private class PagerImageAdapter extends PagerAdapter {

		/**
		 * Held by reference, not copied; null means no pages.
		 */
		List<ImageDraftImpl> images;

		public List<ImageDraftImpl> getImages() {
			return images;
		}

		public void setImages(List<ImageDraftImpl> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.pager_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img);

			((ImageViewTouch) imageView)
					.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			((ImageViewTouch) imageView)
					.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

						@Override
						public void onSingleTapConfirmed() {
							listerner.onPageClick();
						}
					});
			ImageDraftImpl imageDraft = images.get(position);
			// Local drafts load through loadLocalImage and all others through loadImage, both at
			// the pager's width and height.
			if (imageDraft.isLocal()) {
				imageFetcher.loadLocalImage(images.get(position).getPath(),
						width, height, imageView, null);
			} else {
				imageFetcher.loadImage(images.get(position).getPath(), width,
						height, imageView);
			}
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listerner.onPageClick();
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's bitmaps are recycled before its view leaves the container.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate
		 * each page, so setData can replace images at the same positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Marks the selected indicator focused and all others normal. navImageViews must have
			// more than index entries, which resetIndicator arranges by sizing the array to the
			// page count.
			for (int i = 0; i < navImageViews.length; i++) {
				navImageViews[index]
						.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				if (index != i) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
			}
		}

	}

	/**
	 * Returns false only when both lists are null, or when they have the same size and equal paths
	 * at every index. Any other case counts as changed, including one list null and the other not.
	 * For example, [a,b] against [a,b] gives false, and [a] against [a,b] gives true.
	 */
	private boolean diff(List<ImageDraftImpl> data,
			List<ImageDraftImpl> newData) {
		boolean diff = true;

		// 都不等于null && 数量相等
		if ((data != null && newData != null) && (data.size() == newData.size())) {
			for (int i = 0; i < data.size(); i++) {
				ImageDraftImpl image1 = data.get(i);
				ImageDraftImpl image2 = newData.get(i);
				if (!image1.getPath().equals(image2.getPath())) {
					// diff is still true here, so the first mismatching path ends the scan as
					// changed.
					return diff;
				}
			}
			diff = false;
		} else if (data == null && newData == null) {
			diff = false;
		}
		return diff;
	}

	/**
	 * Recreates one indicator per page, each size by size pixels with a left margin, and the first
	 * is focused. All indicators share one LayoutParams instance. With no pages, the row is only
	 * emptied and the pager is left where it was.
	 */
	private void resetIndicator() {
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_size);
		int leftedge = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_edge);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(leftedge, 0, 0, 0);

		nav.removeAllViews();
		if (adapter.getCount() > 0) {
			navImageViews = new ImageView[adapter.getCount()];
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView navImageView = new ImageView(context);
				navImageView.setLayoutParams(lp);
				navImageViews[i] = navImageView;
				if (i == 0) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				} else {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
				nav.addView(navImageViews[i]);
			}

			// Moves the pager back to the first page to match the focused first indicator.
			pager.setCurrentItem(0);
		}
	}

	/**
	 * Hands the pager and each indicator from the last reset to ImageWorker.recycleImageViewChilds
	 * before the old pages are dropped. The null checks cover an array not yet built and any unset
	 * slots.
	 */
	private void destoryAllImage() {
		// and release all bitmap
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
		ImageWorker.recycleImageViewChilds(pager);

		for (int i = 0; navImageViews != null && i < navImageViews.length; i++) {
			ImageView navImageView = navImageViews[i];
			if (navImageView != null) {
				ImageWorker.recycleImageViewChilds(navImageView);
			}
		}
	}
}
