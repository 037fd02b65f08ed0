/*
 * Binds each ClipMeta of the follows list to a vip_follow_item row and shows the follow or the
 * unfollow button from its following flag (1 means following). A row tap builds a MainMeta for the
 * clip and starts it. A button tap goes to whichever handler is set, with the row passed along, so
 * the caller can use the static helpers to disable buttons during its request and flip them
 * afterwards. onActivityResult copies fresh following flags from the model's app clips into the
 * list and redraws.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * The rows of a user's followed clips: the clip's name (a tap opens the clip) and a follow or an
 * unfollow button by whether the viewer follows it. The buttons call the handlers with the row.
 */
public class UserFollowsAdapter extends BaseAdapter {

	public interface ClickHandler {
		void onClick(View view, String clipId);
	}

	final Activity activity;
	final LayoutInflater inflater;
	final UserFollowMetaList follows;
	final ZhiyueModel zhiyueModel;
	/**
	 * Passed on to the clip screen that a row tap opens.
	 */
	final CardLink.ShowType showType;
	/**
	 * Either handler may stay null; a tap on that button then does nothing.
	 */
	ClickHandler followHandler, unfollowHandler;

	public UserFollowsAdapter(Activity activity, LayoutInflater inflater, UserFollowMetaList follows, ZhiyueModel zhiyueModel,
			CardLink.ShowType showType) {
		this.activity = activity;
		this.inflater = inflater;
		this.follows = follows;
		this.zhiyueModel = zhiyueModel;
		this.showType = showType;
	}

	public void setFollowHandler(ClickHandler followHandler) {
		this.followHandler = followHandler;
	}

	public void setUnfollowHandler(ClickHandler unfollowHandler) {
		this.unfollowHandler = unfollowHandler;
	}

	public static void setFollowClickable(View row, boolean clickable) {
		row.findViewById(R.id.follow).setEnabled(clickable);
	}

	public static void setUnfollowClickable(View row, boolean clickable) {
		row.findViewById(R.id.unfollow).setEnabled(clickable);
	}

	public static void setViewToUnfollowable(View row) {
		show(row, true);
	}

	public static void setViewToFollowable(View row) {
		show(row, false);
	}

	/**
	 * Exactly one of the two buttons is visible, and both are re-enabled. A row that a caller
	 * disabled during a request becomes clickable again when it is flipped or rebound.
	 */
	static void show(View row, boolean following) {
		row.findViewById(R.id.follow).setVisibility(following ? View.GONE : View.VISIBLE);
		row.findViewById(R.id.unfollow).setVisibility(following ? View.VISIBLE : View.GONE);
		setFollowClickable(row, true);
		setUnfollowClickable(row, true);
	}

	/** Back from a clip: its follow mark may have changed there. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only items the model's clips also contain get updated; the others keep their flag. With
		// no app clips loaded nothing changes, but the list is still redrawn.
		if (zhiyueModel.getAppClips() != null) {
			for (ClipMeta item : follows.getItems()) {
				ClipMeta clip = zhiyueModel.getAppClips().getClip(item.getId());
				if (clip != null)
					item.setFollowing(clip.getFollowing());
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return follows.size();
	}

	@Override
	public Object getItem(int position) {
		return follows.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused, and every listener below is set again so that it points at
		// this position's clip.
		if (view == null)
			view = inflater.inflate(R.layout.vip_follow_item, parent, false);
		final View row = view;
		final ClipMeta clip = follows.getItems().get(position);
		((TextView) row.findViewById(R.id.name)).setText(clip.getName());
		// Any following value other than 1 shows the follow button.
		show(row, clip.getFollowing() == 1);
		row.findViewById(R.id.follow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (followHandler != null)
					followHandler.onClick(row, clip.getId());
			}
		});
		row.findViewById(R.id.unfollow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unfollowHandler != null)
					unfollowHandler.onClick(row, clip.getId());
			}
		});
		// A tap anywhere else on the row opens the clip; the two buttons take their own taps.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMeta meta = new MainMeta();
				meta.setTitle(clip.getName());
				meta.setDataType(IReLoadableMainActivity.DataType.CLIP);
				meta.setShowType(showType);
				meta.setClipId(clip.getId());
				meta.setSub(clip.getSub());
				meta.setMain(false);
				MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
			}
		});
		return row;
	}
}
