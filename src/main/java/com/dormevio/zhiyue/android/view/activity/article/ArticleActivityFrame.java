/*
 * Provides the shared base for article screens: onCreate reads the like, share, comment and link
 * flags from the intent and rebuilds the current CardMetaAtom, first from saved state and
 * otherwise from the intent. It sends a view commit the first time an unread article is opened and
 * logs entry. finish() logs exit and returns MODIFY_LIKED when the like state changed.
 * FooterViewBase wraps the like, share and comment controls. Subclasses supply getLikeView and
 * getShareImageIndex, and must assign footer before initFooter is called.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentWidget;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;

import java.util.List;

public abstract class ArticleActivityFrame extends FrameActivityBase {
    /**
     * Result code set by finish() when the like state differs from the one recorded on entry.
     */
    public static final int MODIFY_LIKED = 1;
    public static final int COMMENTED = 5;
    public static final String ARTICLE_ID = "ARTICLE_ID";
    public static final String BUNDLE_COMMENT_LIST = "BUNDLE_COMMENT_LIST";
    /**
     * Passed to the SNS binding screen by startSnsBindActivity; only BIND_SNS_FOR_SHARE_FLAG also
     * shows a message.
     */
    protected static final int BIND_SNS_FOR_SHARE_FLAG = 1;
    protected static final int BIND_SNS_FOR_LIKE_FLAG = 3;
    protected static final int REQUEST_COMMENTS = 5;
    protected static final int REQUEST_LOGIN_FOR_ORDER = 10;

    /**
     * Bundle key under which onSaveInstanceState stores curAtom as JSON and makeAtom reads it
     * back.
     */
    protected static final String BOUNDLE_ATOM = "atom";

    public static final String IMAGE_INFO_ID = "imageInfoId";
    public static final int DELETED = 2;
    public static final int BLOCK_USER = 3;
    public static final int BOTH_DELETED_BLOCKE_USER = 4;

    protected ZhiyueModel zhiyueModel;
    protected ZhiyueApplication zhiyueApplication;
    protected LayoutInflater inflater;

    private static final String TAG = "ArticleActivityFrame";

    protected ZhiyueScopedImageFetcher imageFetcher;
    protected ArticleContentTransform articleContentTransform;
    protected int oldLikeStat; // 离开此Activity时，如果该值改变，就设置返回值为1
    protected boolean showLink;
    /**
     * Null only when neither saved state nor the intent yields an atom, in which case onCreate
     * finishes at once.
     */
    protected CardMetaAtom curAtom;
    protected boolean needShare, needLike, needComment;
    protected FooterViewBase footer;
    protected String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.zhiyueApplication = (ZhiyueApplication) getApplication();
        this.zhiyueModel = zhiyueApplication.getZhiyueModel();
        this.inflater = getLayoutInflater();
        ZhiyueEventTrace.viewArticle(this);

        zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        articleContentTransform = ((ZhiyueApplication) getApplication()).getArticleContentTransform();

        Intent intent = getIntent();
        needLike = ArticleActivityFactory.getInputNeedLike(intent);
        needShare = ArticleActivityFactory.getInputNeedShare(intent);
        showLink = ArticleActivityFactory.getInputShowLink(intent);
        needComment = ArticleActivityFactory.getInputNeedComment(intent);
        makeAtom(savedInstanceState, intent);
        // Nothing below may run without an atom. Because finish() checks curAtom too, this path
        // logs no exit event and sets no result.
        if (curAtom == null) {
            notice("文章数据不完整");
            finish();
            return;
        }
        setOldLikeStat(curAtom.getArticle().getUserStat().getLiked());

        Article article = curAtom.getArticle();
        UserStat userStat = article.getUserStat();
        // The view commit is sent only for an unread article that has a clip. A clip without meta
        // sends an empty class string.
        if (!userStat.isReaded()) {
            Clip clip = curAtom.getClip();
            if (clip != null) {
                String clipClass = "";
                if (clip.getMeta() != null)
                    clipClass = clip.getMeta().getItemId();
                new ViewArticleCommiter("c", clipClass, article.getId(), zhiyueModel).execute();
            }
        }
        // Set even when no commit was sent, so later read checks on this same atom skip the
        // commit.
        userStat.setReaded(true);
        zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.enter, getArticle().getId(), null, null);
    }

    private void makeAtom(Bundle savedInstanceState, Intent intent) {
        // Saved state takes priority over the intent so that data restored after recreation wins.
        // If the saved JSON fails to parse, the intent atom is used instead.
        if (savedInstanceState != null) {
            String atom = savedInstanceState.getString(BOUNDLE_ATOM);
            try {
                curAtom = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), atom, CardMetaAtom.class);
            } catch (DataParserException e) {
                e.printStackTrace();
                curAtom = ArticleActivityFactory.getInputAtom(intent);
            }
        } else {
            curAtom = ArticleActivityFactory.getInputAtom(intent);
        }
    }

    /**
     * Clears the footer first so that state from an earlier article does not carry over. Liked is
     * shown only when getLiked() is exactly 1.
     */
    protected void initFooter() {
        UserStat userStat = getArticle().getUserStat();
        footer.reset();
        if (userStat.getLiked() == 1)
            footer.setLiked();
        if (userStat.isCommented())
            footer.setCommented();
        ArticleStat stat = getArticle().getStat();
        footer.setLikeCount(stat.getLikeCount());
        footer.setCommentCount(stat.getCommentCount());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // If serialising fails, nothing is stored under the key and the stack trace is
            // printed.
            String atom = JsonWriter.writeValue(curAtom);
            outState.putString(BOUNDLE_ATOM, atom);
        } catch (JsonFormaterException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    public interface GotoArticle {
        public void gotoArticle(CardMetaAtom atom);
    }

    protected void setOldLikeStat(int oldLikeStat) {
        this.oldLikeStat = oldLikeStat;
    }

    @Override
    public void finish() {
        if (curAtom != null) {
            // 新的like状态不同于进入时的状态，就设置结果1
            if (getArticle().getUserStat().getLiked() != oldLikeStat) {
                this.setResult(MODIFY_LIKED);
            }

            // 上报exit日志
            zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.exit, getArticle().getId(), null, null);
        }
        super.finish();
        // Called after super.finish() so the custom exit animation replaces the default one.
        super.overridePendingTransition(R.anim.fade_in_with_scale, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, letting the image fetcher run its tasks again once the screen is
        // back in front.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes pending image work stop early while the screen is hidden, and writes the cache
        // out.
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    protected class FooterViewBase {
        protected final View footer;
        protected final LikeView likeView;
        protected final ImageButton shareButton;
        protected final CommentWidget commentView;

        /**
         * Looks views up in the activity's content, so it must be built after the layout has been
         * set.
         */
        public FooterViewBase() {
            footer = findViewById(R.id.footer);
            likeView = new LikeView(footer.findViewById(R.id.btn_article_like_container), (ImageButton) footer.findViewById(R.id.btn_article_like_image),
                    (TextView) footer.findViewById(R.id.like_num), ThemeUtils.themingResInFrame(getThisContext(), R.drawable.article_like__ios7),
                    ThemeUtils.themingResInFrame(getThisContext(), R.drawable.article_liked__ios7));
            shareButton = (ImageButton) footer.findViewById(R.id.footer_share);
            commentView = new CommentWidget(footer.findViewById(R.id.btn_article_comment_container), (ImageButton) footer.findViewById(R.id.btn_article_comment_image),
                    (TextView) findViewById(R.id.comment_num));
        }

        /**
         * Each flag shows or hides its control independently; hidden controls use GONE and take no
         * space.
         */
        public void setNeedLikeAndShare(boolean needLike, boolean needShare, boolean needComment) {
            likeView.setVisibility(needLike ? View.VISIBLE : View.GONE);
            shareButton.setVisibility(needShare ? View.VISIBLE : View.GONE);
            commentView.setVisibility(needComment ? View.VISIBLE : View.GONE);
        }

        public LikeView getLikeView() {
            return likeView;
        }

        public void setCommentCount(int commentCount) {
            commentView.setCommentCount(commentCount);
        }

        public void setCommented() {
            commentView.setCommented();
        }

        public void setLikeCount(int likeCount) {
            likeView.setLikeCount(likeCount);
        }

        public void setLiked() {
            likeView.setLiked();
        }

        public void reset() {
            likeView.reset();
            commentView.reset();
        }
    }

    protected abstract LikeView getLikeView();

    protected abstract int getShareImageIndex();

    /**
     * The like, share and comment handlers all act on the current atom's article. Likes go through
     * the subclass-supplied LikeView.
     */
    public void onLikeClick(View v) {
        onLike(getArticle(), getLikeView());
    }

    public void onShareClick(View v) {
        onShare(getArticle());
    }

    public void onCommentClick(View v) {
        startCommentActivity(getArticle());
    }

    protected void startCommentActivity() {
        startCommentActivity(getArticle());
    }

    protected Article getArticle() {
        return curAtom.getArticle();
    }

    protected void startCommentActivity(Article article) {
        CommentActivityFactory.startForResult(this, article.getComment(), article.getUserStat(), article.getId(), article.getStat(), false, REQUEST_COMMENTS);
    }

    /**
     * The share image index comes from the subclass and is used both in ShareInfo and to pick from
     * the candidate list. The image URL is set only when that list is non-empty, so the index must
     * fall inside it.
     */
    protected void onShare(Article article) {
        List<ImageInfo> candiateImageInfos = article.getContent().getImageInfos();

        ShareInfo shareInfo = new ShareInfo("", article.getTitle(), article.getId(), article.getShareText(), getShareImageIndex(), article.getShareUrl(), candiateImageInfos, null);
        if (!(candiateImageInfos == null || candiateImageInfos.isEmpty())) {
            ImageInfo imageInfo = candiateImageInfos.get(getShareImageIndex());
            shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
        }
        ShareAction shareAction = new ShareAction(this, shareInfo, imageFetcher, zhiyueModel, articleContentTransform);
        shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
            @Override
            public void onNotBind(ShareInfo shareInfo) {
                startSnsBindActivity(BIND_SNS_FOR_SHARE_FLAG);
            }
        });
        shareAction.getDialog().show();
    }

    protected void onLike(Article article, LikeView likeView) {
        LikeViewController likeViewController = new LikeViewController(this, likeView, zhiyueModel);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        // The application's auto-share setting decides whether liking also shares.
        boolean share = application.autoShare();
        likeViewController.like(article, share);
    }

    protected void startSnsBindActivity(int flag) {
        SettingSNSConnectionActivity.startForResult(this, flag);
        switch (flag) {
        case BIND_SNS_FOR_SHARE_FLAG:
            notice("必须先绑定社交网络才能分享");
            break;
        default:
            break;
        }
    }

    /**
     * Stores the title and also writes it into the header text view. The plain setTitle(String)
     * below only stores the field.
     */
    protected void setTitleView(String title) {
        setTitle(title);
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(title);
    }

    /**
     * Takes a String, so it overloads rather than overrides Activity.setTitle(CharSequence). It
     * changes only the stored field and leaves the window title as it was.
     */
    protected void setTitle(String title) {
        this.title = title;
    }
}
