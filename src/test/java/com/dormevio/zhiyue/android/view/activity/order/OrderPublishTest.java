/*
 * Robolectric tests take a shop owner through writing and publishing a shop order with its
 * products. The path runs from the more tab, to the order types, to the order editor, to the
 * product editor, to the product preview. Each screen is opened as a result of the one before it
 * and closed again with back(). Helpers type a product's name and price, read the product rows as
 * text, tap a row to reopen its product editor, and confirm an editor and wait until it closes.
 * The second test checks how rows follow add, edit, move to top and delete, including a result
 * whose id matches no row.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16: a shop order with its products is written and published. */
@RunWith(RobolectricTestRunner.class)
public class OrderPublishTest extends TestSupport {

	/**
	 * Sets the product name and price fields. An empty price is how the tests trigger the
	 * missing-price check.
	 */
	static void type(Activity a, String name, String price) {
		((TextView) a.findViewById(R.id.text_order_product_name)).setText(name);
		((TextView) a.findViewById(R.id.text_order_product_price)).setText(price);
	}

	static String rows(Activity edit) {
		return texts(edit.findViewById(R.id.lay_products));
	}

	/**
	 * A touch DOWN and UP at (10,10) make a tap on the chosen product row. The product editor that
	 * the tap starts is then opened as a result of the order editor.
	 */
	static Activity tap(Activity edit, int row) throws Exception {
		View v = ((ViewGroup) edit.findViewById(R.id.lay_products)).getChildAt(row);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		return openForResult(edit);
	}

	/**
	 * Taps confirm, waits until the editor finishes, and hands its result back to the screen that
	 * opened it.
	 */
	static void confirm(Activity product) throws Exception {
		product.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(product::isFinishing));
		back(product);
	}

	@Test
	public void aShopWithAPicturedProductIsPublishedFromTheMoreTab() throws Exception {
		login("city", "laowang");
		app().getZhiyueModel().queryAppClips(ExcuteType.REMOTE_FIRST, false, true);
		Activity main = open(new Intent(app(), FixNavActivity.class));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fix_nav_tabs);
		// The last of the bottom tabs is the more tab.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		idle(300);
		((ListView) main.findViewById(R.id.dt)).getChildAt(0).performClick();
		Activity types = open(next(main));
		assertTrue(texts(types).endsWith("选择类型 | 外卖 | 家政"));
		((ListView) types.findViewById(R.id.list_type)).getChildAt(0).performClick();
		Activity edit = openForResult(types);
		edit.findViewById(R.id.text_create_order).performClick();
		Activity product = openForResult(edit);
		// Nothing is filled in yet, so the missing name is reported first. With a name but no
		// price, the price is reported next.
		product.findViewById(R.id.btn_preview).performClick();
		assertEquals("请填写商品名称", toast());
		type(product, "拉面", "");
		product.findViewById(R.id.btn_preview).performClick();
		assertEquals("请填写价格", toast());
		type(product, "拉面", "16.5");
		((TextView) product.findViewById(R.id.text_order_product_desc)).setText("手工");
		product.findViewById(R.id.btn_add_img).performClick();
		// Choosing 拍照 starts the camera, whose result carries a 300×200 bitmap. That result in
		// turn starts a crop request.
		choose("拍照");
		shadowOf(product).receiveResult(next(product), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		Intent crop = next(product);
		// A 200×200 JPEG is written to the crop request's output path. The published product later
		// records a width and height of 200, so the cropped file is what gets uploaded.
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(product).receiveResult(crop, Activity.RESULT_OK, new Intent());
		product.findViewById(R.id.btn_preview).performClick();
		Activity preview = openForResult(product);
		assertTrue(texts(preview).contains("拉面 | ¥16.5 | 手工"));
		confirm(preview);
		back(product);
		// Back in the order editor the product row shows its name, price and description.
		assertEquals("拉面 | 16.5 | 手工", rows(edit));
		((TextView) edit.findViewById(R.id.text_order_title)).setText("王记拉面");
		((TextView) edit.findViewById(R.id.text_owner_phone)).setText("13900000003");
		edit.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(edit::isFinishing));
		assertEquals("操作成功", toast());
		String shop = server.find("orderItems", "title", "王记拉面").toString();
		// The published order holds the product with an imageId, which shows that the picture was
		// uploaded along with it.
		assertTrue(shop.contains("\"products\":[{\"id\":\"p1002\",\"name\":\"拉面\",\"price\":\"16.5\",\"desc\":\"手工\",\"imageId\":\"f1001\""));
		assertTrue(shop.contains("\"width\":200,\"height\":200"));
		back(edit);
		// Publishing also closes the order types screen that led to the editor.
		assertTrue(types.isFinishing());
	}

	@Test
	public void productRowsFollowAddEditTopAndDelete() throws Exception {
		login("city", "laowang");
		OrderDetailEditActivity.start(host(), null, "2", "外卖", 1);
		Activity edit = open(shadowOf(app()).getNextStartedActivity());
		// Adds two products in turn. Each price is the name's length, so 牛肉面 gets 3 and 拉面 gets 2.
		for (String name : new String[] { "牛肉面", "拉面" }) {
			edit.findViewById(R.id.text_create_order).performClick();
			Activity product = openForResult(edit);
			type(product, name, "" + name.length());
			confirm(product);
		}
		// 无图 appears because neither product has a picture.
		assertEquals("无图 | 牛肉面 | 3 | 无图 | 拉面 | 2", rows(edit));
		Activity product = tap(edit, 1);
		type(product, "大拉面", "16");
		// The second row is renamed and moved to the top, so 大拉面 comes first and 牛肉面 drops to the
		// second row.
		product.findViewById(R.id.btn_top).performClick();
		confirm(product);
		assertEquals("无图 | 大拉面 | 16 | 无图 | 牛肉面 | 3", rows(edit));
		product = tap(edit, 1);
		type(product, "小牛肉面", "3");
		product.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(product::isFinishing));
		shadowOf(product).getResultIntent().putExtra("OrderProductMetaId", -1L); // a stale id: the row stays as it was
		back(product);
		assertEquals("无图 | 大拉面 | 16 | 无图 | 牛肉面 | 3", rows(edit));
		product = tap(edit, 1);
		// Deleting from inside the editor needs a confirming dialog and removes the row that was
		// tapped.
		product.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(product::isFinishing));
		back(product);
		assertEquals("无图 | 大拉面 | 16", rows(edit));
		((ViewGroup) edit.findViewById(R.id.lay_products)).getChildAt(0).findViewById(R.id.btn_task_delete).performClick();
		assertEquals("", rows(edit));
	}
}
