/*
 * Base preview screen and shared lifecycle for the order previews. onCreate sets the layout, the
 * model, the header title from the intent and the confirm button, then calls load, which
 * subclasses override. In this class load builds a controller with no editing and shows the draft
 * order entirely from intent extras, with images and products taken from ZhiyueBundle by key.
 * onActivityResult and onDestroy pass on to the controller when one exists, and onConfirm returns
 * RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order preview screens. This one is the owner's look at an order being edited, with all of
 * it in the intent (OrderPreviewActivityFactory's full form); its button confirms the publishing
 * (RESULT_OK). The subclasses show products, or a published order from the server.
 */
public class OrderPreviewActivity extends FrameActivity {
	/**
	 * Login request codes: chat goes to the controller, like and unlike are passed by the place
	 * subclass, and place is handled by that subclass.
	 */
	static final int REQUEST_LOGIN_CHAT = 101;
	static final int REQUEST_LOGIN_LIKE = 102;
	static final int REQUEST_LOGIN_UNLIKE = 103;
	static final int REQUEST_LOGIN_PLACE = 104;

	ZhiyueModel zhiyueModel;
	OrderPreviewViewController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu(false);
		// Set before load because load and its overrides use the model.
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		((TextView) findViewById(R.id.text_header_title)).setText(OrderPreviewActivityFactory.getOrderTypeName(getIntent()));
		Button confirm = (Button) findViewById(R.id.btn_confirm);
		// The label is set before the listener and load, so subclasses can hide or relabel the
		// button first.
		initConfirm(confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		// Runs last, once the model and header are ready.
		load();
	}

	void initConfirm(Button confirm) {
		confirm.setText(R.string.order_publish);
	}

	void onConfirm() {
		setResult(RESULT_OK);
		finish();
	}

	void load() {
		Intent intent = getIntent();
		// canEdit is false, so the owner's preview cannot be filled in or ordered from; only
		// messaging depends on the intent.
		controller = createController(false, OrderPreviewActivityFactory.getCanMessage(intent), false);
		List<ImageDraftImpl> pics = new ArrayList<ImageDraftImpl>();
		// The intent holds only a ZhiyueBundle key; peek fetches the list, and null leaves pics
		// empty.
		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent)) {
			@SuppressWarnings("unchecked")
			List<ImageDraftImpl> extra = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(
					OrderPreviewActivityFactory.getExtraImageDraft(intent));
			if (extra != null)
				pics.addAll(extra);
		}
		User user = zhiyueModel.getUser();
		// With no user, empty strings are passed for the id and the name.
		showLocal(intent, user == null ? "" : user.getId(), user == null ? "" : user.getName(), pics);
		controller.initImageView(OrderPreviewActivityFactory.getImageDraft(intent));
	}

	void showLocal(Intent intent, String userId, String userName, List<ImageDraftImpl> pics) {
		controller.initViewLocal(OrderPreviewActivityFactory.getOrderTitle(intent),
				OrderPreviewActivityFactory.getOrderMemo(intent), OrderPreviewActivityFactory.getCreateTime(intent), -1,
				OrderPreviewActivityFactory.getOwnerPhone(intent), userId, OrderPreviewActivityFactory.getOwnerName(intent),
				userName, OrderPreviewActivityFactory.getOwnerPhone(intent),
				OrderPreviewActivityFactory.getOwnerAddress(intent), OrderPreviewActivityFactory.getOwnerMemo(intent),
				fields(this, OrderPreviewActivityFactory.getSelectedFields(intent)), null,
				OrderPreviewActivityFactory.getOpenTime(intent), OrderPreviewActivityFactory.getCloseTime(intent), pics, true);
	}

	OrderPreviewViewController createController(boolean canEdit, boolean canMessage, boolean hasProducts) {
		return new OrderPreviewViewController(this, ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				true, true, true, canMessage, true, canEdit, canEdit && hasProducts, REQUEST_LOGIN_CHAT);
	}

	/** The buyer fields of the ids, named by the order_field arrays. */
	static List<OrderFieldMeta> fields(Context context, List<String> ids) {
		// Each id is found by its index in order_field_ids and named by the same index in
		// order_field_names. Ids not in the array are dropped, and order follows ids. For example,
		// if "a" is at index 2 it becomes a field named names[2].
		List<String> all = Arrays.asList(context.getResources().getStringArray(R.array.order_field_ids));
		String[] names = context.getResources().getStringArray(R.array.order_field_names);
		List<OrderFieldMeta> fields = new ArrayList<OrderFieldMeta>();
		if (ids != null)
			for (String id : ids)
				if (all.indexOf(id) >= 0)
					fields.add(new OrderFieldMeta(id, names[all.indexOf(id)]));
		return fields;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller can be null in a subclass whose load creates it only after a server call.
		if (controller != null)
			controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Releases the controller's views only if one was created.
		if (controller != null)
			controller.recycleView();
		super.onDestroy();
	}
}
