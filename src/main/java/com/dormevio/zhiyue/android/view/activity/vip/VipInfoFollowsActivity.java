/*
 * Lists the follows of the user named in Meta and lets each row be followed or unfollowed.
 * onCreate reads Meta through VipInfoFollowsActivityFactory, sets the header title from it and
 * starts UserFollowTask.loadUserFollows for Meta's user id. When the load returns, a
 * UserFollowsAdapter is built and given follow and unfollow handlers. Each handler runs its own
 * UserFollowTask and, on success, sets the following flag on both the app-wide clip in the model
 * and the adapter's list item so the two stay in agreement. btn_header_right_0 is made visible
 * while a task runs and invisible when its callback returns.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.VipInfoFollowsActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserFollowTask;

public class VipInfoFollowsActivity extends FrameActivity implements
        FrameActivity.FrameHeader1btn {
    ZhiyueApplication application;
    ZhiyueModel zhiyueModel;
    LayoutInflater layoutInflater;
    ListView listView;
    /**
     * Read in onCreate and written back in onSaveInstanceState, so a recreated activity shows the
     * same title and user.
     */
    Meta meta;

    /**
     * Stays null until the follows load succeeds; onActivityResult checks for that.
     */
    UserFollowsAdapter adapter;

    /**
     * userId is the signed-in user's id from the model; curUserId is the user whose follows are
     * listed, taken from Meta.
     */
    String userId;
    String curUserId;

    @Override
    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_follows);
        super.initSlidingMenu();
        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();
        layoutInflater = getLayoutInflater();
        userId = zhiyueModel.getUserId();
        // Meta must be read before curUserId and the title are taken from it.
        meta = VipInfoFollowsActivityFactory.readMeta(this, savedInstanceState);
        curUserId = meta.userId;
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(meta.title);

        // Shown before the load starts and hidden in the load callback whatever the outcome.
        findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.msg_list);

        new UserFollowTask(zhiyueModel).loadUserFollows(curUserId, 
        		new UserFollowTask.UserFollowsCallback() {
            @Override
            public void onBegin() {
            }
            
            @Override
            public void handle(Exception e, UserFollowMetaList follows) {
                findViewById(R.id.btn_header_right_0).setVisibility(
                        View.INVISIBLE);
                // A null list without an exception is also treated as failure and shows
                // error_unknown.
                if (e == null && follows != null) {
                    adapter = new UserFollowsAdapter(getActivity(),
                            layoutInflater, follows, zhiyueModel,
                            application.getDefaultShowType());
                    adapter.setFollowHandler(new UserFollowsAdapter.ClickHandler() {
                        @Override
                        public void onClick(final View view, final String clipId) {
                            new UserFollowTask(zhiyueModel).followClip(clipId,
                            	new UserFollowTask.FollowTaskCallback() {
                                    @Override
                                    public void onBegin() {
                                        // The row's follow control is made non-clickable for the
                                        // duration of the request and made clickable again only on
                                        // failure; on success the row is switched to its unfollow
                                        // state instead.
                                        UserFollowsAdapter.setFollowClickable(view, false);
                                        findViewById(R.id.btn_header_right_0)
                                                .setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void handle(Exception e, ActionMessage result) {
                                        findViewById(R.id.btn_header_right_0)
                                                .setVisibility(View.INVISIBLE);
                                        // Success means no exception and a result code of 0.
                                        if (e == null && result.getCode() == 0) {
                                            UserFollowsAdapter.setViewToUnfollowable(view);
                                            // The flag is set to 1 both in the model's clip and in
                                            // the adapter's item, so a following value of 1 marks
                                            // a followed clip and 0 an unfollowed one.
                                            zhiyueModel.getAppClips()
                                                    .getClip(clipId)
                                                    .setFollowing(1);
                                            adapter.follows
                                                    .getListItemByClipId(clipId)
                                                    .setFollowing(1);
                                            notice(R.string.follow_success);
                                        } else {
                                        	UserFollowsAdapter.setFollowClickable(view, true);
                                            // A server message is shown when it is not blank;
                                            // otherwise the follow_fail string resource is used.
                                            String msg = result.getMessage();
                                            if (StringUtils.isNotBlank(msg)) {
                                                notice(msg);
                                            } else {
                                                notice(R.string.follow_fail);
                                            }
                                        }
                                    }
                                });
                        }
                    });
                    adapter.setUnfollowHandler(new UserFollowsAdapter.ClickHandler() {
                        @Override
                        public void onClick(final View view, final String clipId) {
                            // Mirrors the follow handler: the unfollow control is disabled during
                            // the request, and success flips the row back and sets both flags to
                            // 0.
                            new UserFollowTask(zhiyueModel).unfollowClip(clipId,
                            	new UserFollowTask.FollowTaskCallback() {
                                    @Override
                                    public void onBegin() {
                                    	UserFollowsAdapter.setUnfollowClickable(view, false);
                                        findViewById(R.id.btn_header_right_0)
                                                .setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void handle(Exception e, ActionMessage result) {
                                        findViewById(R.id.btn_header_right_0)
                                                .setVisibility(View.INVISIBLE);
                                        // Same success rule as following: no exception and code 0.
                                        if (e == null && result.getCode() == 0) {
                                        	UserFollowsAdapter.setViewToFollowable(view);
                                            notice(R.string.unfollow_success);
                                            zhiyueModel.getAppClips()
                                                    .getClip(clipId)
                                                    .setFollowing(0);
                                            // The adapter item is updated as well as the model so
                                            // the list's own data matches the view's new state.
                                            adapter.follows
                                                    .getListItemByClipId(clipId)
                                                    .setFollowing(0);
                                        } else {
                                        	UserFollowsAdapter.setUnfollowClickable(view, true);
                                            String msg = result.getMessage();
                                            if (StringUtils.isNotBlank(msg)) {
                                                notice(msg);
                                            } else {
                                                notice(R.string.unfollow_fail);
                                            }
                                        }
                                    }
                                });
                        }
                    });
                    listView.setAdapter(adapter);
                } else {
                    notice(R.string.error_unknown);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists Meta so onCreate's readMeta can restore it from the saved state after
        // recreation.
        VipInfoFollowsActivityFactory.onSaveInstanceState(meta, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the adapter, once it is built; super.onActivityResult is
        // not called here.
        if (adapter != null)
            adapter.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Holds a title and a user id, kept over a restart through VipInfoFollowsActivityFactory.
     */
    public static class Meta {
        public final String title;
        public final String userId;

        /**
         * Yields a Meta whose title and userId are both null.
         */
        private Meta() {
            this(null, null);
        }

        public Meta(String title, String userId) {
            this.title = title;
            this.userId = userId;
        }
    }
}
