/*
 * Lets the user view, edit, save or clear the contact details attached to a submission, and
 * returns them to the calling activity as result extras. The caller opens it with start() and
 * reads the reply with the static get...ForResult helpers, which share the key constants with
 * buildIntentForResult. onCreate loads the stored contact into three text fields and remembers it
 * in origContact. The right header button validates the input and then either returns the loaded
 * contact unchanged or saves the edit through ContactTask and returns what the server sent back.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

public class TougaoContactEditActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;

	AutoHideSoftInputEditView textName;
	AutoHideSoftInputEditView textAddress;
	AutoHideSoftInputEditView textTel;

	Boolean needContact;

	Contact origContact = null;

	static final String NEED_CONTACT = "needContact";
	static final String CONTACT_NAME = "contactName";
	static final String CONTACT_ADDRESS = "needContactAddress";
	static final String CONTACT_TEL = "needContactTel";

	/**
	 * Starts without the needContact extra, so onCreate reads false and hides the delete row.
	 */
	public static void start(Activity context, int requestCode) {
		Intent intent = new Intent(context, TougaoContactEditActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity context, boolean needContact, int requestCode) {
		Intent intent = new Intent(context, TougaoContactEditActivity.class);
		intent.putExtra(NEED_CONTACT, needContact);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Each reader returns false or an empty string when its extra is absent, so a reply without
	 * extras parses without nulls.
	 */
	public static boolean getNeedContactForResult(Intent data) {
		return data.hasExtra(NEED_CONTACT) ? data.getBooleanExtra(NEED_CONTACT, false) : false;
	}

	public static String getContactNameForResult(Intent data) {
		return data.hasExtra(CONTACT_NAME) ? data.getStringExtra(CONTACT_NAME) : "";
	}

	public static String getContactAddressForResult(Intent data) {
		return data.hasExtra(CONTACT_ADDRESS) ? data.getStringExtra(CONTACT_ADDRESS) : "";
	}

	public static String getContactTelForResult(Intent data) {
		return data.hasExtra(CONTACT_TEL) ? data.getStringExtra(CONTACT_TEL) : "";
	}

	private Intent buildIntentForResult(Boolean needContact, String contactName, String contactAddress,
			String contactTel) {
		Intent data = new Intent();
		data.putExtra(NEED_CONTACT, needContact);
		data.putExtra(CONTACT_NAME, contactName);
		data.putExtra(CONTACT_ADDRESS, contactAddress);
		data.putExtra(CONTACT_TEL, contactTel);
		return data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.post_contact_edit);

		initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();

		textName = (AutoHideSoftInputEditView) findViewById(R.id.text_name);
		textAddress = (AutoHideSoftInputEditView) findViewById(R.id.text_address);
		textTel = (AutoHideSoftInputEditView) findViewById(R.id.text_tel);

		// True only when the caller passed needContact; it decides whether the delete row is shown
		// and whether a missing contact on load counts as an error.
		needContact = getIntent().getBooleanExtra(NEED_CONTACT, false);
		if (needContact) {
			findViewById(R.id.lay_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(),
							getString(R.string.ask_contact_delete), textName.getText().toString(),
							new CuttDialog.ConfirmCallback() {

								@Override
								public void onClick(View view) {
									// Deleting makes no server call here: the reply carries
									// needContact false and empty strings, and acting on it is
									// left to the caller.
									setResult(RESULT_OK, buildIntentForResult(false, "", "", ""));
									finish();
								}
							});
				}
			});
		} else {
			findViewById(R.id.lay_delete).setVisibility(View.GONE);
		}

		loadContactInfo();

		// 点击空白处隐藏键盘
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			// Returns false so the touch still reaches the body view after the keyboard is hidden.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadContactInfo() {
		new ContactTask(zhiyueModel).getContact(new ContactTask.ContactCallback() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception ex, Contact contact) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);

				if (ex != null) {
					notice(getString(R.string.load_contact_failed) + ":" + ex.getMessage());
					return;
				}

				if (contact == null && needContact) {
					notice(getString(R.string.load_contact_failed));
					return;
				}

				if (contact == null)
					return;

				// Kept as the baseline for checkContactInfoChanged and as the reply when nothing
				// was edited.
				origContact = contact;
				textName.setText(contact.getName());
				textAddress.setText(contact.getAddress());
				textTel.setText(contact.getPhone());
			}
		});
	}

	@Override
	public void btnActionHeaderLeft(View view) {
		// Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
		// extras.
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View view) {
		if (!checkContactInfoValid())
			return;

		// checkContactInfoChanged returns true whenever origContact is null, so origContact is
		// non-null on this branch.
		if (!checkContactInfoChanged()) {
			setResult(RESULT_OK, buildIntentForResult(true, origContact.getName(), origContact.getAddress(),
					origContact.getPhone()));
			finish();
			return;
		}

		new ContactTask(zhiyueModel).updateContact(textName.getText().toString(),
				textAddress.getText().toString(), textTel.getText().toString(), new ContactTask.ContactCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, Contact contact) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);

						if (ex != null) {
							notice(getString(R.string.save_contact_failed) + ":" + ex.getMessage());
							return;
						}

						if (contact == null) {
							notice(getString(R.string.save_contact_failed));
							return;
						}

						// Replies with the values the server returned rather than the typed text,
						// so the caller sees what was stored.
						setResult(RESULT_OK, buildIntentForResult(true, contact.getName(), contact.getAddress(),
								contact.getPhone()));
						finish();
					}
				});
	}

	/**
	 * True when there is no loaded contact or any field differs from it. StringUtils.equals
	 * compares the loaded values, which may be null, with the typed text.
	 */
	private boolean checkContactInfoChanged() {
		String contactName = textName.getText().toString();
		String contactAddress = textAddress.getText().toString();
		String contactTel = textTel.getText().toString();
		return origContact == null || !StringUtils.equals(origContact.getName(), contactName)
				|| !StringUtils.equals(origContact.getAddress(), contactAddress)
				|| !StringUtils.equals(origContact.getPhone(), contactTel);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. Example: a 14-character
	 * name passes the blank check and then fails the length check. An empty address is accepted,
	 * but the phone must be non-blank and pass isPhoneNumber. Lengths count Java chars.
	 */
	private boolean checkContactInfoValid() {
		String contactName = textName.getText().toString();
		String contactAddress = textAddress.getText().toString();
		String contactTel = textTel.getText().toString();

		if (StringUtils.isBlank(contactName)) {
			notice(R.string.contact_name_empty);
			return false;
		}

		if (contactName.length() > 13) {
			notice(R.string.contact_name_length_invalid);
			return false;
		}

		if (contactAddress.length() > 34) {
			notice(R.string.contact_address_length_invalid);
			return false;
		}

		if (StringUtils.isBlank(contactTel)) {
			notice(R.string.contact_tel_empty);
			return false;
		}

		if (!StringUtils.isPhoneNumber(contactTel)) {
			notice(R.string.shop_phone_invalid_fail);
			return false;
		}

		return true;
	}
}
