/*
 * Handles a tap on one menu entry: it looks up the entry's ClipMeta at the position fixed in the
 * constructor and sends the user to a screen through IMenuAction, chosen by the column type. The
 * remote flag passed along comes from AppCountsManager. For the contrib type it depends on the
 * signed-in user's new contribution count. For the other types that take the flag, it is whether
 * that clip was modified.
 */
package com.dormevio.zhiyue.android.view.utils.listener.item;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class ViewItemListener implements View.OnClickListener {

	private final IMenuAction menuAction;
	private final AbstractMenuAdapter abstractMenuAdapter;
	private final int position;
	private final Context context;
	private final AppCountsManager appCountsManager;
	private final ZhiyueModel zhiyueModel;
	
	public ViewItemListener(
			IMenuAction menuAction,
			AbstractMenuAdapter abstractMenuAdapter,
			int position,
			Context context,
			AppCountsManager appCountsManager,
			ZhiyueModel zhiyueModel
		) {
		this.menuAction = menuAction;
		this.abstractMenuAdapter = abstractMenuAdapter;
		this.position = position;
		this.context = context;
		this.appCountsManager = appCountsManager;
		this.zhiyueModel = zhiyueModel;
		
	}

	@Override
	public void onClick(View v) {
		// The entry is looked up when the tap happens, not when the listener is built.
		ClipMeta clipMeta = abstractMenuAdapter.getClipMeta(position);
		// This is computed before the switch even for types that never use it, such as chatting,
		// post, order and sp.
		boolean isRemote = appCountsManager.isClipModified(clipMeta.getId());
		// An entry with no column type does nothing on tap; any type not listed below opens as a
		// generic clip.
		if (clipMeta.getColumnType() != null) {
			switch (clipMeta.getColumnType()) {
			case chatting:
				menuAction.gotoChatting(null);
				break;
			case contrib:
				menuAction.gotoContriblist(clipMeta, isRemoteContriblist());
				break;
			case feed:
				menuAction.gotoUserFeed(clipMeta, isRemote);
				break;
			case user:
				menuAction.gotoMyLike(clipMeta, isRemote);
				break;
			case post:
				menuAction.gotoTougao();
				break;
			case order:
				menuAction.gotoPublishOrder();
				break;
			case sp:
				menuAction.gotoSp(clipMeta.getItemId(), clipMeta.getName());
				break;
			default:
				menuAction.gotoClip(clipMeta, isRemote);
				break;
			}
		}
	}

	
	/**
	 * Returns true when the user is anonymous, when no counts are stored for the user, or when the
	 * new contribution count is above zero. Only a signed-in user whose stored count is zero or
	 * less gets false.
	 */
	private boolean isRemoteContriblist() {
		if (!isUserAnonymous()) {
			AppCounts appCounts = appCountsManager.getAppCounts(zhiyueModel.getUserId());
			if (appCounts == null || appCounts.getContribNewCount() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}
}
