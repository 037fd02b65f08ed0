package com.dormevio.zhiyue.android.view.activity.article.likeview;

public class LikeViewController {
}
