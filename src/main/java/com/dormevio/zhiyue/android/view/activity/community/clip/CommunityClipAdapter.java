/*
 * Feeds a ListView with community post rows taken from a CardLink. setAtomList unwraps the card's
 * list atoms, skips null ones and builds CommunityCardMetaAtom items; valid marks whether that
 * list exists, and getCount reports zero while it does not. getView reuses recycled rows through
 * their tag, clears their images, binds the item and attaches this adapter's listeners plus delete
 * and block callbacks. Those callbacks, also reachable through onDeleted and onUserBlocked, edit
 * or rebuild the list and refresh the view. Listener setters only affect rows bound after they are
 * called.
 */
package com.dormevio.zhiyue.android.view.activity.community.clip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityCardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

import java.util.ArrayList;
import java.util.List;

public class CommunityClipAdapter extends BaseAdapter {

	static final String TAG = "CommunityClipAdapter";

	/**
	 * Supplies the Android context, model and players used for every row and for blocking.
	 */
	final CommunityItemView.Context context;

	/**
	 * False while no list has been built; getCount and getItem check it.
	 */
	boolean valid;
	List<CommunityCardMetaAtom> atomList;
	CardLink cardLink;

	final PostCommentItemViewFactory postCommentItemViewFactory;

	String clipId;

	/**
	 * Each listener starts null and is handed to rows as is, so rows get null until the matching
	 * setter runs.
	 */
	CommunityItemView.LikeOnNotBindedListener likeOnNotBindedlistener;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
	android.view.View.OnClickListener imageOnClickListener;
	android.view.View.OnClickListener contentOnClickListener;

	public CommunityClipAdapter(CardLink cardLink, String clipId,
			CommunityItemView.Context context) {

		this.context = context;

		this.postCommentItemViewFactory = new PostCommentItemViewFactory(
				context.getContext(), context.getZhiyueModel(),
				context.getPlayers());

		this.cardLink = cardLink;
		setAtomList(cardLink);

		this.likeOnNotBindedlistener = null;
		this.commentOnVenderCheckCallback = null;
		this.contentOnClickListener = null;
		this.imageOnClickListener = null;
		this.weiboNotBindOnShareCallback = null;

		// A null cardLink leaves atomList null here, so the adapter starts empty.
		valid = atomList != null;
		this.clipId = clipId;
	}

	public void resetContribList(CardLink cardLink) {
		this.cardLink = cardLink;

		setAtomList(cardLink);

		valid = atomList != null;

		super.notifyDataSetChanged();
	}

	public CardLink getCardData() {

		return cardLink;
	}

	private void setAtomList(CardLink cardLink) {

		// With a card, a new list replaces the old one, so rows removed from the old list do not
		// carry over.
		if (cardLink != null) {

			CardLinkWrapper wrapper = new CardLinkWrapper(cardLink);
			int count = wrapper.getListAtomCount();
			// Sized for every atom; null atoms are skipped, so the list can end up shorter than
			// count.
			atomList = new ArrayList<CommunityCardMetaAtom>(count);

			for (int i = 0; i < count; i++) {

				CardMetaAtom cma = wrapper.getListAtom(i);
				if (cma != null) {

					CommunityCardMetaAtom atom = CommunityCardMetaAtom
							.build(cma);
					atomList.add(atom);
				}
			}
		}
	}

	// 更新单个评论
	public void updateComment(String contentId, List<ArticleComment> commentList) {
		// Only the first atom with a matching id changes. Example: a list of three comments
		// replaces its comments and sets its comment count to 3.
		if (atomList != null && atomList.size() > 0) {
			for (CommunityCardMetaAtom item : atomList) {
				if (item.getId().equals(contentId)) {
					item.setComments(commentList);
					item.getStat().setCommentCount(commentList.size());
					super.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Gated by valid so a missing list reads as empty.
		return valid ? atomList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return valid ? atomList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Position doubles as id, so ids shift when a row is removed.
		return position;
	}

	public void setImageOnClickListener(View.OnClickListener listener) {

		imageOnClickListener = listener;
	}

	public void setLikeOnNotBindedCallback(
			CommunityItemView.LikeOnNotBindedListener listener) {

		this.likeOnNotBindedlistener = listener;
	}

	public void setCommentOnVenderCheckCallBack(
			VenderLoader.AnonymousCheckCallback callback) {

		this.commentOnVenderCheckCallback = callback;
	}

	public void setWeiboNotBindOnShareCallback(
			ShareAction.WeiboNotBindOnShareCallback callback) {

		this.weiboNotBindOnShareCallback = callback;
	}

	public void setContentOnClickListener(View.OnClickListener listener) {

		this.contentOnClickListener = listener;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		CommunityItemView view = getView(convertView, parent);

		// Reads atomList directly; the ListView keeps index below getCount.
		CommunityItem data = atomList.get(index);
		view.setData(data, this.clipId, this.contentOnClickListener,
				this.imageOnClickListener);

		view.setLikeOnNotBindedCallback(this.likeOnNotBindedlistener);
		// Fresh callback objects on each bind; they hold no state and act on this adapter's
		// current list.
		view.setMoreListener(new DeleteCallback(), new BlockUserCallback());
		view.setCommentOnVenderCheckCallBack(this.commentOnVenderCheckCallback);
		view.setWeiboNotBindOnShareCallback(this.weiboNotBindOnShareCallback);

		View itemView = view.getRootView();
		ImageWorker.hasRecycledImageViewChilds(itemView);

		return itemView;
	}

	// 删除帖子后从列表移除
	public void onDeleted(CommunityItem communityItem) {
		new DeleteCallback().onDeleteSuccess(communityItem);
	}

	// 屏蔽作者
	public void onUserBlocked(String userId) {
		new BlockUserCallback().onBlockUser(userId);
	}

	/**
	 * A null convertView inflates community_clip_item; otherwise the holder in its tag has its
	 * images recycled and is wrapped in a new CommunityItemView built from it.
	 */
	private CommunityItemView getView(View convertView, ViewGroup parent) {

		if (convertView == null) {

			return new CommunityItemView(this.context,
					R.layout.community_clip_item, parent,
					postCommentItemViewFactory);
		}

		CommunityItemView itemView = (CommunityItemView) convertView.getTag();

		// 回收复用视图中的图片
		ViewGroup imageGroup = itemView.getChilds().getImageViewGroup();
		ImageWorker.recycleImageViewChilds(imageGroup);

		return new CommunityItemView(itemView);
	}

	class DeleteCallback implements CommunityItemView.DeleteCallback {

		@Override
		public void onDeleteSuccess(CommunityItem data) {

			// Removes the first atom whose id matches; the break right after remove is required,
			// since continuing a for-each over an ArrayList after remove can throw
			// ConcurrentModificationException.
			for (CommunityCardMetaAtom item : atomList) {

				if (item.getId().equals(data.getId())) {

					atomList.remove(item);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	class BlockUserCallback implements MoreDialog.BlockUserCallback {

		@Override
		public void onBlockUser(String userId) {

			// The block is applied to the model's contrib managers, and the rows are rebuilt
			// from that data.
			CommunityClipAdapter.this.context
					.getZhiyueModel().getContribManagers()
					.removeContribByUser(userId);
			// Rebuilds from the stored cardLink, so rows show whatever the card yields after the
			// model change.
			setAtomList(cardLink);
			notifyDataSetChanged();
		}
	}
}
