/*
 * Shows the comment messages and the like messages on the user's posts in one list. load fetches
 * the comment messages first, then the like messages, and appends them in that order, so every
 * comment comes before every like. getView picks the row holder by the item's class, and every row
 * shares one click listener. The listener's reply hook opens the comment screen for the message's
 * post with request code REQUEST_REPLY.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.ShopListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The comments and likes on the user's posts. A tap on one offers to reply (a comment) or to open
 * the post (ContribMessageClickListener).
 */
public class ContribMessageActivity extends ShopListActivity<Object> {
	static final int REQUEST_REPLY = 1;
	ContribMessageClickListener clickListener;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void start(Context context) {
		context.startActivity(new Intent(context, ContribMessageActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		imageFetcher = app.createScopedImageFetcher();
		clickListener = new ContribMessageClickListener(app.getHtmlParserImpl());
		clickListener.setReplyListener(new ContribMessageClickListener.ReplyListener() {
			@Override
			public void onReply(Context context, ContribMessageBvo message) {
				// No comment list is passed, so the comment screen gets no preloaded comments; the
				// post's stat supplies the comment count, and the input is not shown at first.
				CommentActivityFactory.startForResult(ContribMessageActivity.this, null, null, message.getPost().getId(),
						message.getPost().getStat(), false, REQUEST_REPLY);
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.contrib_messages);
	}

	@Override
	protected List<Object> load() throws Exception {
		List<Object> messages = new ArrayList<Object>();
		messages.addAll(Arrays.asList(getZhiyueModel().getApi().getContribCommentMessages()));
		messages.addAll(Arrays.asList(getZhiyueModel().getApi().getContribLikeMessages()));
		return messages;
	}

	@Override
	protected View getView(Object item, View view, ViewGroup parent) {
		// A new row is inflated for every item and the recycled view is ignored, so each row gets
		// a fresh holder and its tag always matches its item.
		view = LayoutInflater.from(this).inflate(R.layout.contrib_message_item, parent, false);
		// Any item that is not a ContribMessageBvo is cast to ContribLikeMessage; an item of any
		// other kind would throw a ClassCastException here.
		if (item instanceof ContribMessageBvo)
			new ContribCommentMessageViewHolder(view, imageFetcher).setData((ContribMessageBvo) item);
		else
			new ContribLikeMessageViewHolder(view, imageFetcher).setData((ContribLikeMessage) item);
		view.setOnClickListener(clickListener);
		return view;
	}
}
