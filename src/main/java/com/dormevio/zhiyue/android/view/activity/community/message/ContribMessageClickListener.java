/*
 * Handles taps on contribution message rows by reading the view's tag and showing an operation
 * dialog for it. A comment-message row gets showTarget, which offers reply (unless the comment is
 * blocked), open original, and cancel. Any other tag is read as a like-message row and gets
 * showJump, which offers only open original and cancel. Each dialog keeps a list of TargetAction
 * entries in label order, so the chosen index maps back to an action. Reply goes to the
 * ReplyListener set through setReplyListener; open original builds an article from the post with
 * the HtmlParserImpl given at construction and starts the article screen.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

import java.util.ArrayList;

public class ContribMessageClickListener implements View.OnClickListener {
    /**
     * Actions a dialog item can stand for. CANCEL has no handler; choosing it only closes the
     * dialog.
     */
    private enum ActionType {
        REPLY, GOTO_ORI, CANCEL
    }

    /**
     * Receives the reply choice. gotoReply skips it silently when no listener has been set.
     */
    public interface ReplyListener {
        void onReply(Context context, ContribMessageBvo contribMessageBvo);
    }

    /**
     * Pairs a dialog label with its action, so the label array and the action list share indexes.
     */
    private class TargetAction {
        final String desc;
        final ActionType action;

        private TargetAction(String desc, ActionType action) {
            this.desc = desc;
            this.action = action;
        }
    }


    ReplyListener replyListener;

    /**
     * Passed into ContribItem.build when opening the original post. It stays null if the
     * no-argument constructor is used.
     */
    HtmlParserImpl htmlParser;

    public ContribMessageClickListener() {

    }

    public ContribMessageClickListener(HtmlParserImpl htmlParser) {
        this.htmlParser = htmlParser;
    }


    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }


    @Override
    public void onClick(View v) {
        // The adapter must set the row's view holder as the tag, because the holder type decides
        // which dialog appears.
        Object tag = v.getTag();
        if (tag instanceof ContribCommentMessageViewHolder) {
            ContribCommentMessageViewHolder commentMessageViewHolder = (ContribCommentMessageViewHolder) tag;
            showTarget(v.getContext(), commentMessageViewHolder.getContribMessageBvo());
        } else {
            ContribLikeMessageViewHolder likeMessageViewHolder = (ContribLikeMessageViewHolder) tag;
            showJump(v.getContext(), likeMessageViewHolder.getMsgLike());
        }
    }


    private void showTarget(final Context context, final ContribMessageBvo contribMessageBvo) {
        // Any nonzero blocked value counts as blocked. Blocked comments lose the reply option, so
        // the dialog shows 2 items instead of 3.
        final boolean blocked = (contribMessageBvo.getComment().getBlocked() != 0);
        final ArrayList<TargetAction> targetActions = new ArrayList<>(3);

        if (!blocked) {
            targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_target), ActionType.REPLY));
        }

        targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_ori), ActionType.GOTO_ORI));
        targetActions.add(new TargetAction(context.getString(R.string.btn_cancel), ActionType.CANCEL));

        // Labels are copied in list order, so the index the dialog reports picks the matching
        // TargetAction. Example: for a blocked comment the list is [original, cancel], so which =
        // 0 opens the original.
        CharSequence targets[] = new CharSequence[targetActions.size()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = targetActions.get(i).desc;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_dialog_op);
        builder.setItems(targets, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TargetAction targetAction = targetActions.get(which);
                switch (targetAction.action) {
                    case REPLY:
                        gotoReply(context, contribMessageBvo);
                        break;
                    case GOTO_ORI:
                        // Casts the view's context to Activity, so the list must be hosted in an
                        // Activity. The comment's blocked flag is passed on to the built item.
                        gotoOri((Activity) context, contribMessageBvo.getPost(), contribMessageBvo.getComment().getBlocked());
                        break;
                    default:
                        break;
                }
                // Runs after every choice, cancel included.
                dialog.dismiss();
            }
        });

        final AlertDialog infoDialog = builder.create();
        // Tapping outside closes the dialog without running any action.
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    private void showJump(final Context context, final ContribLikeMessage message) {
        final ArrayList<TargetAction> targetActions = new ArrayList<>(2);


        targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_ori), ActionType.GOTO_ORI));
        targetActions.add(new TargetAction(context.getString(R.string.btn_cancel), ActionType.CANCEL));

        CharSequence targets[] = new CharSequence[targetActions.size()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = targetActions.get(i).desc;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_dialog_op);
        builder.setItems(targets, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TargetAction targetAction = targetActions.get(which);
                switch (targetAction.action) {
                    case GOTO_ORI:
                        // Like messages always pass blocked as 0.
                        gotoOri((Activity) context, message.getPost(), 0);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });

        final AlertDialog infoDialog = builder.create();
        infoDialog.setCanceledOnTouchOutside(true);
        infoDialog.show();
    }

    private void gotoReply(Context context, ContribMessageBvo contribMessageBvo) {
        if (replyListener != null) {
            replyListener.onReply(context, contribMessageBvo);
        }
    }

    private void gotoOri(Activity activity, ContribBvo contribBvo, int blocked) {
        // Builds the item from the post with its creator name and fixed values for the remaining
        // arguments, then converts it to an Article.
        ContribItem contrib = ContribItem.build(contribBvo, htmlParser, contribBvo.getCreaterName(), "", blocked, 0);
        Article article = contrib.toArticle();
        // When the article is null, nothing opens and the dialog just closes.
        if (article != null) {
            CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(), article, null);
            // Like and share are enabled only when the article's values equal 1. The remaining
            // booleans are fixed for this entry point.
            ArticleActivityFactory.start(activity, article.getTitle(), cardMetaAtom,
                    article.getLikeAble() == 1, article.getShare() == 1, false, true, false,
                    true, article.getAction());
        }

    }

}
