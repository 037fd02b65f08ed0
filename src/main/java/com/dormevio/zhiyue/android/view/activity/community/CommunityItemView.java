/*
 * Binds one community post to a list row: author name and avatar, a friendly time, the summary
 * text, up to three pictures, the like button, the comment count, up to MAX_COMMENTS comments, and
 * the share and more buttons. The screen that owns the list supplies the activity, model, image
 * fetcher and comment handling through Context. Optional callbacks cover an anonymous user
 * commenting, sharing or liking without a bound social network, deleting and blocking. Childs
 * finds the row's views once. The copy constructor reuses those views and retags the root, so
 * setData must run again to replace the pictures, comments and listeners left from the previous
 * post.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One community post in a list: its author, time, text, pictures, like, comment and share
 * buttons, its latest comments and the "more" dialog. The row's view holds this object as its tag,
 * and a recycled row is bound again through a new CommunityItemView over the same views.
 */
public class CommunityItemView {
	/** The comments shown under a post. */
	static final int MAX_COMMENTS = 3;

	/** What the rows need from their screen. */
	public interface Context {
		Activity getContext();

		ZhiyueModel getZhiyueModel();

		AudioPlayMap getPlayers();

		ZhiyueScopedImageFetcher getImageFetcher();

		/** Opens the comment screen of the post (CommentActivityFactory), to take its answer. */
		void onComment(CommunityItem item);
	}

	/**
	 * Told only when deletion from the more dialog gets a reply with code 0, with the post that
	 * was deleted.
	 */
	public interface DeleteCallback {
		void onDeleteSuccess(CommunityItem data);
	}

	/** Told when a like would be shared automatically but no social network is bound. */
	public interface LikeOnNotBindedListener {
		void onNotBinded();
	}

	/**
	 * The row's child views, looked up once per inflated row so that rebinding a recycled row
	 * skips the lookups.
	 */
	public class Childs {
		final View root;
		final ImageView avatar;
		final TextView name, time, text, commentNum;
		final LinearLayout images, comments;
		final LikeView likeView;

		Childs(View root) {
			this.root = root;
			avatar = (ImageView) root.findViewById(R.id.user_avatar);
			name = (TextView) root.findViewById(R.id.user_name);
			time = (TextView) root.findViewById(R.id.time);
			text = (TextView) root.findViewById(R.id.text);
			commentNum = (TextView) root.findViewById(R.id.comment_num);
			images = (LinearLayout) root.findViewById(R.id.lay_images);
			comments = (LinearLayout) root.findViewById(R.id.lay_comments);
			// Wraps the row's like container, image button and count, with the drawables for the
			// unliked and liked states.
			likeView = new LikeView(root.findViewById(R.id.btn_article_like_container),
					(ImageButton) root.findViewById(R.id.btn_article_like_image), (TextView) root.findViewById(R.id.like_num),
					R.drawable.article_like__ios7, R.drawable.article_liked__ios7);
		}

		public ViewGroup getImageViewGroup() {
			return images;
		}
	}

	final Context context;
	final PostCommentItemViewFactory commentFactory;
	final Childs childs;
	LikeOnNotBindedListener likeOnNotBindedListener;
	VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
	ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
	DeleteCallback deleteCallback;
	MoreDialog.BlockUserCallback blockUserCallback;

	/**
	 * Inflates without attaching to the parent and tags the root with this object, so a recycled
	 * row can be traced back to its binder.
	 */
	public CommunityItemView(Context context, int layoutId, ViewGroup parent, PostCommentItemViewFactory commentFactory) {
		this.context = context;
		this.commentFactory = commentFactory;
		childs = new Childs(LayoutInflater.from(context.getContext()).inflate(layoutId, parent, false));
		childs.root.setTag(this);
	}

	/**
	 * Takes over a recycled row by sharing the old binder's context, comment factory and views;
	 * the callbacks are not copied and start null, so the owner must set them again.
	 */
	public CommunityItemView(CommunityItemView old) {
		context = old.context;
		commentFactory = old.commentFactory;
		childs = old.childs;
		childs.root.setTag(this);
	}

	public View getRootView() {
		return childs.root;
	}

	public Childs getChilds() {
		return childs;
	}

	public void setLikeOnNotBindedCallback(LikeOnNotBindedListener listener) {
		likeOnNotBindedListener = listener;
	}

	public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback callback) {
		commentOnVenderCheckCallback = callback;
	}

	public void setWeiboNotBindOnShareCallback(ShareAction.WeiboNotBindOnShareCallback callback) {
		weiboNotBindOnShareCallback = callback;
	}

	public void setMoreListener(DeleteCallback deleteCallback, MoreDialog.BlockUserCallback blockUserCallback) {
		this.deleteCallback = deleteCallback;
		this.blockUserCallback = blockUserCallback;
	}

	/**
	 * Binds a post. A tap on the text (or on a picture) goes to the given listener, with the post as
	 * the view's tag; without one the post opens as an article (or the pictures in a pager).
	 */
	public void setData(final CommunityItem data, final String clipId, View.OnClickListener contentOnClickListener,
			View.OnClickListener imageOnClickListener) {
		final Activity activity = context.getContext();
		ZhiyueScopedImageFetcher imageFetcher = context.getImageFetcher();
		childs.name.setText(data.getCreaterName());
		childs.time.setText(DateUtils.friendDate(data.getCreateTime()));
		// Clears any avatar left from the previous post first, because a post without an image id
		// loads nothing.
		childs.avatar.setImageDrawable(null);
		if (data.getCreaterImageId() != null)
			imageFetcher.loadCroppedImage(data.getCreaterImageId(), 0, 0, childs.avatar);
		childs.text.setText(data.getContent().getSummary());
		childs.text.setTag(data);
		// The post rides on the view's tag, so a single listener from the owner can tell which
		// post was tapped.
		childs.text.setOnClickListener(contentOnClickListener != null ? contentOnClickListener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Article article = data.toArticle();
				ArticleActivityFactory.start(activity, article.getTitle(), new CardMetaAtom(article.getItemId(), article, null),
						article.getLikeAble() == 1, article.getShare() == 1, false, true, false, true, article.getAction());
			}
		});

		// Picture views are rebuilt on every bind: at most three are shown, each a square
		// centre-cropped image.
		childs.images.removeAllViews();
		final List<ImageInfo> imageInfos = data.getContent().getImageInfos();
		// 80 dp in pixels; for example, a screen density of 2.0 gives 160.
		int size = (int) (80 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; imageInfos != null && i < imageInfos.size() && i < 3; i++) {
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(0, 4, 8, 4);
			childs.images.addView(image, lp);
			imageFetcher.loadImage(imageInfos.get(i).getImageId(), size, size, image);
			image.setTag(data);
			// Copied to a final so that each picture's listener opens the pager at its own
			// position.
			final int index = i;
			image.setOnClickListener(imageOnClickListener != null ? imageOnClickListener : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pager gets every picture of the post, not only the three shown, so
					// swiping can reach the fourth and later ones.
					List<ImageDraftImpl> pics = new ArrayList<ImageDraftImpl>();
					for (ImageInfo info : imageInfos)
						pics.add(new ImageDraftImpl(info.getImageId(), false));
					PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, index, null);
				}
			});
		}

		bindLike(data);
		// The count label doubles as the button that opens the comment screen.
		childs.commentNum.setText(activity.getString(R.string.community_comment, data.getStat().getCommentCount()));
		childs.commentNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An anonymous user is handed to the callback instead of commenting; without a
				// callback set, the comment screen opens anyway.
				if (context.getZhiyueModel().isUserAnonymous() && commentOnVenderCheckCallback != null) {
					commentOnVenderCheckCallback.onAnonymous();
					return;
				}
				context.onComment(data);
			}
		});
		childs.comments.removeAllViews();
		List<ArticleComment> comments = data.getComments();
		// Shows at most MAX_COMMENTS comments; a null list shows none.
		for (int i = 0; comments != null && i < comments.size() && i < MAX_COMMENTS; i++)
			childs.comments.addView(commentFactory.createView(comments.get(i), childs.comments));

		childs.root.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareAction shareAction = new ShareAction(activity, new ShareInfo(clipId, data.getTitle(), data.getId(),
						data.getShareText(), 0, data.getShareUrl(), imageInfos, null), context.getImageFetcher(),
						context.getZhiyueModel(), ((ZhiyueApplication) activity.getApplication()).getArticleContentTransform());
				// The callback field is read at tap time, so a callback set after binding still
				// applies.
				shareAction.setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);
				shareAction.getDialog().show();
			}
		});
		childs.root.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more dialog gets the post's ids, author, summary and pictures, and reports
				// the delete result through the handler below.
				new MoreDialog(activity, context.getZhiyueModel(), data.getItemId(), clipId, data.getId(), data.getCreater(),
						data.getContent().getSummary(), imageInfos, new DestoryPostAsyncTask.Callback() {
							@Override
							public void handle(ActionMessage message) {
								if (message != null && message.getCode() == 0) {
									Notice.notice(activity, R.string.community_deleted);
									if (deleteCallback != null)
										deleteCallback.onDeleteSuccess(data);
								} else {
									// A failure notice adds the server's message after a colon
									// when there is a reply; a null reply shows the bare text.
									Notice.notice(activity, activity.getString(R.string.msg_delete_fail)
											+ (message == null ? "" : ":" + message.getMessage()));
								}
							}
						}, blockUserCallback).show();
			}
		});
	}

	/** The like button: liked or not and the count; a tap likes the post (shared too when set so). */
	void bindLike(final CommunityItem data) {
		final LikeView likeView = childs.likeView;
		likeView.setLikeCount(data.getStat().getLikeCount());
		// Only a user stat with liked set to 1 shows the liked state; reset is needed so a
		// recycled row does not keep the previous post's like.
		if (data.getUserStat() != null && data.getUserStat().getLiked() == 1)
			likeView.setLiked();
		else
			likeView.reset();
		final Activity activity = context.getContext();
		childs.root.findViewById(R.id.btn_article_like_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
				// When no social network is bound, auto share is switched off for this like and
				// the owner is told; the like itself still goes ahead.
				boolean share = app.autoShare();
				if (share && !ShareAction.snsBound(context.getZhiyueModel())) {
					share = false;
					if (likeOnNotBindedListener != null)
						likeOnNotBindedListener.onNotBinded();
				}
				// Each tap builds its own controller over the row's shared like view and the post
				// as an article.
				new LikeViewController(activity, likeView, context.getZhiyueModel()).like(data.toArticle(), share);
			}
		});
	}
}
