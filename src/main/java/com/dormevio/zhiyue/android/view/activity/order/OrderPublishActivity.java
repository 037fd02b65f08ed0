/*
 * Lists the order types fetched through OrderAsyncTask and opens the order edit screen for the
 * type the user taps. When the launching intent carries an orderClipId, it is passed on to the
 * edit screen. The edit screen is started with REQUEST_CREATE_ORDER, and when it returns RESULT_OK
 * this activity reports RESULT_OK and finishes as well.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class OrderPublishActivity extends FrameActivity {

	final static String OrderClipId = "orderClipId";
	final static int REQUEST_CREATE_ORDER = 1;

	/**
	 * Starts without a clip id and without waiting for a result; orderClipId then reads null, and
	 * taps take the branch that passes no clip id.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, OrderPublishActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Passes a clip id and a request code, so the caller learns through its own onActivityResult
	 * when an order was created.
	 */
	public static void start(Activity activity, String orderClipId,
			int requestCode) {
		Intent intent = new Intent(activity, OrderPublishActivity.class);
		intent.putExtra(OrderClipId, orderClipId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	String orderClipId;//由启动Intent传入的Clip值

	public void btnActionHeaderLeft(View unused) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_order);
		super.initSlidingMenu(false);

		orderClipId = getIntent().getStringExtra(OrderClipId);
		ListView listView = (ListView) this.findViewById(R.id.list_type);
		// The adapter starts empty and is filled only when the type fetch succeeds, so the list
		// shows nothing until then.
		final OrderTypeAdapter adapter = new OrderTypeAdapter(new ArrayList(0),
				getLayoutInflater(), getActivity());
		listView.setAdapter(adapter);

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) this.getApplicationContext())
						.getZhiyueModel());

		// The header progress shows while the fetch runs; an error or an empty result shows a
		// notice and leaves the list empty.
		orderAsyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderTypeMetas metas) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					notice("获取分类失败:" + e.getMessage());
				} else if (metas == null || metas.size() == 0) {
					notice("获取分类失败");
				} else {
					adapter.setList(metas.getItems());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful order creation closes this screen; any other result code returns the
		// user to the type list.
		if (requestCode == REQUEST_CREATE_ORDER) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	class OrderTypeAdapter extends BaseAdapter {

		/**
		 * Replaces the backing list and notifies the ListView so it redraws with the new types.
		 */
		public void setList(List list) {
			this.typeList = list;
			notifyDataSetChanged();
		}

		private List typeList;
		private LayoutInflater layoutInflater;
		private Activity context;

		public OrderTypeAdapter(List typeList,
				LayoutInflater layoutInflater, Activity context) {
			this.typeList = typeList;
			this.layoutInflater = layoutInflater;
			this.context = context;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int i) {
			return typeList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final OrderTypeMeta orderTypeMeta = (OrderTypeMeta) getItem(i);

			// Releases bitmaps held by a recycled row before it is reused.
			ImageWorker.recycleImageViewChilds(view); // 回收Bitmap

			// A row is inflated when none is given or the given one has no holder tag, so the cast
			// below always finds a ViewHolder.
			if (view == null || view.getTag() == null) {
				view = createView();
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			holder.setData(orderTypeMeta);

			return view;
		}

		private View createView() {
			View view = layoutInflater.inflate(R.layout.link_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}

		// -------------------- ViewHolder --------------------
		class ViewHolder {
			TextView text_type_name;
			View view;

			public ViewHolder(View view) {
				this.view = view;
				text_type_name = (TextView) view
						.findViewById(R.id.text_type_name);
			}

			public void setData(final OrderTypeMeta orderTypeMeta) {

				text_type_name.setText(orderTypeMeta.getName());

				// The listener is set again on every bind, so a recycled row opens the type it now
				// shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In both branches types "1" and "2" open the edit screen, passing the
						// clip id only when orderClipId is not blank; any other type id goes to
						// VersionChecker.checkOrderType.
						if (StringUtils.isNotBlank(orderClipId)) {
							if (orderTypeMeta.getId().equals("1")) {
								OrderDetailEditActivity.start(
										getActivity(), null,
										orderTypeMeta.getId(),
										orderTypeMeta.getName(),
										orderClipId, REQUEST_CREATE_ORDER);
							} else if (orderTypeMeta.getId().equals(
									"2")) {
								OrderDetailEditActivity.start(
										getActivity(), null,
										orderTypeMeta.getId(),
										orderTypeMeta.getName(),
										orderClipId, REQUEST_CREATE_ORDER);
							} else {
								VersionChecker.checkOrderType(
										getActivity(),
										orderTypeMeta.getId());
							}
						} else {
							//判断订单类型
							if (orderTypeMeta.getId().equals("1")) {
								OrderDetailEditActivity.start(
										getActivity(), null,
										orderTypeMeta.getId(),
										orderTypeMeta.getName(),
										REQUEST_CREATE_ORDER);
							} else if (orderTypeMeta.getId().equals(
									"2")) {
								OrderDetailEditActivity.start(
										getActivity(), null,
										orderTypeMeta.getId(),
										orderTypeMeta.getName(),
										REQUEST_CREATE_ORDER);
							} else {
								VersionChecker.checkOrderType(
										getActivity(),
										orderTypeMeta.getId());
							}
						}
					}
				});
			}
		}
	}
}
