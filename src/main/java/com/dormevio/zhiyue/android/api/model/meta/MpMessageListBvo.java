package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;

import java.util.List;

/**
 * A page of a chat's messages with its prev/next cursors; asked for task "-1" the server sends
 * the user's chat tasks and the discover types for people and groups instead.
 */
public class MpMessageListBvo {
	List<MpMessageBvo> messages;
	String prev;
	String next;
	/**
	 * Only the task "-1" answer fills tasks, types and groups; a chat page fills messages and
	 * cursors.
	 */
	List<ChattingTask> tasks;
	List<DiscoverType> types;
	List<DiscoverType> groups;

	public List<MpMessageBvo> getMessages() {
		return messages;
	}

	/**
	 * Replace messages and cursors together so prev and next still match the list.
	 */
	public void setMessages(List<MpMessageBvo> messages) {
		this.messages = messages;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public List<ChattingTask> getTasks() {
		return tasks;
	}

	public List<DiscoverType> getTypes() {
		return types;
	}

	public List<DiscoverType> getGroups() {
		return groups;
	}
}
