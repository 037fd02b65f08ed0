/*
 * Builds and shows a per-post action menu as an Android AlertDialog. The constructor records the
 * post's ids, content and callbacks, then builds the menu at once from the current user. Report is
 * always offered, publish only to admins, edit only to the author, delete to either, and
 * block-author to anyone but the author when the creator id is set. A tap is mapped back to an
 * action type and handled by a fresh DialogAction. That handler starts an edit or publish screen
 * or runs a report, block or delete task, then closes the menu. Delete goes through a second
 * confirm dialog built on demand.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;

import java.util.ArrayList;
import java.util.List;

public class MoreDialog {

	static final String TAG = "MoreDialog";

	final Context context;
	final ZhiyueModel zhiyueModel;
	final String itemId;
	final String clipId; // null =发自社区
	final String contribId;
	final String creater;
	final String summary;
	final List<ImageInfo> imageInfo;
	/**
	 * Receives the result of both delete paths; the card-link path calls it with no null check, so
	 * it must be set whenever delete can be offered (author or admin).
	 */
	final DestoryPostAsyncTask.Callback deleteCacllback;
	/**
	 * Optional; given the creator's id only after a block succeeds.
	 */
	final BlockUserCallback blockUserCallback;

	public MoreDialog(Context context, ZhiyueModel zhiyueModel, String itemId,
			String clipId, String contribId, String creater, String summary,
			List<ImageInfo> imageInfo,
			DestoryPostAsyncTask.Callback deleteCacllback,
			BlockUserCallback blockUserCallback) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
		this.clipId = clipId;
		this.contribId = contribId;
		this.creater = creater;
		this.summary = summary;
		this.imageInfo = imageInfo;
		this.deleteCacllback = deleteCacllback;
		this.blockUserCallback = blockUserCallback;

		// The menu is fixed here from the user at construction time, so a later login or role
		// change needs a new MoreDialog.
		createMoreDialog();
	}

	public void show() {
		moreDialog.show();
	}

	private AlertDialog moreDialog;

	private void createMoreDialog() {
		User user = zhiyueModel.getUser();
		// A missing or anonymous user counts as neither author nor admin, which leaves only report
		// and, when creater is not blank, block-author.
		if (null != user && !user.isAnonymous()) {
			boolean myPost = StringUtils.equals(creater, user.getId());
			boolean admin = user.isAdmin();
			initMoreDialog(myPost, admin);
		} else {
			initMoreDialog(false, false);
		}
	}

	/**
	 * Shared by all instances; the label is what the menu row shows and the type is what the click
	 * dispatches on.
	 */
	static Action ACTION_REPORT = new Action(ActionType.REPORT, "举报");
	static Action ACTION_POST = new Action(ActionType.POST, "发布");
	static Action ACTION_UPDATE = new Action(ActionType.UPDATE, "编辑");
	static Action ACTION_DELETE = new Action(ActionType.DELETE, "删除");
	static Action ACTION_BLOCK_AUTH = new Action(ActionType.BLOCK_AUTH,
			"屏蔽该作者");

	private void initMoreDialog(boolean myPost, boolean admin) {
		final List<Action> actions = new ArrayList<Action>(5);
		actions.add(ACTION_REPORT);

		if (admin)
			actions.add(ACTION_POST);

		if (myPost)
			actions.add(ACTION_UPDATE);

		if (myPost || admin)
			actions.add(ACTION_DELETE);

		// Block is never offered on one's own post. Example: an admin viewing another user's post
		// gets report, publish, delete, block-author, four rows in that order.
		if (!myPost && StringUtils.isNotBlank(creater))
			actions.add(ACTION_BLOCK_AUTH);

		// Labels are copied in list order, so dialog row i is actions index i, which the click
		// listener relies on.
		CharSequence[] items = new CharSequence[actions.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = actions.get(i).name;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.btn_edit_post);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				// The index is checked against the list before lookup; each click gets a new
				// DialogAction, which keeps no state of its own.
				if (item < actions.size()) {
					new DialogAction().onAction(actions.get(item).type);
				}
			}
		});

		moreDialog = builder.create();
		// Tapping outside closes the menu without running any action.
		moreDialog.setCanceledOnTouchOutside(true);
	}

	private enum ActionType {

		REPORT, POST, UPDATE, DELETE, BLOCK_AUTH
	}

	private static class Action {

		final ActionType type;
		final String name;

		private Action(ActionType type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	/**
	 * Inner class so each handler reads the outer post fields and moreDialog directly.
	 */
	private class DialogAction {

		public void onAction(ActionType action) {

			switch (action) {
			case REPORT:
				report();
				break;
			case POST:
				post();
				break;
			case UPDATE:
				update();
				break;
			case DELETE:
				delete();
				break;
			case BLOCK_AUTH:
				blockAuth();
				break;
			}
		}

		private void blockAuth() {

			AuthBlockList asyncTask = new AuthBlockList(zhiyueModel);
			asyncTask.blockAuth(creater, new AuthBlockList.CommitCallback() {

				@Override
				public void handle(AuthBlockList.CommitResult result) {

					// Success needs both no exception and a message with code 0; a null message or
					// any other code falls through to the failure notice.
					if (result.e == null) {
						if (result.message != null
								&& result.message.getCode() == 0) {
							Notice.notice(context, "屏蔽成功。你不会再看到该作者的帖子。");
							// Runs only on success, after the notice.
							if (blockUserCallback != null)
								blockUserCallback.onBlockUser(creater);

							return;
						}
					}

					Notice.notice(context, "屏蔽失败。请稍后重试。");
				}
			});
		}

		private void update() {

			// A blank clipId routes to the community post editor; otherwise the post is reopened
			// as a draft tied to its clip through itemId.
			if (StringUtils.isBlank(clipId)) {

				List<ImageDraftImpl> imageList = new ArrayList<ImageDraftImpl>();
				if (imageInfo != null)
					for (ImageInfo ii : imageInfo)
						imageList.add(new ImageDraftImpl(ii.getImageId(), 0,
								false, ii.getWidth(), ii.getHeight()));

				PostDraft draft = new PostDraft(System.currentTimeMillis(), "",
						summary, imageList, UploadStat.UN_PROCESS, contribId);
				PostNewActivityBaseFactory.startActitity(context,
						(ZhiyueApplication) context.getApplicationContext(),
						draft);

			} else {
				try {
					TougaoDraft tougaoDraft = new TougaoDraft(
							System.currentTimeMillis(), "",
							UploadStat.UN_PROCESS, "", null, itemId);
					// If the draft cannot be formatted the exception is swallowed and the menu
					// still closes below with no screen opened.
					PublishActivityFactory.startTougaoDraftToClip(context,
							tougaoDraft, clipId);
				} catch (JsonFormaterException e) {
				}
			}

			moreDialog.dismiss();
		}

		private void delete() {
			// The confirm dialog is rebuilt on every delete tap; the menu is then closed, leaving
			// only the confirm dialog on screen.
			initDeletePostDialog();
			deletePostDialog.show();
			moreDialog.dismiss();
		}

		private void post() {

			// Unlike update, this passes imageInfo to the draft as is instead of converting it.
			ArticlePostDraft draft = new ArticlePostDraft(
					System.currentTimeMillis(), summary, null, "", contribId,
					imageInfo, UploadStat.UN_PROCESS);

			try {
				PublishActivityFactory.startArticlePostDraft(context, draft);
			} catch (JsonFormaterException e) {
				Log.e(TAG, "failed to start PublishActivity, json error");
			}

			moreDialog.dismiss();
		}

		private void report() {
			// The task runs asynchronously and the notice appears only when it calls back, state 0
			// meaning success and any other value failure; the menu closes at once without
			// waiting.
			new InformCommentTask(context, contribId, 1, zhiyueModel)
					.setCallbak(new InformCommentTask.Callbak() {

						@Override
						public void handle(Integer state) {

							Notice.notice(context, state == 0 ? "举报成功" : "举报失败");
						}
					}).execute();
			moreDialog.dismiss();

		}

	}

	private AlertDialog deletePostDialog;

	/**
	 * Row 0 deletes and row 1 cancels; both close the confirm dialog, and any other index does
	 * nothing.
	 */
	private void initDeletePostDialog() {

		CharSequence[] items = { "删除", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.btn_delete_post);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
				case 0:
					// A non-blank itemId sends the delete through CardLinkDeleter; otherwise the
					// post is destroyed by contribId.
					if (StringUtils.isNotBlank(itemId)) {
						CardLinkDeleter deleter = new CardLinkDeleter(
								zhiyueModel, itemId);
						deleter
								.delete(new CardLinkDeleter.Callback() {

									@Override
									public void handle(Exception e,
											ActionMessage message) {

										// An exception is turned into an ActionMessage with code
										// -1, so the callback always receives a message rather
										// than the exception.
										if (e != null)
											message = new ActionMessage(-1,
													"数据错误");

										deleteCacllback.handle(message);
									}
								});

					} else {
						new DestoryPostAsyncTask(zhiyueModel)
								.setCallback(deleteCacllback).execute(
										contribId);
					}

					// Closed right after the async delete starts, without waiting for its result.
					deletePostDialog.dismiss();
					break;
				case 1: // cancel
					deletePostDialog.dismiss();
					break;
				}
			}
		});

		deletePostDialog = builder.create();
		deletePostDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Lets the host react to a successful block, given the blocked user's id.
	 */
	public static interface BlockUserCallback {

		void onBlockUser(String userId);
	}
}
