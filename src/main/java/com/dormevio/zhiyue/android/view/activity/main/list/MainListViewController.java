/*
 * Owns one list's views inside the frame root and turns gestures into event calls. A pull loads
 * anew from the server. Reaching the last row calls loadMore unless a refresh, a load more or a
 * frame load is running. A tap on an atom opens it. The event answers through setLoadingData,
 * setData or notifyDataSetChanged, and then onRefreshComplete or onLoadMoreComplete. On each set,
 * the adapter rebuilds its atom list and the head line pager from a card link.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.card.CardLinkWrapper;
import com.dormevio.zhiyue.android.view.widget.PagerImages;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards list of a main list, in the frame's root: a pull to refresh loads it anew, reaching
 * its end loads more, a tap opens the article; the card link's head lines page above the cards. The
 * time of its last load is kept per list.
 */
public class MainListViewController {
	final MainFrameContext context;
	final MainMeta meta;
	final SlidingMenu slidingMenu;
	final IMainFrameEvent event;
	final IMainFrameStatus status;
	final PullToRefreshListView listView;
	final TextView emptyView, footer;
	/**
	 * One preferences file for all lists; keys come from getCurLastUpdateName, so each data type,
	 * clip and tag combination keeps its own time.
	 */
	final SharedPreferences times;
	final Adapter adapter = new Adapter();
	final PagerImages headLines;
	/**
	 * The current card link's head lines, set by the adapter; a pager click indexes it by the
	 * pager's current page.
	 */
	List<Article> headLineArticles;
	/**
	 * Touch mode the menu returns to when the head lines stop being dragged.
	 */
	int defaultTouchModel;
	/**
	 * Set when a load more is asked and cleared only by onLoadMoreComplete, so only one load more
	 * is asked at a time.
	 */
	boolean loadingMore = false;

	public MainListViewController(MainFrameContext context, MainMeta meta, SlidingMenu slidingMenu, IMainFrameEvent event,
			IMainFrameStatus status, ViewGroup root, int defaultTouchModel, final int headLineTouchModel) {
		this.context = context;
		this.meta = meta;
		this.slidingMenu = slidingMenu;
		this.event = event;
		this.status = status;
		this.times = context.getContext().getSharedPreferences("main_list_update", Context.MODE_PRIVATE);
		// The root is emptied so the list of any earlier controller is replaced, not stacked under
		// the new one.
		root.removeAllViews();
		View view = context.getInflater().inflate(R.layout.main_list, root, true);
		listView = (PullToRefreshListView) view.findViewById(R.id.main_list);
		emptyView = (TextView) view.findViewById(R.id.main_list_empty);
		// Inflated without a parent and hidden; setLoadingData shows it only while a load more
		// runs.
		footer = (TextView) context.getInflater().inflate(R.layout.main_list_footer, null);
		footer.setVisibility(View.GONE);
		listView.getRefreshableView().addFooterView(footer);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				MainListViewController.this.event.load(true, true);
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// adapter.getCount() > 0 keeps an empty list from asking for more before its first
				// rows arrive.
				if (!loadingMore && !listView.isRefreshing() && !MainListViewController.this.status.isLoading() && adapter.getCount() > 0) {
					loadingMore = true;
					MainListViewController.this.event.loadMore();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions count the inner list's header and footer rows, which give no
				// CardMetaAtom and are ignored.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof CardMetaAtom)
					MainListViewController.this.event.gotoArticle((CardMetaAtom) item);
			}
		});
		int width = context.getDisplayMetrics().widthPixels;
		headLines = new PagerImages(context.getContext(), width, width / 2, context.getImageFetcher(), null, new PagerImages.Listerner() {
			@Override
			public void onPageClick() {
				// The page index picks the article, since the pager's images were built from
				// headLineArticles in the same order; the atom made for it has no card.
				Article article = headLineArticles.get(((ViewPager) headLines.getView().findViewById(R.id.headline_pager)).getCurrentItem());
				MainListViewController.this.event.gotoArticle(new CardMetaAtom(article.getItemId(), article, null));
			}

			@Override
			public void onContactClick() {
			}

			/** While the head lines are dragged, the side menu takes the head line touch mode. */
			@Override
			public void onPageScrollStateChanged(int state, int currentPos) {
				if (slidingMenu != null)
					slidingMenu.setTouchModeAbove(state == ViewPager.SCROLL_STATE_IDLE ? MainListViewController.this.defaultTouchModel : headLineTouchModel);
			}
		});
		// Shows this list's stored time, if any, before its first load.
		showLastUpdateTime(meta.getCurLastUpdateName());
		// Applies the default touch mode to the menu now, not only after a head line drag.
		setDefaultTouchModel(defaultTouchModel);
	}

	public void setDefaultTouchModel(int touchMode) {
		defaultTouchModel = touchMode;
		if (slidingMenu != null)
			slidingMenu.setTouchModeAbove(touchMode);
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/** Shows the list refreshing before its load starts. */
	public void setRefreshingView() {
		// setRefreshing(false) shows the refreshing state without scrolling the list; nothing
		// happens if it already shows it.
		if (!listView.isRefreshing())
			listView.setRefreshing(false);
	}

	/** A refresh asked by the user: shown, then loaded from the server. */
	public void setRefreshing() {
		setRefreshingView();
		event.load(true, true);
	}

	public void onRefreshComplete() {
		listView.onRefreshComplete();
		// The empty text turns from loading back to empty when a refresh ends; a finished load
		// more leaves it as it is.
		emptyView.setText(R.string.main_list_empty);
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footer.setVisibility(View.GONE);
	}

	/** A load has started. */
	public void setLoadingData() {
		emptyView.setText(R.string.main_list_loading);
		// The footer shows only when a load more was asked; a refresh uses the pull header
		// instead.
		if (loadingMore)
			footer.setVisibility(View.VISIBLE);
	}

	public void setData(CardLink cardLink, CardLink.ShowType showType) {
		adapter.set(cardLink);
	}

	/** toTop: the list was loaded anew, so it shows from its first card. */
	public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean toTop) {
		// Both paths rebuild the adapter from the given card link; the show type is not read here.
		adapter.set(cardLink);
		if (toTop)
			listView.getRefreshableView().setSelection(0);
	}

	/** The shown articles changed (a like taken back): the list is read again from its card link. */
	public void notifyDataSetChanged() {
		// Re-reading the same card link rebuilds the atoms and head lines from its current
		// contents.
		adapter.set(adapter.cardLink);
	}

	public void clear(boolean sameShowType) {
		// Both show types clear the same way: no card link, no atoms, no head line pager.
		adapter.set(null);
	}

	public void updateLastUpdateTime(String name) {
		// apply saves in the background, but the in-memory value is updated first, so
		// showLastUpdateTime reads the new time at once.
		times.edit().putLong(name, System.currentTimeMillis()).apply();
		showLastUpdateTime(name);
	}

	private void showLastUpdateTime(String name) {
		// 0 means never loaded, so no label is set and the pull header keeps its current one.
		long time = times.getLong(name, 0);
		if (time > 0)
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(context.getContext().getString(R.string.main_list_updated,
					DateUtils.formatDateTime(context.getContext(), time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
	}

	/** Holds its own copy of the atoms: the managers change their card links while they load. */
	class Adapter extends BaseAdapter {
		/**
		 * Only atoms that have an article are kept, so every row has a title to show.
		 */
		final List<CardMetaAtom> atoms = new ArrayList<CardMetaAtom>();
		/**
		 * Kept so the controller's notifyDataSetChanged() can read the same link again.
		 */
		CardLink cardLink;

		/** The card link's head lines, each with its first image, in the pager above the cards; none: no pager. */
		void set(CardLink cardLink) {
			this.cardLink = cardLink;
			headLineArticles = cardLink == null ? null : cardLink.getHeadLines();
			ListView list = listView.getRefreshableView();
			// The pager header is always removed first, so repeated sets never add it twice, and a
			// link with no head lines leaves no pager.
			list.removeHeaderView(headLines.getView());
			if (headLineArticles != null && !headLineArticles.isEmpty()) {
				List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
				for (Article article : headLineArticles) {
					List<ImageInfo> infos = article.getContent() == null ? null : article.getContent().getImageInfos();
					// An article with no content or no images gets an empty image id, so there is
					// still one page per article and page indexes match headLineArticles.
					images.add(new ImageDraftImpl(infos == null || infos.isEmpty() ? "" : infos.get(0).getImageId(), false));
				}
				headLines.setData(images);
				list.addHeaderView(headLines.getView());
			}
			atoms.clear();
			if (cardLink != null) {
				CardLinkWrapper cards = new CardLinkWrapper(cardLink);
				// Walks every atom position of the whole link; getListAtom gives null past the
				// end, and such positions are skipped with the articleless atoms.
				for (int i = 0; i < cards.getListAtomCount(); i++) {
					CardMetaAtom atom = cards.getListAtom(i);
					if (atom != null && atom.getArticle() != null)
						atoms.add(atom);
				}
			}
			// This is BaseAdapter's notifyDataSetChanged, not the controller's method of the same
			// name.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return atoms.size();
		}

		@Override
		public Object getItem(int position) {
			return atoms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its title is rebound.
			View v = convertView != null ? convertView : context.getInflater().inflate(R.layout.main_card_item, parent, false);
			((TextView) v.findViewById(R.id.text)).setText(atoms.get(position).getArticle().getTitle());
			return v;
		}
	}
}
