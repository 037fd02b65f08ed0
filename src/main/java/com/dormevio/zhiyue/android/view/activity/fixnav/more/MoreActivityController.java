/*
 * Builds a "more" menu screen from the application's clip list and handles its clicks. onCreate
 * reads the app clips from the application model and wraps each "more" clip in a MoreItemMeta,
 * dropping publish items when publishing is turned off. It then binds the rows to the ListView
 * with id dt through the nested Adapter. The Adapter picks an icon and a click handler from each
 * item's column type and sends every click to one MenuAction, which the constructor builds with
 * this controller's request codes. onActivityResult finishes one deferred flow: a login started
 * for an order opens order publishing when it succeeds.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.ArrayList;

public class MoreActivityController extends ActivityController{

	/**
	 * Row list over a fixed list of MoreItemMeta, where each row's position is also its id. Rows
	 * are recycled through convertView, with a ViewHolder kept in each view's tag.
	 */
	public static class Adapter extends BaseAdapter {
		/**
		 * Caches the icon and label lookups so a recycled row does not search its layout again.
		 * The row layout must contain views with ids img and desc.
		 */
		class ViewHolder {
			final View root;
			final ImageView img;
			final TextView text;
			ViewHolder(View root) {
				this.root = root;
				img = (ImageView) root.findViewById(R.id.img);
				text = (TextView) root.findViewById(R.id.desc);
			}
		}

		final Activity context;
		final MenuAction menuAction;
		final LayoutInflater inflater;
		/**
		 * Stored as given and read on every getCount and getItem call, so the adapter sees the
		 * caller's list rather than a snapshot of it.
		 */
		ArrayList<MoreItemMeta> moreData;
		public Adapter(final Activity context, final MenuAction menuAction,
				final LayoutInflater inflater,
				final ArrayList<MoreItemMeta> moreData) {
			this.context = context;
			this.menuAction = menuAction;
			this.inflater = inflater;
			this.moreData = moreData;
		}

		@Override
		public int getCount() {
			return moreData.size();
		}

		@Override
		public Object getItem(final int position) {
			return moreData.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {

			// createView inflates only when convertView is null, and a recycled view already
			// carries its ViewHolder tag. The cast on the next line therefore depends on every row
			// view coming from createView.
			final View v = createView(convertView);
			final ViewHolder h = (ViewHolder) v.getTag();
			final MoreItemMeta meta = moreData.get(position);
			// A recycled view keeps the icon, text and listener of the row it showed before. This
			// is why each setter in setView writes all three again.
			setView(meta, h);
			// Badges are registered after binding, on the row root cast to ViewGroup, so the root
			// of nav_fix_more_item must be a ViewGroup.
			BadgeRegister.registerMenuItemBadge(context, (ViewGroup) v, meta.getMeta());
			return v;
		}

		/**
		 * A null type and any type not listed below both fall back to set(), which sets only the
		 * label and clears the icon and click listener left over from a recycled row.
		 */
		public void setView(final MoreItemMeta itemMeta, final ViewHolder h) {
			// The null check comes first because a switch on a null enum reference throws
			// NullPointerException.
			if(itemMeta.getType()==null){
				set(itemMeta, h);
			}else{
				// For example, a clip of type search gets the search icon and a listener that
				// calls menuAction.gotoSearch(). The types privated and normal both open
				// gotoClip(meta, true) and differ only in their icon.
				switch (itemMeta.getType()) {
				case publish:
					setPublish(itemMeta, h);
					break;
				case setting:
					setSetting(itemMeta, h);
					break;
				case usercenter:
					setUserCenter(itemMeta, h);
					break;
				case article:
					setArticle(itemMeta, h);
					break;
				case post:
					setPost(itemMeta, h);
					break;
				case order:
					setOrder(itemMeta, h);
					break;
				case chatting:
					setChatting(itemMeta, h);
					break;
				case search:
					setSearch(itemMeta, h);
					break;
				case contrib:
					setContrib(itemMeta, h);
					break;
				case user:
					setMyLiked(itemMeta, h);
					break;
				case plugin:
					setPlugin(itemMeta, h);
					break;
				case privated:
					setPrivated(itemMeta, h);
					break;
				case normal:
					setGotoClip(itemMeta, h);
					break;
				case qr:
					setQrScan(itemMeta, h);
					break;
				case sp:
					setSp(itemMeta, h);
					break;
				default:
					set(itemMeta, h);
					break;
				}
			}
		}
		
		/**
		 * Sets the text only, and clears the image and the click listener.
		 */
		private void set(final MoreItemMeta itemMeta, final ViewHolder h){
			h.text.setText(itemMeta.getMeta().getName());
			h.img.setImageDrawable(null);
			h.root.setOnClickListener(null);
		}
		
		private void setQrScan(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_qrappscan_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					// itemMeta is captured by the listener, so the url, id and name are read from
					// the meta at click time, not at bind time.
					menuAction.gotoQrScan(itemMeta.getMeta().getUrl(), itemMeta.getMeta().getId(), itemMeta.getMeta().getName());
				}
			});
		}
		
		private void setPrivated(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_privated_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					menuAction.gotoClip(itemMeta.getMeta(), true);
				}
			});
		}
		private void setGotoClip(final MoreItemMeta itemMeta, final ViewHolder h){
			// Uses the same icon as plugin rows, but clicking opens the clip through gotoClip like
			// a privated row rather than through gotoPlugin.
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					menuAction.gotoClip(itemMeta.getMeta(), true);
				}
			});
		}
		
		/**
		 * 活动等组件
		 */
		private void setPlugin(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_plugin_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					menuAction.gotoPlugin(itemMeta.getMeta().getUrl(), itemMeta.getMeta().getId(), itemMeta.getMeta().getName());
				}
			});
		}
		private void setMyLiked(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_like_cancel));
			// The ClipMeta is read once here, and that same object goes to both the label and the
			// click handler.
			final ClipMeta meta = itemMeta.getMeta();
			h.text.setText(meta.getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					menuAction.gotoMyLike(meta, true);
				}
			});
		}
		private void setContrib(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_community_cancel));
			final ClipMeta meta = itemMeta.getMeta();
			h.text.setText(meta.getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					menuAction.gotoContriblist(meta, true);
				}
			});
		}
		private void setSearch(final MoreItemMeta itemMeta, final ViewHolder h){
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_search_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					menuAction.gotoSearch();
				}
			});
		}
		/**
		 * 聊天
		 */
		private void setChatting(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_chatting_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The chat screen is opened with a null argument, so nothing from this row's
					// clip reaches it.
					menuAction.gotoChatting(null);
				}
			});
		}
		private void setOrder(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_order_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					menuAction.gotoPublishOrder();
				}
			});
		}
		/**
		 * 门店
		 */
		private void setSp(final MoreItemMeta itemMeta, final ViewHolder h) {
			h.img.setImageResource(getImgResId(R.drawable.find_near));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					// Passes the clip's item id, unlike the plugin and QR rows, which pass
					// getId().
					menuAction.gotoSp(itemMeta.getMeta().getItemId(), itemMeta.getMeta().getName());
				}
			});
		}
		/**
		 * 投稿
		 */
		private void setPost(final MoreItemMeta itemMeta, final ViewHolder h){
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_tougao_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					menuAction.gotoTougao();
				}
			});
		}
		/**
		 * 文章
		 */
		private void setArticle(final MoreItemMeta itemMeta, final ViewHolder h){
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_article_cancel));
			final ClipMeta meta = itemMeta.getMeta();
			h.text.setText(meta.getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					menuAction.gotoUserFeed(meta, true);
				}
			});
		}
		/**
		 * 个人中心
		 */
		private void setUserCenter(final MoreItemMeta itemMeta, final ViewHolder h){
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_vip_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The application and its model are looked up on each click, so anonymity is
					// checked against the login state at click time rather than when the row was
					// drawn.
					ZhiyueApplication application = (ZhiyueApplication) context
							.getApplication();
					// 匿名用户先登录，否则查看会员信息
					if (application.getZhiyueModel().isUserAnonymous())
						menuAction.gotoLogin();
					else
						menuAction.gotoShowVipInfo(null);
				}
			});
		}
		/**
		 * 设置
		 */
		private void setSetting(final MoreItemMeta itemMeta, final ViewHolder h){
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_setting_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					menuAction.gotoSetting();
				}
			});
		}
		/**
		 * 发布，新闻等
		 */
		private void setPublish(final MoreItemMeta itemMeta, final ViewHolder h){
			h.img.setImageResource(getImgResId(R.drawable.nav_fix_publish_cancel));
			h.text.setText(itemMeta.getMeta().getName());
			h.root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					menuAction.gotoPublish();
				}
			});
		}
		private int getImgResId(int id){
			// Every row icon goes through ThemeUtils.themingResInFrame with the adapter's
			// activity, and the id it returns, not the raw drawable id, is what reaches
			// setImageResource.
			return ThemeUtils.themingResInFrame(context, id);
		}
		private View createView(final View convertView) {
			View view = convertView;
			if (view == null) {
				// Inflating with a null parent means the row root's XML layout parameters are not
				// resolved against the ListView.
				view = inflater.inflate(R.layout.nav_fix_more_item, null);
				final ViewHolder h = new ViewHolder(view);
				view.setTag(h);
			}
			return view;
		}
	}
	/**
	 * Codes 1 to 8 are distinct so that onActivityResult can tell apart the flow a result belongs
	 * to. The order code is the only one this class handles itself.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	private static final int REQUEST_LOGIN_FOR_ORDER = 8;
	
	private boolean created = false;
	
	private MenuAction menuAction;		
	
	public MoreActivityController(Activity activity, ViewGroup activityRootView) {
		super(activity, activityRootView);
		// MenuAction receives these codes by position, so their order here must match its
		// parameters. Note that the tougao code (4) is passed before the publish code (3).
		menuAction = new MenuAction(activity, new Reloader(activity),
				REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG,REQUEST_LOGIN_FOR_ORDER);
	}

	public boolean isCreated() {
		return created;
	}

	/**
	 * When the model has no clips yet, this returns false without touching the view, and created
	 * stays false for isCreated to report. When there are clips, it binds the list once and
	 * returns true.
	 */
	public boolean onCreate(Bundle savedInstanceState, Object inputInfo) {
		boolean success = false;

		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();

		ArrayList<MoreItemMeta> data = buildData(application);
		if (data == null) {
			success = false;
		} else {
			LayoutInflater inflater = activity.getLayoutInflater();
			Adapter adapter = new Adapter(activity, menuAction, inflater, data);
			
			// The activity layout must contain a ListView with id dt. The adapter is set here only
			// and is never replaced later.
			ListView lv = (ListView) findViewById(R.id.dt);
			lv.setAdapter(adapter);
			
			success = true;
			created = true;
		}

		return success;
	}

	private ArrayList<MoreItemMeta> buildData(ZhiyueApplication application) {
		
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		if(clips==null){
			return null;
		}
		
		ArrayList<MoreItemMeta> metas = null;
		// Read once per build, so a later change to the publish setting does not affect a list
		// that has already been built.
		boolean publishEnabled = application.showPublish();
		// The 3 is only an initial capacity hint, and the list grows as items are added.
		metas = new ArrayList<MoreItemMeta>(3);
		ArrayList<ClipMeta> appClips = clips.getMoreClip();
		for(ClipMeta meta : appClips){
			MoreItemMeta itemMeta = new MoreItemMeta(meta);
			// For example, with showPublish false, more clips [publish, setting, search] give two
			// rows, setting and search, kept in their original order. With showPublish true, all
			// three are kept.
			if(itemMeta.getType()==ClipMeta.ColumnType.publish && publishEnabled==false){
				continue;
			}
			metas.add(itemMeta);
		}

		return metas;
	}

	/**
	 * The remaining lifecycle hooks do nothing, so the list built in onCreate is not rebuilt on
	 * resume or saved with the instance state.
	 */
	public void onResume(Object inputInfo, boolean reloadAfterBackground) {
	}

	public void finish() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Opens the order publish screen only after the login started for an order returns
		// LOGIN_OK. Any other result leaves the user on this screen.
		if (requestCode == REQUEST_LOGIN_FOR_ORDER && resultCode == VipLoginActivity.LOGIN_OK)
			OrderPublishActivity.start(getActivity());
	}
	
}
