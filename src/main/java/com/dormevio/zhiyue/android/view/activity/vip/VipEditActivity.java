package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

/**
 * A member edit screen (description, phone, password): its fields, a save button that checks
 * them and saves them on the server, and the result handed back once the server accepts.
 */
abstract class VipEditActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	static final String TEXT = "text";
	final int layout, title;
	ZhiyueModel zhiyueModel;
	// the screen's own fields (the side menu's rows use the same ids)
	View content;

	VipEditActivity(int layout, int title) {
		this.layout = layout;
		this.title = title;
	}

	/** A refusal to show, or null when the fields may be saved. */
	abstract String check();

	abstract ResultMessage save() throws Exception;

	/** The server accepted: set the result. */
	abstract void onSaved();

	String text(int id) {
		// Trimmed, so a field of only spaces reads as empty.
		return ((TextView) content.findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// Taken before initSlidingMenu, so field lookups stay in the screen's layout and never
		// reach the menu's rows with the same ids.
		content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		super.initSlidingMenu();
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		((TextView) findViewById(R.id.header_title)).setText(title);
		String text = getIntent().getStringExtra(TEXT);
		// Without a TEXT extra the field keeps its layout text.
		if (text != null)
			((TextView) content.findViewById(R.id.text)).setText(text);
	}

	@Override
	public void btnActionHeaderRight0(final View v) {
		String refusal = check();
		if (refusal != null) {
			notice(refusal);
			return;
		}
		// The button stays disabled until the call returns, so one tap saves once.
		v.setEnabled(false);
		new ApiCall<ResultMessage>(null) {
			@Override
			protected ResultMessage call() throws Exception {
				return save();
			}

			@Override
			protected void done(Exception e, ResultMessage r) {
				v.setEnabled(true);
				// Result 0 is acceptance; anything else shows the exception's message or the
				// server's.
				if (r != null && r.getResult() == 0) {
					onSaved();
					finish();
				} else {
					notice(getString(R.string.vip_failed, e != null ? e.getMessage() : r.getMessage()));
				}
			}
		}.start();
	}
}
