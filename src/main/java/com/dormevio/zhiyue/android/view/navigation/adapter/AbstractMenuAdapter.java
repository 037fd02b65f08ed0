/*
 * Turns a list of clips into menu rows. getView reuses or inflates the subclass's row layout, puts
 * the clip name into its text view, sets a click listener bound to the row's position and
 * registers the clip's badge on the row. Positions are indexes into clips and also serve as item
 * ids. The model is read once from the application at construction and handed to every row's
 * listener.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.utils.listener.item.ViewItemListener;

import java.util.List;

/**
 * The app's clips as menu entries (name and badge); a tap goes through the menu action. The row
 * layout is the menu's own.
 */
public abstract class AbstractMenuAdapter extends BaseAdapter {
	protected final Activity activity;
	protected final List<ClipMeta> clips;
	protected final IMenuAction menuAction;
	final ZhiyueModel zhiyueModel;

	public AbstractMenuAdapter(Activity activity, List<ClipMeta> clips, IMenuAction menuAction) {
		this.activity = activity;
		this.clips = clips;
		this.menuAction = menuAction;
		this.zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
	}

	protected abstract int getItemLayout();

	public ClipMeta getClipMeta(int position) {
		return clips.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getClipMeta still needs a valid index into a non-null list.
		return clips == null ? 0 : clips.size();
	}

	@Override
	public Object getItem(int position) {
		return getClipMeta(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are refilled with this position's text and listener, so nothing from the
		// previous clip carries over in those.
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(getItemLayout(), parent, false);
		ClipMeta clip = getClipMeta(position);
		((TextView) v.findViewById(R.id.text)).setText(clip.getName());
		// Each bind creates a new listener for this position, replacing the one a reused row had.
		v.setOnClickListener(new ViewItemListener(menuAction, this, position, activity, zhiyueModel.getAppCountsManager(), zhiyueModel));
		// The cast requires the root of the item layout to be a ViewGroup.
		BadgeRegister.registerMenuItemBadge(activity, (ViewGroup) v, clip);
		return v;
	}
}
