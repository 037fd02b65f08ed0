/*
 * Makes sure the user and the app's clip list are loaded before a screen continues, and reports
 * the result through Callback. If ZhiyueModel already has both, the callback fires at once with
 * true. Otherwise a full-screen dialog is shown, which touches outside it do not close. While it
 * is up, clips load synchronously from local storage and the user is queried locally, all on the
 * calling thread. If the user is still missing afterwards, a vendor query is started but not
 * waited for. The callback gets true when the clip list is non-null, and false when it is null or
 * any exception occurs. This happens before the dialog is dismissed.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;

public class LoadingEssentialDialog {

	/**
	 * The Context must be an Activity, because it is cast to get the window manager. That window
	 * manager supplies the display size used for the content's minimum size and the window width.
	 */
	private static Dialog createDialog(Context context,
			LayoutInflater layoutInflater) {
		Dialog dialog = new Dialog(context, R.style.order_good_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		View root = layoutInflater.inflate(R.layout.layout_none, null);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		((LinearLayout) root.findViewById(R.id.lay_root)).setMinimumHeight(d.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_root)).setMinimumWidth(d.getWidth() );
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialogWindow.setAttributes(p);

		// The dialog is shown before it is returned, so callers only have to dismiss it.
		dialog.show();
		return dialog;

	}

	public static interface Callback {
		public void onLoadingFinished(boolean isSuccess);
	}

	public static void checkAndLoad(final Activity activity,
			final Callback callback) {
		final ZhiyueApplication application = ((ZhiyueApplication) activity.getApplication());
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// A user object without an id counts as missing, and an empty clip list counts as missing
		// just like a null one.
		boolean userNull = zhiyueModel.getUser() == null
				|| zhiyueModel.getUserId() == null;
		boolean clipNull = zhiyueModel.getAppClips() == null
				|| zhiyueModel.getAppClips().size() == 0;

		// 用户和栏目都已存在
		if (!userNull && !clipNull) {
			callback.onLoadingFinished(true);
			
		} else {
			
			// The loads below run synchronously between showing this dialog and dismissing it.
			final Dialog dialog = createDialog(activity, activity.getLayoutInflater());
			
			try {
				if (clipNull) {
					LocalAppClipLoader loader = new LocalAppClipLoader((ZhiyueApplication) activity.getApplication());
					loader.syncLoad();
				}

				if (userNull) {
					zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(),
							application.isFixNav());
				}
				
				// Nothing waits for the vendor query, and its success callback is empty, so its
				// outcome does not change the result reported below.
				if (zhiyueModel.getUser() == null && application.getZhiyueModel().getUser() == null) {
					VendorQueryTask vendorQueryTask = new VendorQueryTask(activity);
					VendorQueryTask.Callback vendorCallback = new VendorQueryTask.Callback() {
						@Override
						public void success() {
						}
					};
					vendorQueryTask.setCallback(vendorCallback);
					vendorQueryTask.execute();
				}

				// Success depends only on the clip list being non-null; a user still missing after
				// the local query does not cause a false result.
				if (zhiyueModel.getAppClips() == null) {
					callback.onLoadingFinished(false);
				} else {
					callback.onLoadingFinished(true);
				}
			} catch (Exception e) {
				// Any exception from the loads reports false, and the dialog is still dismissed
				// because the dismiss sits outside the try.
				callback.onLoadingFinished(false);
			}
			
			dialog.dismiss();
		}

	}

}
