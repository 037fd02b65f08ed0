/*
 * Keeps one AppContext per app id and forwards almost every call to whichever one is current, so
 * one process can host a default app and sub apps opened from it. onCreate reads the default id
 * from resources and makes its context current. reset2App and reset2DefaultAppId switch between
 * contexts, creating and caching them in appContextMap on first use. A few methods make their own
 * choices from the default or current context's type and navigation settings: which activity to
 * open, where a sub app returns to, and which push service to start or stop.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;
import com.igexin.slavesdk.MessageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用实体对象。按 appId 维护各应用的 AppContext，并将调用转发给当前的 AppContext。
 */
public class ZhiyueApplication extends Application {

	/**
	 * Log tag, used by the background collection in gc.
	 */
	private static final String TAG = "ZhiyueApplication";

	/**
	 * 按 appId 保存的 AppContext 集合
	 */
	Map<String, AppContext> appContextMap;

	/**
	 * The context all forwarding methods use; they dereference it without a null check, so they
	 * depend on onCreate having run and on it never being left null after a switch.
	 */
	AppContext appContext;

	/**
	 * Read from the app string resource in onCreate; it is the id that isSubApp,
	 * reset2DefaultAppId, isQrSupportApp and getSupperActivity compare against or look up.
	 */
	String defaultAppId;

	@Override
	public void onCreate() {
		super.onCreate();
		// The map must exist before reset2DefaultAppId runs below, because reset2App reads and
		// writes it.
		appContextMap = new HashMap<String, AppContext>(0);
		defaultAppId = getString(R.string.app);

		// 设置默认App
		reset2DefaultAppId();
	}

	/**
	 * False when no context is current. The id comparison ignores case, so a current id of "ABC"
	 * with a default of "abc" is not a sub app, while reset2DefaultAppId compares the same ids
	 * case-sensitively.
	 */
	public boolean isSubApp() {
		return appContext != null && !appContext.getAppId().equalsIgnoreCase(defaultAppId);
	}

	/**
	 * When a different app is current, its context is dropped from the map and terminated before
	 * the default is made current. Leaving an app this way means a later reset2App with its id
	 * builds and initialises a new context. When the default is already current, or nothing is
	 * current, only reset2App runs, and it returns the cached default context.
	 */
	public void reset2DefaultAppId() {
		if (null != appContext) {
			String curAppId = appContext.getAppId();
			if (!curAppId.equals(defaultAppId)) {
				// 如果是非默认App，则直接结束非默认App
				appContextMap.remove(appContext.getAppId());
				appContext.onTerminate();
				appContext = null;

			}
		}

		reset2App(defaultAppId);
	}

	/**
	 * Like the plain getters and setters below, this only forwards to the current context, so its
	 * result changes after reset2App switches apps.
	 */
	public BadgeBroadcastReceiver getBadgeReceiver() {
		return appContext.getBadgeReceiver();
	}

	public AppPackage getAppPackage() {
		return appContext.getAppPackage();
	}

	public String getDeviceId_2() {
		return appContext.getDeviceId();
	}

	public String getAppId() {
		return appContext.getAppId();
	}

	/**
	 * A cached context is made current as it is, without calling onCreate or setTheme again. An
	 * unknown id gets a new context, which is initialised, cached under that id and used to set
	 * the theme.
	 */
	public void reset2App(String appId) {
		appContext = appContextMap.get(appId);

		if (appContext == null) {
			appContext = new AppContext(this, appId);
			appContext.onCreate();
			appContextMap.put(appId, appContext);
			// The theme is applied only when a context is first created, from that context's theme
			// resource.
			setTheme(appContext.getThemeRs());
		}
	}

	public AppContext getAppContext() {
		return appContext;
	}

	public UserSettings getUserSettings() {
		return appContext.getUserSettings();
	}

	public AppParams getAppParams() {
		return appContext.getAppParams();
	}

	public int getThemeRes() {
		return appContext.getThemeRs();
	}

	/**
	 * Reports the context's bind-status flag; onUserChanged and clearUserChanged below forward to
	 * the same context.
	 */
	public boolean isUserChanged() {
		return appContext.isBindStatChanged();
	}

	public void onUserChanged() {
		appContext.onUserChanged();
	}

	public void clearUserChanged() {
		appContext.clearUserChanged();
	}

	public boolean isNeedPushService() {
		return appContext.isNeedPushService();
	}

	public AppShareMaker getAppShareMaker() {
		return appContext.getAppShareMaker();

	}

	public String getAppChName() {
		return appContext.getAppChName();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		return appContext.getMainDefaultDataType();
	}

	public void setNeedRefreshMainMenu(boolean need) {
		appContext.setNeedRefreshMainMenu(need);
	}

	public boolean needRefreshMainMenu() {
		return appContext.needRefreshMainMenu();
	}

	public boolean needWaterMark() {
		return appContext.needWaterMark();
	}

	public String getAboutText() {
		return appContext.getAboutText();
	}

	public boolean isFirstTime() {
		return appContext.isFirstTime();
	}

	public void setUnused() {
		appContext.setUnused();
	}

	public void setUsed() {
		appContext.setUsed();
	}

	public boolean isVipSystem() {
		return appContext.isVipSystem();
	}

	public boolean showSearch() {
		return appContext.showSearch();
	}

	public boolean showPublish() {
		return appContext.showPublish();
	}

	public void setAsPushServer(String appName) {
		appContext.setAsPushServer(appName);
	}

	public AppParams.AppType getAppType() {
		return appContext.getAppType();
	}

	public String appStartupArgs() {
		return appContext.appStartupArgs();
	}

	public LastUpdateTime grabClipLastUpdateTime(String clipId) {
		return appContext.grabClipLastUpdateTime(clipId);
	}

	public void restoreLastUpdateTimes(LastUpdateTime lastUdateTime) {
		appContext.restoreLastUpdateTimes(lastUdateTime);
	}

	public boolean showAd() {
		return appContext.showAd();
	}

	public UmengAdFetcher getUmengAdFetcher() {
		return appContext.getUmengAdFetcher();
	}

	public boolean autoShare() {
		return appContext.autoShare();
	}

	public boolean needCover() {
		return appContext.needCover();
	}

	public DisplayMetrics getDisplayMetrics() {
		return appContext.getDisplayMetrics();
	}

	public boolean isArticleNeedImage() {
		return appContext.isArticleNeedImage();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void closeImageCache() {
		appContext.closeImageCache();
	}

	public ZhiyueImageFetcher getInternalImageFetcher() {
		return appContext.getInternalImageFetcher();
	}

	public Class<?> getPostNewActivity() {
		return appContext.getPostNewActivity();
	}

	public ArticleContentTransform getArticleContentTransform() {
		return appContext.getArticleContentTransform();
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return appContext.getHtmlParserImpl();
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return appContext.createScopedImageFetcher();
	}

	public WebSettings.TextSize getArticleFontSize() {
		return appContext.getArticleFontSize();
	}

	public ZhiyueModel getZhiyueModel() {
		return appContext.getZhiyueModel();
	}

	public String getUrlDefaultParam() {
		return appContext.getUrlDefaultParam();
	}

	public SystemManagers getSystemManager() {
		return appContext.getSystemManager();
	}

	public DraftManager getDraftManager() {
		return appContext.getDraftManager();
	}

	public CardLink.ShowType getDefaultShowType() {
		return appContext.getDefaultShowType();
	}

	public CardLink.ShowType feedShowType() {
		return appContext.feedShowType();
	}

	public boolean isAppStartupSuccess() {
		return appContext.isAppStartupSuccess();
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		appContext.setAppStartupSuccess(appStartupSuccess);
	}

	/**
	 * Static, so callers need no instance. It asks the VM for a collection on a background task
	 * from the project's AsyncTask, logging before and after the call.
	 */
	public static void gc() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "onLowMemory 1");
				System.gc();
				Log.d(TAG, "onLowMemory 2");
				return null;
			}
		}.execute();
	}

	/**
	 * 检测是否显示“我的”列表
	 */
	public boolean showNoteUser() {
		return appContext.showNoteUser();
	}

	/**
	 * 获取微信key
	 */
	public String getWxKey() {
		return appContext.getWxKey();
	}

	public AppParams.NavType getNavType() {
		return appContext.getNavType();
	}

	public boolean isNav() {
		return appContext.isNav();
	}

	public boolean isFixNav() {
		return appContext.isFixNav();
	}

	public int getFixNavType() {
		return appContext.getFixNavType();
	}

	public AppParams.NavBlockType getBlockType() {
		return appContext.getBlockType();
	}

	public boolean communityShowLoc() {
		return appContext.communityShowLoc();
	}

	public boolean isMpList() {
		return appContext.isMpList();
	}

	/**
	 * 获取qq key
	 */
	public String qqKey() {
		return appContext.qqKey();
	}

	public String getBarUrl() {
		return appContext.getBarUrl();
	}

	public String getWelcomeSlotId() {
		return appContext.getWelcomeSlotId();
	}

	/**
	 * The Handler is built on the calling thread, so this must be called from a thread with a
	 * Looper, normally the main thread. The check runs 100 ms later and reads appContext at that
	 * moment, so if the app is switched within the delay, the newly current context does the
	 * check.
	 */
	public synchronized void checkNewVersion(final Activity activity) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				appContext.checkNewVersion(activity);
			}
		}, 100L);
	}

	/**
	 * Terminates and finishes the current context but leaves it current and cached, so the
	 * isSubApp test below still describes the app being closed. For a sub app it then opens the
	 * app square activity with CLEAR_TOP and SINGLE_TOP, which reuses an existing instance in the
	 * task and clears the activities above it.
	 */
	public void finish(Context context) {
		appContext.onTerminate();
		appContext.finish();

		if (isSubApp()) {
			// 回到默认入口应用(应用广场)
			Intent intent = new Intent(context, AppSquareActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
	}

	/**
	 * A portal app never claims an id. Any other type claims only its own id: with current id
	 * "a1", "a1" gives true and "a2" gives false.
	 */
	public boolean inchargeAppId(String appId) {
		AppParams.AppType appType = getAppType();
		return (appType != AppParams.AppType.PORTAL && StringUtils.equals(appId, getAppId()));
	}

	public void startNewMessageChecker() {
		appContext.startNewMessageChecker();
	}

	public void wakeUpNewMessageChecker() {
		appContext.wakeUpNewMessageChecker();
	}

	public void stopNewMessageChecker() {
		appContext.stopNewMessageChecker();
	}

	public void setAppclipsExist(boolean appclipsExist) {
		appContext.setAppclipsExist(appclipsExist);
	}

	public Activity getInUserActivity() {
		return appContext.getInUserActivity();
	}

	public void setAppInUse(boolean inUse, final Activity inuseActivity) {
		appContext.setAppInUse(inUse, inuseActivity);
	}

	public boolean isAppInUse() {
		return appContext.isAppInUse();
	}

	public boolean isChattingWith(String uid) {
		return appContext.isChattingWith(uid);
	}

	public void onNewChattingMessage() {
		appContext.onNewChattingMessage();
	}

	public void setChattingWith(String uid, RealtimeChatting.NewMessageListener listener) {
		appContext.setChattingWith(uid, listener);
	}

	public void teminalChatting() {
		appContext.teminalChatting();
	}

	public void startChattingMessageReciver() {
		appContext.startChattingMessageReciver();
	}

	public void stopChattingMessageReciver() {
		appContext.stopChattingMessageReciver();
	}

	public NewMessageChecker getNewMessageChecker() {
		return appContext.getNewMessageChecker();
	}

	public int getVersionCode() {
		return appContext.getVersionCode();
	}

	public void setMpListNext(String sessionId, String mpId, String next) {
		appContext.setMpListNext(sessionId, mpId, next);
	}

	public String getMpListNext(String sessionId, String mpId) {
		return appContext.getMpListNext(sessionId, mpId);
	}

	public List<ClipMeta> getComplierClips() {
		return appContext.getComplierClips();
	}

	public String getFeedTitle() {
		return appContext.getFeedTitle();
	}

	public AppParams.ArticleShareStat articleShareStat() {
		return appContext.articleShareStat();
	}

	/**
	 * The two-argument forms pass "-1" as the list id, so registrations without a list share that
	 * key, and a removal must use the same list id as its add.
	 */
	public void addBadgeUpdateRefreshable(final BadgeRefreshable badgeRefresher, final BadgeRequestFactory.Type refreshType) {
		addBadgeUpdateRefreshable(badgeRefresher, refreshType, "-1");
	}

	public void removeBadgeUpdateRefreshable(final BadgeRefreshable badgeRefresher, final BadgeRequestFactory.Type refreshType) {
		removeBadgeUpdateRefreshable(badgeRefresher, refreshType, "-1");
	}

	public void addBadgeUpdateRefreshable(final BadgeRefreshable badgeRefresher, final BadgeRequestFactory.Type refreshType, final String listId) {
		appContext.addBadgeUpdateRefreshable(badgeRefresher, refreshType, listId);
	}

	public void removeBadgeUpdateRefreshable(final BadgeRefreshable badgeRefresher, final BadgeRequestFactory.Type refreshType, final String listId) {
		appContext.removeBadgeUpdateRefreshable(badgeRefresher, refreshType, listId);
	}

	public BadgeTypeTree getBadgeTypeTree() {
		return appContext.getBadgeTypeTree();
	}

	/**
	 * The app type is checked first; only types other than MAX, MOMMY and PORTAL consult the
	 * navigation type, and only CUBE consults the block type. For example, type other, nav CUBE
	 * and block NORMAL give GridMenuActivity. MAX and any nav or block type not listed give null,
	 * so callers must handle a null class.
	 */
	public Class getCurMainActivity() {
		Class curClz = null;
		AppParams.AppType curAppType = getAppType();
		switch (curAppType) {
		case MAX:
			break;

		case MOMMY:
			// 宝妈圈
			curClz = MommyActivity.class;
			break;

		case PORTAL:
			// 应用广场
			curClz = AppSquareActivity.class;
			break;

		default:
			// 玩法设置
			AppParams.NavType navType = getNavType();
			switch (navType) {
			case MENU:
				// 纵向菜单
				curClz = MainFrameActivity.class;
				break;

			case CUBE:
				// 魔方菜单
				AppParams.NavBlockType blockType = getBlockType();
				switch (blockType) {
				case HORIZONTAL:
					// 横向
					curClz = SplitMenuWithHeadLineActivity.class;
					break;

				case NORMAL:
					// 宫格
					curClz = GridMenuActivity.class;
					break;

				case VERTICAL:
					// 垂直
					curClz = VerticalMenuActivity.class;
					break;

				default:
					break;
				}
				break;

			case FIX:
				// 底部工具条
				curClz = FixNavActivity.class;
				break;

			default:
				break;
			}
			break;
		}

		return curClz;
	}

	public boolean isQrSupportApp() {
		// Uses the default app's context rather than the current one, so the answer stays the same
		// while a sub app is active.
		AppContext appContext = appContextMap.get(defaultAppId);
		AppParams.AppType appType = appContext.getAppType();
		switch (appType) {
		case MOMMY:
		case PORTAL:
			return true;
		case MAX:
		default:
			return false;
		}
	}

	/**
	 * Returns the activity that a sub app goes back to, chosen by the default app's type. It gives
	 * null when the default app is current or its type is neither PORTAL nor MOMMY.
	 */
	public Class getSupperActivity() {

		if (isSubApp()) {
			Class supperClz = null;

			AppContext appContext = appContextMap.get(defaultAppId);
			AppParams.AppType appType = appContext.getAppType();
			switch (appType) {
			case PORTAL:
				// 返回到应用广场
				supperClz = AppSquareActivity.class;
				break;

			case MOMMY:
				// 返回到宝妈
				supperClz = MommyActivity.class;
				break;

			case MAX:
				// 默认， 没有处理， 直接返回null
			default:
				break;
			}

			return supperClz;
		}

		return null;
	}

	/**
	 * 设置任务列表变化的监听，本地任务发生变化时通知页面刷新
	 */
	public void setChattingTaskListChangeListener(ChattingTaskListActivityController.TaskListChangedListener onChattingTaskListChangeListener) {
		appContext.setChattingTaskListChangeListener(onChattingTaskListChangeListener);
	}

	/**
	 * 本地任务列表有了变化
	 */
	public void onChattingTaskListChanged() {
		appContext.onChattingTaskListChanged();
	}

	public MessageNotifyServiceImpl getNoticeServiceImpl() {
		return appContext.getNoticeServiceImpl();
	}

	public QQSession getQqSession() {
		return appContext.getQqSession();
	}

	public boolean showLogo() {
		return appContext.showLogo();
	}

	public HashMap<String, String> getWebviewHeader() {
		return appContext.getWebviewHeader();
	}

	/**
	 * Starts the push service the current app's params select and stops the other one, so at most
	 * one is left running; an unlisted push type changes nothing.
	 */
	public void initPush() {
		AppParams.PushType pushType = appContext.getAppParams().getPushType();
		switch (pushType) {
		case GETUI:
			initGetuiPush();
			stopBaiduPush();
			break;

		case BAIDU:
			initBaiduPush();
			stopGetuiPush();
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike initPush, this only stops the service that was not selected and leaves the selected
	 * one as it is.
	 */
	public void stopUnusedPush() {
		AppParams.PushType pushType = appContext.getAppParams().getPushType();
		switch (pushType) {
		case GETUI:
			stopBaiduPush();
			break;

		case BAIDU:
			stopGetuiPush();
			break;

		default:
			break;
		}
	}

	/**
	 * Starts the Getui message manager singleton with the application as context; stopGetuiPush
	 * below stops it through the same singleton.
	 */
	private void initGetuiPush() {
		MessageManager.getInstance().initialize(this);
	}

	private void stopGetuiPush() {
		MessageManager.getInstance().stopService(this);
	}

	private void initBaiduPush() {
	}

	private void stopBaiduPush() {
	}
}
