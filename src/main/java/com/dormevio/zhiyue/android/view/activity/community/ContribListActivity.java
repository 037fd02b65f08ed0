/*
 * Lists community posts chosen by the ContribType and id in the intent, fetched through the
 * model's contrib managers. load fetches the first page, local or remote first, and showData hands
 * the result to the adapter. While the adapter's data has a next marker other than "-1", showData
 * also arms load more. Each load more fetches one page, then shows the managers' whole accumulated
 * data again. The activity also serves as the rows' Context: it starts the comment, login and
 * binding screens and uses their results to update one post's comments or reload the list.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.community.clip.CommunityClipAdapter;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * The contrib list (CommunityActivityFactory): the community posts of a clip or of a user, from
 * ContribManagers, in CommunityClipAdapter rows; pull to refresh, load more at the end.
 */
public class ContribListActivity extends FrameActivity implements CommunityItemView.Context {
	/**
	 * Request codes for the comment, binding and login screens; onActivityResult acts on comment
	 * and login results.
	 */
	static final int REQUEST_COMMENT = 1, REQUEST_BIND = 2, REQUEST_LOGIN = 3;

	ZhiyueModel zhiyueModel;
	final AudioPlayMap players = new AudioPlayMap();
	ZhiyueScopedImageFetcher imageFetcher;
	ContribType type;
	String id;
	CommunityClipAdapter adapter;
	LoadMoreListView list;
	/**
	 * Id of the post whose comment screen is open, so the answer can be applied to that post's
	 * row.
	 */
	String commentingId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contrib_list);
		super.initSlidingMenu(false);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		Intent intent = getIntent();
		// A missing or unknown type extra makes valueOf throw, so the caller must always set one.
		type = ContribType.valueOf(intent.getStringExtra(CommunityActivityFactory.TYPE));
		id = intent.getStringExtra(CommunityActivityFactory.ID);
		((TextView) findViewById(R.id.text_header_title)).setText(intent.getStringExtra(CommunityActivityFactory.TITLE));
		findViewById(R.id.btn_back).setVisibility(intent.getBooleanExtra(CommunityActivityFactory.NEED_BACK, true) ? View.VISIBLE : View.INVISIBLE);
		initHeaderButton((Button) findViewById(R.id.btn_confirm), intent);

		// The clip id reaches the adapter only when listing by clip; other types pass null.
		adapter = new CommunityClipAdapter(null, type == ContribType.CONTRIB_BY_CLIP ? id : null, this);
		adapter.setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {
			@Override
			public void onNotBinded() {
				SettingSNSConnectionActivity.startForResult(getActivity(), REQUEST_BIND);
			}
		});
		adapter.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo shareInfo) {
				SettingSNSConnectionActivity.startForResult(getActivity(), REQUEST_BIND);
			}
		});
		adapter.setCommentOnVenderCheckCallBack(new VenderLoader.AnonymousCheckCallback() {
			@Override
			public void onAnonymous() {
				VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN);
			}
		});
		list = (LoadMoreListView) findViewById(R.id.list_contribs);
		list.setAdapter(adapter);
		list.setNoDataText(getString(R.string.shop_empty));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(ExcuteType.REMOTE_FIRST);
			}
		});
		// The first load prefers the local cache unless the caller asked for remote; pull to
		// refresh always goes remote first.
		load(intent.getBooleanExtra(CommunityActivityFactory.REMOTE, false) ? ExcuteType.REMOTE_FIRST : ExcuteType.LOCAL_FIRST);
	}

	void initHeaderButton(Button button, Intent intent) {
		// When both flags are set, the messages button wins over posting; with neither flag, the
		// button is hidden.
		if (intent.getBooleanExtra(CommunityActivityFactory.SHOW_MESSAGES, false)) {
			button.setText(R.string.contrib_messages);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContribMessageActivity.start(getActivity());
				}
			});
		} else if (intent.getBooleanExtra(CommunityActivityFactory.CAN_POST, false)) {
			button.setText(R.string.community_post);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the new-post screen with an empty, unprocessed draft stamped with the
					// current time.
					PostNewActivityBaseFactory.startActitity(getActivity(), (ZhiyueApplication) getApplication(),
							new PostDraft(System.currentTimeMillis(), "", "", new ArrayList<ImageDraftImpl>(),
									UploadStat.UN_PROCESS, null));
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	void load(final ExcuteType excuteType) {
		list.setLoadingData();
		new ApiCall<CardLink>(findViewById(R.id.header_progress)) {
			@Override
			protected CardLink call() throws Exception {
				return zhiyueModel.getContribManagers().getNew(type, id, excuteType);
			}

			@Override
			protected void done(Exception e, CardLink result) {
				list.onRefreshComplete();
				// A null result still goes to showData, which decides from the adapter's data
				// whether more can load; the error text is added only when an exception came back.
				if (result == null)
					notice(getString(R.string.shop_load_failed) + (e == null ? "" : ":" + e.getMessage()));
				showData(result);
			}
		}.start();
	}

	void showData(CardLink cardLink) {
		adapter.resetContribList(cardLink);
		// Paging is decided from the adapter's data after the reset, not from the argument.
		CardLink data = adapter.getCardData();
		// A next marker of null or "-1" means the last page has been reached, and the list shows
		// that no more data remains.
		if (data != null && data.getNext() != null && !data.getNext().equals("-1"))
			list.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					new ApiCall<Integer>(null) {
						@Override
						protected Integer call() throws Exception {
							return zhiyueModel.getContribManagers().getMore(type, id);
						}

						@Override
						protected void done(Exception e, Integer result) {
							if (e != null)
								notice(getString(R.string.shop_load_failed) + ":" + e.getMessage());
							// Runs even when the call failed, so paging is always worked out again
							// from the managers' accumulated data for this type and id.
							showData(zhiyueModel.getContribManagers().getData(type, id));
						}
					}.start();
					return true;
				}
			});
		else
			list.setNoMoreData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The comment screen answers with the post's new comment list as JSON, which replaces that
		// post's comments in place.
		if (requestCode == REQUEST_COMMENT && resultCode == ArticleActivityFrame.COMMENTED && data != null) {
			try {
				adapter.updateComment(commentingId, JsonParser.getArrayEx(
						data.getStringExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST), ArticleComment.class));
			} catch (Exception e) {
				// If the list cannot be parsed, the whole list is reloaded from the server
				// instead.
				load(ExcuteType.REMOTE_FIRST);
			}
		} else if (requestCode == REQUEST_LOGIN && resultCode == VipLoginActivity.LOGIN_OK) {
			// After a login started from an anonymous comment tap, the list reloads from the
			// server.
			load(ExcuteType.REMOTE_FIRST);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any audio still playing in the rows before the screen is destroyed.
		players.stop();
		super.onDestroy();
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	@Override
	public AudioPlayMap getPlayers() {
		return players;
	}

	@Override
	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	@Override
	public void onComment(CommunityItem item) {
		// Remembered for onActivityResult, whose answer carries only the comment list.
		commentingId = item.getId();
		CommentActivityFactory.startForResult(this, item.getComments(), item.getUserStat(), item.getId(), item.getStat(),
				false, REQUEST_COMMENT);
	}
}
