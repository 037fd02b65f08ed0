/*
 * List adapter with one row per tag in TAGS. Row order matches the vip_sns_names string array and
 * the four request codes given to the constructor. Each row reads the bindings cached in the model
 * when it is drawn. If none are cached, the constructor starts a background query and refreshes
 * the rows when it ends. A click on an unbound row calls bind(position), which by default starts
 * the binding screen for a result with that row's request code. Subclasses such as the binding
 * screen itself override bind.
 */
package com.dormevio.zhiyue.android.view.activity.sns;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;

/**
 * The SNS accounts (sina, tengxun, qq, renren) and whether the user has bound each; a tap on an
 * unbound one opens the binding screen with that vendor's request code.
 */
public class SNSBindAdapter extends BaseAdapter {
	/**
	 * Order matters: index i of this array, of requestCodes and of the vip_sns_names array must
	 * name the same vendor.
	 */
	public static final String[] TAGS = { Vender.SINA_WEIBO_TAG, Vender.TENGXUN_WEIBO_TAG, Vender.QQ_TAG, Vender.RENREN_TAG };

	final ZhiyueModel zhiyueModel;
	final Activity activity;
	final int[] requestCodes;

	public SNSBindAdapter(ZhiyueApplication application, ZhiyueModel zhiyueModel, Activity activity, int requestCodeSina,
			int requestCodeTengxun, int requestCodeQq, int requestCodeRenren) {
		this.zhiyueModel = zhiyueModel;
		this.activity = activity;
		this.requestCodes = new int[] { requestCodeSina, requestCodeTengxun, requestCodeQq, requestCodeRenren };
		// Fetched only when nothing is cached. Otherwise rows show the cached state until
		// updateVendors() is called.
		if (zhiyueModel.getVendors() == null)
			updateVendors();
	}

	/** Binds the account of TAGS[position]. */
	protected void bind(int position) {
		SettingSNSConnectionActivity.startForResult(activity, requestCodes[position]);
	}

	/** Reads the bindings from the server again. */
	public void updateVendors() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A failed query is ignored and onPostExecute still refreshes the rows, which
					// then show whatever bindings the model already held.
					zhiyueModel.queryVendors(ExcuteType.REMOTE);
				} catch (Exception e) {
					// the rows keep what is known
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public int getCount() {
		return TAGS.length;
	}

	@Override
	public Object getItem(int position) {
		return TAGS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null)
			view = activity.getLayoutInflater().inflate(R.layout.sns_bind_item, parent, false);
		Vendors vendors = zhiyueModel.getVendors();
		Vender vender = vendors == null ? null : vendors.getVender(TAGS[position]);
		// A vendor missing from the cache counts as unbound, so its row stays clickable.
		final boolean bound = vender != null && vender.isBound();
		((TextView) view.findViewById(R.id.name)).setText(activity.getResources().getStringArray(R.array.vip_sns_names)[position]);
		((TextView) view.findViewById(R.id.desc)).setText(bound ? R.string.vip_sns_bound : R.string.vip_sns_unbound);
		// The listener is set on every getView call; a recycled row would otherwise keep the
		// position and bound state of the row it last showed.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!bound)
					bind(position);
			}
		});
		return view;
	}
}
