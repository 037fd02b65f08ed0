/*
 * Holds, per app id, the objects the app's screens share, and answers their questions about the
 * app. The constructor only stores the application and id, so onCreate must run before any getter
 * that reaches a built object. onTerminate and finish each undo part of that setup without
 * discarding the objects. Many getters forward to AppParams, so their answers come from a sub
 * app's server parameters or from the resource defaults. Per-install flags go through
 * UserSettings. Clip update times are cached here and written to the settings; the mp list
 * cursors, the in-use activity and the change flags live only in fields.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.admin.PostNewActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The hub of one app (one per app id): its parameters, settings, model, image cache, badges,
 * notices and the other objects its screens share. ZhiyueApplication forwards to the current one.
 */
public class AppContext {
	final ZhiyueApplication application;
	/**
	 * Compared with the app string in onCreate: a different id makes this a sub app whose
	 * parameters come from the server.
	 */
	final String appId;

	AppParams appParams;
	UserSettings userSettings;
	SystemManagers systemManagers;
	ZhiyueModel zhiyueModel;
	AppPackage appPackage;
	ImageCache imageCache;
	ZhiyueImageFetcher internalImageFetcher;
	BadgeTypeTree badgeTypeTree;
	BadgeBroadcastReceiver badgeReceiver;
	/**
	 * Tracks whether badgeReceiver is registered with the application, so it is registered at most
	 * once and unregistered only while registered.
	 */
	boolean badgeReceiverRegistered;
	MessageNotifyServiceImpl noticeServiceImpl;
	UmengAdFetcher umengAdFetcher;
	DraftManager draftManager;
	NewMessageChecker newMessageChecker;
	QQSession qqSession;
	AppShareMaker appShareMaker;
	RealtimeChatting realtimeChatting;
	ArticleContentTransform articleContentTransform;
	ChattingTaskListActivityController.TaskListChangedListener chattingTaskListChangeListener;

	/**
	 * Set by onUserChanged, read by isBindStatChanged and reset only by clearUserChanged, so a
	 * change stays visible to every reader until one of them clears it.
	 */
	boolean userChanged;
	boolean needRefreshMainMenu;
	/**
	 * Set from outside through setAppStartupSuccess; finish resets it, so a new launch must report
	 * success again.
	 */
	boolean appStartupSuccess;
	boolean appclipsExist;
	boolean appInUse;
	/**
	 * A weak reference, so holding the resumed activity here does not keep it in memory after it
	 * is destroyed; get may then return null.
	 */
	WeakReference<Activity> inUseActivity;
	/**
	 * Clip id to last update time, filled lazily by grabClipLastUpdateTime; touched only inside
	 * synchronized methods.
	 */
	final Map<String, LastUpdateTime> lastUpdateTimes = new HashMap<String, LastUpdateTime>();
	/**
	 * Keyed by session id and mp id joined with "/", e.g. "s1/m2"; held only in memory, so the
	 * cursors are gone when the process ends.
	 */
	final Map<String, String> mpListNexts = new HashMap<String, String>();

	/**
	 * Every field but these two stays null until onCreate runs.
	 */
	public AppContext(ZhiyueApplication application, String appId) {
		this.application = application;
		this.appId = appId;
	}

	/** Builds the app's objects; the ones that read others come after them. */
	public void onCreate() {
		// UserSettings and SystemManagers come first: the image cache below needs SystemManagers'
		// cache dir, and getDeviceId and the flag methods need UserSettings.
		userSettings = new UserSettings(this);
		systemManagers = new SystemManagers(this);
		appPackage = new AppPackage(application);
		// Sub app when the id differs from the app string resource. zhiyueModel is still null at
		// this point; AppParams.get checks for that and answers from its resource defaults until
		// the model exists.
		appParams = new AppParams(this, !appId.equals(application.getString(R.string.app)));
		zhiyueModel = new ZhiyueModel(this);
		imageCache = new ImageCache(systemManagers.getImageCacheDir());
		// This fetcher and every one from createScopedImageFetcher share this single cache.
		internalImageFetcher = new ZhiyueImageFetcher(imageCache);
		badgeTypeTree = new BadgeTypeTree();
		// The receiver gets the same tree that getBadgeTypeTree hands out; registerBadgeReceiver
		// then sets the flag, so later calls do not register it twice.
		badgeReceiver = new BadgeBroadcastReceiver(appId, badgeTypeTree);
		registerBadgeReceiver();
		// the channel of ZhiyueNotification's notices
		if (Build.VERSION.SDK_INT >= 26)
			application.getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel("notice", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		noticeServiceImpl = new MessageNotifyServiceImpl(this);
		umengAdFetcher = new UmengAdFetcher();
		draftManager = new DraftManager(this);
		newMessageChecker = new NewMessageChecker(this);
		qqSession = new QQSession(this);
		appShareMaker = new AppShareMaker(this);
		realtimeChatting = new RealtimeChatting(this);
		articleContentTransform = new ArticleContentTransform(this);
	}

	/** Stops what runs in the background; the context may be used again later. */
	public void onTerminate() {
		newMessageChecker.stop();
		realtimeChatting.stopReceiver();
		// The flag is cleared before unregistering so addBadgeUpdateRefreshable can register the
		// receiver again later. Checking it first avoids the IllegalArgumentException that
		// unregisterReceiver throws for a receiver that is not registered, as on a second
		// onTerminate.
		if (badgeReceiverRegistered) {
			badgeReceiverRegistered = false;
			application.unregisterReceiver(badgeReceiver);
		}
		// The same flush that closeImageCache makes.
		imageCache.flush();
	}

	/** The user left the app: it is no longer in use and no chat is open. */
	public void finish() {
		// Passing false also drops the weak reference, so getInUserActivity returns null until an
		// activity resumes.
		setAppInUse(false, null);
		realtimeChatting.terminal();
		appStartupSuccess = false;
	}

	void registerBadgeReceiver() {
		if (!badgeReceiverRegistered) {
			badgeReceiverRegistered = true;
			badgeReceiver.register(application);
		}
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public String getAppId() {
		return appId;
	}

	public AppParams getAppParams() {
		return appParams;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	public AppPackage getAppPackage() {
		return appPackage;
	}

	public int getVersionCode() {
		return appPackage.getVersionCode();
	}

	/** The device's Android id, or an id made once and kept in the settings. */
	public String getDeviceId() {
		// ANDROID_ID is preferred; the settings fallback below applies only when it is null or
		// blank.
		String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtils.isNotBlank(id))
			return id;
		// The fallback id is made once and saved under "device_id", so later calls and later runs
		// return the same value: a random UUID's 36 characters lose their 4 dashes, leaving 32 hex
		// digits.
		id = userSettings.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			userSettings.setString("device_id", id);
		}
		return id;
	}

	public int getThemeRs() {
		return R.style.app_theme;
	}

	public boolean isBindStatChanged() {
		return userChanged;
	}

	public void onUserChanged() {
		userChanged = true;
	}

	public void clearUserChanged() {
		userChanged = false;
	}

	public boolean isNeedPushService() {
		// AppParams maps a missing or unknown "push" parameter to NONE, so such an app needs no
		// push service.
		return appParams.getPushType() != AppParams.PushType.NONE;
	}

	/** The app whose name the push notices carry. */
	public void setAsPushServer(String appName) {
		userSettings.setString("push_server", appName);
	}

	public String getPushServerName() {
		// Until setAsPushServer has stored a name, this falls back to this app's own name from its
		// parameters.
		return userSettings.getString("push_server", getAppChName());
	}

	public String getAppChName() {
		return appParams.getName();
	}

	public AppParams.AppType getAppType() {
		return appParams.getAppType();
	}

	public AppParams.NavType getNavType() {
		return appParams.getNavType();
	}

	public AppParams.NavBlockType getBlockType() {
		return appParams.getBlockType();
	}

	/** Block (cube) navigation; isFixNav is the bottom bar; neither is the side menu. */
	public boolean isNav() {
		return getNavType() == AppParams.NavType.CUBE;
	}

	public boolean isFixNav() {
		return getNavType() == AppParams.NavType.FIX;
	}

	public int getFixNavType() {
		// AppParams.getInt gives 0 when "fixNavType" is missing or not a number.
		return appParams.getInt("fixNavType");
	}

	public AppParams.ArticleShareStat articleShareStat() {
		return appParams.getShareStat();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		// A missing or unknown "dataType" yields CLIP. toEnum upper-cases in Locale.US before
		// matching, so "clip" works too; the two getters below follow the same pattern with their
		// own fallbacks.
		return AppParams.toEnum(IReLoadableMainActivity.DataType.class, appParams.get("dataType"), IReLoadableMainActivity.DataType.CLIP);
	}

	public CardLink.ShowType getDefaultShowType() {
		return AppParams.toEnum(CardLink.ShowType.class, appParams.get("showType"), CardLink.ShowType.LIST);
	}

	public CardLink.ShowType feedShowType() {
		return AppParams.toEnum(CardLink.ShowType.class, appParams.get("feedShowType"), CardLink.ShowType.CARD);
	}

	public String getAboutText() {
		return appParams.get("about");
	}

	public String getFeedTitle() {
		return appParams.get("feedTitle");
	}

	public String getWxKey() {
		return appParams.get("wxKey");
	}

	public String qqKey() {
		return appParams.get("qqKey");
	}

	public String getBarUrl() {
		return appParams.get("barUrl");
	}

	public String getWelcomeSlotId() {
		return appParams.get("welcomeSlotId");
	}

	public boolean isVipSystem() {
		// Flag getters like this one are true only for "1" or a case-insensitive "true"; a missing
		// parameter reads as false.
		return appParams.is("vip");
	}

	public boolean showSearch() {
		return appParams.is("search");
	}

	public boolean showPublish() {
		return appParams.is("publish");
	}

	public boolean needWaterMark() {
		return appParams.is("waterMark");
	}

	public boolean showAd() {
		return appParams.is("ad");
	}

	public boolean autoShare() {
		return appParams.is("autoShare");
	}

	public boolean needCover() {
		return appParams.is("cover");
	}

	public boolean isArticleNeedImage() {
		return appParams.is("articleImage");
	}

	public boolean showNoteUser() {
		return appParams.is("noteUser");
	}

	public boolean communityShowLoc() {
		return appParams.is("showLoc");
	}

	public boolean isMpList() {
		return appParams.is("mpList");
	}

	public boolean showLogo() {
		return appParams.is("logo");
	}

	public boolean isOrderEnabled() {
		return appParams.is("order");
	}

	public void setNeedRefreshMainMenu(boolean need) {
		needRefreshMainMenu = need;
	}

	public boolean needRefreshMainMenu() {
		return needRefreshMainMenu;
	}

	/** True until the app has been used once (setUsed); setUnused starts over. */
	public boolean isFirstTime() {
		// The false default makes a fresh install, whose settings have no "used" key, count as a
		// first run.
		return !userSettings.getBool("used", false);
	}

	public void setUsed() {
		userSettings.setBool("used", true);
	}

	public void setUnused() {
		userSettings.setBool("used", false);
	}

	public boolean isAppStartupSuccess() {
		return appStartupSuccess;
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		this.appStartupSuccess = appStartupSuccess;
	}

	public void setAppclipsExist(boolean appclipsExist) {
		this.appclipsExist = appclipsExist;
	}

	/** The parameters every request of the app's web pages carries. */
	public String getUrlDefaultParam() {
		// E.g. app id "42" and version code 7 give "app=42&v=7"; the values are appended without
		// URL encoding.
		return "app=" + appId + "&v=" + getVersionCode();
	}

	/** The parameters of the app's startup request: the defaults, the device and its push. */
	public String appStartupArgs() {
		// Appends the device id and the lower-cased push type, e.g.
		// "app=42&v=7&device=<id>&push=getui"; getDeviceId may create and store an id during this
		// call.
		return getUrlDefaultParam() + "&device=" + getDeviceId() + "&push=" + appParams.getPushType().name().toLowerCase();
	}

	public HashMap<String, String> getWebviewHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("X-App", appId);
		header.put("X-Version", String.valueOf(getVersionCode()));
		header.put("X-Device", getDeviceId());
		// When getUserId returns null, only the other three headers are sent.
		String userId = zhiyueModel.getUserId();
		if (userId != null)
			header.put("X-User", userId);
		return header;
	}

	/** The clip's last refresh time, kept in the settings between runs. */
	public synchronized LastUpdateTime grabClipLastUpdateTime(String clipId) {
		// The first call for a clip builds the entry from the settings and caches it. Later calls
		// return that same cached instance until restoreLastUpdateTimes replaces it.
		LastUpdateTime time = lastUpdateTimes.get(clipId);
		if (time == null) {
			long stored;
			try {
				// A missing key reads as "0" and non-numeric text as 0: "12345" gives 12345 and
				// "abc" gives 0.
				stored = Long.parseLong(userSettings.getString("last_update_" + clipId, "0"));
			} catch (NumberFormatException e) {
				stored = 0;
			}
			lastUpdateTimes.put(clipId, time = new LastUpdateTime(clipId, stored));
		}
		return time;
	}

	public synchronized void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
		// Replaces the cached entry and writes the time as decimal text under the key
		// grabClipLastUpdateTime parses, so the next run starts from it.
		lastUpdateTimes.put(lastUpdateTime.getClipId(), lastUpdateTime);
		userSettings.setString("last_update_" + lastUpdateTime.getClipId(), String.valueOf(lastUpdateTime.getTime()));
	}

	public synchronized void setMpListNext(String sessionId, String mpId, String next) {
		mpListNexts.put(sessionId + "/" + mpId, next);
	}

	public synchronized String getMpListNext(String sessionId, String mpId) {
		return mpListNexts.get(sessionId + "/" + mpId);
	}

	/** The app's article clips, the ones an editor can publish to. */
	public List<ClipMeta> getComplierClips() {
		// Never null: with no clips loaded yet, or none of column type normal, the list is empty.
		List<ClipMeta> result = new ArrayList<ClipMeta>();
		ClipMetaList clips = zhiyueModel.getAppClips();
		if (clips != null) {
			for (ClipMeta clip : clips.getClips())
				if (clip.getColumnType() == ClipMeta.ColumnType.normal)
					result.add(clip);
		}
		return result;
	}

	public WebSettings.TextSize getArticleFontSize() {
		// The stored "font_size" is matched to a TextSize name; a null or unknown value fails
		// inside toEnum and gives NORMAL.
		return AppParams.toEnum(WebSettings.TextSize.class, userSettings.getString("font_size", null), WebSettings.TextSize.NORMAL);
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManagers.getDisplayMetrics();
	}

	public void closeImageCache() {
		imageCache.flush();
	}

	public ZhiyueImageFetcher getInternalImageFetcher() {
		return internalImageFetcher;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		// Each call makes a new fetcher over the shared imageCache, unlike
		// getInternalImageFetcher, which returns the one made in onCreate.
		return new ZhiyueScopedImageFetcher(imageCache);
	}

	public UmengAdFetcher getUmengAdFetcher() {
		return umengAdFetcher;
	}

	public DraftManager getDraftManager() {
		return draftManager;
	}

	public AppShareMaker getAppShareMaker() {
		return appShareMaker;
	}

	public QQSession getQqSession() {
		return qqSession;
	}

	public MessageNotifyServiceImpl getNoticeServiceImpl() {
		return noticeServiceImpl;
	}

	public ArticleContentTransform getArticleContentTransform() {
		return articleContentTransform;
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return zhiyueModel.getHtmlParser();
	}

	public Class<?> getPostNewActivity() {
		return PostNewActivity.class;
	}

	/** Tells the user when the startup data offers a newer version than this one. */
	public void checkNewVersion(Activity activity) {
		AppResource resource = zhiyueModel.getAppResource();
		// Notifies only when the startup resource exists, its version code is strictly higher than
		// the installed one (e.g. 8 against 7), and the activity is not finishing, so no notice
		// goes to a closing screen.
		if (resource != null && resource.getVersionCode() > getVersionCode() && !activity.isFinishing())
			Notice.notice(activity, R.string.new_version_found);
	}

	public NewMessageChecker getNewMessageChecker() {
		return newMessageChecker;
	}

	public void startNewMessageChecker() {
		newMessageChecker.start();
	}

	public void wakeUpNewMessageChecker() {
		newMessageChecker.wakeUp();
	}

	public void stopNewMessageChecker() {
		newMessageChecker.stop();
	}

	public Activity getInUserActivity() {
		// Null when no activity is in use or the referenced activity has been collected.
		return inUseActivity == null ? null : inUseActivity.get();
	}

	/** An activity says so when it resumes (true) and pauses (false). */
	public void setAppInUse(boolean inUse, Activity activity) {
		appInUse = inUse;
		// A reference is kept only while in use with a non-null activity; a pause (false) clears
		// it even if an activity is passed.
		inUseActivity = inUse && activity != null ? new WeakReference<Activity>(activity) : null;
	}

	public boolean isAppInUse() {
		return appInUse;
	}

	public boolean isChattingWith(String uid) {
		return realtimeChatting.isChattingWith(uid);
	}

	public void onNewChattingMessage() {
		realtimeChatting.onNewMessage();
	}

	public void setChattingWith(String uid, RealtimeChatting.NewMessageListener listener) {
		realtimeChatting.setChattingWith(uid, listener);
	}

	public void teminalChatting() {
		realtimeChatting.terminal();
	}

	public void startChattingMessageReciver() {
		realtimeChatting.startReceiver();
	}

	public void stopChattingMessageReciver() {
		realtimeChatting.stopReceiver();
	}

	public BadgeBroadcastReceiver getBadgeReceiver() {
		return badgeReceiver;
	}

	public BadgeTypeTree getBadgeTypeTree() {
		return badgeTypeTree;
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type refreshType, String listId) {
		// Registers the receiver again if onTerminate unregistered it, before the refreshable is
		// added.
		registerBadgeReceiver();
		badgeReceiver.add(badgeRefresher, refreshType, listId);
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type refreshType, String listId) {
		// Removing never unregisters the receiver, even when no refreshables remain.
		badgeReceiver.remove(badgeRefresher, refreshType, listId);
	}

	public void setChattingTaskListChangeListener(ChattingTaskListActivityController.TaskListChangedListener listener) {
		// Only one listener is held; a new call replaces the old one, and null removes it.
		chattingTaskListChangeListener = listener;
	}

	public void onChattingTaskListChanged() {
		if (chattingTaskListChangeListener != null)
			chattingTaskListChangeListener.onChanged();
	}
}
