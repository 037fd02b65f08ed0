package com.dormevio.zhiyue.android.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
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

	/** The back button closes the screen unless a subclass says otherwise. */
	public void btnActionHeaderLeft(View v) {
		finish();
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
		((ImageButton) findViewById(R.id.btn_back)).setImageResource(leftImageRes);
		Button right = (Button) findViewById(R.id.btn_header_right_0);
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
