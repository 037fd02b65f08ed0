package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share targets of the share screen: one icon per vendor, lit when its tag is in the targets
 * (tags joined by ";"). A tap on a bound vendor adds or drops it; an unbound one opens the SNS
 * binding screen with the request code the callback gives for it.
 */
public class ShareController {

	public interface Callback {
		void onUpdateTargets(String targets);

		int getRequestCode(String vendorId);
	}

	/**
	 * Same order as the icons passed to the constructor.
	 */
	static final String[] TAGS = { Vender.SINA_WEIBO_TAG, Vender.TENGXUN_WEIBO_TAG, Vender.QQ_TAG, Vender.RENREN_TAG };

	final Activity activity;
	final ImageView[] icons;
	final ZhiyueModel zhiyueModel;
	final List<String> targets = new ArrayList<String>();
	Callback callback;

	public ShareController(Activity activity, ImageView sina, ImageView tengxun, ImageView qq, ImageView renren,
			ZhiyueModel zhiyueModel, String target) {
		this.activity = activity;
		this.icons = new ImageView[] { sina, tengxun, qq, renren };
		this.zhiyueModel = zhiyueModel;
		// Only known tags are kept from the saved target. A null target gives no targets.
		if (target != null)
			for (String tag : target.split(";"))
				if (Arrays.asList(TAGS).contains(tag))
					targets.add(tag);
	}

	public ShareController setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public ShareController initShareController() {
		Vendors vendors = zhiyueModel.getVendors();
		for (int i = 0; i < TAGS.length; i++) {
			final Vender vender = vendors == null ? null : vendors.getVender(TAGS[i]);
			View item = (View) icons[i].getParent();
			// A vendor the model doesn't know has its icon's parent hidden and is dropped from the
			// targets.
			item.setVisibility(vender == null ? View.GONE : View.VISIBLE);
			if (vender == null) {
				targets.remove(TAGS[i]);
				continue;
			}
			final String tag = TAGS[i];
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!vender.isBound()) {
						// The callback must be set before an unbound vendor can be tapped.
						SettingSNSConnectionActivity.startForResult(activity, callback.getRequestCode(tag));
						return;
					}
					// remove returns false when the tag was absent, so each tap toggles the tag.
					if (!targets.remove(tag))
						targets.add(tag);
					update();
				}
			});
			// a saved target whose vendor is no longer bound is dropped
			if (!vender.isBound())
				targets.remove(tag);
		}
		// The callback gets the cleaned targets even when nothing was tapped.
		update();
		return this;
	}

	/**
	 * Called after a binding succeeds: the vendor is marked bound locally and turned on as a
	 * target.
	 */
	public void bindVenderSuccess(String tag) {
		Vendors vendors = zhiyueModel.getVendors();
		Vender vender = vendors == null ? null : vendors.getVender(tag);
		if (vender == null)
			return;
		vender.setBound(true);
		if (!targets.contains(tag))
			targets.add(tag);
		update();
	}

	private void update() {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < TAGS.length; i++) {
			boolean on = targets.contains(TAGS[i]);
			icons[i].setSelected(on);
			icons[i].setAlpha(on ? 1f : 0.3f);
			// Tags are joined in TAGS order, not tap order. With the first and third on, the
			// result is "first;third".
			if (on)
				joined.append(joined.length() == 0 ? "" : ";").append(TAGS[i]);
		}
		// Without a callback only the icons change.
		if (callback != null)
			callback.onUpdateTargets(joined.toString());
	}
}
