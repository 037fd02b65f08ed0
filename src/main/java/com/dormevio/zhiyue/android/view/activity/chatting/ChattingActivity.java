/*
 * Shows one chat's messages from a ChattingMessageManager and sends new ones through a
 * ChattingMassagePoster bound to that manager. When no task id arrives in the intent, the server
 * first looks up the task for the other user's id, and only then does open() grab the manager and
 * poster and load messages. Every change ends in refresh(), which rebuilds the shown list that the
 * adapter reads from the manager's current messages. Listening for new messages runs from resume
 * to pause, pause also flushes the manager in the background, and finish() passes the last message
 * to the chat list and to the caller's result.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat: the stored messages, then the server's; older pages on demand, newer ones when the
 * app learns of them (RealtimeChatting). Text, stickers, pictures and recorded audio are sent through
 * ChattingMassagePoster, shown at once as posting; a message that failed is sent again on a tap, a
 * sent audio plays on a tap. On the way out the messages are
 * stored and the chat list gets the last message; the result says which chat and its last time.
 */
public class ChattingActivity extends FrameActivity {
	/**
	 * Keys of the result extras, with TASK_ID also read from the starting intent; finish() only
	 * ever puts false under TASK_DELETED.
	 */
	public static final String TASK_DELETED = "taskDeleted", TASK_ID = "taskId", MSG_TIME = "msgTime";
	static final String TITLE = "title", USER_ID = "userId";
	/**
	 * PAGE_SIZE is the count asked for in each query; the two request codes go to
	 * PictureDialogController so it can pick out its own results in onActivityResult.
	 */
	static final int PAGE_SIZE = 20, TAKE_PICTURE = 1, PEEK_PICTURE = 2;

	ZhiyueModel zhiyueModel;
	String userId, taskId;
	/**
	 * Null until open() runs, so the click handlers check it and nothing is sent before the task
	 * is known.
	 */
	ChattingMessageManager manager;
	ChattingMassagePoster poster;
	/**
	 * Backing list of the adapter; refresh() clears and refills it from the manager instead of
	 * editing it in place.
	 */
	final List<ChattingMessage> shown = new ArrayList<ChattingMessage>();
	ArrayAdapter<ChattingMessage> adapter;
	ListView list;
	EditText input;
	PictureDialogController pictures;
	ZhiyueScopedImageFetcher images;
	final AudioPlayMap players = new AudioPlayMap();
	/**
	 * Non-null only while a recording runs; onAudioClick uses that as its start-or-stop state,
	 * with recording holding the file path and recordStart the elapsedRealtime at start.
	 */
	MediaRecorder recorder;
	String recording;
	long recordStart;

	/**
	 * Asks only for messages after the current newest (getNext) and does nothing while the manager
	 * holds no message list yet.
	 */
	final RealtimeChatting.NewMessageListener newMessageListener = new RealtimeChatting.NewMessageListener() {
		@Override
		public void onNewMessage() {
			ChattingMessages messages = manager.getChattingMessages();
			if (messages != null)
				query(null, messages.getNext());
		}
	};

	/**
	 * Both outcomes refresh the list; a message the server did not take then shows the retry
	 * label, because failed() matches it.
	 */
	final ChattingMassagePoster.Callback postCallback = new ChattingMassagePoster.Callback() {
		@Override
		public void onPostFinished(ChattingMessage msg, Exception e) {
			if (e != null || msg == null)
				notice(R.string.content_post_failed);
			refresh();
		}

		@Override
		public void onAddFackMessage(ChattingMessage msg) {
			// The message shown while posting is already in the manager, so a refresh makes it
			// appear at once.
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.header_title)).setText(intent.getStringExtra(TITLE));
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		userId = zhiyueModel.getUserId();
		taskId = intent.getStringExtra(TASK_ID);
		input = (EditText) findViewById(R.id.comment_text);
		findViewById(R.id.btn_picture).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_sticker).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_audio).setVisibility(View.VISIBLE);
		images = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		list = (ListView) findViewById(R.id.msg_list);
		View older = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
		((TextView) older).setText(R.string.content_older_messages);
		// The header takes position 0, so every message sits one position further down in the
		// ListView than in shown.
		list.addHeaderView(older);
		adapter = new ArrayAdapter<ChattingMessage>(this, R.layout.chatting_message_item, android.R.id.text1, shown) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ChattingMessage msg = getItem(position);
				TextView text = (TextView) view.findViewById(android.R.id.text1), state = (TextView) view.findViewById(android.R.id.text2);
				// Direction 0 goes right and anything else left; type 1 is a picture, type 2 an
				// audio.
				int gravity = msg.getDir() == 0 ? Gravity.RIGHT : Gravity.LEFT;
				text.setGravity(gravity);
				state.setGravity(gravity);
				ImageView image = (ImageView) view.findViewById(R.id.chat_image);
				boolean picture = msg.getType() == 1;
				text.setVisibility(picture ? View.GONE : View.VISIBLE);
				image.setVisibility(picture ? View.VISIBLE : View.GONE);
				image.setImageDrawable(null);
				// a sent picture is its image id (the cache holds its copy), one being sent its file
				if (picture && msg.getId() > 0)
					images.loadImage(msg.getMessage(), image);
				else if (picture)
					images.loadLocalImage(msg.getMessage(), 240, 240, image, null);
				Sticker sticker = msg.getSticker();
				// A named sticker shows its name; otherwise the text, and an audio gets its length
				// added, e.g. text "voice" with 5 seconds becomes voice 5".
				text.setText(sticker != null && sticker.getName() != null ? sticker.getName() : msg.getTextMessage() + (msg.getType() == 2 ? " " + msg.getSecond() + "\"" : ""));
				// Posting and failed messages show their state; other messages show the date,
				// preceded by the sender's name when the direction is 1.
				state.setText(msg.isPosting() ? getString(R.string.content_posting) : failed(msg) ? getString(R.string.content_post_retry)
						: (msg.getDir() == 1 && msg.getName() != null ? msg.getName() + "  " : "") + DateUtils.friendDate(msg.getPostTime()));
				return view;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A header tap loads the page before the oldest; a null prev or "-1" means there
				// are no older messages, so nothing is asked.
				if (position == 0) {
					ChattingMessages messages = manager == null ? null : manager.getChattingMessages();
					if (messages != null && messages.getPrev() != null && !"-1".equals(messages.getPrev()))
						query(messages.getPrev(), null);
					return;
				}
				ChattingMessage msg = shown.get(position - 1);
				// The failed copy is taken out of the manager's list and then posted again with
				// the same callback.
				if (failed(msg)) {
					manager.getChattingMessages().getMessages().remove(msg);
					poster.retry(msg, postCallback);
				} else if (msg.getType() == 2 && msg.getId() > 0)
					play(msg);
			}
		});
		pictures = new PictureDialogController(this, ((ZhiyueApplication) getApplication()).getSystemManager(), TAKE_PICTURE, PEEK_PICTURE);
		// With a task id the chat opens at once; otherwise the server is asked for the task with
		// that user first.
		if (StringUtils.isNotBlank(taskId))
			open();
		else
			findTask(intent.getStringExtra(USER_ID));
	}

	/** A message of this user that the server did not take. */
	static boolean failed(ChattingMessage msg) {
		return !msg.isPosting() && msg.getId() <= 0;
	}

	/** The chat with a person is found (or made) by the server. */
	private void findTask(final String withUserId) {
		new ApiCall<ChattingTask>(null) {
			@Override
			protected ChattingTask call() throws Exception {
				return zhiyueModel.getApi().getMpTask(withUserId);
			}

			@Override
			protected void done(Exception e, ChattingTask task) {
				// Without a task there is nothing to show, so the screen closes.
				if (task == null) {
					notice(R.string.error_query_msg_failed);
					finish();
					return;
				}
				taskId = task.getTaskId();
				open();
				// onResume ran earlier with a null taskId and skipped listening, so it starts
				// here.
				listen();
			}
		}.execute();
	}

	private void open() {
		manager = managers().grabMessageManager(taskId);
		poster = new ChattingMassagePoster(manager);
		// Sets this chat's badge count to zero once it is opened.
		BadgeBroadcast.setCount(this, BadgeRequestFactory.Type.CHATTING, taskId, 0);
		// Shows the stored messages before the network answer comes in.
		refresh();
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		new ApiCall<Integer>(null) {
			@Override
			protected Integer call() throws Exception {
				// the server is asked only for what came after the stored messages
				MpMessageListBvo stored = zhiyueModel.getApi().getMpList(ExcuteType.LOCAL, null, null, PAGE_SIZE, userId, taskId);
				return manager.queryStartup(PAGE_SIZE, userId, stored == null ? null : stored.getNext());
			}

			@Override
			protected void done(Exception e, Integer count) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null)
					notice(R.string.error_query_msg_failed);
				refresh();
				// Scrolls to the newest message: with 20 messages plus the header, positions run 0
				// to 20 and adapter.getCount() is 20, the last one.
				list.setSelection(adapter.getCount());
			}
		}.execute();
	}

	private ChattingMessageManagers managers() {
		return zhiyueModel.getChattingMessageManagers().getManagers(userId);
	}

	/** Older messages (before) or newer ones (after) from the server. */
	private void query(final String before, final String after) {
		new ApiCall<Integer>(null) {
			@Override
			protected Integer call() throws Exception {
				return manager.queryChattingMessageList(ExcuteType.REMOTE_ONLY, before, after, PAGE_SIZE, userId);
			}

			@Override
			protected void done(Exception e, Integer count) {
				refresh();
				// Scrolls down only when newer messages arrived; a page of older ones leaves the
				// list where it was.
				if (after != null && count != null && count > 0)
					list.setSelection(adapter.getCount());
			}
		}.execute();
	}

	private void refresh() {
		shown.clear();
		ChattingMessages messages = manager == null ? null : manager.getChattingMessages();
		if (messages != null && messages.getMessages() != null)
			shown.addAll(messages.getMessages());
		adapter.notifyDataSetChanged();
		// a group's newest system message stands above its chat
		ChattingMessage notice = manager == null ? null : manager.getSystemMessages();
		TextView noticeView = (TextView) findViewById(R.id.chat_notice);
		noticeView.setVisibility(notice == null ? View.GONE : View.VISIBLE);
		noticeView.setText(notice == null ? null : notice.getTextMessage());
	}

	/** The send button (android:onClick). */
	public void onSendClick(View v) {
		String text = input.getText().toString();
		// Blank text, or a task not yet opened, sends nothing.
		if (manager == null || StringUtils.isBlank(text))
			return;
		input.setText("");
		poster.postText(taskId, text, postCallback);
		list.setSelection(adapter.getCount());
	}

	/** The picture button (android:onClick): a taken or picked picture is sent as an image. */
	public void onPictureClick(View v) {
		if (manager != null)
			new PictureDialogBuilder(this, pictures).show(false, 1, null);
	}

	/** The sticker button (android:onClick): the server's stickers, the one picked is sent. */
	public void onStickerClick(View v) {
		if (manager == null)
			return;
		new ApiCall<Sticker[]>(null) {
			@Override
			protected Sticker[] call() throws Exception {
				return zhiyueModel.getApi().getStickers();
			}

			@Override
			protected void done(Exception e, final Sticker[] stickers) {
				if (stickers == null) {
					notice(R.string.content_load_failed);
					return;
				}
				String[] names = new String[stickers.length];
				for (int i = 0; i < names.length; i++)
					names[i] = stickers[i].getName();
				new AlertDialog.Builder(ChattingActivity.this).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						poster.postSticker(taskId, stickers[which], postCallback);
					}
				}).show();
			}
		}.execute();
	}

	/** The audio button (android:onClick): a first tap records, the next one stops and sends the recording. */
	public void onAudioClick(View v) {
		if (manager == null)
			return;
		if (recorder != null) {
			// Length in whole seconds, at least 1: 2500 ms gives 2, 400 ms gives 1.
			int seconds = (int) Math.max(1, (SystemClock.elapsedRealtime() - recordStart) / 1000);
			recorder.stop();
			recorder.release();
			recorder = null;
			((Button) v).setText(R.string.content_audio);
			poster.postAudio(taskId, recording, seconds, postCallback);
			return;
		}
		// From API 23 the microphone permission is asked at runtime; this tap only requests it,
		// and recording starts on a later tap once it is granted.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			return;
		}
		// Each recording gets its own file in the cache dir, named by the current time.
		recording = new File(getCacheDir(), "rec_" + System.currentTimeMillis() + ".amr").getPath();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recording);
		try {
			recorder.prepare();
		} catch (IOException e) {
			// The recorder is released and cleared so the next tap starts a fresh recording.
			recorder.release();
			recorder = null;
			notice(R.string.content_post_failed);
			return;
		}
		recorder.start();
		// Taken after start() so the measured length covers only actual recording.
		recordStart = SystemClock.elapsedRealtime();
		((Button) v).setText(R.string.content_audio_stop);
	}

	/** A sent audio plays from its copy in the audio dir, else from the server; a second tap stops it. */
	private void play(ChattingMessage msg) {
		String id = String.valueOf(msg.getId());
		// Players are keyed by message id, so tapping the playing audio again stops it.
		if (players.isPlaying(id)) {
			players.stop();
			return;
		}
		// The message text is the audio's file name; a copy in the audio dir is played first,
		// otherwise the server's /audio/ URL with that name.
		File local = new File(((ZhiyueApplication) getApplication()).getSystemManager().getAudioDir(), msg.getMessage());
		try {
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(local.exists() ? local.getPath() : ZhiyueUrl.url("/audio/" + msg.getMessage()));
			players.play(id, player);
		} catch (IOException e) {
			notice(R.string.content_load_failed);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each non-null image the picture dialog returns is posted with its path and rotation,
		// only once the chat is open.
		List<ImageDraftImpl> images = pictures.onActivityResult(requestCode, resultCode, data);
		if (images != null && manager != null)
			for (ImageDraftImpl image : images)
				if (image != null)
					poster.postImage(taskId, image.getPath(), image.getRotate(), postCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// taskId is still null while findTask runs; findTask starts listening itself once the task
		// is known.
		if (taskId != null)
			listen();
	}

	private void listen() {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		app.setChattingWith(taskId, newMessageListener);
		app.startChattingMessageReciver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// New messages are not listened for while the screen is not in front.
		app.teminalChatting();
		app.stopChattingMessageReciver();
		if (manager == null)
			return;
		// The manager's messages are stored off the main thread, and errors are ignored.
		new ApiCall<Void>(null) {
			@Override
			protected Void call() throws Exception {
				manager.flush(userId);
				return null;
			}

			@Override
			protected void done(Exception e, Void result) {
			}
		}.execute();
	}

	@Override
	public void finish() {
		ChattingMessages messages = manager == null ? null : manager.getChattingMessages();
		ChattingMessage last = messages == null ? null : messages.getLastMessage();
		// Without a last message no result is set and the chat list is left as it was.
		if (last != null) {
			managers().updateLastMessage(taskId, last);
			((ZhiyueApplication) getApplication()).onChattingTaskListChanged();
			Intent data = new Intent();
			data.putExtra(TASK_DELETED, false);
			data.putExtra(TASK_ID, taskId);
			data.putExtra(MSG_TIME, last.getPostTime());
			// The caller learns which chat was open and the post time of its last message.
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
