/*
 * Holds the objects that main-frame components share: context, application, image fetcher,
 * inflater, model, resources, menu controller and loading view. It passes loading start and end on
 * to the loading view. It also opens an article from a card atom. The system managers are not
 * passed in but taken from the application in the constructor, so the application must be
 * non-null. gotoArticle casts the context to Activity, so the context given here must be an
 * Activity.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

public class MainFrameContext {
	final SystemManagers systemManagers;
	public final Context context;
	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;
	final ZhiyueModel zhiyueModel;
	final Resources resources;
	// 加载中视图控制接口
	final IFrameLoadingView loadingView;
	// 文章状态变更
	final int ARTICLE_STATUS_CHANGE;

	final MainMenuController menuController;

	public MainFrameContext(Context context, ZhiyueApplication application,
			ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
			ZhiyueModel zhiyueModel, Resources resources,
			int ARTICLE_STATUS_CHANGE, MainMenuController menuController,
			IFrameLoadingView loadingView) {
		this.context = context;
		this.application = application;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.zhiyueModel = zhiyueModel;
		this.resources = resources;
		this.loadingView = loadingView;
		this.systemManagers = application.getSystemManager();
		this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;
		this.menuController = menuController;
	}

	public void onBeginLoading() {
		loadingView.onBeginLoading();
	}

	public void onEndLoading() {
		loadingView.onEndLoading();
	}

	public MainMenuController getMenuController() {
		return menuController;
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	public SystemManagers getSystemManagers() {
		return systemManagers;
	}

	public Context getContext() {
		return context;
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public Resources getResources() {
		return resources;
	}

	/**
	 * Works out the display flags from the article fields. For example, href 1, share 2, cmtAble 0
	 * and likeAble 1 give link, share and like but no reply. Liked-feed items open through
	 * startForResult with the feed title and ARTICLE_STATUS_CHANGE. Every other type opens through
	 * start with the app's channel name as title. In both cases a notice is shown if the factory
	 * returns false.
	 */
	public void gotoArticle(CardMetaAtom atom, MainMeta metaData) {
		boolean canShowLink = atom.getArticle().getHref() == 1;
		boolean canShowShareUrl = atom.getArticle().getShare() != 0;
		boolean canShowReply = atom.getArticle().getCmtAble() == 1;
		boolean canShowLike = atom.getArticle().getLikeAble() == 1;
		// 管理权限
		int action = atom.getArticle().getAction();
		if (metaData.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED) {
			if (!ArticleActivityFactory.startForResult((Activity) context,
					metaData.title, atom, canShowLike, canShowShareUrl,
					canShowLink, canShowReply, true, action,
					ARTICLE_STATUS_CHANGE)) {
				Notice.notice(context, R.string.error_article_data);
			}
		} else {
			if (!ArticleActivityFactory.start((Activity) context,
					application.getAppChName(), atom, canShowLike,
					canShowShareUrl, canShowLink, canShowReply, true, action)) {
				Notice.notice(context, R.string.error_article_data);
			}
		}
	}
}
