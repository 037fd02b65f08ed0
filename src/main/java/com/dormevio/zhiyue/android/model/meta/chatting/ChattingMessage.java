package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message on the screen (see MpMessageBvo for dir, type, message and second). posting is
 * set while a message of this user is still being sent; messages holds the other new messages a
 * post's answer brought along.
 */
public class ChattingMessage {
	long id;
	String taskid;
	int dir;
	int type;
	String message;
	int second;
	Sticker sticker;
	long postTime;
	String name;
	/**
	 * Not part of MpMessageBvo, so toBvo leaves it out.
	 */
	boolean posting;
	List<ChattingMessage> messages;

	public ChattingMessage(MpMessageBvo bvo) {
		id = bvo.getId();
		taskid = bvo.getTaskid();
		dir = bvo.getDir();
		type = bvo.getType();
		message = bvo.getMessage();
		second = bvo.getSecond();
		sticker = bvo.getSticker();
		postTime = bvo.getPostTime();
		name = bvo.getName();
		// Each nested message is converted the same way, recursively; with no nested list,
		// messages stays null.
		if (bvo.getMessages() != null) {
			messages = new ArrayList<ChattingMessage>(bvo.getMessages().size());
			for (MpMessageBvo m : bvo.getMessages())
				messages.add(new ChattingMessage(m));
		}
	}

	/**
	 * A message of this user that is not sent yet; second is the rotation of an image or the
	 * length of an audio.
	 */
	public ChattingMessage(String message, int type, int second, Sticker sticker) {
		this.message = message;
		this.type = type;
		this.second = second;
		this.sticker = sticker;
		// Device time in milliseconds at creation. id and taskid stay 0 and null until clone takes
		// the server's values.
		this.postTime = System.currentTimeMillis();
	}

	public MpMessageBvo toBvo() {
		// posting and messages are not carried over.
		return new MpMessageBvo(id, taskid, dir, type, message, second, sticker, postTime, name);
	}

	/**
	 * Takes over the values of the given message (the server's copy of this one).
	 */
	public void clone(ChattingMessage m) {
		id = m.id;
		taskid = m.taskid;
		dir = m.dir;
		type = m.type;
		message = m.message;
		second = m.second;
		sticker = m.sticker;
		postTime = m.postTime;
		name = m.name;
		// messages is not copied, so this message keeps its own list.
		posting = m.posting;
	}

	/**
	 * The text the chat list shows for this message.
	 */
	public String getTextMessage() {
		switch (type) {
		case 0:
			// A type 0 message with a sticker shows a fixed label instead of its text; unknown
			// types show an empty string.
			return sticker != null ? "[表情]" : message;
		case 1:
			return "[图片]";
		case 2:
			return "[语音]";
		default:
			return "";
		}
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

	public boolean isPosting() {
		return posting;
	}

	public void setPosting(boolean posting) {
		this.posting = posting;
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}
}
