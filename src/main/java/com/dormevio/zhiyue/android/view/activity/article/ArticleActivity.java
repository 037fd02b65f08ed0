package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

import java.util.List;

/**
 * The article screen: title, text and images of the article, the original link when allowed,
 * and the footer with like, share and comment. An article that came from a list is read again
 * from the server, which has its full text and counts.
 */
public class ArticleActivity extends ArticleActivityFrame {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (curAtom == null)
			return;
		setContentView(R.layout.article);
		String title = ArticleActivityFactory.getInputTitle(getIntent());
		setTitleView(title == null ? "" : title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		footer = new FooterViewBase();
		footer.setNeedLikeAndShare(needLike, needShare, needComment);
		findViewById(R.id.footer).setVisibility(ArticleActivityFactory.getInputNeedFooter(getIntent()) ? View.VISIBLE : View.GONE);
		showArticle();
		if (savedInstanceState == null && ArticleActivityFactory.getInputNeedLoad(getIntent()))
			load();
	}

	private void showArticle() {
		Article article = getArticle();
		((TextView) findViewById(R.id.article_item_title)).setText(article.getTitle());
		TextView link = (TextView) findViewById(R.id.link);
		link.setVisibility(showLink && StringUtils.isNotBlank(article.getShareUrl()) ? View.VISIBLE : View.GONE);
		link.setText(article.getShareUrl());
		LinearLayout images = (LinearLayout) findViewById(R.id.post_img_holder);
		images.removeAllViews();
		if (article.getContent() != null) {
			((TextView) findViewById(R.id.text)).setText(zhiyueApplication.getHtmlParserImpl().toText(article.getContent().getText()));
			List<ImageInfo> imageInfos = article.getContent().getImageInfos();
			int width = zhiyueApplication.getDisplayMetrics().widthPixels;
			if (imageInfos != null)
				for (ImageInfo imageInfo : imageInfos) {
					ImageView image = new ImageView(this);
					image.setAdjustViewBounds(true);
					images.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// the height follows the image's shape when it is known
					imageFetcher.loadImage(imageInfo.getImageId(), width,
							imageInfo.getWidth() > 0 ? width * imageInfo.getHeight() / imageInfo.getWidth() : width * 3 / 4, image);
				}
		}
		initFooter();
	}

	/**
	 * Reads the article again: its text and counts, and the user's like as the server has it (a
	 * like that differs from the list's copy then answers MODIFY_LIKED, so the list reloads).
	 */
	private void load() {
		new ApiCall<Article>(null) {
			@Override
			protected Article call() throws Exception {
				return zhiyueModel.getApi().getArticle(getArticle().getId());
			}

			@Override
			protected void done(Exception e, Article loaded) {
				if (loaded == null || isFinishing())
					return;
				loaded.getUserStat().setReaded(true);
				curAtom = new CardMetaAtom(curAtom.isHot(), curAtom.getAtomId(), loaded, curAtom.getClip());
				showArticle();
			}
		}.execute();
	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	/** The first image is the one shared. */
	@Override
	protected int getShareImageIndex() {
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMMENTS && resultCode == COMMENTED && data != null) {
			Article article = getArticle();
			try {
				article.setComment(JsonParser.getArrayEx(data.getStringExtra(BUNDLE_COMMENT_LIST), ArticleComment.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
			article.getStat().setCommentCount(data.getIntExtra(CommentActivity.COMMENT_COUNT, article.getStat().getCommentCount()));
			article.getUserStat().setCommented(true);
			initFooter();
		} else if (requestCode == BIND_SNS_FOR_SHARE_FLAG && resultCode == RESULT_OK) {
			onShare(getArticle());
		}
	}
}
