package com.dormevio.zhiyue.android.model.meta.chatting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The chat list, split into person and group chats, with the discover entries for people (types)
 * and groups. Stored locally as JSON.
 */
public class ChattingTasksWithDiscover {
	/**
	 * Both lists start empty, so the getters don't return null before setTasks; the setters can
	 * still put null.
	 */
	List<ChattingTask> peopleTasks = new ArrayList<ChattingTask>();
	List<ChattingTask> groupTasks = new ArrayList<ChattingTask>();
	List<DiscoverType> types;
	List<DiscoverType> groups;

	public ChattingTasksWithDiscover() {
	}

	public ChattingTasksWithDiscover(List<ChattingTask> tasks, List<DiscoverType> types, List<DiscoverType> groups) {
		setTasks(tasks);
		this.types = types;
		this.groups = groups;
	}

	/**
	 * Splits the tasks by type, keeping their order.
	 */
	public void setTasks(List<ChattingTask> tasks) {
		// New lists replace the old ones, so lists handed out earlier keep the old split.
		peopleTasks = new ArrayList<ChattingTask>();
		groupTasks = new ArrayList<ChattingTask>();
		if (tasks != null)
			for (ChattingTask task : tasks)
				(task.getType() == ChattingTask.TaskType.GROUP.ordinal() ? groupTasks : peopleTasks).add(task);
	}

	public List<ChattingTask> getPeopleTasks() {
		return peopleTasks;
	}

	public void setPeopleTasks(List<ChattingTask> peopleTasks) {
		this.peopleTasks = peopleTasks;
	}

	public List<ChattingTask> getGroupTasks() {
		return groupTasks;
	}

	public void setGroupTasks(List<ChattingTask> groupTasks) {
		this.groupTasks = groupTasks;
	}

	/**
	 * All tasks by task id, in a new map.
	 */
	public HashMap<String, ChattingTask> getChattingTaskHashMap() {
		HashMap<String, ChattingTask> map = new HashMap<String, ChattingTask>();
		for (ChattingTask task : peopleTasks)
			map.put(task.getTaskId(), task);
		// Group tasks go in after people tasks, so an id present in both maps to the group task.
		for (ChattingTask task : groupTasks)
			map.put(task.getTaskId(), task);
		return map;
	}

	public List<DiscoverType> getTypes() {
		return types;
	}

	public List<DiscoverType> getGroups() {
		return groups;
	}

	public boolean hasDiscover() {
		return discoverCount() > 0;
	}

	public boolean hasOnlyOneDiscover() {
		return discoverCount() == 1;
	}

	/**
	 * The single discover entry when there is exactly one, else null.
	 */
	public DiscoverType getTheOnlyOnDiscover() {
		if (!hasOnlyOneDiscover())
			return null;
		// With one entry in all, if types doesn't hold exactly one then groups holds it, so
		// groups.get(0) can't fail here.
		return types != null && types.size() == 1 ? types.get(0) : groups.get(0);
	}

	private int discoverCount() {
		// A null list counts as 0 entries.
		return (types == null ? 0 : types.size()) + (groups == null ? 0 : groups.size());
	}
}
