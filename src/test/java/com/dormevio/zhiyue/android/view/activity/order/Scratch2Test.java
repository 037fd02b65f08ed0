package com.dormevio.zhiyue.android.view.activity.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Scratch2Test extends TestSupport {
	@Test
	public void explore() throws Exception {
		app().reset2App("city");
		app().getZhiyueModel().login("xiaohong", "123456");
		Activity types = open(new Intent(app(), OrderTypeActivity.class));
		ListView lv = (ListView) types.findViewById(R.id.list);
		shadowOf(lv).performItemClick(0);
		Activity shops = open(next(types));
		lv = (ListView) shops.findViewById(R.id.list);
		shadowOf(lv).performItemClick(0);
		Activity place = open(next(shops));
		idle(500);
		print(place);
		System.out.println("liked " + place.findViewById(R.id.lay_liked).getVisibility() + " like " + place.findViewById(R.id.lay_like).getVisibility());
		place.findViewById(R.id.lay_like).performClick();
		idle(1000);
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + server.find("orderItems", "id", "oi1").get("likes"));
		System.out.println("liked " + place.findViewById(R.id.lay_liked).getVisibility() + " like " + place.findViewById(R.id.lay_like).getVisibility());
		place.findViewById(R.id.lay_liked).performClick();
		idle(1000);
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + server.find("orderItems", "id", "oi1").get("likes"));
		place.findViewById(R.id.btn_send_message).performClick();
		Intent chat = next(place);
		System.out.println(chat + " " + (chat == null ? "" : chat.getExtras()));
		place.findViewById(R.id.shop_pics_inc1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + " " + (d == null ? "" : d.isShowing()));
		if (d != null) { System.out.println(texts(d.getWindow().getDecorView())); d.dismiss(); }
		place.findViewById(R.id.btn_confirm).performClick();
		System.out.println(ShadowToast.getTextOfLatestToast());
		ViewGroup prods = (ViewGroup) place.findViewById(R.id.lay_preview_products);
		prods.getChildAt(0).findViewById(R.id.btn_plus).performClick();
		prods.getChildAt(0).findViewById(R.id.btn_plus).performClick();
		print(place);
		place.findViewById(R.id.btn_confirm).performClick();
		idle(800);
		System.out.println(ShadowToast.getTextOfLatestToast() + " " + place.isFinishing());
		System.out.println(server.list("placedOrders"));
	}
}
