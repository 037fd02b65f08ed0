/*
 * List adapter for a personal page that shows one kind of row, chosen by the Type given at
 * construction: comment replies, messages, liked articles, or the user's own or another user's
 * comments. createView inflates the layout for that type and tags it with the matching view
 * holder. getView reuses tagged rows, casts the list item to that type's data class, binds it, and
 * installs a click handler. The handler opens a reply/view-original dialog for comment messages
 * and jumps to the article for other jumpable items. setList replaces the raw item list and append
 * extends it; both refresh the list view.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.personal.ArticleJumpable;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {

    LoadMoreListView listView;
    Activity context;
    /**
     * Untyped list whose items must match the adapter's type (CommentMessage, MyCommentBvo,
     * LikedArticle or Message2Me). A mismatched item fails with a ClassCastException in getView.
     */
    List personalBvoList;
    LayoutInflater layoutInflater;
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    /**
     * Holds the most recently created reply dialog so that its item listener can dismiss it.
     */
    private AlertDialog processDialog;
    ArticleJumper articleJumper;
    ZhiyueApplication application;
    Type type;
    CommentReservedView commentReservedView;
    AudioPlayMap audioPlayMap;

    public void append(List list) {
        // Appends in place to the current list, so the caller's list passed in the constructor or
        // setList is modified too.
        personalBvoList.addAll(list);
        notifyDataSetChanged();
    }

    public void setList(List personalBvoList) {
        this.personalBvoList = personalBvoList;
        notifyDataSetChanged();
    }

    public List getList() {
        return personalBvoList;
    }

    public static enum Type {
        reply_comment,
        message,
        article,
        my_comment,
        user_comment,
        unknown;
    }

    public static Type getType(int t) {
        // Maps an ordinal to a Type, with out-of-range values falling back to unknown. For
        // example, 2 gives article, while -1, 5 or 7 give unknown.
        return (t < 0 || t >= Type.unknown.ordinal()) ? Type.unknown : Type.values()[t];
    }

    public PersonalAdapter(LoadMoreListView listView, List personalBvoList,
                           LayoutInflater layoutInflater, Activity context,
                           ZhiyueScopedImageFetcher zhiyueScopedImageFetcher,
                           ZhiyueApplication application, Type type,
                           CommentReservedView commentReservedView, AudioPlayMap audioPlayMap) {
        this.type = type;
        this.listView = listView;
        this.commentReservedView = commentReservedView;
        this.personalBvoList = personalBvoList;
        this.layoutInflater = layoutInflater;
        this.context = context;
        this.audioPlayMap = audioPlayMap;
        this.zhiyueScopedImageFetcher = zhiyueScopedImageFetcher;
        this.application = application;
        // A single ArticleJumper is shared by the dialog, the row clicks and the message links. It
        // is built with the application's ad setting.
        articleJumper = new ArticleJumper(context, application.showAd());

        // Only the three comment types replace the empty-list text with "还没有评论" (no comments yet).
        // Message and article lists keep the list view's default text.
        switch (type) {
            case reply_comment:
            case my_comment:
            case user_comment:
                this.listView.setNoDataText("还没有评论");
                break;
        }
    }

    private void showReplyAndJumpDialog(final CommentMessage commentMessage, final int position) {
        final CharSequence[] items = new CharSequence[]{"回复", "查看原文", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Item indices follow the items array. Index 0 opens the reply view for this
                // comment and scrolls the list to the clicked row, index 1 jumps to the original
                // article, and index 2 only closes the dialog.
                switch (item) {
                    case 0:
                        commentReservedView.show(commentMessage);
                        listView.getRefreshableView().setSelection(position);
                        processDialog.dismiss();
                        break;
                    case 1:
                        String articleId = commentMessage.getJumpingArticleId();
                        articleJumper.gotoArticleAction(articleId);
                        processDialog.dismiss();
                        break;
                    case 2:
                        processDialog.dismiss();
                        break;
                }
            }
        });
        processDialog = builder.create();
        // Touching outside the dialog also cancels it.
        processDialog.setCanceledOnTouchOutside(true);
        processDialog.show();
    }

    @Override
    public int getCount() {
        return personalBvoList.size();
    }

    @Override
    public Object getItem(int i) {
        return personalBvoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A row is built fresh when there is no recycled view or the recycled view has no holder
        // tag. Images in the old view are recycled first; the view passed may be null here.
        if (view == null || view.getTag() == null) {
            ImageWorker.recycleImageViewChilds(view);
            view = createView();
        }
        // This switch must mirror the one in createView, because the tag is cast to the holder
        // class that createView chose for the same type. Message and unknown both take the default
        // branch.
        switch (type) {
            case reply_comment:
                CommentViewHolder commentViewHolder = (CommentViewHolder) view.getTag();
                commentViewHolder.setData((CommentMessage) personalBvoList.get(i));
                break;
            case my_comment:
            case user_comment:
                MyCommentViewHolder myCommentViewHolder = (MyCommentViewHolder) view.getTag();
                myCommentViewHolder.setData((MyCommentBvo) personalBvoList.get(i));
                break;
            case article:
                ArticleViewHolder viewHolder = (ArticleViewHolder) view.getTag();
                viewHolder.setData((LikedArticle) personalBvoList.get(i));
                break;
            default:
                MessageViewHolder messageViewHolder = (MessageViewHolder) view.getTag();
                messageViewHolder.setData((Message2Me) personalBvoList.get(i));
                break;
        }

        // 添加点击事件， 跳转至文章或者提示框
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open reply view is cleared before the new click is handled.
                if (commentReservedView != null)
                    commentReservedView.clear();

                // The item is looked up by position when the click happens, so it reflects the
                // list at that moment rather than at binding time.
                Object baseMessageBvo = personalBvoList.get(i);
                if (baseMessageBvo instanceof CommentMessage) { // 评论消息的处理
                    showReplyAndJumpDialog((CommentMessage) baseMessageBvo, i);
                } else if (baseMessageBvo instanceof ArticleJumpable) { // 非评论消息的处理
                    // Message2Me items are excluded here because their jump is offered through the
                    // link inside the message row.
                    if (!(baseMessageBvo instanceof Message2Me)) {
                        articleJumper.gotoArticleAction(((ArticleJumpable) baseMessageBvo).getJumpingArticleId());
                    }
                }
            }
        });
        return view;
    }

    class CommentViewHolder {

        View view;
        TextView msg_is_from;
        ImageView user_avatar;
        TextView user_name;
        TextView comment_time;
        TextView comment_text;
        View audioView;
        CommentAudioView commentAudioView;

        public CommentViewHolder(View view) {
            this.view = view;
            msg_is_from = (TextView) view.findViewById(R.id.msg_is_from);
            user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            user_name = (TextView) view.findViewById(R.id.user_name);
            comment_time = (TextView) view.findViewById(R.id.comment_time);
            comment_text = (TextView) view.findViewById(R.id.comment_text);
            audioView = view.findViewById(R.id.voice_field);
            commentAudioView = new CommentAudioView(view);
        }

        public void setData(CommentMessage data) {

            msg_is_from.setVisibility(View.VISIBLE);
            user_avatar.setVisibility(View.VISIBLE);
            user_name.setVisibility(View.VISIBLE);
            msg_is_from.setVisibility(View.VISIBLE);

            // The title is inserted into the vip_message_from format string; the avatar is loaded
            // cropped, with 0, 0 passed as its size.
            msg_is_from.setText(String.format(context.getResources().getString(R.string.vip_message_from), data.getTitle()));
            zhiyueScopedImageFetcher.loadCroppedImage(data.getAvatar(), 0, 0, user_avatar);

            user_name.setText(data.getDisplayName() + "：");
            comment_time.setText(DateUtils.friendDate(data.getCreateTime()));

            // Comment type 0 shows plain text. Any other value shows the audio field instead, with
            // its text, formatted length and a play event keyed by the comment id as a string.
            if (data.getCommentType() == 0) {
                audioView.setVisibility(View.GONE);
                comment_text.setVisibility(View.VISIBLE);
                comment_text.setText(data.getText());
            } else {
                audioView.setVisibility(View.VISIBLE);
                comment_text.setVisibility(View.GONE);
                commentAudioView.setTextVoiceReply(data.getText());
                commentAudioView.setAudioLength(AudioRecorder.formatSecond(data.getSeconds()));
                commentAudioView.getView().registePlayEvent(context, audioPlayMap, null, data.getCommentId() + "", false);
            }
        }
    }

    class MessageViewHolder {

        View view;
        ImageView user_avatar;
        TextView comment_time;
        TextView comment_text;
        TextView link;
        View links;

        public MessageViewHolder(View view) {
            this.view = view;
            user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
            comment_time = (TextView) view.findViewById(R.id.comment_time);
            comment_text = (TextView) view.findViewById(R.id.text);
            link = (TextView) view.findViewById(R.id.link);
            links = view.findViewById(R.id.links);
        }

        public void setData(final Message2Me data) {
            comment_time.setText(DateUtils.friendDate(data.getCreateTime()));
            final String title = data.getJumpingArticleTitle();
            comment_text.setText(data.getText());
            // Because rows are reused, the link row's visibility is set in both branches. It is
            // shown, with the whole title underlined and clickable, only when the jumping article
            // title is not blank.
            if (StringUtils.isNotBlank(title)) {
                links.setVisibility(View.VISIBLE);

                SpannableString content = new SpannableString(title);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                link.setText(content);
                link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        articleJumper.gotoArticleAction(data.getJumpingArticleId());
                    }
                });
            } else {
                links.setVisibility(View.GONE);
            }
        }
    }

    private class MyCommentViewHolder {

        TextView comment_text;
        View audioView;
        CommentAudioView commentAudioView;
        TextView item_clip_name;
        TextView articleTime;

        public MyCommentViewHolder(View view) {
            comment_text = (TextView) view.findViewById(R.id.comment_text);
            audioView = view.findViewById(R.id.voice_field);
            commentAudioView = new CommentAudioView(view);
            item_clip_name = (TextView) view.findViewById(R.id.item_clip_name);
            articleTime = (TextView) view.findViewById(R.id.item_date);
        }

        public void setData(MyCommentBvo myCommentBvo) {
            comment_text.setText(myCommentBvo.getText());
            // Creation time is treated as seconds and scaled to milliseconds with a long factor.
            // For example, 1500000000 becomes 1500000000000.
            articleTime.setText(DateUtils.dateFormat(myCommentBvo.getCreateTime() * 1000l));
            item_clip_name.setText(myCommentBvo.getArticleTitle());

            // As in CommentViewHolder, type 0 is a text comment and any other value is voice, but
            // here the play event is keyed by getId().
            if (myCommentBvo.getType() == 0) { // 文本评论
                audioView.setVisibility(View.GONE);
                comment_text.setVisibility(View.VISIBLE);
                comment_text.setText(myCommentBvo.getText());
            } else {
                audioView.setVisibility(View.VISIBLE);
                comment_text.setVisibility(View.GONE);
                commentAudioView.setTextVoiceReply(myCommentBvo.getText());
                commentAudioView.setAudioLength(AudioRecorder.formatSecond(myCommentBvo.getSeconds()));
                commentAudioView.getView().registePlayEvent(context, audioPlayMap, null, myCommentBvo.getId(), false);
            }
        }
    }

    private class ArticleViewHolder {

        TextView articleTitle;
        TextView articleHotCount;
        TextView articleTime;
        ImageView articleTitleImage;
        View img_frame;

        public ArticleViewHolder(View convertView) {

            articleTitle = (TextView) convertView.findViewById(R.id.article_item_title);
            articleHotCount = (TextView) convertView.findViewById(R.id.hit_count_num);
            articleTime = (TextView) convertView.findViewById(R.id.article_item_time);
            articleTitleImage = (ImageView) convertView.findViewById(R.id.article_item_img);
            img_frame = convertView.findViewById(R.id.img_frame);

            articleTitleImage.setDrawingCacheEnabled(false);
            // The owner field of the shared article layout is always hidden in this list.
            convertView.findViewById(R.id.owner_field).setVisibility(View.GONE);
        }

        public void setData(LikedArticle article) {
            articleTitle.setText(article.getTitle());
            articleTime.setText(DateUtils.friendDate(article.getCreateTime()));
            int hotCount = article.getHotCount();
            // A hot count of 0 hides the counter; any other value is shown as its decimal text.
            if (hotCount == 0) {
                articleHotCount.setVisibility(View.GONE);
            } else {
                articleHotCount.setVisibility(View.VISIBLE);
                articleHotCount.setText(hotCount + "");
            }

            // The image frame is shown only when an image id exists. The image is requested at the
            // image view's current width and height.
            if (StringUtils.isNotBlank(article.getImageId())) {
                img_frame.setVisibility(View.VISIBLE);
                zhiyueScopedImageFetcher.loadImage(article.getImageId(),
                        articleTitleImage.getWidth(), articleTitleImage.getHeight(), articleTitleImage);
            } else {
                img_frame.setVisibility(View.GONE);
            }
        }
    }

    private View createView() {
        View view = null;
        Object holder = null;
        switch (type) {
            case reply_comment:
                // Rows are inflated without a parent, and the holder is stored as the view's tag
                // so that getView can reuse and bind it.
                view = layoutInflater.inflate(R.layout.vip_comment_item, null);
                holder = new CommentViewHolder(view);
                break;
            case my_comment:
            case user_comment:
                view = layoutInflater.inflate(R.layout.vip_profile_item, null);
                holder = new MyCommentViewHolder(view);
                break;
            case article:
                view = layoutInflater.inflate(R.layout.in_article_item, null);
                holder = new ArticleViewHolder(view);
                break;
            default:
                view = layoutInflater.inflate(R.layout.vip_message_item, null);
                holder = new MessageViewHolder(view);
                break;
        }
        view.setTag(holder);
        return view;
    }
}
