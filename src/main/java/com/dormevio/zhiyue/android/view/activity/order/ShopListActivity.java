/*
 * Base screen for the order and shop lists: subclasses supply the title, load() and the row texts,
 * while this class owns the items list, its adapter and the "more" footer. onCreate builds the
 * views and then calls reload(). Each load runs through ApiCall with the header progress view, and
 * on success it replaces items wholesale with the result. So loadMore() must return the full list
 * so far, not just the next page. hasMore() is asked after each successful load to show or hide
 * the footer.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.view.ayncio.ApiCall;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen of the shop and community parts: a title, the items that load() gets from the
 * server, a row per item (by default two lines of text), and a tap on an item. While hasMore(),
 * a "more" footer asks loadMore() for the longer list.
 */
public abstract class ShopListActivity<T> extends FrameActivity {
	/**
	 * Set in onCreate before reload() runs, so load() can reach the model through
	 * getZhiyueModel().
	 */
	ZhiyueModel zhiyueModel;
	/**
	 * Subclasses may edit this list directly, but must then call adapter.notifyDataSetChanged()
	 * themselves.
	 */
	protected final List<T> items = new ArrayList<T>();
	protected BaseAdapter adapter;
	Button more;

	protected abstract String getTitleText();

	protected abstract List<T> load() throws Exception;

	protected List<T> loadMore() throws Exception {
		// call() treats the default null as a failure, so any subclass whose hasMore() can return
		// true must override this.
		return null;
	}

	protected boolean hasMore() {
		return false;
	}

	protected String text1(T item) {
		return String.valueOf(item);
	}

	protected String text2(T item) {
		return "";
	}

	protected void onItemClick(T item) {
	}

	/**
	 * Reuses the recycled row when one is given, otherwise inflates the platform two-line item. An
	 * override with another row layout must fill that layout itself.
	 */
	protected View getView(T item, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(text1(item));
		((TextView) view.findViewById(android.R.id.text2)).setText(text2(item));
		return view;
	}

	protected ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list);
		super.initSlidingMenu(false);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		((TextView) findViewById(R.id.text_header_title)).setText(getTitleText());
		// Hidden by default. Subclasses that want the header button show it again after
		// super.onCreate.
		findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				return ShopListActivity.this.getView(items.get(position), view, parent);
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.text_empty));
		more = new Button(this);
		more.setText(R.string.shop_more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(true);
			}
		});
		// The footer is added before setAdapter, as older ListView versions require. It stays
		// hidden until a load reports more.
		list.addFooterView(more);
		more.setVisibility(View.GONE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes items directly, since the footer comes after every item row and
				// handles its own clicks.
				ShopListActivity.this.onItemClick(items.get(position));
			}
		});
		reload();
	}

	protected void reload() {
		call(false);
	}

	void call(final boolean more) {
		new ApiCall<List<T>>(findViewById(R.id.header_progress)) {
			@Override
			protected List<T> call() throws Exception {
				return more ? loadMore() : load();
			}

			@Override
			protected void done(Exception e, List<T> result) {
				// A null result, whether from an exception or from a loader that returned null,
				// keeps the old rows and shows the failure text. The exception message is appended
				// when there is one.
				if (result == null) {
					notice(getString(R.string.shop_load_failed) + (e == null ? "" : ":" + e.getMessage()));
					return;
				}
				// The result replaces the rows rather than being appended: a first load of 10
				// followed by a loadMore() returning 20 leaves 20 rows, not 30.
				items.clear();
				items.addAll(result);
				adapter.notifyDataSetChanged();
				// The outer field is qualified because the boolean parameter named more hides it
				// here.
				ShopListActivity.this.more.setVisibility(hasMore() ? View.VISIBLE : View.GONE);
			}
		}.start();
	}
}
