/*
 * Turns each server call into an HTTP request whose reply is parsed from JSON into a model class,
 * and keeps some replies as JSON files in a per-app folder. Public methods choose a path and pass
 * key/value pairs to get, post or upload. These prepend the app id and token, send through
 * request, and hand the reply text to parse. query adds a local copy through
 * ContentProviderTemplateMethod, reading and storing it under a file name built from the call's
 * ids. The token is shared state: each request carries the one last given to setToken. Methods
 * wrapped in narrow report connection and I/O failures as HttpException.
 */
package com.dormevio.zhiyue.android.api;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The app's calls to its server: JSON over HTTP, parsed into the api.model.meta classes, with
 * local copies (one JSON file each) in the app's files dir.
 */
public class ZhiyueApi {
	final String appId;
	/**
	 * Per-app folder for the local copies; every file name below resolves inside it.
	 */
	final File dir;
	/**
	 * Sent as the "token" parameter of each later request; null until setToken, and post then
	 * leaves it out of the form.
	 */
	String token;

	public ZhiyueApi(Context context, String appId) {
		// ZhiyueUrl is initialized here, before any request builds a url from it.
		ZhiyueUrl.init(context);
		this.appId = appId;
		// E.g. app id "42" gives api_42 under the files dir, so apps on one device keep separate
		// copies.
		this.dir = new File(context.getFilesDir(), "api_" + appId);
		dir.mkdirs();
	}

	public void setToken(String token) {
		this.token = token;
	}

	// ---- app, session and user

	public BuildParam getBuildParam(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// In this and the other query methods, the copy name ("build_param") and the path are
		// fixed; ExcuteType decides between the file and the server.
		return query(type, "build_param", BuildParam.class, "/app/params");
	}

	/** The apps of the square. */
	public BuildParam[] getApps() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(BuildParam[].class, "/apps");
	}

	public AppStartup appStartup(String device) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(AppStartup.class, "/app/startup", "device", device);
	}

	public AppStartup login(String account, String password) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Posted as a form, so the password travels in the body rather than in the url.
		return post(AppStartup.class, "/user/login", "account", account, "password", password);
	}

	public AppStartup logout(String device) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(AppStartup.class, "/user/logout", "device", device);
	}

	/**
	 * Null when no startup file has been stored yet, since read returns null for a missing file.
	 */
	public AppStartup readStartup() throws IOException, DataParserException {
		return read("startup", AppStartup.class);
	}

	public void storeStartup(AppStartup startup) throws IOException {
		store("startup", startup);
	}

	public User queryUser(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return query(type, "user", User.class, "/user/me");
	}

	/**
	 * Writes the same "user" file that queryUser reads as its local copy.
	 */
	public void storeUser(User user) throws IOException {
		store("user", user);
	}

	/** Drops the local copies that belong to the user (the feed and the vendors). */
	public void removeUserCopies() {
		// These names match the copies written through getUserFeeds ("feeds") and getVendors
		// ("vendors").
		remove("feeds");
		remove("vendors");
	}

	public ResultMessage updateUserName(String name) throws HttpException, DataParserException {
		// Wrapped in narrow, so callers catch only HttpException and DataParserException; a lost
		// connection reaches them as HttpException.
		return narrow(() -> post(ResultMessage.class, "/user/name", "name", name));
	}

	public Vendors getVendors(ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return query(type, "vendors", Vendors.class, "/user/vendors");
	}

	public ActionMessage commitToken(String clientId, String baiduUserId) throws HttpException, DataParserException {
		// post skips null values, so either push id can be sent alone.
		return narrow(() -> post(ActionMessage.class, "/push/token", "cid", clientId, "baidu", baiduUserId));
	}

	public ActionMessage log(String type, String action, String id, String clipId, String args) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Any of these fields may be null; post drops those pairs from the form.
		return post(ActionMessage.class, "/log", "type", type, "action", action, "id", id, "clip", clipId, "args", args);
	}

	// ---- clips, articles, contribs

	public ClipMetaList getAppClips(ExcuteType type, boolean nav, boolean fixNav) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The flags go as "1" or "0", but the copy name is "app_clips" for every combination, so
		// the last stored answer is read back whatever flags are passed.
		return query(type, "app_clips", ClipMetaList.class, "/app/clips", "nav", nav ? "1" : "0", "fix", fixNav ? "1" : "0");
	}

	public AppCounts getAppCounts(ExcuteType type, String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The user id only names the copy, e.g. "counts_u1", so users on one device don't read
		// each other's counts; the request itself carries only app and token.
		return query(type, "counts_" + userId, AppCounts.class, "/app/counts");
	}

	/** The server update time of each clip that the user has seen (clip id to time). */
	public Map<String, Long> readClipTimes() throws IOException, DataParserException {
		// A null from read (no file yet) gives an empty map. Each value is cast to Number, so
		// every value must be a JSON number; 12345 is kept as the long 12345.
		Map<?, ?> read = read("clip_times", Map.class);
		Map<String, Long> times = new HashMap<>();
		if (read != null)
			for (Map.Entry<?, ?> e : read.entrySet())
				times.put(String.valueOf(e.getKey()), ((Number) e.getValue()).longValue());
		return times;
	}

	public void storeClipTimes(Map<String, Long> times) throws IOException {
		store("clip_times", times);
	}

	/** Tells the server up to which update time the user has seen the clip. */
	public ActionMessage updateClipTime(String clipId, String time) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/clip/visit", "clip", clipId, "time", time);
	}

	/** The app's articles whose title or text hold each of the words. */
	public ClipItemPage searchArticles(String words) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(ClipItemPage.class, "/article/search", "words", words);
	}

	/** A page of the clip's articles (the first when offset is null); withHeadlines asks for its head lines too. */
	public ClipItemPage getClip(String userId, ClipItemPage.ClipType clipType, String clipId, String offset, boolean withHeadlines, ExcuteType type, String tagId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The copy's name leaves out offset, so every page of a clip is stored in one file (see
		// clipName). withHeadlines is sent as "1" or "0".
		return query(type, clipName(userId, clipId, tagId), ClipItemPage.class, "/clip/items", "clip", clipId, "type", clipType.name(), "next", offset, "tag", tagId,
				"head", withHeadlines ? "1" : "0");
	}

	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		remove(clipName(userId, clipId, tagId));
	}

	private static String clipName(String userId, String clipId, String tagId) {
		// E.g. user "u1" and clip "c9" give "clip_u1_c9"; with tag "t2" the name is
		// "clip_u1_c9_t2". removeStoredClip builds the same name.
		return "clip_" + userId + "_" + clipId + (tagId == null ? "" : "_" + tagId);
	}

	public ClipItemPage getMyLiked(String userId, String next, ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// One copy per user, "liked_<userId>", whatever next is.
		return query(type, "liked_" + userId, ClipItemPage.class, "/user/liked", "next", next);
	}

	public VoUserFeeds getUserFeeds(String next, ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return query(type, "feeds", VoUserFeeds.class, "/user/feeds", "next", next);
	}

	/** A page of contribs by type (see ContribProvider.ContribType) and owner id. */
	public ClipItemPage getContribs(String contribType, String id, String next, ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// One copy per type and id, "contrib_<type>_<id>", whatever next is.
		return query(type, "contrib_" + contribType + "_" + id, ClipItemPage.class, "/contrib/list", "type", contribType, "id", id, "next", next);
	}

	public ActionMessage confirmContrib(String contribId, String clipId, String title, String text, String note, String tagId) throws HttpException, DataParserException {
		return narrow(() -> post(ActionMessage.class, "/contrib/confirm", "id", contribId, "clip", clipId, "title", title, "text", text, "note", note, "tag", tagId));
	}

	public ActionMessage shareArticle(String articleId, String targets, String text, String imageId) throws HttpException, DataParserException {
		return narrow(() -> post(ActionMessage.class, "/share/article", "article", articleId, "targets", targets, "text", text, "image", imageId));
	}

	public ActionMessage shareApp(String text, String targets) throws HttpException, DataParserException {
		return narrow(() -> post(ActionMessage.class, "/share/app", "targets", targets, "text", text));
	}

	// ---- shops

	public OrderItemMetas getShopItems(String shopId, String next, String pageSize) throws HttpException, DataParserException {
		// pageSize is passed through as text; narrow turns connection and I/O failures into
		// HttpException.
		return narrow(() -> get(OrderItemMetas.class, "/shop/items", "shop", shopId, "next", next, "size", pageSize));
	}

	public OrderStatusManager.Status getShopStatus(String orderItemId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(OrderStatusManager.Status.class, "/shop/status", "item", orderItemId);
	}

	// ---- chat ("-1" as task id asks for the task list)

	public MpMessageListBvo getMpList(ExcuteType type, String before, String after, int pageSize, String userId, String taskId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// storeMpList writes the same file through mpName, so the list this reads locally is
		// whatever either call stored last. pageSize is sent as decimal text.
		return query(type, mpName(userId, taskId), MpMessageListBvo.class, "/mp/list", "task", taskId, "before", before, "after", after, "size", String.valueOf(pageSize));
	}

	public void storeMpList(String taskId, MpMessageListBvo list, String userId) throws IOException {
		store(mpName(userId, taskId), list);
	}

	private static String mpName(String userId, String taskId) {
		// E.g. user "u1" and the task list "-1" give "mp_u1_-1".
		return "mp_" + userId + "_" + taskId;
	}

	public MpMessageBvo uploadMpText(String text, String next, String taskId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(MpMessageBvo.class, "/mp/text", "task", taskId, "next", next, "text", text);
	}

	public MpMessageBvo uploadMpSticker(String next, String taskId, Sticker sticker) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// sticker must be non-null, since only its id is sent.
		return post(MpMessageBvo.class, "/mp/sticker", "task", taskId, "next", next, "sticker", sticker.getId());
	}

	public Sticker[] getStickers() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(Sticker[].class, "/mp/stickers");
	}

	public MpMessageBvo uploadMpImage(File file, String next, String taskId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The task and next go into the url, while the image bytes form the body.
		return upload(MpMessageBvo.class, "/mp/image", file, "task", taskId, "next", next);
	}

	public MpMessageBvo uploadMpAudio(String file, int seconds, String next, String taskId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The length in seconds is sent as "len" in the url, e.g. 12 as "12"; file is a path that
		// is read whole into memory.
		return upload(MpMessageBvo.class, "/mp/audio", new File(file), "task", taskId, "next", next, "len", String.valueOf(seconds));
	}

	public void storeChattingList(String userId, String json) throws IOException {
		// Stores the JSON text as given, without parsing it; readChattingList parses it back as
		// ChattingTasksWithDiscover.
		storeText("chat_tasks_" + userId, json);
	}

	public ChattingTasksWithDiscover readChattingList(String userId) throws IOException, DataParserException {
		return read("chat_tasks_" + userId, ChattingTasksWithDiscover.class);
	}

	// ---- orders, liked shops, block list, contrib messages (shop helper)

	public com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta getOrderItem(String id) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta.class, "/order/item", "id", id);
	}

	/** item: the order as JSON; the server answers with it saved (id, owner and time set). */
	public com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta createOrderItem(String item) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta.class, "/order/item/create", "item", item);
	}

	/** input: field id to value, cart: product id to count, both as JSON. */
	public ActionMessage placeOrder(String itemId, String input, String cart) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/order/place", "item", itemId, "input", input, "cart", cart);
	}

	/** type "0": the orders placed on the user's orders, "1": those the user placed. */
	public com.dormevio.zhiyue.android.model.meta.order.OrderPlacedMeta[] getPlacedOrders(String type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.order.OrderPlacedMeta[].class, "/order/placed", "type", type);
	}

	public OrderItemMetas getLikedShops() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(OrderItemMetas.class, "/shop/liked");
	}

	public com.dormevio.zhiyue.android.api.model.meta.UserInfo[] getBlockList() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.api.model.meta.UserInfo[].class, "/user/blocks");
	}

	public ActionMessage unblockUser(String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/user/unblock", "user", userId);
	}

	public com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo[] getContribCommentMessages() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo[].class, "/contrib/messages/comments");
	}

	public com.dormevio.zhiyue.android.view.activity.community.message.ContribLikeMessage[] getContribLikeMessages() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.view.activity.community.message.ContribLikeMessage[].class, "/contrib/messages/likes");
	}

	// ---- article page, comments, chats with people, discover, groups (content helper)

	public com.dormevio.zhiyue.android.model.meta.article.Article getArticle(String id) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.article.Article.class, "/article", "id", id);
	}

	/** share: the like also goes out to the user's bound SNS. */
	public ActionMessage likeArticle(String id, boolean share) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// share is sent as "1" or "0".
		return post(ActionMessage.class, "/article/like", "id", id, "share", share ? "1" : "0");
	}

	public ActionMessage unlikeArticle(String id) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/article/unlike", "id", id);
	}

	public com.dormevio.zhiyue.android.model.meta.article.ArticleComment[] getComments(String articleId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.article.ArticleComment[].class, "/article/comments", "id", articleId);
	}

	public com.dormevio.zhiyue.android.model.meta.article.ArticleComment postComment(String articleId, String text) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(com.dormevio.zhiyue.android.model.meta.article.ArticleComment.class, "/article/comment", "id", articleId, "text", text);
	}

	/** The chat with the person of that user id (made when missing). */
	public com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask getMpTask(String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask.class, "/mp/task", "user", userId);
	}

	/** The people (userId set) or groups (group set) that a discover type finds. */
	public com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask[] getDiscover(String type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask[].class, "/mp/discover", "type", type);
	}

	public com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask joinMpGroup(String groupId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask.class, "/mp/group/join", "group", groupId);
	}

	public ActionMessage updateMpGroup(String groupId, int push, int apply, int visible) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The three ints are sent as decimal text, e.g. 0 as "0".
		return post(ActionMessage.class, "/mp/group", "group", groupId, "push", String.valueOf(push), "apply", String.valueOf(apply), "visible", String.valueOf(visible));
	}

	public ActionMessage setDiscoverable(boolean on) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/mp/discover/setting", "on", on ? "1" : "0");
	}

	// ---- member centre (vip helper; routes in VipRoutes)

	public ResultMessage updateUserDesc(String desc) throws HttpException, DataParserException {
		return narrow(() -> post(ResultMessage.class, "/user/desc", "desc", desc));
	}

	public ResultMessage bindPhone(String phone) throws HttpException, DataParserException {
		return narrow(() -> post(ResultMessage.class, "/user/phone", "phone", phone));
	}

	/** Refused (result 1) when old is not the user's password. */
	public ResultMessage changePassword(String old, String password) throws HttpException, DataParserException {
		return narrow(() -> post(ResultMessage.class, "/user/password", "old", old, "password", password));
	}

	/** The SNS binding stand-in: the server records the vendor as bound, no OAuth. */
	public ActionMessage bindVendor(String vendor) throws HttpException, DataParserException {
		return narrow(() -> post(ActionMessage.class, "/user/vendor/bind", "vendor", vendor));
	}

	/** The user's comments, newest first, size of them from offset. */
	public com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo[] getUserComments(String userId, int offset, int size)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo[].class, "/user/comments", "user", userId, "offset", String.valueOf(offset),
				"size", String.valueOf(size));
	}

	/** A page of the message centre's list ("-1" all, "3" comments); next null: the first, which the server then counts as read. */
	public com.dormevio.zhiyue.android.model.meta.message.UserMessages getUserMessages(ExcuteType type, String userId, String list, String next)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// One copy per user and list, e.g. "messages_u1_-1", whatever next is.
		return query(type, "messages_" + userId + "_" + list, com.dormevio.zhiyue.android.model.meta.message.UserMessages.class, "/user/messages", "type", list,
				"next", next);
	}

	// ---- uploads, posts, deletes, reports, blocks, follows, contacts, chat task deletes, shop likes, order types and products (tasks helper; routes in TaskRoutes)

	/** Code 0 with the new image's id as message. */
	public ActionMessage uploadImage(File file) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return upload(ActionMessage.class, "/image/upload", file);
	}

	/** The user's new avatar; code 0 with its image id as message. */
	public ActionMessage uploadAvatar(File file) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return upload(ActionMessage.class, "/user/avatar", file);
	}

	/** A new article of the clip (clip "0": a submission for the editors); imageId is its cover, isTougao 1 sends the user's contact with it. */
	public ActionMessage postArticle(String imageId, String text, String clipId, String title, String note, String loc, String target, int isTougao,
			String tagId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// isTougao is sent as decimal text; null fields such as a missing image or tag are left
		// out of the form.
		return post(ActionMessage.class, "/article/post", "image", imageId, "text", text, "clip", clipId, "title", title, "note", note, "loc", loc, "target", target,
				"tougao", String.valueOf(isTougao), "tag", tagId);
	}

	/** A submission that rewrites the item itemId (its title and text), with the sender's contact. */
	public ActionMessage postItemTougao(String itemId, String title, String text, String name, String address, String phone)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/article/tougao", "item", itemId, "title", title, "text", text, "name", name, "address", address, "phone", phone);
	}

	/** A community post: a new one in the app's community clip for a blank id, else the edit of that post; image ids end with ";". */
	public ActionMessage postContrib(String id, String imageIds, String text, String targets) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// A null id is left out of the form entirely, while an empty string is sent as "id=".
		return post(ActionMessage.class, "/contrib/post", "id", id, "images", imageIds, "text", text, "targets", targets);
	}

	public ActionMessage destoryContrib(String contribId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/contrib/delete", "id", contribId);
	}

	public ActionMessage deleteItem(String itemId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/item/delete", "item", itemId);
	}

	public ActionMessage informContrib(String contribId, int type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/contrib/inform", "id", contribId, "type", String.valueOf(type));
	}

	public ActionMessage blockUser(String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/user/block", "user", userId);
	}

	/** Counts a view of the article; type "c" with the class id of its clip. */
	public ActionMessage viewArticle(String type, String clipClass, String articleId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/article/view", "type", type, "class", clipClass, "id", articleId);
	}

	/** Records that the user was shown something of that type (such as "splash") and id. */
	public ActionMessage commitShow(String type, String id) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/show", "type", type, "id", id);
	}

	/** The user's contact, null when none was saved. */
	public com.dormevio.zhiyue.android.model.meta.user.Contact getContact() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.user.Contact.class, "/user/contact");
	}

	public com.dormevio.zhiyue.android.model.meta.user.Contact updateContact(String name, String address, String phone)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(com.dormevio.zhiyue.android.model.meta.user.Contact.class, "/user/contact", "name", name, "address", address, "phone", phone);
	}

	public com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList getUserFollows(String userId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList.class, "/user/follows", "user", userId);
	}

	public ActionMessage followClip(String clipId, boolean follow) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/clip/follow", "clip", clipId, "follow", follow ? "1" : "0");
	}

	/** type "1": the user's chat with a person, "2": a group, which the user leaves. */
	public ActionMessage deleteMpTask(String taskId, String type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/mp/task/delete", "task", taskId, "type", type);
	}

	public ActionMessage likeShop(String orderItemId, boolean like) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return post(ActionMessage.class, "/shop/like", "item", orderItemId, "like", like ? "1" : "0");
	}

	public com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas getOrderTypes() throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return get(com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas.class, "/order/types");
	}

	/** A new product; imageIds joined by ",". */
	public com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta createOrderProduct(String name, String desc, double price, String imageIds)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The price goes as String.valueOf(double): 12.5 becomes "12.5" and 12 becomes "12.0".
		return post(com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta.class, "/order/product/create", "name", name, "desc", desc, "price",
				String.valueOf(price), "images", imageIds);
	}

	// ---- core

	<T> T get(Class<T> type, String path, String... kv) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The pairs go into the url through ZhiyueUrl, with app and token first; the reply is
		// parsed into type.
		return parse(request(ZhiyueUrl.url(path, params(kv)), null, null), type);
	}

	<T> T post(Class<T> type, String path, String... kv) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Builds an urlencoded form and skips any pair whose value is null: app "42", no token and
		// "name", "a b" give "app=42&name=a+b". Keys are not encoded, and a trailing key without a
		// value is not sent.
		String[] all = params(kv);
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < all.length; i += 2) {
			if (all[i + 1] != null)
				form.append(form.length() == 0 ? "" : "&").append(all[i]).append('=').append(URLEncoder.encode(all[i + 1], "UTF-8"));
		}
		return parse(request(ZhiyueUrl.url(path), form.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded"), type);
	}

	/** Sends the file's bytes as the body; the parameters go in the url. */
	<T> T upload(Class<T> type, String path, File file, String... kv) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The whole file is read into memory first, so a missing file throws from readAllBytes
		// before any request is made.
		return parse(request(ZhiyueUrl.url(path, params(kv)), Files.readAllBytes(file.toPath()), "application/octet-stream"), type);
	}

	/** Reads through the local copy named name, in the order that excuteType gives. */
	<T> T query(ExcuteType excuteType, final String name, final Class<T> type, final String path, final String... kv)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// The three hooks share name and type. queryRemote does a plain get, and storeLocal writes
		// its result under the file name queryLocal reads, so a later local read returns what was
		// stored last.
		return new ContentProviderTemplateMethod<T>() {
			@Override
			protected T queryLocal() throws IOException, DataParserException {
				return read(name, type);
			}

			@Override
			protected T queryRemote() throws NetworkUnusableException, IOException, HttpException, DataParserException {
				return get(type, path, kv);
			}

			@Override
			protected void storeLocal(T data) throws IOException {
				store(name, data);
			}
		}.excute(excuteType);
	}

	/** A server call whose network and I/O failures are reported as HttpException. */
	interface Call<T> {
		T run() throws NetworkUnusableException, IOException, HttpException, DataParserException;
	}

	/**
	 * Only NetworkUnusableException and IOException are converted, keeping the cause; a null
	 * message becomes the text "null". HttpException and DataParserException pass through
	 * unchanged.
	 */
	static <T> T narrow(Call<T> call) throws HttpException, DataParserException {
		try {
			return call.run();
		} catch (NetworkUnusableException | IOException e) {
			throw new HttpException(String.valueOf(e.getMessage()), e);
		}
	}

	void store(String name, Object data) throws IOException {
		try {
			// A JsonFormaterException from serializing becomes an IOException, so callers handle a
			// single failure type when writing.
			storeText(name, JsonWriter.writeValue(data));
		} catch (JsonFormaterException e) {
			throw new IOException(e);
		}
	}

	void storeText(String name, String json) throws IOException {
		// Replaces any earlier file of that name; json must not be null.
		Files.write(new File(dir, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	<T> T read(String name, Class<T> type) throws IOException, DataParserException {
		File file = new File(dir, name);
		// A missing file gives null rather than an exception; readStartup and readClipTimes rely
		// on that null.
		return file.exists() ? JsonParser.getValue(JsonObjectMapper.getObjectMapper(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type) : null;
	}

	void remove(String name) {
		// The result of delete is ignored, so removing a missing copy does nothing.
		new File(dir, name).delete();
	}

	private String[] params(String... kv) {
		// app and token are prepended to each call's own pairs, so ("clip", "c9") becomes app, 42,
		// token, <token>, clip, c9, still in key, value order.
		List<String> all = new ArrayList<>(Arrays.asList("app", appId, "token", token));
		all.addAll(Arrays.asList(kv));
		return all.toArray(new String[0]);
	}

	private static String request(String url, byte[] body, String contentType) throws NetworkUnusableException, IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect and 20 s to read; a timeout surfaces as an IOException, not as
		// NetworkUnusableException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// A null body means a GET; setting a body turns on output, which HttpURLConnection
			// sends as a POST.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			int code = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, which may be null; the
			// empty text below covers that case.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : readAll(in);
			// Any status but 200 fails, including 201 and 204; the message comes from refusal.
			if (code != 200)
				throw new HttpException(refusal(code, text));
			return text;
		} catch (ConnectException e) {
			// Only a refused connection maps to NetworkUnusableException; other IOExceptions
			// propagate unchanged.
			throw new NetworkUnusableException(e);
		} finally {
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}

	/** A refusal's own message ({"code", "message"}), which the screens show, else its status and body. */
	private static String refusal(int code, String text) {
		try {
			// The refusal's body is tried as an ActionMessage. Any failure, non-JSON text
			// included, falls back to the status and the body, e.g. "502 Bad Gateway".
			return parse(text, ActionMessage.class).getMessage();
		} catch (Exception notJson) {
			return code + " " + text;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = is.read(buf)) > 0;)
				bytes.write(buf, 0, n);
			// Decoding happens only after all bytes are read, so a multibyte UTF-8 character split
			// across two buffers stays intact.
			return bytes.toString("UTF-8");
		}
	}

	private static <T> T parse(String json, Class<T> type) throws DataParserException {
		// For String.class the raw text is returned unparsed; every other type goes through the
		// shared ObjectMapper.
		return type == String.class ? type.cast(json) : JsonParser.getValue(JsonObjectMapper.getObjectMapper(), json, type);
	}
}
