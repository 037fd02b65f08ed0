package com.dormevio.zhiyue.android.view.activity.community.message;

public class ContribCommentMessageViewHolder {
}
