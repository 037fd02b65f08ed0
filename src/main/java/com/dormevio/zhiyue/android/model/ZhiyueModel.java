/*
 * Builds one app's ZhiyueApi and all its managers from the AppContext, then restores the stored
 * session so that requests carry its token from the start. The session calls (appStartup, login,
 * logout) pass the server's AppStartup to setStartup, which sets the token, stores the copy and
 * updates the user; when the user id changes, onUserChanged drops every per-user cache.
 * CardMetaBuilder, ClipManager and ArticleManager are shared by the card managers. Clip item,
 * liked, feed and chat managers are made on first request and thrown away on a user change. Build
 * params and vendors are memory copies, filled from the stored copy or the server.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.CardMetaBuilder;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.manager.ClipItemManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.OrderShopsManager;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The data of one app: its ZhiyueApi, the current user and session, build params, startup
 * resources, clips, and the managers of the card lists, chats, orders and contribs.
 */
public class ZhiyueModel {
	/**
	 * Passed as the max image width to CardMetaBuilder and to every UserFeedManager made here.
	 */
	static final int MAX_IMAGE_WIDTH = 640;
	final AppContext appContext;
	final ZhiyueApi api;
	final UserManager userManager;
	final AppCountsManager appCountsManager;
	final ArticleManager articleManager = new ArticleManager();
	final ClipManager clipManager;
	final AppClipManager appClipManager;
	final HtmlParserImpl htmlParser;
	final ArticleAbstractTransform abstractTransform = new ArticleAbstractTransform();
	final CardMetaBuilder cardMetaBuilder;
	final LoggerProvider logger;
	/**
	 * One manager per clip id; each access locks the map itself, both here in getClipItemManager
	 * and in onUserChanged.
	 */
	final Map<String, ClipItemManager> clipItemManagers = new HashMap<>();
	final ChattingManagers chattingManagers = new ChattingManagers();
	final OrderManagers orderManagers;
	final ContribManagers contribManagers;
	/**
	 * Made lazily by their synchronized getters and set back to null by onUserChanged, so the next
	 * get builds them afresh for the new user.
	 */
	MyLikedManager myLikedManager;
	UserFeedManager userFeedManager;
	BuildParam buildParam;
	AppStartup appStartup;
	Vendors vendors;

	/**
	 * The order of these assignments matters: AppCountsManager needs the UserManager, ClipManager
	 * needs both, CardMetaBuilder needs the clip managers, and ContribManagers needs the
	 * CardMetaBuilder.
	 */
	public ZhiyueModel(AppContext appContext) {
		this.appContext = appContext;
		api = new ZhiyueApi(appContext.getApplication(), appContext.getAppId());
		userManager = new UserManager(api);
		appCountsManager = new AppCountsManager(api, userManager);
		clipManager = new ClipManager(appCountsManager, userManager);
		appClipManager = new AppClipManager(api);
		htmlParser = new HtmlParserImpl(appContext);
		cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, clipManager, abstractTransform, htmlParser, MAX_IMAGE_WIDTH);
		logger = new LoggerProvider(api);
		orderManagers = new OrderManagers();
		contribManagers = new ContribManagers(api, cardMetaBuilder);
		// Any failure to read the stored startup leaves appStartup null and the api without a
		// token until appStartup() is called.
		try {
			appStartup = api.readStartup();
			if (appStartup != null)
				api.setToken(appStartup.getToken());
		} catch (Exception e) {
			// an unreadable copy means no session yet
		}
	}

	public ZhiyueApi getApi() {
		return api;
	}

	public HtmlParserImpl getHtmlParser() {
		return htmlParser;
	}

	// ---- session and user

	/** Opens (or resumes, by the stored token) the session of this device on the server. */
	public AppStartup appStartup() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return setStartup(api.appStartup(appContext.getDeviceId()));
	}

	public AppStartup login(String account, String password) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return setStartup(api.login(account, password));
	}

	/** Ends the session; the server answers with the device's new (anonymous or empty) session. */
	public AppStartup logout() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return setStartup(api.logout(appContext.getDeviceId()));
	}

	/**
	 * A null startup changes nothing and returns null.
	 */
	AppStartup setStartup(AppStartup startup) throws IOException {
		if (startup == null)
			return null;
		// before any query the user of the stored session is the one in place
		String oldUserId = getUserId() != null || appStartup == null || appStartup.getUser() == null ? getUserId() : appStartup.getUser().getId();
		// The old user id has to be taken before this assignment, because it may come from the
		// stored startup being replaced. Example: right after construction the user manager has no
		// user and the stored startup's user is "u1"; a new startup for "u2" gives an old id of
		// "u1", and onUserChanged runs.
		appStartup = startup;
		// The token is set first, so every later request carries the new session.
		api.setToken(startup.getToken());
		api.storeStartup(startup);
		userManager.setUser(startup.getUser());
		// For example, a logout that turns user "u1" into anonymous user "a9" clears everything
		// that was loaded for "u1".
		if (!StringUtils.equals(oldUserId, getUserId()))
			onUserChanged();
		// Vendors are replaced only when the startup carries them; otherwise getVendors reloads
		// them later if onUserChanged has cleared them.
		if (startup.getVendors() != null)
			vendors = startup.getVendors();
		return startup;
	}

	/** Drops what belongs to the previous user. */
	void onUserChanged() {
		// Takes the same lock as getClipItemManager, so a manager cannot be added while the map is
		// being cleared.
		synchronized (clipItemManagers) {
			clipItemManagers.clear();
		}
		myLikedManager = null;
		userFeedManager = null;
		vendors = null;
		api.removeUserCopies();
		chattingManagers.clear();
		orderManagers.statusManager.clear();
		// The shops manager is replaced rather than cleared, so that it is built with the current
		// user settings; the status manager is final and is emptied in place.
		orderManagers.shopsManager = new OrderShopsManager(api, userManager, appContext.getUserSettings());
		contribManagers.clear();
	}

	public AppResource getAppResource() {
		// Null until a session has been read from the stored copy or from the server.
		return appStartup == null ? null : appStartup.getResource();
	}

	public User getUser() {
		return userManager.getUser();
	}

	public String getUserId() {
		return userManager.getUserId();
	}

	public boolean isUserAnonymous() {
		User user = getUser();
		// A missing user counts as anonymous.
		return user == null || user.isAnonymous();
	}

	/**
	 * Loads the user; when another user than the one in memory comes back, the clips loaded for
	 * the old one (they carry its follow marks) are read again with the same nav flags.
	 */
	public User queryUser(ExcuteType type, boolean nav, boolean fixNav) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The old id is read before the query, because userManager.queryUser may replace the user.
		String oldUserId = getUserId();
		User user = userManager.queryUser(type);
		// Only a switch between two known ids triggers a reload; for example, old "u1" and loaded
		// "u2". A null old id (no user loaded yet) does not.
		if (user != null && oldUserId != null && !user.getId().equals(oldUserId)) {
			onUserChanged();
			// Only clips that are already loaded are read again.
			if (getAppClips() != null)
				queryAppClips(type, nav, fixNav);
		}
		return user;
	}

	public ResultMessage updateUserName(String name) throws HttpException, DataParserException, IOException {
		ResultMessage result = api.updateUserName(name);
		// A result of 0 is taken as success; only then is the user in memory changed and its copy
		// stored, so the copy follows the server.
		if (result != null && result.getResult() == 0 && getUser() != null) {
			getUser().setName(name);
			userManager.storeUser();
		}
		return result;
	}

	public Vendors getVendors() {
		// The lookup order is memory, then the stored copy, then the session's vendors. Read
		// failures are swallowed, so the result may be null.
		if (vendors == null) {
			try {
				vendors = api.getVendors(ExcuteType.LOCAL);
			} catch (Exception e) {
				// no stored copy
			}
			// For example, with no stored copy and a startup that carries vendors, the vendors
			// come from the startup.
			if (vendors == null && appStartup != null)
				vendors = appStartup.getVendors();
		}
		return vendors;
	}

	public Vendors queryVendors(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// A null result keeps the vendors already in memory.
		Vendors loaded = api.getVendors(type);
		if (loaded != null)
			vendors = loaded;
		return loaded;
	}

	public ActionMessage commitToken(String clientId, String baiduUserId) throws HttpException, DataParserException {
		return api.commitToken(clientId, baiduUserId);
	}

	public void log(LoggerProvider.Type type, LoggerProvider.Action action, String id, String clipId, String args) {
		logger.log(type, action, id, clipId, args);
	}

	public ResultMessage updateUserDesc(String desc) throws HttpException, DataParserException, IOException {
		ResultMessage result = api.updateUserDesc(desc);
		if (result != null && result.getResult() == 0 && getUser() != null) {
			getUser().setDesc(desc);
			userManager.storeUser();
		}
		return result;
	}

	public ResultMessage bindPhone(String phone) throws HttpException, DataParserException, IOException {
		ResultMessage result = api.bindPhone(phone);
		if (result != null && result.getResult() == 0 && getUser() != null) {
			getUser().setPhone(phone);
			userManager.storeUser();
		}
		return result;
	}

	/** Binds the SNS vendor (stand-in) and reads the vendors again. */
	public ActionMessage bindVendor(String vendor) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		ActionMessage result = api.bindVendor(vendor);
		// REMOTE reads the server and writes the stored copy, so both memory and the copy reflect
		// the new binding.
		if (result != null && result.getCode() == 0)
			queryVendors(ExcuteType.REMOTE);
		return result;
	}

	/** Uploads the user's new avatar; on success the user in memory and its copy take the new image id. */
	public ActionMessage changeAvatar(java.io.File file) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		ActionMessage result = api.uploadAvatar(file);
		if (result != null && result.getCode() == 0 && getUser() != null) {
			getUser().setAvatar(result.getMessage());
			userManager.storeUser();
		}
		return result;
	}

	// ---- build params and clips

	public BuildParam getBuildParam() {
		return buildParam;
	}

	/** The stored copy of the build params, kept in memory when there is one. */
	public BuildParam getLocalBuildParam() {
		// Only a non-null read is kept. After a failed or empty read, the next call tries the
		// stored copy again.
		if (buildParam == null) {
			try {
				buildParam = api.getBuildParam(ExcuteType.LOCAL);
			} catch (Exception e) {
				// no stored copy
			}
		}
		return buildParam;
	}

	public BuildParam loadBuildParam(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// A null result leaves the build params in memory as they are.
		BuildParam loaded = api.getBuildParam(type);
		if (loaded != null)
			buildParam = loaded;
		return loaded;
	}

	public ClipMetaList getAppClips() {
		return appClipManager.getAppClips();
	}

	public ClipMetaList queryAppClips(ExcuteType type, boolean nav, boolean fixNav) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return appClipManager.query(type, nav, fixNav);
	}

	// ---- posts and shares

	public ActionMessage confirmContrib(String contribId, String clipId, String title, String text, String note, String tagId) throws HttpException, DataParserException {
		return api.confirmContrib(contribId, clipId, title, text, note, tagId);
	}

	public ActionMessage shareArticle(String articleId, String targets, String text, String imageId) throws HttpException, DataParserException {
		return api.shareArticle(articleId, targets, text, imageId);
	}

	public ActionMessage shareApp(String text, String targets) throws HttpException, DataParserException {
		return api.shareApp(text, targets);
	}

	// ---- managers

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	/**
	 * Created on first request under the map lock, so concurrent callers for the same clip id
	 * share one manager.
	 */
	public ClipItemManager getClipItemManager(String clipId) {
		synchronized (clipItemManagers) {
			ClipItemManager manager = clipItemManagers.get(clipId);
			if (manager == null) {
				manager = new ClipItemManager(api, articleManager, userManager, appCountsManager, cardMetaBuilder, clipId);
				clipItemManagers.put(clipId, manager);
			}
			return manager;
		}
	}

	/**
	 * Locks the model itself, a different lock from the clipItemManagers map.
	 */
	public synchronized MyLikedManager getMyLikedManager() {
		if (myLikedManager == null)
			myLikedManager = new MyLikedManager(api, userManager, articleManager, cardMetaBuilder, true);
		return myLikedManager;
	}

	public synchronized UserFeedManager getUserFeedManager() {
		if (userFeedManager == null)
			userFeedManager = new UserFeedManager(api, appClipManager, clipManager, articleManager, abstractTransform, htmlParser, MAX_IMAGE_WIDTH, true);
		return userFeedManager;
	}

	public ChattingManagers getChattingMessageManagers() {
		return chattingManagers;
	}

	public OrderManagers getOrderManagers() {
		return orderManagers;
	}

	public ContribManagers getContribManagers() {
		return contribManagers;
	}

	/** The chat managers, one ChattingMessageManagers per user id. */
	public class ChattingManagers {
		/**
		 * Keyed by user id; emptied by onUserChanged through clear.
		 */
		final Map<String, ChattingMessageManagers> managers = new HashMap<>();

		/**
		 * Made on first request for a user id, with the audio and image cache directories taken
		 * from the system manager.
		 */
		public synchronized ChattingMessageManagers getManagers(String userId) {
			ChattingMessageManagers m = managers.get(userId);
			if (m == null) {
				m = new ChattingMessageManagers(api, appContext.getSystemManager().getAudioDir().getAbsolutePath(),
						appContext.getSystemManager().getImageCacheDir().getAbsolutePath(), userId);
				managers.put(userId, m);
			}
			return m;
		}

		synchronized void clear() {
			managers.clear();
		}
	}

	/** The shop side: item pages per shop and the liked state per shop item. */
	public class OrderManagers {
		/**
		 * Not final, because onUserChanged swaps in a new instance.
		 */
		OrderShopsManager shopsManager = new OrderShopsManager(api, userManager, appContext.getUserSettings());
		final OrderStatusManager statusManager = new OrderStatusManager(api);

		public OrderShopsManager getOrderShopsManager() {
			return shopsManager;
		}

		public OrderStatusManager getOrderStatusManager() {
			return statusManager;
		}
	}
}
