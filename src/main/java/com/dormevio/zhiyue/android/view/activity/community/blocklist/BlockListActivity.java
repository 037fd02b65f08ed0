/*
 * Lists the users the server reports as blocked, filling the list base's load and text hooks, and
 * unblocks one after a confirm dialog. The unblock request runs as an ApiCall. Only a result with
 * code 0 removes the row, refreshes the adapter and shows the unblocked notice. Any other outcome,
 * including an exception that leaves the result null, shows the failure notice and leaves the list
 * as it was.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import com.dormevio.zhiyue.android.view.activity.order.ShopListActivity;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The authors the user blocked (their posts are hidden). A tap offers to unblock one.
 */
public class BlockListActivity extends ShopListActivity<UserInfo> {

	@Override
	protected String getTitleText() {
		return getString(R.string.block_list);
	}

	@Override
	protected List<UserInfo> load() throws Exception {
		return Arrays.asList(getZhiyueModel().getApi().getBlockList());
	}

	@Override
	protected String text1(UserInfo item) {
		return item.getName();
	}

	@Override
	protected String text2(UserInfo item) {
		// Every row shows the same hint as its second line; only the name on the first line
		// varies.
		return getString(R.string.block_tap_to_unblock);
	}

	@Override
	protected void onItemClick(final UserInfo item) {
		CuttDialog.createConfirmDialog(this, getLayoutInflater(), getString(R.string.block_unblock), item.getName(),
				getString(R.string.block_unblock), new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						new ApiCall<ActionMessage>(findViewById(R.id.header_progress)) {
							@Override
							protected ActionMessage call() throws Exception {
								return getZhiyueModel().getApi().unblockUser(item.getId());
							}

							@Override
							protected void done(Exception e, ActionMessage result) {
								if (result != null && result.getCode() == 0) {
									items.remove(item);
									adapter.notifyDataSetChanged();
									// After a successful unblock the contrib managers are cleared,
									// so any contrib list held there is built again rather than
									// reused.
									getZhiyueModel().getContribManagers().clear();
									notice(R.string.block_unblocked);
								} else {
									notice(R.string.action_fail);
								}
							}
						}.start();
					}
				});
	}
}
