package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * A screen with the frame header (layout frame_header: back button, title, progress, right
 * button) and the side menu. The header buttons call btnActionHeaderLeft and, for a
 * FrameHeader2btn, btnActionHeaderRight0.
 */
public class FrameActivity extends FrameActivityBase {

	public interface FrameHeader1btn {
		void btnActionHeaderLeft(View v);
	}

	public interface FrameHeader2btn extends FrameHeader1btn {
		void btnActionHeaderRight0(View v);
	}

	protected SlidingMenu menu;

	/** The app of a main screen (opened by MainActivityFactory.supperStart), whose checks run while it lives. */
	AppContext mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainActivityFactory.isSupper(getIntent())) {
			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			mainApp = application.getAppContext();
			application.setUsed();
			application.checkNewVersion(this);
			mainApp.startNewMessageChecker();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mainApp != null)
			mainApp.wakeUpNewMessageChecker();
	}

	/** Leaving a sub app's main screen returns to the square. */
	@Override
	public void onBackPressed() {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		if (mainApp != null && application.isSubApp())
			application.finish(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mainApp != null)
			mainApp.stopNewMessageChecker();
		super.onDestroy();
	}

	/** The back button acts as the back key unless a subclass says otherwise. */
	public void btnActionHeaderLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View left = findViewById(R.id.btn_back);
		if (left != null) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnActionHeaderLeft(v);
				}
			});
		}
		View right = findViewById(R.id.btn_header_right_0);
		if (right != null && this instanceof FrameHeader2btn) {
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FrameHeader2btn) FrameActivity.this).btnActionHeaderRight0(v);
				}
			});
		}
	}

	protected void initHeader2BtnSP(int titleRes, int leftImageRes, int rightTextRes) {
		((TextView) findViewById(R.id.header_title)).setText(titleRes);
		View left = findViewById(R.id.btn_back);
		if (left instanceof ImageView)
			((ImageView) left).setImageResource(leftImageRes);
		else
			((TextView) left).setCompoundDrawablesWithIntrinsicBounds(leftImageRes, 0, 0, 0);
		TextView right = (TextView) findViewById(R.id.btn_header_right_0);
		right.setText(rightTextRes);
		right.setVisibility(View.VISIBLE);
	}

	protected void initSlidingMenu() {
		initSlidingMenu(true);
	}

	/** slidable false keeps the menu from opening by a swipe. */
	protected void initSlidingMenu(boolean slidable) {
		menu = new MenuSetter(this).initSlidingMenu(slidable ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
	}
}
