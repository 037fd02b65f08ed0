/*
 * Builds the side menu list. The constructor inflates menu_list, creates a MenuAction with request
 * codes 901 to 907 and fills the list at once. reload can be called again later to replace the
 * adapter with one over the current clips and menu_item rows. menuClips is also used by
 * GridMenuActivity, so both menus list the same clips.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.ArrayList;
import java.util.List;

/** The side menu: the app's clips, rebuilt when the app's clips change. */
public class MainMenuController {
	static final int REQUEST_BASE = 900;

	final Activity activity;
	final ListView listView;
	final MenuAction menuAction;

	public MainMenuController(Activity activity) {
		this.activity = activity;
		this.menuAction = new MenuAction(activity, new Reloader(activity), REQUEST_BASE + 1, REQUEST_BASE + 2, REQUEST_BASE + 3,
				REQUEST_BASE + 4, REQUEST_BASE + 5, REQUEST_BASE + 6, REQUEST_BASE + 7);
		// Inflated without a parent; the caller places the view returned by getView into its own
		// layout.
		this.listView = (ListView) activity.getLayoutInflater().inflate(R.layout.menu_list, null);
		// Runs last, so menuAction and listView are set before the adapter needs them.
		reload();
	}

	public MenuAction getMenuAction() {
		return menuAction;
	}

	public ListView getView() {
		return listView;
	}

	public void reload() {
		listView.setAdapter(new AbstractMenuAdapter(activity, menuClips(activity), menuAction) {
			@Override
			protected int getItemLayout() {
				return R.layout.menu_item;
			}
		});
	}

	/** The clips the menus list: all of the app's clips, none before they are loaded. */
	public static List<ClipMeta> menuClips(Activity activity) {
		ClipMetaList clips = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getAppClips();
		// Before the clips are loaded, this returns a fresh empty list, so adapters show no
		// entries instead of receiving null.
		return clips == null ? new ArrayList<ClipMeta>(0) : clips.getClips();
	}
}
