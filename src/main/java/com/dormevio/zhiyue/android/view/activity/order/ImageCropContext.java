package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

/**
 * Where a crop run over a list of images stands: the index of the image at hand, that image, the
 * file its crop goes to, and per image whether its crop was canceled (1). Saved as JSON with the
 * activity's state.
 */
public class ImageCropContext {
	int index;
	int[] canceledList;
	ImageDraftImpl curImage;
	String cropedFileName;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int[] getCanceledList() {
		return canceledList;
	}

	public void setCanceledList(int[] canceledList) {
		this.canceledList = canceledList;
	}

	public void setCanceledList(int index, int canceled) {
		// No list, or an index past its end, changes nothing; a negative index throws.
		if (canceledList != null && index < canceledList.length)
			canceledList[index] = canceled;
	}

	public ImageDraftImpl getCurImage() {
		return curImage;
	}

	public void setCurImage(ImageDraftImpl curImage) {
		this.curImage = curImage;
	}

	public String getCropedFileName() {
		return cropedFileName;
	}

	public void setCropedFileName(String cropedFileName) {
		this.cropedFileName = cropedFileName;
	}
}
