package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

import java.util.List;

/**
 * A chat message as the server sends it. dir is seen from the reader: 0 sent, 1 received, 2
 * system. type: 0 text or sticker, 1 image, 2 audio; message holds the text, the image id or the
 * audio file name, second the audio length, and name the sender. An answer to a post carries in
 * messages the other messages that came after the cursor the post was sent with.
 */
public class MpMessageBvo {
	long id;
	String taskid;
	int dir;
	int type;
	String message;
	/**
	 * Audio length in seconds; meaningful only when type is 2.
	 */
	int second;
	/**
	 * Tells a sticker apart from text, since both share type 0.
	 */
	Sticker sticker;
	long postTime;
	String name;
	List<MpMessageBvo> messages;

	MpMessageBvo() {
	}

	/**
	 * Builds a message locally; messages stays null, since only an answer to a post carries it.
	 */
	public MpMessageBvo(long id, String taskid, int dir, int type, String message, int second, Sticker sticker,
			long postTime, String name) {
		this.id = id;
		this.taskid = taskid;
		this.dir = dir;
		this.type = type;
		this.message = message;
		this.second = second;
		this.sticker = sticker;
		this.postTime = postTime;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getTaskid() {
		return taskid;
	}

	public int getDir() {
		return dir;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public int getSecond() {
		return second;
	}

	public Sticker getSticker() {
		return sticker;
	}

	public long getPostTime() {
		return postTime;
	}

	public String getName() {
		return name;
	}

	public List<MpMessageBvo> getMessages() {
		return messages;
	}
}
