/*
 * Manages a draft editor's row of image thumbnails. The add button opens a picture dialog, and
 * picked or reloaded images are decoded or fetched into small ImageViews inside imageList; tapping
 * a thumbnail offers to delete it. selectedImageInfos is the entry list shared with callers
 * through getImageInfos and setImageInfos, and deletion uses one index for both that list and
 * imageList's children, so the two must stay in the same order. checkMax runs after each change
 * and hides the add button once imageCountLimit is reached. The host activity forwards
 * onActivityResult here so that picked images reach onSelectedImages.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.util.ArrayList;
import java.util.List;

public class DraftImageController{

	/**
	 * Pixel size used to decode or fetch thumbnails, separate from the on-screen size FIXPX.
	 */
	private final static int FIX_HEIGHT = 200;
	/**
	 * On-screen thumbnail edge, 60dp converted for the activity's density (for example 180px at
	 * 3x); also the square size requested for remote images by id.
	 */
	int FIXPX ;

	ZhiyueActivity activity;
	LinearLayout imageList;
	View addImageButton;

	List<ImageDraftImpl> selectedImageInfos;

	int imageCountLimit;
	PictureDialogController pictureDialogController;
	PictureDialogBuilder pictureDialogBuilder;
	ZhiyueScopedImageFetcher imageFetcher;
	
	/**
	 * When true, each bitmap this class shows is also passed through
	 * ImageResizer.getCroppedBitmap.
	 */
	Boolean isCycloImage;

	/**
	 * Leaves every field unset; only the full constructor wires the button listener, dialogs and
	 * list.
	 */
	public DraftImageController() {

	}

	public DraftImageController(ZhiyueActivity activity, SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher, LinearLayout imageList,
			View addImageButton,
			int take_picture_flag, int peek_picture_flag, Boolean isCycloImage) {
		super();
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.imageList = imageList;
		this.addImageButton = addImageButton;
		// chooseImageOnClickListener is a field initializer, so it already exists when the
		// constructor body runs.
		this.addImageButton.setOnClickListener(chooseImageOnClickListener);
		this.isCycloImage = isCycloImage;

		pictureDialogController = new PictureDialogController(activity, systemManagers, take_picture_flag, peek_picture_flag);
		pictureDialogBuilder = new PictureDialogBuilder(activity, pictureDialogController);
		selectedImageInfos = new ArrayList<ImageDraftImpl>(0);

		FIXPX = DensityUtil.dp2px(activity, 60.0F);
		// Starts with an empty list and a limit of 20 images, which setMaxImageCount can change.
		imageCountLimit = 20;
	}


	/**
	 * Rebuilds thumbnails for the current list without changing the list. It walks backwards and
	 * each view is inserted at index 0, so the views end in list order: for [A,B,C] it inserts C,
	 * then B before it, then A.
	 */
	public void reload() {
		if (selectedImageInfos != null) {
			for (int i = selectedImageInfos.size() - 1; i >= 0; i--) {
				ImageDraftImpl selectedImageInfo = selectedImageInfos.get(i);
				if (selectedImageInfo != null && StringUtils.isNotBlank(selectedImageInfo.getPath())) {
					reloadLocalImage(selectedImageInfo, selectedImageInfo.isLocal());
				}
			}
		}
	}

	/**
	 * Adopts the caller's list by reference and uses an empty list for null; no views are created
	 * here, so thumbnails appear only after reload.
	 */
	public void setImageInfos(List<ImageDraftImpl> imageInfos) {
		this.selectedImageInfos = imageInfos;
		if (this.selectedImageInfos == null) {
			this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
		}
		checkMax();
	}

	/**
	 * Removes all current thumbnails and entries first, then adopts the new list and builds its
	 * views.
	 */
	public void resetImageInfos(List<ImageDraftImpl> imageInfos) {
		clearImages(false);
		this.selectedImageInfos = imageInfos;
		if (this.selectedImageInfos == null) {
			this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
		}
		reload();
		checkMax();
	}

	public List<ImageDraftImpl> getImageInfos() {
		return selectedImageInfos;
	}

	public boolean isEmpty() {
		return (selectedImageInfos == null) || (selectedImageInfos.size() == 0) | (selectedImageInfos.isEmpty());
	}

	public void setMaxImageCount(int count) {
		this.imageCountLimit = count;
	}

	/**
	 * INVISIBLE hides the button but keeps its space in the layout.
	 */
	private void checkMax() {
		if (selectedImageInfos.size() >= imageCountLimit) {
			addImageButton.setVisibility(View.INVISIBLE);
		} else {
			addImageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * init=true makes onGotImageSuccess insert the view at index 0, which reload's backward walk
	 * depends on.
	 */
	private void reloadLocalImage(ImageDraftImpl imageInfo, boolean local) {
		if (imageInfo != null) {
			onGotImageSuccess(imageInfo, true, local);
		} else {
			Notice.notice(activity, "选择图片失败");
		}
	}

	/**
	 * Adds a server image by id as a non-local entry. Its view goes after the existing entries,
	 * and the entry is added before the image arrives, so the count and the add button update at
	 * once.
	 */
	public void addRemoteImage(String imageId) {
		if (!StringUtils.isBlank(imageId)) {
			final ImageDraftImpl imageDraft = new ImageDraftImpl(imageId, false);
			final ImageView imageView = inflateImageView();

			imageView.setTag(imageDraft);

			imageList.addView(imageView, selectedImageInfos.size());

			selectedImageInfos.add(imageDraft);
			checkMax();

			String url = ZhiyueUrl.genImageUrl0(imageId, FIXPX, FIXPX);
			
			imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery originalQuery, Bitmap bitmap) {
					imageView.setTag(imageDraft); //方便监听图片的改变
					
					//根据参数,判断是否需要要将图片变为圆形
					if(isCycloImage){
						Bitmap outBitmap  = null ;
						outBitmap  = ImageResizer.getCroppedBitmap(bitmap);
						
						if(outBitmap != null) {
							if (outBitmap != bitmap) {
								bitmap.recycle();
								bitmap = outBitmap ;
							}
						}else{
							Notice.notice(activity, "图片转换失败,使用未转换图片");
						}
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private ImageView inflateImageView() {

		// These margins are raw pixels, not dp.
		final LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(FIXPX, FIXPX);
		paras.setMargins(8, 0, 8, 0);

		ImageView imageShow = new ImageView(activity);
		imageShow.setLayoutParams(paras);
		imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageShow.setFocusable(false);
		imageShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDeleteImageDialog(view);
			}
		});

		return imageShow;
	}

	/**
	 * Returns false only when a local file cannot be decoded; any entry with that path is then
	 * removed and no view is added. A local file is decoded at FIX_HEIGHT, rotated by the entry's
	 * rotate value and optionally cropped, and each bitmap that gets replaced is recycled. A
	 * remote path loads asynchronously, and the method returns true at once.
	 */
	protected boolean onGotImageSuccess(final ImageDraftImpl imageInfo, boolean init, boolean local) {
		final ImageView imageShow = inflateImageView();
		imageShow.setTag(imageInfo);
		if (local) {
			Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
			if (bitmap == null) {
				Notice.notice(activity, "图片原始数据失效");
				// 删除
				int postition = findPos(imageInfo);
				if (postition != -1) {
					selectedImageInfos.remove(postition);
				}
				checkMax();
				return false;
			}
			
			Bitmap outBitmap  = null ;
			outBitmap  = ImageResizer.rotateBitmap(bitmap, imageInfo.getRotate()) ;
			if(outBitmap != null) {
				if (outBitmap != bitmap) {
					bitmap.recycle();
					bitmap = outBitmap ;
				}
			}else{
				Notice.notice(activity, "图片旋转失败,使用未旋转图片");
			}
			
			if(isCycloImage){
				outBitmap = ImageResizer.getCroppedBitmap(bitmap);
				if(outBitmap != null) {
					if (outBitmap != bitmap) {
						bitmap.recycle();
						bitmap = outBitmap ;
					}
				}else{
					Notice.notice(activity, "图片转换失败,使用未转换图片");
				}
			}
			
			imageShow.setImageBitmap(bitmap);
		} else {
			imageFetcher.loadImage(imageInfo.getPath(),FIX_HEIGHT, FIX_HEIGHT, imageShow, new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery originalQuery, Bitmap bitmap) {
					// A failed remote load removes the list entry and its view together.
					if(bitmap == null){
						int postition = findPos(imageInfo);
						if (postition != -1) {
							selectedImageInfos.remove(imageInfo);
						}
						imageList.removeView(imageShow);
						checkMax();
					} else {
						if(isCycloImage){
							Bitmap outBitmap  = null ;
							outBitmap  = ImageResizer.getCroppedBitmap(bitmap);
							
							if(outBitmap != null) {
								if (outBitmap != bitmap) {
									bitmap.recycle();
									bitmap = outBitmap ;
								}
							}else{
								Notice.notice(activity, "图片转换失败,使用未转换图片");
							}
							imageShow.setImageBitmap(bitmap);
						}
					}
					imageShow.setTag(imageInfo); //方便监听图片的改变
				}
			});
			
		}

		// init puts the view first; otherwise it goes after the listed entries, which in
		// onSelectedImages is before the new entry is added, so it lands last.
		if (!init) {
			imageList.addView(imageShow, selectedImageInfos.size());
		} else {
			imageList.addView(imageShow, 0);
		}

		return true;
	}

	/**
	 * Finds the tapped view's entry by the path of its tag, then removes the list entry and the
	 * child view at that same index.
	 */
	private void showDeleteImageDialog(final View view) {
		CharSequence[] items = { activity.getString(R.string.btn_delete), activity.getString(R.string.btn_cancel) };

		AlertDialog deleteDialog =  new AlertDialog.Builder(activity).setTitle("删除图片?").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							
							ImageDraftImpl localImgInfo = (ImageDraftImpl) view.getTag();

							final int postition = findPos(localImgInfo);
							if (postition != -1) {
								selectedImageInfos.remove(postition);
								View delView = imageList.getChildAt(postition);
								ImageWorker.recycleImageViewChilds(delView);

								imageList.removeViewAt(postition);
								checkMax();
								dialog.dismiss();
							}
							break;
						case 1:
							dialog.dismiss();
							break;
						}
					}
		}).create();
		deleteDialog.show();
		deleteDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Runs two backward passes over the same count, so a removal never shifts an index still to be
	 * visited. The first pass removes views whose ImageDraftImpl tag is local, or any such view
	 * when onlyLocal is false. The second removes the matching entries and any null entries.
	 */
	public void clearImages(boolean onlyLocal) {
		//通过tag来吧全部的view清除
		int count = selectedImageInfos.size();
		for (int i = count - 1; i >= 0; i--) {
			final View delView = imageList.getChildAt(i);
			if (delView != null) {
				Object tag = delView.getTag();
				if (tag != null && tag instanceof ImageDraftImpl) {
					ImageDraftImpl imgDraft = (ImageDraftImpl) delView.getTag();
					if (imgDraft.isLocal() || !onlyLocal) {
						ImageWorker.recycleImageViewChilds(delView);
						imageList.removeViewAt(i);
					}
				}
			}
		}
		for (int i = count - 1; i >= 0; i--) {
			ImageDraftImpl imgDraft = selectedImageInfos.get(i);
			if ((imgDraft == null) || imgDraft.isLocal() || !onlyLocal) {
				selectedImageInfos.remove(i);
			}
		}
		checkMax();
	}

	/**
	 * pictureDialogController turns the result into a list; a null list adds nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<ImageDraftImpl> inputedImages = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		onSelectedImages(inputedImages);
	}

	public View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectedImageInfos.size() >= imageCountLimit) {
				Notice.notice(activity, "图片不能大于" + imageCountLimit + "张");
			} else {
				// Multi-select is offered only when more than one image is allowed.
				pictureDialogBuilder.show(imageCountLimit > 1, imageCountLimit, selectedImageInfos);
			}
		}
	};

	private void onSelectedImages(List<ImageDraftImpl> inputedImages) {
		
		if (inputedImages != null) {

			// 遍历多张图片展示,勿需监听图片的变化
			for (ImageDraftImpl imageInfo : inputedImages) {
				if (imageInfo != null) {
					boolean ret = onGotImageSuccess(imageInfo, false, imageInfo.isLocal());
					if (ret) {
						// Only entries that got a thumbnail are sized to FIXPX and added; checkMax
						// runs for each image, so the button hides as soon as the limit is reached
						// during a batch.
						imageInfo.setWidth(FIXPX);
						imageInfo.setHeight(FIXPX);
						selectedImageInfos.add(imageInfo);
						checkMax();
					}
				} else {
					Notice.notice(activity, "选择图片失败");
				}
			}
		}
	}

	/**
	 * Compares paths with equals and returns the first matching index, or -1; entries that share a
	 * path resolve to the first one.
	 */
	private int findPos(ImageDraftImpl localImgInfo) {
		int postition = -1;
		for (int i = 0; i < selectedImageInfos.size(); i++) {
			ImageDraftImpl findImage = selectedImageInfos.get(i);

			if ( localImgInfo.getPath() .equals( findImage.getPath() )) {
				postition = i;
				break;
			}
		}
		return postition;
	}
}
