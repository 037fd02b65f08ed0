package com.dormevio.zhiyue.android.view.activity.article.commentview;

public class CommentWidget {
}
