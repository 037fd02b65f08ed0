package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The buyer's part of the order: one input per field the order asks for (all required), filled
 * from the default values and editable only when the order can be placed.
 */
public class OrderPreviewBuyerView {
	/** The field id whose value must be a mobile number. */
	static final String PHONE = "phone";

	final Activity activity;
	final boolean needBuyer;
	final boolean canEdit;
	List<OrderFieldMeta> fields;
	final List<EditText> inputs = new ArrayList<EditText>();

	public OrderPreviewBuyerView(Activity activity, boolean needBuyer, boolean canEdit, List<OrderFieldMeta> fields) {
		this.activity = activity;
		this.needBuyer = needBuyer;
		this.canEdit = canEdit;
		this.fields = fields;
	}

	public void initView(List<OrderFieldMeta> fields, Map<String, String> defaultValues) {
		// Null fields become an empty list. inputs and fields stay index-parallel, which
		// getUnfinishedFields and getUserInput rely on.
		this.fields = fields == null ? new ArrayList<OrderFieldMeta>(0) : fields;
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_buyer_fields);
		root.removeAllViews();
		inputs.clear();
		// Hidden with no buyer part or no fields; inputs is then empty, so every check passes and
		// the input map is empty.
		if (!needBuyer || this.fields.isEmpty()) {
			root.setVisibility(View.GONE);
			return;
		}
		root.setVisibility(View.VISIBLE);
		for (OrderFieldMeta field : this.fields) {
			EditText input = new EditText(activity);
			input.setHint(field.getName());
			if (PHONE.equals(field.getId()))
				input.setInputType(InputType.TYPE_CLASS_PHONE);
			// Defaults are keyed by field id; null values are skipped.
			if (defaultValues != null && defaultValues.get(field.getId()) != null)
				input.setText(defaultValues.get(field.getId()));
			input.setEnabled(canEdit);
			root.addView(input);
			inputs.add(input);
		}
	}

	/** The names of the fields left blank. */
	public Set<String> getUnfinishedFields() {
		Set<String> unfinished = new HashSet<String>();
		for (int i = 0; i < inputs.size(); i++)
			if (StringUtils.isBlank(inputs.get(i).getText().toString()))
				unfinished.add(fields.get(i).getName());
		return unfinished;
	}

	/** False when a phone field holds something other than an 11 digit mobile number. */
	public boolean checkIsMobileNumber() {
		String phone = getUserInput().get(PHONE);
		// No phone field passes. The trimmed value must be 1 then 10 digits, 11 in all. A blank
		// phone fails, but onConfirm checks blanks first.
		return phone == null || phone.trim().matches("1\\d{10}");
	}

	/** Field id to the text put in. */
	public TreeMap<String, String> getUserInput() {
		TreeMap<String, String> input = new TreeMap<String, String>();
		for (int i = 0; i < inputs.size(); i++)
			input.put(fields.get(i).getId(), inputs.get(i).getText().toString().trim());
		return input;
	}
}
