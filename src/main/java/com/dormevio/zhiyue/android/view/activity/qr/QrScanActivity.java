package com.dormevio.zhiyue.android.view.activity.qr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * Stand-in for the camera's code scanner, a device this build does not rebuild: the scanned text
 * is typed in place of the camera. A web address opens as a plugin row's page does; other text is
 * shown.
 */
public class QrScanActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_scan);
		initHeader2BtnSP(R.string.frame_ok, R.drawable.ico_arrowleft, R.string.frame_ok);
		((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra(Intent.EXTRA_TITLE));
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// Trimmed so that surrounding spaces don't stop an address from being recognised.
		String scanned = ((EditText) findViewById(R.id.text)).getText().toString().trim();
		// Only http and https addresses open in a viewer. Anything else, even empty text, is shown
		// as typed.
		if (URLUtil.isNetworkUrl(scanned))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scanned)));
		else
			((TextView) findViewById(R.id.name)).setText(scanned);
	}
}
