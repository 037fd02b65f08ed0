/*
 * Keeps the message history of one conversation, identified by taskId, in chattingMessages and
 * guards it with a read-write lock. queryStartup rebuilds the history from the local store and
 * then the server, queryChattingMessageList pages it forward or back through the shared query
 * helper, and flush writes it back to the local store. The upload methods send text, stickers,
 * images or audio along with the current next cursor and wrap the server's reply as a
 * ChattingMessage; image and audio uploads also copy the local file into imgDir or audioDir.
 * Uploaded messages are returned to the caller and are not merged into chattingMessages here.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.image.ChatImageUploader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * 分组对话, 点对点会话
 */
public class ChattingMessageManager {
	static final String TAG = "ChattingMessageManager";
	final String taskId;
	final String audioDir;
	final String imgDir;
	/**
	 * Null until the first query returns a list or queryStartup gives up on both sources; it is
	 * only assigned in queryStartup and query, both under the write lock.
	 */
	ChattingMessages chattingMessages;
	final ZhiyueApi api;
	/**
	 * Readers (getChattingMessages, getSystemMessages, flush) share the read lock; every method
	 * that queries or uploads takes the write lock, so a page merge and an upload that reads the
	 * next cursor never interleave.
	 */
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public ChattingMessageManager(final ZhiyueApi api, final String audioDir, final String imgDir, final String taskId) {
		super();
		this.api = api;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		this.taskId = taskId;
	}

	/**
	 * 返回当前消息，如果有的话
	 * 
	 * @return
	 */
	public ChattingMessages getChattingMessages() {
		try {
			rwLocker.readLock().lock();
			return chattingMessages;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Returns null when nothing has been loaded yet, otherwise whatever ChattingMessages reports
	 * as its last system message.
	 */
	public ChattingMessage getSystemMessages() {
		try {
			rwLocker.readLock().lock();
			if (chattingMessages == null) {
				return null;
			}
			return chattingMessages.getLastSystemMessage();
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * 将当前消息保存到本地
	 * 
	 * @throws JsonFormaterException
	 * @throws IOException
	 */
	public void flush(String userId) throws IOException, JsonFormaterException {
		// flush only reads chattingMessages, so it takes the read lock; with nothing loaded it
		// writes nothing and returns normally.
		try {
			rwLocker.readLock().lock();
			if (this.chattingMessages != null)
				api.storeMpList(taskId, chattingMessages.toBvo(), userId);
		} finally {
			rwLocker.readLock().unlock();

		}
	}

	/***
	 * 启动消息，获得数据，则优先本地，然后network获得新数据, 有网络错误，则默认返回为0
	 * 
	 * @param afterMessageId
	 *            获取后续数据
	 * @return 0，表示 只获取到本地数据，但无法获得server端数据
	 * @throws DataParserException
	 * @throws IOException
	 * @throws HttpException
	 * @throws NetworkUnusableException
	 */
	public int queryStartup(int numPerPage, String userId, String afterMessageId) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {

		try {
			rwLocker.writeLock().lock();

			// Dropping the old list makes the local query build a fresh ChattingMessages instead
			// of merging into a stale one.
			chattingMessages = null;

			try {
				// Local failures are printed and ignored so that the remote fetch still runs.
				query(ExcuteType.LOCAL, null, null, numPerPage, userId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// The local query has no cursor; the remote one starts after afterMessageId and
				// its page is merged into whatever the local query produced. The size of that
				// remote page is the method result.
				return query(ExcuteType.REMOTE_ONLY, null, afterMessageId, numPerPage, userId);

			} catch (Exception e) {

				e.printStackTrace();

				// When both sources failed, an empty list whose next cursor is afterMessageId is
				// installed, so later uploads and paging still have a cursor; a list built from
				// local data is kept as it is.
				if (this.chattingMessages == null) {
					chattingMessages = new ChattingMessages(null);
					chattingMessages.setNext(afterMessageId);
				}

				return 0;
			}

		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 查询更多消息
	 * 
	 * 如果after != null ,查询新的 after 后续消息，更新
	 * 
	 * 如果before != null, 查询更早的before内容，增加
	 * 
	 * return 返回更新的消息数量
	 * @throws DataParserException
	 * @throws IOException
	 * @throws HttpException
	 * @throws NetworkUnusableException
	 * 
	 */
	public int queryChattingMessageList(ExcuteType executeType, String before, String after, int numPerPage, String userId)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		try {
			rwLocker.writeLock().lock();
			// query does no locking itself, so this wrapper supplies the write lock.
			return query(executeType, before, after, numPerPage, userId);

		} finally {
			rwLocker.writeLock().unlock();
		}

	}

	/**
	 * 返回下次一取的next
	 * 
	 * @return null表示无数据或开头
	 */
	private String getNext() {

		// Reads chattingMessages without locking; every caller already holds the write lock.
		return (chattingMessages != null ? chattingMessages.getNext() : null);
	}

	/**
	 * 注意： 地一次调用before时， before == null; next == null
	 * 
	 * 注意，应该首先取得 本地数据
	 * 
	 * @param loadType
	 * @param before
	 * @param after
	 * @param userId
	 * @throws DataParserException
	 * @throws IOException
	 * @throws HttpException
	 * @throws NetworkUnusableException
	 */
	private int query(ExcuteType loadType, String before, String after, int numPerPage, String userId) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// Callers must hold the write lock, since this both reads and replaces chattingMessages.
		MpMessageListBvo bvo = api.getMpList(loadType, before, after, numPerPage, userId, taskId);
		if (bvo != null) {

			if (chattingMessages != null) {
				// The second argument is true only when paging backwards with a before cursor, so
				// addList can tell an older page from a newer one.
				chattingMessages.addList(bvo, before != null);
			} else {
				chattingMessages = new ChattingMessages(bvo);
			}

			// The count is the size of the page just received, not of the merged list: a page of
			// 20 messages returns 20 however many are already held. A missing bvo or a page with
			// no message list returns 0.
			return (bvo.getMessages() != null ? bvo.getMessages().size() : 0);

		} else {
			return 0;
		}

	}

	/**
	 * 上传 文本数据
	 * 
	 * @param text
	 * @throws DataParserException
	 * @throws NetworkUnusableException
	 * @throws IOException
	 * @throws HttpException
	 */
	public ChattingMessage uploadMpText(final String text) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {

		try {
			rwLocker.writeLock().lock();
			// The next cursor of the loaded list, or null if none is loaded, is sent with the
			// text; a null reply yields null rather than an error.
			MpMessageBvo messageBvo = api.uploadMpText(text, getNext(), taskId);
			return messageBvo != null ? new ChattingMessage(messageBvo) : null;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}


	public ChattingMessage uploadMpSticker(Sticker sticker) throws HttpException, NetworkUnusableException, DataParserException, IOException {
		try {
			rwLocker.writeLock().lock();
			// Same pattern as the text upload, with the sticker as payload.
			MpMessageBvo messageBvo = api.uploadMpSticker(getNext(), taskId, sticker);
			return messageBvo != null ? new ChattingMessage(messageBvo) : null;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param imgPath
	 * @param rotate
	 * @return
	 * @throws DataParserException
	 * @throws IOException
	 * @throws HttpException
	 * @throws NetworkUnusableException
	 */
	public ChattingMessage uploadMpImage(final String imgPath, final int rotate) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwLocker.writeLock().lock();

			// The uploader is built per call with the current next cursor; the returned field of
			// its result carries the server reply, cast to MpMessageBvo.
			SyncImageUploader uploader = new SyncImageUploader(new ChatImageUploader(api, getNext(), taskId));
			SyncImageUploader.Result uploadResult = uploader.execute(new ImageDraftImpl(imgPath, rotate, true, 0, 0));

			MpMessageBvo messageBvo = (MpMessageBvo) uploadResult.returned;
			if (messageBvo != null) {

				ChattingMessage chattingMessage = new ChattingMessage(messageBvo);

				// The returned message text names the uploaded image; the disk-cache hash key of
				// its URL plus ".jpg" becomes the file name in imgDir, and the local file is
				// copied there. Only unrotated uploads are copied, and a blank message skips the
				// copy.
				if (StringUtils.isNotBlank(chattingMessage.getMessage())) {
					if (rotate == 0) {
						String imageSrc = ZhiyueUrl.genImageUrl0(chattingMessage.getMessage());

						String key = ImageCache.hashKeyForDisk(imageSrc);
						File destFile = new File(imgDir, File.separator + key + ".jpg");
						FileUtils.copyFile(new File(imgPath), destFile);
					}
				}

				return chattingMessage;
			} else {
				return null;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 上传声音
	 * 
	 * @param selectedAudioFile
	 * @param len
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 * @throws NetworkUnusableException
	 */
	public ChattingMessage uploadMpAudio(String selectedAudioFile, int len) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		try {
			rwLocker.writeLock().lock();
			MpMessageBvo messageBvo = api.uploadMpAudio(selectedAudioFile, len, getNext(), taskId);
			if (messageBvo != null) {
				ChattingMessage chattingMessage = new ChattingMessage(messageBvo);
				// 将copy到对应的目录中
				if (StringUtils.isNotBlank(chattingMessage.getMessage())) {
					// The returned message text is used directly as the file name under audioDir.
					String audioTarget = audioDir + File.separator + chattingMessage.getMessage();
					FileUtils.copyFile(new File(selectedAudioFile), new File(audioTarget));
				}
				return chattingMessage;
			} else {
				return null;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}

	}

}
