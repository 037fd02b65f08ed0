/*
 * Holds one chat conversation: ChattingMessage objects built from server message pages, plus prev
 * and next paging cursors. addList merges pages at either end, sets direction-2 messages aside and
 * keeps only the highest-id one as lastSystemMessage. Outgoing messages enter through addSession
 * under an integer session key and are settled by updateSession. toBvo turns the newest part back
 * into a page.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChattingMessages {

	Map<Integer, ChattingMessage> sessions = new HashMap<Integer, ChattingMessage>();

	List<ChattingMessage> messages;
	ChattingMessage lastSystemMessage;
	String prev;
	String next;

	/**
	 * A null page yields an empty list and no cursors; otherwise addList appends the page's
	 * messages and sets next.
	 */
	public ChattingMessages(MpMessageListBvo msgList) {
		if (msgList != null) {
			prev = msgList.getPrev();
			addList(msgList, false);
		} else {
			prev = null;
			next = null;
			messages = new ArrayList<ChattingMessage>();
			lastSystemMessage = null;
		}
	}

	public MpMessageListBvo toBvo() {
		MpMessageListBvo mpMessageListBvo = new MpMessageListBvo();
		mpMessageListBvo.setNext(next);
		mpMessageListBvo.setPrev(prev);
		if (messages != null && messages.size() > 0) {
			// Keeps the newest 50: with 120 messages, begin is 70 and indexes 70 to 119 are
			// converted in order. An empty list leaves the page's messages unset.
			int size = Math.min(messages.size(), 50);
			List<MpMessageBvo> mpMessageBvos = new ArrayList<MpMessageBvo>(size);
			int end = messages.size();
			int begin = messages.size() - size;
			for (int i = begin; i < end; i++) {
				mpMessageBvos.add(messages.get(i).toBvo());
			}
			mpMessageListBvo.setMessages(mpMessageBvos);
		}
		return mpMessageListBvo;
	}

	public void remove(long id) {
		Iterator<ChattingMessage> iterator = messages.iterator();
		while (iterator.hasNext()) {
			ChattingMessage message = iterator.next();
			if (message.getId() == id) {
				iterator.remove();
				break;
			}
		}
	}

	public void addList(MpMessageListBvo messageListBvo, boolean front) {
		List<MpMessageBvo> messageList = messageListBvo.getMessages();
		if (messageList != null) {
			// front marks an older page: its prev is taken and its messages go ahead of the
			// current ones; otherwise next is taken and they are appended. Cursors change only
			// when the page has a message list.
			if (front) {
				prev = messageListBvo.getPrev();
			} else {
				next = messageListBvo.getNext();
			}

			if (messageList.size() > 0) {
				if (messages == null) {
					messages = new ArrayList<ChattingMessage>(
							messageList.size());
				}
				int index = 0;
				for (MpMessageBvo mpMessage : messageList) {
					ChattingMessage chattingMessage = new ChattingMessage(
							mpMessage);
					// direction 2 marks a system message, kept apart from the list
					if (chattingMessage.getDir() != 2) {
						if (front) {
							// index grows with each insert, so a page [a, b] put before [c] gives
							// [a, b, c] rather than a reversed order.
							messages.add(index++, chattingMessage);
						} else {
							messages.add(chattingMessage);
						}
					} else if (lastSystemMessage == null
							|| lastSystemMessage.getId() < chattingMessage
									.getId()) {
						lastSystemMessage = chattingMessage;
					}
				}
			}
		}
		// Keeps messages non-null even after a page without messages, which addSession and
		// getLastMessage rely on.
		if (messages == null) {
			messages = new ArrayList<ChattingMessage>(0);
		}
	}

	public void addSession(int session, ChattingMessage message) {
		message.setPosting(true);
		sessions.put(session, message);
		messages.add(message);
	}

	public void stopSession(int session) {
		ChattingMessage chattingMessage = sessions.get(session);
		if (chattingMessage != null) {
			chattingMessage.setPosting(false);
		}
	}

	public void updateSession(int session, ChattingMessage message) {
		// The placeholder keeps its place in messages and is passed the reply through clone.
		// Messages nested in the reply are appended, and a positive reply id such as 345 becomes
		// next as "345".
		ChattingMessage chattingMessage = sessions.remove(session);
		if (chattingMessage != null) {
			chattingMessage.clone(message);
		}
		List<ChattingMessage> chattingMessages = message.getMessages();
		if (chattingMessages != null) {
			messages.addAll(chattingMessages);
		}
		if (message.getId() > 0) {
			next = "" + message.getId();
		}
	}

	public ChattingMessage getLastSystemMessage() {
		return lastSystemMessage;
	}

	public void clearLastSystemMessage() {
		lastSystemMessage = null;
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public ChattingMessage getLastMessage() {
		return messages.size() == 0 ? null : messages.get(messages.size() - 1);
	}

	public String getPrev() {
		return prev;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
