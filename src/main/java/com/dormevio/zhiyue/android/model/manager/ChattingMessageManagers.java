/*
 * Holds one user's list of chat conversations (people tasks, group tasks and discover types) and
 * hands out one ChattingMessageManager per task id. queryChattingTaskWithDiscover fetches the list
 * from the server, falling back to the locally stored copy, and setChattingTasks compares it with
 * the previous list to flag tasks whose update time moved forward. megerChattingTask and
 * updateLastMessage change tasks in place and re-sort them newest first, and they and
 * updateModified persist the list through storeLocalChattingTask. getChattingTasks,
 * findChattingTask, megerChattingTask and setChattingTasks take rwLocker, while the manager map
 * uses this object's monitor.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ChattingMessageManagers {
	ChattingTasksWithDiscover chattingTasks;
	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi api;
	final String audioDir;
	final String imgDir;
	/**
	 * Keyed by task id, with blank ids stored under "0"; entries are created on demand and nothing
	 * in this class removes them.
	 */
	final HashMap<String, ChattingMessageManager> chattingMessageManagers;
	final String userId;

	public ChattingMessageManagers(final ZhiyueApi api, final String audioDir, final String imgDir, String userId) {
		super();
		this.api = api;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		this.userId = userId;
		chattingMessageManagers = new HashMap<String, ChattingMessageManager>();

	}

	/**
	 * 取得该message的manager
	 * 
	 * @param taskId
	 *            包括 分组聊天taskId， 为空时使用 0
	 */
	public synchronized ChattingMessageManager grabMessageManager(String taskId) {

		// A blank id maps to "0", so a null id and an empty id share one manager.
		if (StringUtils.isBlank(taskId)) {
			taskId = "0";
		}

		// The map is guarded by this object's monitor, so one id gets one manager.
		ChattingMessageManager cmm = chattingMessageManagers.get(taskId);

		if (cmm == null) {
			cmm = new ChattingMessageManager(api, audioDir, imgDir, taskId);
			chattingMessageManagers.put(taskId, cmm);
		}

		return cmm;
	}

	/**
	 * 返回聊天列表
	 * 
	 * @return
	 */
	public ChattingTasksWithDiscover getChattingTasks() {

		try {
			rwLocker.readLock().lock();
			return chattingTasks;
		} finally {
			rwLocker.readLock().unlock();

		}
	}

	/**
	 * 寻找某一项
	 * 
	 * @param taskId
	 * @return
	 */
	public ChattingTask findChattingTask(String taskId) {

		try {
			rwLocker.readLock().lock();

			if (chattingTasks == null) {
				return null;
			}

			// Group tasks are searched before people tasks, and the first task with a matching id
			// is returned.
			for (ChattingTask task : chattingTasks.getGroupTasks()) {
				if (StringUtils.equals(task.getTaskId(), taskId)) {

					return task;

				}
			}

			for (ChattingTask task : chattingTasks.getPeopleTasks()) {
				if (StringUtils.equals(task.getTaskId(), taskId)) {
					return task;
				}
			}

			return null;

		} finally {
			rwLocker.readLock().unlock();

		}

	}

	public void megerChattingTask(List<ChattingTask> updatedTaskList) {
		try {
			rwLocker.writeLock().lock();

			// Without a loaded list there is no map to merge into, so the update is dropped and
			// nothing is stored.
			HashMap<String, ChattingTask> chattingTaskHashTable = chattingTasks == null ? null : chattingTasks.getChattingTaskHashMap();

			if (chattingTaskHashTable != null) {
				for (ChattingTask updateTask : updatedTaskList) {
					// Puts by task id, so an updated task replaces the one with the same id and a
					// task with an unknown id is added.
					chattingTaskHashTable.put(updateTask.getTaskId(), updateTask);
				}

				final Collection<ChattingTask> values = chattingTaskHashTable.values();
				List<ChattingTask> tasksList = new ArrayList<ChattingTask>();
				tasksList.addAll(values);
				// The merged values come from a hash map in no set order, so they are sorted
				// newest first before being written back.
				sortTask(tasksList);
				
				chattingTasks.setTasks(tasksList);
				storeLocalChattingTask();
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 查询该用户的任务列表
	 * 
	 * @throws HttpException
	 * @throws DataParserException
	 * @throws NetworkUnusableException
	 * @throws IOException
	 */
	public ChattingTasksWithDiscover queryChattingTaskWithDiscover() throws NetworkUnusableException, DataParserException, HttpException, IOException {

		MpMessageListBvo mpList = null;
		try {
			// The server list is requested with the fixed task id "-1" and one item per page, and
			// only its tasks, types and groups are used; any failure is swallowed and leaves
			// mpList null.
			mpList = api.getMpList(ExcuteType.REMOTE, null, null, 1, userId, "-1");
		} catch (Exception e) {

		}

		if (mpList != null) {
			// 设定到全局taskList中
			setChattingTasks(new ChattingTasksWithDiscover(mpList.getTasks(), rebuildDiscoverType(mpList.getTypes()), rebuildDiscoverType(mpList
					.getGroups())));

		} else {
			// After a failed fetch an already loaded list is kept; only when nothing is loaded is
			// the stored copy installed, and it also passes through the modified check.
			if (chattingTasks == null) {
				setChattingTasks(getLocalChattingTask());
			}

		}

		return getChattingTasks();

	}

	/**
	 * 过滤掉无法显示的type
	 * 
	 * @param types
	 * @return
	 */
	private static List<DiscoverType> rebuildDiscoverType(List<DiscoverType> types) {
		// Null stays null and an empty list is returned as the same object; otherwise a new list
		// keeps only the types whose showType() is non-null, in their original order.
		if (types == null) {
			return null;
		}

		if (types.size() == 0) {
			return types;
		}

		List<DiscoverType> newList = new ArrayList<DiscoverType>(types.size());

		for (DiscoverType type : types) {
			if (type.showType() != null) {
				// 只保留可以show的
				newList.add(type);
			}
		}
		return newList;
	}
	private void setChattingTasks(ChattingTasksWithDiscover tasks) {

		try {
			rwLocker.writeLock().lock();

			// With nothing in memory, the stored copy serves as the previous list, so the first
			// fetch after start still compares against what was seen last time; a failed local
			// read gives an empty list and so marks nothing.
			ChattingTasksWithDiscover oldChattingTasks = (chattingTasks == null ? getLocalChattingTask() : chattingTasks);

			chattingTasks = tasks;


			if (chattingTasks != null) {

				List<ChattingTask> oldPeople = (oldChattingTasks != null ? oldChattingTasks.getPeopleTasks() : null);
				List<ChattingTask> newPeople = chattingTasks != null ? chattingTasks.getPeopleTasks() : null;
				// People and group tasks are compared separately, so a task is only matched
				// against old tasks of the same kind.
				setModified(newPeople, oldPeople);

				List<ChattingTask> oldGroups = (oldChattingTasks != null ? oldChattingTasks.getGroupTasks() : null);
				List<ChattingTask> newGroups = chattingTasks != null ? chattingTasks.getGroupTasks() : null;
				setModified(newGroups, oldGroups);

			}

			// 更新本地
			storeLocalChattingTask();
		} finally {
			rwLocker.writeLock().unlock();
		}
	
	}

	/**
	 * 计算修改项
	 * 
	 * @param newTasks
	 * @param oldTasks
	 */
	private void setModified(List<ChattingTask> newTasks, List<ChattingTask> oldTasks) {

		if (newTasks == null) {
			return;
		}

		for (ChattingTask task : newTasks) {

			boolean modified = false;

			if (oldTasks != null) {

				for (ChattingTask oldTask : oldTasks) {
					// A task is modified only if an old task has the same id and an earlier update
					// time: old 100 and new 150 gives true, equal times give false, and a task
					// missing from the old list gives false. Every new task's flag is overwritten.
					if (StringUtils.equals(oldTask.getTaskId(), task.getTaskId()) && oldTask.getUpdateTime() < task.getUpdateTime()) {
						modified = true;
						break;
					}
				}
			}

			task.setModified(modified);
		}

	}

	/**
	 * task已经读过
	 * 
	 * @param chattingTask
	 */
	public void updateModified(ChattingTask chattingTask, boolean modified) {
		// Changes the flag on the given object and persists the whole list, so the change is only
		// stored if the object belongs to the loaded list.
		chattingTask.setModified(modified);

		// 更新读过
		storeLocalChattingTask();
	}

	/**
	 * 更新消息task信息
	 * 
	 * @param taskId
	 * @param chattingMessage
	 * @return
	 */
	public int updateLastMessage(String taskId, ChattingMessage chattingMessage) {

		// People tasks are searched before groups; the result is 1 for a people task, 2 for a
		// group task, and 0 when no task matches or no list is loaded.
		if (chattingTasks != null) {
			// 寻找完成
			List<ChattingTask> peopleTasks = chattingTasks.getPeopleTasks();
			if (peopleTasks != null) {
				for (ChattingTask existTask : peopleTasks) {
					if (StringUtils.equals(taskId, existTask.getTaskId())) {
						existTask.setUpdateTime(chattingMessage.getPostTime());
						existTask.setMessage(chattingMessage.getTextMessage());
						// The list being iterated is reordered here; the loop returns right after,
						// so it never advances over the reordered list.
						sortTask(peopleTasks);

						// 设置回原来
						chattingTasks.setPeopleTasks(peopleTasks);
						storeLocalChattingTask();

						return 1;
					}
				}
			}

			// 寻找完成
			List<ChattingTask> groupTasks = chattingTasks.getGroupTasks();
			if (groupTasks != null) {
				for (ChattingTask existTask : groupTasks) {
					if (StringUtils.equals(taskId, existTask.getTaskId())) {
						existTask.setUpdateTime(chattingMessage.getPostTime());
						existTask.setMessage(chattingMessage.getTextMessage());
						sortTask(groupTasks);

						// 设置回原来
						chattingTasks.setGroupTasks(groupTasks);
						storeLocalChattingTask();

						return 2;
					}
				}
			}
		}

		return 0;

	}

	private void sortTask(List<ChattingTask> tasks) {

		Collections.sort(tasks, new Comparator<ChattingTask>() {
			@Override
			public int compare(ChattingTask lhs, ChattingTask rhs) {

				// Orders by update time, newest first: lhs 100 and rhs 200 give diff 100, so
				// compare returns 1 and lhs goes after rhs.
				long diff = rhs.getUpdateTime() - lhs.getUpdateTime();

				return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
			}
		});
	}

	private void storeLocalChattingTask() {

		try {
			// Storing is best effort: serialisation or write errors are silently dropped, so the
			// in-memory list can differ from the stored one.
			this.api.storeChattingList(userId, JsonWriter.writeValue(this.chattingTasks));
		} catch (Exception e) {
		}
	}

	private ChattingTasksWithDiscover getLocalChattingTask() {
		try {
			// A failed read is printed and yields an empty ChattingTasksWithDiscover rather than
			// an exception.
			return api.readChattingList(userId);
		} catch (Exception e) {
			e.printStackTrace();
			return new ChattingTasksWithDiscover();
		}
	}

}
