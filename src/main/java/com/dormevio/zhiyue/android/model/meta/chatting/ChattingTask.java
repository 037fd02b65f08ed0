package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * One chat in the chat list: a talk with a person or a group, its last message and time. modified
 * marks a chat that got newer messages since the list was last seen; it is kept only locally.
 */
public class ChattingTask {

	public enum TaskType {
		/**
		 * type holds an ordinal of these, so reordering the constants changes what stored numbers
		 * mean. UNKNOWN is 0, so an unset type reads as UNKNOWN.
		 */
		UNKNOWN, PEOPLE, GROUP
	}

	/**
	 * A chat group's settings for this user: push on (1) or off, apply needed to join, visible in
	 * discover.
	 */
	public static class Group {
		String id;
		String name;
		/**
		 * A Group that is not given values has push, apply and visible all 0.
		 */
		int push;
		int apply;
		int visible;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getPush() {
			return push;
		}

		public void setPush(int push) {
			this.push = push;
		}

		public int getApply() {
			return apply;
		}

		public void setApply(int apply) {
			this.apply = apply;
		}

		public int getVisible() {
			return visible;
		}

		public void setVisible(int visible) {
			this.visible = visible;
		}
	}

	String taskId;
	int type;
	String title;
	String imageId;
	String userId;
	String message;
	long updateTime;
	int push;
	Group group;
	boolean modified;

	public String getTaskId() {
		return taskId;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImageId() {
		return imageId;
	}

	public String getUserId() {
		return userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public Group getGroup() {
		return group;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
