/*
 * Builds the main list screen once the app's essentials are loaded, then sends every list change
 * through reload. reload destroys the current list event, swaps in the new meta, rebuilds the tag
 * row and makes a fresh MainListFrameEvent over the list root. The activity is also that event's
 * frame: it counts running loads to drive the header progress mark and to answer isLoading. It
 * passes article result codes back to the current event. The tag row and the actions dialog both
 * read the meta and event fields that reload sets.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * The main list screen: one list (a clip with its tag tabs, the user feed or the liked
 * articles) under the header, the app's clips in the side menu; a menu entry reloads the list
 * in place. The header's right button opens the clip's actions.
 */
public class MainFrameActivity extends FrameActivity implements IReLoadableMainActivity, IFrameLoadingView, IMainFrameStatus {
	/**
	 * Request code handed to the frame context; a result that comes back under it with anything
	 * but RESULT_CANCELED tells the current event that an article's state changed.
	 */
	static final int ARTICLE_STATUS_CHANGE = 20;

	protected ZhiyueApplication application;
	protected MainMenuController menuController;
	protected MainFrameContext frameContext;
	protected MainMeta meta;
	protected IMainFrameEvent event;
	CardLinkFetcher fetcher;
	SubColumn subColumn;
	/**
	 * Loads begun and not yet ended; onEndLoading never lets it go below zero, and the header
	 * progress hides only when it is back at zero.
	 */
	int loadings = 0;

	protected int getLayoutId() {
		return R.layout.main_frame;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		application = (ZhiyueApplication) getApplication();
		MenuSetter menuSetter = new MenuSetter(this);
		// The sliding menu and its controller are set up before the frame context, which takes
		// menuController, and before any event, which takes menu.
		menu = menuSetter.initSlidingMenu(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menuController = menuSetter.getMenuController();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		frameContext = new MainFrameContext(this, application, application.createScopedImageFetcher(), getLayoutInflater(), zhiyueModel,
				getResources(), ARTICLE_STATUS_CHANGE, menuController, this);
		fetcher = new CardLinkFetcher(zhiyueModel);
		subColumn = new SubColumn(getLayoutInflater(), (RelativeLayout) findViewById(R.id.sub_column), (ViewGroup) findViewById(R.id.sub_column_tags),
				(ImageView) findViewById(R.id.sub_column_more), new SubColumn.Callback() {
					@Override
					public boolean onClicked(String tagId) {
						// A tag tap stores the tag in the current meta and then loads the same
						// list again from the server, keeping its rows' kind.
						meta.setTag(tagId);
						event.load(true, true);
						return true;
					}
				});
		TextView actions = (TextView) findViewById(R.id.btn_header_right_0);
		actions.setText(R.string.main_actions);
		actions.setVisibility(View.VISIBLE);
		actions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActions();
			}
		});
		// a main screen opened with no user or clips in the model (e.g. the app restarted on it)
		LoadingEssentialDialog.checkAndLoad(this, new LoadingEssentialDialog.Callback() {
			@Override
			public void onLoadingFinished(boolean isSuccess) {
				// On a failed load the screen notices and closes before any list event is made.
				if (!isSuccess) {
					notice(R.string.splash_load_failed);
					finish();
					return;
				}
				menuController.reload();
				// A meta carried in the intent wins; without one the app's default list is shown.
				MainMeta input = MainActivityFactory.getMainMeta(getIntent());
				reload(input != null ? input : defaultMeta());
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MainActivityFactory.openNotice(this, getNoticeAction());
	}

	/** The routes of a notice the screen was started with. */
	protected IMenuAction getNoticeAction() {
		return menuController.getMenuAction();
	}

	/** The app's default list: its first list clip, or the user feed. */
	protected MainMeta defaultMeta() {
		MainMeta meta = new MainMeta();
		DataType dataType = application.getMainDefaultDataType();
		ClipMeta first = null;
		// The default clip is the first menu clip whose column type is null or normal; clips of
		// any other column kind are passed over.
		for (ClipMeta clip : MainMenuController.menuClips(this)) {
			if (clip.getColumnType() == null || clip.getColumnType() == ClipMeta.ColumnType.normal) {
				first = clip;
				break;
			}
		}
		// CLIP is kept only when such a clip exists.
		if (dataType == DataType.CLIP && first != null) {
			meta.setTitle(first.getName());
			meta.setClipId(first.getId());
			meta.setSub(first.getSub());
			meta.setShowType(application.getDefaultShowType());
		} else {
			// Any data type but MYLIKE_FEED becomes FEED here, so a CLIP default with no usable
			// clip shows the user feed with the feed title.
			dataType = dataType == DataType.MYLIKE_FEED ? dataType : DataType.FEED;
			meta.setTitle(dataType == DataType.FEED ? application.getFeedTitle() : getString(R.string.my_like));
			meta.setShowType(application.feedShowType());
		}
		meta.setDataType(dataType);
		meta.setMain(true);
		return meta;
	}

	@Override
	public void reload(MainMeta newMeta) {
		// A meta without a user is bound to the model's current user before it is kept.
		if (newMeta.getUserId() == null)
			newMeta.setUserId(application.getZhiyueModel().getUserId());
		// False when there was no previous meta; the old event uses it to decide what it keeps as
		// it is destroyed.
		boolean sameShowType = meta != null && meta.showType == newMeta.showType;
		// The old event is destroyed before meta and event are replaced, so its loads end before a
		// new event takes the same list root.
		if (event != null)
			event.destroy(sameShowType);
		meta = newMeta;
		((TextView) findViewById(R.id.header_title)).setText(meta.title);
		// Only metas whose sub is the TAG ordinal get tag tabs, looked up from the app clips by
		// clip id; every other list passes null tags.
		subColumn.reset(meta.sub == ClipMeta.SubType.TAG.ordinal() ? tagsOf(meta.clipId) : null,
				application.getSystemManager().getDisplayMetrics().widthPixels);
		event = new MainListFrameEvent(menu, fetcher, meta, frameContext, (ViewGroup) findViewById(R.id.list_root), this,
				SlidingMenu.TOUCHMODE_FULLSCREEN, SlidingMenu.TOUCHMODE_MARGIN);
		// The content is brought forward, so a reload chosen from the side menu also closes the
		// menu.
		menu.showContent();
		// The first load of a new list keeps no rows (sameShowType false), and it reads from the
		// server only when the meta asks for remote.
		event.load(false, meta.remote);
	}

	private List<ClipMeta.Tag> tagsOf(String clipId) {
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		// Null when the model has no app clips, the meta has no clip id, or no clip has that id.
		ClipMeta clip = clips == null || clipId == null ? null : clips.getClip(clipId);
		return clip == null ? null : clip.getTags();
	}

	/**
	 * The clip's actions: refresh, share the app, and publish where the app lets its users publish
	 * (in a clip's list, an article to the clip and its tag).
	 */
	protected void showActions() {
		final boolean publish = application.showPublish();
		// A one-element array lets the row listeners, built before create returns, reach the
		// dialog to dismiss it.
		final ActionDialog[] dialog = new ActionDialog[1];
		dialog[0] = ActionDialog.create(this, new ActionDialog.Adapter() {
			@Override
			public int getCount() {
				// Two rows (refresh, share), or three when publishing is allowed, with publish
				// last.
				return publish ? 3 : 2;
			}

			@Override
			public View getView(final int idx) {
				TextView view = (TextView) getLayoutInflater().inflate(R.layout.main_action_item, null);
				view.setText(idx == 0 ? R.string.main_action_refresh : idx == 1 ? R.string.main_action_share : R.string.main_action_publish);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog[0].dismiss();
						// The dialog is dismissed first. Refresh is user asked. Publish in a clip
						// list starts a draft stamped with the current time and carrying the
						// meta's clip and tag; any other list opens a plain publish.
						if (idx == 0)
							event.refresh(true);
						else if (idx == 1)
							application.getAppShareMaker().share(MainFrameActivity.this);
						else if (meta.dataType == DataType.CLIP)
							menuController.getMenuAction().gotoPublish(new ArticleDraft(System.currentTimeMillis(), null, null, meta.clipId, null, null, null, null, meta.getTag(), null));
						else
							menuController.getMenuAction().gotoPublish();
					}
				});
				return view;
			}
		});
		dialog[0].show();
	}

	/** A list of its own closes; the main list's back button opens the menu. */
	@Override
	public void btnActionHeaderLeft(View v) {
		// With no meta yet, the button toggles the menu.
		if (meta != null && !meta.main)
			finish();
		else
			menu.toggle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu reloads only when the app flagged it, and the flag is cleared so the next
		// resume skips the reload.
		if (application.needRefreshMainMenu()) {
			menuController.reload();
			application.setNeedRefreshMainMenu(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no event yet, the result is dropped.
		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode != RESULT_CANCELED && event != null)
			event.onArticleStatChanged();
	}

	@Override
	protected void onDestroy() {
		// The current event is destroyed with sameShowType false, ending its loads before the
		// screen goes.
		if (event != null)
			event.destroy(false);
		super.onDestroy();
	}

	@Override
	public void onBeginLoading() {
		loadings++;
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void onEndLoading() {
		// E.g. two loads begin (2) and both end (0), so the progress hides; an extra end leaves
		// the count at 0 rather than -1.
		loadings = Math.max(0, loadings - 1);
		if (loadings == 0)
			findViewById(R.id.header_progress).setVisibility(View.GONE);
	}

	@Override
	public boolean isLoading() {
		return loadings > 0;
	}
}
