package com.dormevio.zhiyue.android.model.manager;

/**
 * The article side of one model, handed to its card managers and CardMetaBuilder; none of them
 * asks it for anything, so it holds no members.
 */
public class ArticleManager {
}
