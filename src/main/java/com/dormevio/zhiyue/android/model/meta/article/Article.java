package com.dormevio.zhiyue.android.model.meta.article;

public class Article {
}
