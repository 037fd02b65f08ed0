/*
 * Drives a screen that lists the signed-in user's chat tasks in one ListView, group chats first
 * and person chats after, and opens chats, discover pages and group or user info from it. onCreate
 * sets up the header and registers a change listener on the application. checkReload then shows
 * the tasks cached in the user's ChattingMessageManagers, or, when none are cached, reload runs a
 * ChattingTaskLoader and builds a new TaskListAdapter from its result. onResume can jump straight
 * into one chat on its own thread, and on a first start that thread waits on
 * pauseJump2ChattingLock until a running load ends. Results from the opened screens decide whether
 * the list is reloaded or patched in place.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;
import com.dormevio.zhiyue.android.view.ayncio.ChattingTaskLoader;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.badge.ButtonBadgeView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class ChattingTaskListActivityController extends ActivityController {

	/**
	 * Request codes for the screens started from this list. They are static, so every instance and
	 * the nested adapter share them. The three-argument constructor overwrites all four:
	 * requestCodeStart 100 gives 101, 102, 103 and 104. The one-argument constructor keeps
	 * whatever values were last set.
	 */
	static int REQUEST_DISCOVERY = 1;
	static int REQUEST_GROUP_INFO = 2;
	static int REQUEST_CHAT = 3;
	static int REQUEST_PERSON_CHAT = 4;

    /**
     * Last task set shown, taken from the managers cache or from a finished load. onActivityResult
     * searches it by id and returns early while it is null.
     */
    ChattingTasksWithDiscover chattingTasks;
    /**
     * Set only when onCreate finds a non-blank user id; isCreated reports it.
     */
    boolean created = false;
    ChattingTaskListActivity.Meta meta;
    LayoutInflater inflater;
    ZhiyueScopedImageFetcher imageFetcher;
    ZhiyueModel zhiyueModel;
    /**
     * Per-user managers, fetched in checkReload. reload passes them to the adapter it builds, so
     * checkReload has to have run first.
     */
    ChattingMessageManagers managers;
	SlidingMenu menu;
	
	/**
	 * Builds a controller with no root view and leaves the shared request codes as they are.
	 */
	public ChattingTaskListActivityController(Activity activity) {
		super(activity, null);
	}
	
	public ChattingTaskListActivityController(Activity activity, ViewGroup rootView, int requestCodeStart) {
		super(activity, rootView);
		REQUEST_DISCOVERY = requestCodeStart + 1;
		REQUEST_GROUP_INFO = requestCodeStart + 2;
		REQUEST_CHAT = requestCodeStart + 3;
		REQUEST_PERSON_CHAT = requestCodeStart + 4;
	}

    public static interface TaskListChangedListener {
        public void onChanged();
    }

    /**
     * This lock guards pauseJump2Chatting. reload() raises the flag when loading starts, and an
     * auto-jump thread waits on it until the load has ended.
     */
    private final Object pauseJump2ChattingLock = new Object();
    private boolean pauseJump2Chatting = false;

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public boolean checkin() {
        // Check-in succeeds only for a user who is not anonymous.
        return !userAnonymous();
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object meta) {
		// The sliding menu and the back button both depend on flags from the base class. Without
		// isNeedFinish the back button stays in the layout but is hidden.
		if (isNeedSlideMenu()) {
			this.menu = (new MenuSetter(getActivity())).initSlidingMenu(0);
		}
	
        // The meta must be a ChattingTaskListActivity.Meta; its title fills the header, and
        // onSaveInstanceState saves it later.
        this.meta = (ChattingTaskListActivity.Meta) meta;

        View back = findViewById(R.id.btn_back);
        if (isNeedFinish()) {
            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.INVISIBLE);
        }

        String title = this.meta.title;
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(title);

        final ZhiyueApplication app = (ZhiyueApplication) getApplication();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One image fetcher is created per controller and handed to every adapter this controller
        // builds.
        imageFetcher = app.createScopedImageFetcher();

        zhiyueModel = app.getZhiyueModel();
        final String userId = zhiyueModel.getUserId();
        // Everything below needs a user id to look up that user's managers. With a blank id the
        // method returns false and created stays false.
        if (!StringUtils.isBlank(userId)) {
        	// Fills the list before the listener is registered, so the listener usually finds an
        	// adapter already set.
        	checkReload();
            final ListView mergedListView = (ListView) findViewById(R.id.chatted_merged_list);
            // The application holds this listener until onDestroy clears it. On each change it
            // reads the user's current tasks and hands both lists to the adapter already on the
            // list. If no adapter is set yet, or the managers have no tasks, the change is ignored
            // and no new adapter is built.
            app.setChattingTaskListChangeListener(new TaskListChangedListener() {
                @Override
                public void onChanged() {
                    ChattingMessageManagers tempManagers = zhiyueModel.getChattingMessageManagers().getManagers(userId);
                    ChattingTasksWithDiscover tempTasks = tempManagers.getChattingTasks();

                    TaskListAdapter adapter = (TaskListAdapter) mergedListView.getAdapter();
                    if (adapter != null && tempTasks != null) {
                        adapter.setChattingTasks(tempTasks.getGroupTasks(), tempTasks.getPeopleTasks());
                    }
                }
            });
            return created = true;
        }
        return false;
    }

    /**
     * Shows cached tasks without a network load when the managers have them; only a null task set
     * starts reload. An adapter is built when either list is non-null, and the discover entry is
     * shown or hidden from the same set. Called from onCreate and again on every onResume, so each
     * resume rebuilds the adapter from the cache.
     */
    private void checkReload() {
        String userId = zhiyueModel.getUserId();
        if (!StringUtils.isBlank(userId)) {
            final ListView mergedListView = (ListView) findViewById(R.id.chatted_merged_list);
            managers = zhiyueModel.getChattingMessageManagers().getManagers(userId);
            chattingTasks = managers.getChattingTasks();
            if (chattingTasks != null) {
                if (chattingTasks.getPeopleTasks() != null || chattingTasks.getGroupTasks() != null) {
                    TaskListAdapter adapter = new TaskListAdapter(getActivity(), zhiyueModel, managers, inflater, imageFetcher, chattingTasks.getGroupTasks(), chattingTasks.getPeopleTasks());
                    mergedListView.setAdapter(adapter);
                }
                setDiscoverVisible(chattingTasks.hasDiscover());
            } else {
                reload();
            }
        }
    }

    /**
     * Starts an asynchronous ChattingTaskLoader for the current user. The callback raises
     * pauseJump2Chatting when loading begins and clears it when the result arrives, which lets an
     * auto-jump in onResume wait for fresh data.
     */
    private void reload() {
        final ProgressBar progress = (ProgressBar) findViewById(R.id.header_progress);
        final ListView mergedListView = (ListView) findViewById(R.id.chatted_merged_list);
        ChattingTaskLoader loader = new ChattingTaskLoader(zhiyueModel, zhiyueModel.getUserId());
        loader.setCallback(new ChattingTaskLoader.Callback() {
            @Override
            public void onBeginLoad() {
                synchronized (pauseJump2ChattingLock) {
                    pauseJump2Chatting = true;
                }
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(ChattingTasksWithDiscover tasks, Exception ex) {
                progress.setVisibility(View.GONE);
                // The flag is cleared and waiters are woken whatever the load gave, so a waiting
                // jump thread always goes on.
                synchronized (pauseJump2ChattingLock) {
                    pauseJump2Chatting = false;
                    pauseJump2ChattingLock.notifyAll();
                }
                // On success with a non-null result, the new set replaces chattingTasks and a
                // fresh adapter is installed. A null result with no exception leaves the old list
                // untouched. An exception only shows a failure notice.
                if (ex == null) {
                    if (tasks != null) {
                        chattingTasks = tasks;
                        if (chattingTasks.getPeopleTasks() != null || chattingTasks.getGroupTasks() != null) {
                            TaskListAdapter adapter = new TaskListAdapter(getActivity(), zhiyueModel, managers, inflater, imageFetcher, tasks.getGroupTasks(), tasks.getPeopleTasks());
                            mergedListView.setAdapter(adapter);
                        }
                        setDiscoverVisible(tasks.hasDiscover());
                    }
                } else {
                    Notice.notice(getActivity(), "加载任务失败");
                }
            }
        });
        loader.execute();
    }

    /**
     * The discover button reads the tasks again at click time instead of using chattingTasks, so
     * it reflects the managers' latest set. With exactly one discover it opens that one directly;
     * otherwise it opens the discover list. Both use REQUEST_DISCOVERY, so returning from either
     * makes onActivityResult reload.
     */
    private void setDiscoverVisible(boolean visible) {
        View find = findViewById(R.id.find);
        find.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            find.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
                    ZhiyueModel zhiyueModel = app.getZhiyueModel();
                    String userId = zhiyueModel.getUserId();
                    ChattingMessageManagers tempManagers = zhiyueModel.getChattingMessageManagers().getManagers(userId);
                    ChattingTasksWithDiscover tempTasks = tempManagers.getChattingTasks();
                    if (tempTasks != null && tempTasks.hasOnlyOneDiscover()) {
                        DiscoverActivityFactory.startForResult(getActivity(), tempTasks.getTheOnlyOnDiscover(), REQUEST_DISCOVERY);
                    } else {
                        DiscoverListActivity.start(getActivity(), REQUEST_DISCOVERY);
                    }
                }
            });
        }
        // The settings button is shown and wired whatever visible is.
        View setting = findViewById(R.id.setting);
        setting.setVisibility(View.VISIBLE);
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverSettingPreference.start(getActivity());
            }
        });
    }

    @Override
    public void onResume(final Object meta, final boolean created) {
        // Runs on every resume, so the list reflects the managers' cache before any jump starts.
        checkReload();

        if (meta != null) {
            final ChattingTaskListActivity.Meta autojump = (ChattingTaskListActivity.Meta) meta;
            final String taskId = autojump.taskId;
            if (StringUtils.isNotBlank(taskId)) {
                // The task id must parse as a long. Otherwise the NumberFormatException is caught
                // by the empty handler and no chat is opened.
                try {
                    Long.parseLong(taskId);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a first start waits. While reload has the flag raised, this
                            // thread blocks on the lock until the load callback clears it and
                            // calls notifyAll. An interrupt just loops back to test the flag
                            // again. With no load running the flag is false and the thread goes
                            // straight on.
                            if (!created) {
                                // 목록을 불러오는 중이면 끝날 때까지 기다린다
                                synchronized (pauseJump2ChattingLock) {
                                    while (ChattingTaskListActivityController.this.pauseJump2Chatting) {
                                        try {
                                            pauseJump2ChattingLock.wait();
                                        } catch (InterruptedException ex) {
                                            continue;
                                        }
                                    }
                                }
                            }
                            // The task is looked up after any wait, so a task that has just loaded
                            // can be found. If it is absent, the chat opens with the UNKNOWN type
                            // ordinal and the title carried in the meta.
                            ZhiyueApplication app = (ZhiyueApplication) getApplication();
                            ZhiyueModel zhiyueModel = app.getZhiyueModel();
                            String userId = zhiyueModel.getUserId();
                            ChattingMessageManagers tempManagers = zhiyueModel.getChattingMessageManagers().getManagers(userId);
                            ChattingTask chattingTask = tempManagers.findChattingTask(taskId);

                            int type = ChattingTask.TaskType.UNKNOWN.ordinal();
                            String title = autojump.title;
                            if (chattingTask != null) {
                                type = chattingTask.getType();
                                title = chattingTask.getTitle();
                            }
                            ChattingActivityFactory.startChattingForResult(getActivity(), title, taskId, type, REQUEST_CHAT);
                        }
                    }).start();
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    public void finish() {

    }

    @Override
    public void onDestroy() {

        // Clearing the application's listener ends its hold on this controller's list view.
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        app.setChattingTaskListChangeListener(null);

        ImageWorker.recycleImageViewChilds(findViewById(R.id.chatted_merged_list));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The screen meta is saved through ChattingActivityFactory's helper.
        ChattingActivityFactory.onSaveInstanceState(meta, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from discover always reloads, whatever the result code.
        if (requestCode == REQUEST_DISCOVERY) {
            reload();
        } else if (requestCode == REQUEST_CHAT && resultCode == Activity.RESULT_OK) {
            if (chattingTasks == null) {
                return;
            }

            // A missing extra counts as deleted because the default is true. So a chat that
            // returns OK without the flag also causes a reload.
            boolean taskDeleted = data.getBooleanExtra(ChattingActivity.TASK_DELETED, true);
            if (taskDeleted) {
                reload();
                return;
            }

            String taskId = data.getStringExtra(ChattingActivity.TASK_ID);
            long msgTime = data.getLongExtra(ChattingActivity.MSG_TIME, 0);

            // Person tasks reload only when the returned message time is more than 1000 ms past
            // the task's update time; group tasks reload on any later time. For example, with
            // updateTime 4500 and msgTime 5000, a person entry is kept as is but a group entry
            // reloads. An id found in neither list changes nothing.
            for (ChattingTask task : chattingTasks.getPeopleTasks()) {
                if (task.getTaskId().equals(taskId)) {
                    if (msgTime - task.getUpdateTime() > 1000) {
                        reload();
                    }
                    return;
                }
            }

            for (ChattingTask task : chattingTasks.getGroupTasks()) {
                if (task.getTaskId().equals(taskId)) {
                    if (msgTime > task.getUpdateTime()) {
                        reload();
                    }
                    return;
                }
            }
        } else if (requestCode == REQUEST_GROUP_INFO && resultCode == Activity.RESULT_OK) {
            // Group info changes apply only when a non-blank group id comes back with
            // visiblechange set. Missing int extras default to -1. A visible value of 0 reloads
            // the whole list. Any other value is copied, with push and apply, onto the matching
            // task and its group in place, without notifying the adapter.
            String groupId = data.getStringExtra("groupid");
            boolean visiblechange = data.getBooleanExtra("visiblechange", false);
            if (StringUtils.isNotBlank(groupId) && visiblechange) {
                if (chattingTasks != null) {
                    int visible = data.getIntExtra("visible", -1);
                    int apply = data.getIntExtra("apply", -1);
                    int push = data.getIntExtra("push", -1);
                    for (ChattingTask task : chattingTasks.getGroupTasks()) {
                        if (task.getTaskId().equals(groupId)) {
                            if (visible == 0) {
                                reload();
                            } else {
                                task.setPush(push);
                                task.getGroup().setPush(push);
                                task.getGroup().setApply(apply);
                                task.getGroup().setVisible(visible);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter for a flat list with two header rows. TaskListDisplayManager maps positions to
     * headers or tasks. Each task row gets an avatar click, a slide-to-reveal delete button and a
     * tap that opens the chat.
     */
    private static class TaskListAdapter extends BaseAdapter {

        /**
         * Maps list positions onto the two task lists. For 2 group tasks and 3 user tasks, size is
         * 7: position 0 is the group header, 1 and 2 are groupTask 0 and 1, 3 is the user header,
         * 4 to 6 are userTask 0 to 2, and 7 or more gives null and OTHER.
         */
        private class TaskListDisplayManager {
            List<ChattingTask> groupTask, userTask;

            public TaskListDisplayManager(List<ChattingTask> groupTask, List<ChattingTask> userTask) {
                this.groupTask = groupTask;
                this.userTask = userTask;
            }

            /**
             * Removes the task from the list that holds it. A task is removed by itself, not by
             * its row, because a row's position may move while a delete request runs.
             */
            public void remove(ChattingTask task) {
                // A task not found in the group list is tried in the user list; one found in
                // neither is left alone.
                if (!groupTask.remove(task))
                    userTask.remove(task);
            }

            public int size() {
                // The two extra rows are the group and user headers.
                return groupTask.size() + userTask.size() + 2;
            }

            public Object get(int position) {
                if (position == 0) return context.getString(R.string.group_chatted);// 그룹채팅
                if (position < (groupTask.size() + 1)) return groupTask.get(position - 1);
                else if (position == groupTask.size() + 1)
                    return context.getString(R.string.find_familiar);
                else if (position < size()) return userTask.get(position - groupTask.size() - 2);
                else return null;
            }

            public DisplyType getType(int position) {
                if (position == 0) return DisplyType.GROUPTITLE;// 그룹채팅
                if (position < (groupTask.size() + 1)) return DisplyType.GROUP;
                else if (position == groupTask.size() + 1) return DisplyType.USERTITLE;
                else if (position < size()) return DisplyType.USER;
                else return DisplyType.OTHER;
            }

        }

        final Activity context;
        final ZhiyueModel zhiyueModel;
        final ChattingMessageManagers managers;
        final LayoutInflater inflater;
        TaskListDisplayManager chattingTasks;
        final ZhiyueScopedImageFetcher imageFetcher;

        public TaskListAdapter(Activity context, ZhiyueModel zhiyueModel, ChattingMessageManagers managers, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher, List<ChattingTask> groupTask, List<ChattingTask> userTask) {
            this.context = context;
            this.zhiyueModel = zhiyueModel;
            this.managers = managers;
            this.inflater = inflater;
            this.chattingTasks = new TaskListDisplayManager(groupTask, userTask);
            this.imageFetcher = imageFetcher;
        }

        /**
         * Swaps the lists inside the existing display manager, so the adapter and its position
         * mapping are kept, then redraws.
         */
        public void setChattingTasks(List<ChattingTask> groupTask, List<ChattingTask> userTask) {
            this.chattingTasks.groupTask = groupTask;
            this.chattingTasks.userTask = userTask;
            this.notifyDataSetChanged();
        }

        public void deleteChattingTask(ChattingTask task) {
            this.chattingTasks.remove(task);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The constructor creates the display manager and nothing sets it back to null, so the
            // null branches return 0 and null only in principle.
            return chattingTasks == null ? 0 : chattingTasks.size();
        }

        @Override
        public Object getItem(int i) {
            return chattingTasks == null ? null : chattingTasks.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // Rows are not reused: a new view is inflated for each call, and the images in the
            // discarded convertView are recycled first.
            if (convertView != null) {
                ImageWorker.recycleImageViewChilds(convertView);
            }
            View view;
            String title;
            switch (chattingTasks.getType(i)) {
                case GROUPTITLE:
                    title = (String) chattingTasks.get(i);
                    view = createTitleView(title);
                    break;
                case GROUP:
                    view = createView();
                    final ViewHolder holder = (ViewHolder) view.getTag();
                    final ChattingTask chattingTask = (ChattingTask) chattingTasks.get(i);
                    setView(holder, chattingTask);
                    holder.deleteButton.setText(R.string.msg_group_exit);
                    holder.img.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Group의 push를 ChattingTask의 값으로 맞춘 뒤 넘겨준다
                            chattingTask.getGroup().setPush(chattingTask.getPush());
                            GroupInfoActivityFactory.startForResult(context, chattingTask.getGroup(), REQUEST_GROUP_INFO);
                        }
                    });
                    // The delete button keeps the position i, and the confirm callback looks the
                    // item up by that position only once the user confirms.
                    initDeleteGroupButton(holder, i);
                    initTouchController(chattingTask, view);
                    break;
                case USERTITLE:
                    title = (String) chattingTasks.get(i);
                    view = createTitleView(title);
                    break;
                case USER:
                    view = createView();
                    final ViewHolder holder1 = (ViewHolder) view.getTag();
                    final ChattingTask chattingTask1 = (ChattingTask) chattingTasks.get(i);
                    setView(holder1, chattingTask1);
                    holder1.deleteButton.setText(R.string.btn_delete);
                    holder1.img.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UserInfoActivityFactory.start(context, chattingTask1.getUserId(), chattingTask1.getImageId(), chattingTask1.getTitle(), false);
                        }
                    });
                    initDeleteUserButton(holder1, i);
                    initTouchController(chattingTask1, view);
                    break;
                // OTHER only comes from positions past size, and then the passed convertView,
                // possibly null, is returned.
                default:
                    view = convertView;
                    break;
            }
            return view;
        }

		/**
		 * MoveShowViewAnimation gets the row's delete button and left part. When it reports a
		 * click, the task's modified flag is cleared through the managers before the chat opens
		 * with REQUEST_CHAT.
		 */
		private void initTouchController(final ChattingTask chattingTask, View view) {
			final ViewHolder holder = (ViewHolder) view.getTag();
			final MoveShowViewAnimation slideController = new MoveShowViewAnimation(150, R.anim.move_left_75, R.anim.move_left_75_back, R.anim.scale_item_show, R.anim.scale_item_gone,
					view.findViewById(R.id.btn_task_delete), view.findViewById(R.id.msg_item_left), new MoveShowViewAnimation.ClickCallback() {

						@Override
						public void onClick(View v) {
							if (chattingTask.isModified()) {
								managers.updateModified(chattingTask, false);
							}
							ChattingActivityFactory.startChattingForResult(context, chattingTask.getTitle(), chattingTask.getTaskId(), chattingTask.getType(), REQUEST_CHAT);
						}
					});

			// The touch listener looks the two views up again on each event and leaves both the
			// handling and the consumed flag to the slide controller.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Button btn_delete = (Button) v.findViewById(R.id.btn_task_delete);
					RelativeLayout msg_item_left = (RelativeLayout) v.findViewById(R.id.msg_item_left);

					return slideController.onTouch(v, event, btn_delete, msg_item_left);
				}
			});
		}

		/**
		 * Exit asks for confirmation, then resolves the row by its position at confirm time; only
		 * a ChattingTask found there is passed to delete, with "2". On code 0 the task is removed
		 * and a success notice shown. Otherwise the notice adds the server message or the
		 * exception message to the failure text.
		 */
		private void initDeleteGroupButton(ViewHolder holder, final int i) {
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CuttDialog.createDeleteDialog(context, inflater, context.getString(R.string.group_exit), 
							context.getString(R.string.group_exit_confirm), context.getString(R.string.msg_group_exit), new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									Object item = chattingTasks.get(i);
									if (item instanceof ChattingTask) {
										MpAsyncTask mpTask = new MpAsyncTask(zhiyueModel);
										mpTask.delete(((ChattingTask) item).getTaskId(), "2", new MpAsyncTask.Callback() {
											@Override
											public void onBegin() {
											}

											@Override
											public void handle(Exception ex, ActionMessage message) {
												String errmsg = context.getString(R.string.group_exit_fail);
												if (message != null) {
													if (message.getCode() == 0) {
														errmsg = context.getString(R.string.group_exit_success);
														// deleteChattingTask already notifies the adapter,
														// so the next line notifies a second time.
														deleteChattingTask((ChattingTask) item);
														notifyDataSetChanged();
													} else {
														if (message.getMessage() != null) {
															errmsg += ":" + message.getMessage();
														}
													}
												} else {
													if (ex != null) {
														errmsg += ":" + ex.getMessage();
													}
												}
												Notice.notice(context, errmsg);
											}
										});
									}
								}
							});
				}
			});
		}

		/**
		 * Same flow as the group exit, with "1" as the second argument and no instanceof check, so
		 * the item at position i is cast to ChattingTask directly. On success the task's visit
		 * record is removed from the user settings and the row is dropped without a notice.
		 */
		private void initDeleteUserButton(ViewHolder holder, final int i) {
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CuttDialog.createDeleteDialog(context, inflater, context.getString(R.string.msg_delete),
							context.getString(R.string.msg_delete_confirm), new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									MpAsyncTask mpTask = new MpAsyncTask(zhiyueModel);
									final ChattingTask task = (ChattingTask) chattingTasks.get(i);
									mpTask.delete(task.getTaskId(), "1", new MpAsyncTask.Callback() {
										@Override
										public void onBegin() {
										}

										@Override
										public void handle(Exception ex, ActionMessage message) {
											String errmsg = context.getString(R.string.msg_delete_fail);
											if (message != null) {
												if (message.getCode() == 0) {
													ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
													app.getUserSettings().removeTaskVisit(task.getTaskId());
													deleteChattingTask(task);
													return;
												} else {
													if (message.getMessage() != null) {
														errmsg += ":" + message.getMessage();
													}
												}
											} else {
												if (ex != null) {
													errmsg += ":" + ex.getMessage();
												}
											}
											Notice.notice(context, errmsg);
										}
									});
								}
							});
				}
			});
		}

        /**
         * Fills a task row. With an image id, the image fetcher loads a cropped image. Without
         * one, the launcher icon is cropped, with a fallback to the uncropped bitmap if cropping
         * gives null. Nothing is set if the drawable is not a BitmapDrawable. The badge is
         * registered for the task id on every bind.
         */
        private void setView(ViewHolder holder, ChattingTask chattingTask) {
            holder.name.setText(chattingTask.getTitle());
            holder.text.setText(chattingTask.getMessage());
            holder.time.setText(DateUtils.friendDate(chattingTask.getUpdateTime()));
            if (StringUtils.isNotBlank(chattingTask.getImageId())) {
                imageFetcher.loadCroppedImage(chattingTask.getImageId(), 0, 0, holder.img);
            } else {
                Drawable icLauncher = context.getResources().getDrawable(R.drawable.ic_launcher);
                if (icLauncher instanceof BitmapDrawable) {
                    Bitmap bitmap = (((BitmapDrawable) icLauncher).getBitmap());
                    if (bitmap != null) {
                        Bitmap userIcon = ImageResizer.getCroppedBitmap(bitmap);
                        if (userIcon != null) {
                            holder.img.setImageBitmap(userIcon);
                        } else {
                            holder.img.setImageBitmap(bitmap);
                        }
                    }
                }
            }
            BadgeRegister.registerChattingTaskItem(context, holder.badgeView, chattingTask.getTaskId());
        }

        private View createView() {
            // Inflated without a parent. The ViewHolder is stored as the tag, which getView and
            // initTouchController read back.
            View view = inflater.inflate(R.layout.chatting_task_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        private View createTitleView(String title) {
            View view = inflater.inflate(R.layout.chatting_task_item_class, null);
            TextView titleView = (TextView) view.findViewById(R.id.chatted_class_name);
            titleView.setText(title);
            return view;
        }

        /**
         * Row kinds returned by TaskListDisplayManager.getType; OTHER marks a position past the
         * end.
         */
        enum DisplyType {
            GROUPTITLE, GROUP, USERTITLE, USER, OTHER
        }

        /**
         * Caches the row's child views; the badge view wraps the cue_number button.
         */
        class ViewHolder {
            final ImageView img;
            final ButtonBadgeView badgeView;
            final TextView name;
            final TextView text;
            final TextView time;
            final Button deleteButton;

            ViewHolder(View view) {
                img = (ImageView) view.findViewById(R.id.img);
                badgeView = new ButtonBadgeView((Button) view.findViewById(R.id.cue_number));
                name = (TextView) view.findViewById(R.id.name);
                text = (TextView) view.findViewById(R.id.text);
                time = (TextView) view.findViewById(R.id.time);
                deleteButton = (Button) view.findViewById(R.id.btn_task_delete);
            }
        }
    }
}
