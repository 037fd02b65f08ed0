package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.fasterxml.jackson.databind.JsonNode;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J16: a shop order with its products is written and published. */
@RunWith(RobolectricTestRunner.class)
public class OrderPublishTest extends TestSupport {

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The product rows of the order editor, as "name price". */
	static String rows(Activity edit) {
		String rows = "";
		ViewGroup list = (ViewGroup) edit.findViewById(R.id.lay_products);
		for (int i = 0; i < list.getChildCount(); i++)
			rows += "|" + texts(list.getChildAt(i).findViewById(R.id.text_product_name)) + " "
					+ texts(list.getChildAt(i).findViewById(R.id.text_product_price));
		return rows;
	}

	/** Taps a product row, which opens its editor. */
	static Activity tap(Activity edit, int row) throws Exception {
		View v = ((ViewGroup) edit.findViewById(R.id.lay_products)).getChildAt(row);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		return openForResult(edit);
	}

	static void addProduct(Activity edit, String name, String price) throws Exception {
		edit.findViewById(R.id.text_create_order).performClick();
		Activity product = openForResult(edit);
		type(product, R.id.text_order_product_name, name);
		type(product, R.id.text_order_product_price, price);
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
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		idle(300);
		((ListView) main.findViewById(R.id.dt)).getChildAt(0).performClick();
		Activity types = open(next(main));
		assertTrue(texts(types).endsWith("选择类型 | 外卖 | 家政"));
		((ListView) types.findViewById(R.id.list_type)).getChildAt(0).performClick();
		Activity edit = openForResult(types);
		edit.findViewById(R.id.text_create_order).performClick();
		Activity product = openForResult(edit);
		product.findViewById(R.id.btn_preview).performClick();
		assertEquals("请填写商品名称", toast());
		type(product, R.id.text_order_product_name, "拉面");
		product.findViewById(R.id.btn_preview).performClick();
		assertEquals("请填写价格", toast());
		type(product, R.id.text_order_product_price, "16.5");
		type(product, R.id.text_order_product_desc, "手工");
		product.findViewById(R.id.btn_add_img).performClick();
		choose("拍照");
		Intent camera = next(product);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(product).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		Intent crop = next(product);
		Uri cut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(cut.getPath())) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(product).receiveResult(crop, Activity.RESULT_OK, new Intent());
		product.findViewById(R.id.btn_preview).performClick();
		Activity preview = openForResult(product);
		assertTrue(texts(preview), texts(preview).contains("拉面 | ¥16.5 | 手工"));
		preview.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(preview::isFinishing));
		back(preview);
		back(product);
		assertEquals("|拉面 16.5", rows(edit));
		edit.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请填写标题", toast());
		type(edit, R.id.text_order_title, "王记拉面");
		type(edit, R.id.text_owner_phone, "13900000003");
		edit.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(edit::isFinishing));
		assertEquals("操作成功", toast());
		JsonNode shop = server.find("orderItems", "title", "王记拉面");
		JsonNode p = shop.path("products").get(0);
		assertEquals("u3 2 拉面 16.5 手工 200", shop.path("ownerId").asText() + " " + shop.path("typeId").asText() + " " + p.path("name").asText() + " "
				+ p.path("price").asText() + " " + p.path("desc").asText() + " " + p.path("images").get(0).path("width").asText());
		back(edit);
		assertTrue(types.isFinishing());
	}

	@Test
	public void productRowsFollowAddEditTopAndDelete() throws Exception {
		login("city", "laowang");
		OrderDetailEditActivity.start(host(), null, "2", "外卖", 1);
		Activity edit = open(shadowOf(app()).getNextStartedActivity());
		addProduct(edit, "牛肉面", "18");
		addProduct(edit, "拉面", "16");
		assertEquals("|牛肉面 18|拉面 16", rows(edit));
		Activity product = tap(edit, 1);
		type(product, R.id.text_order_product_name, "大拉面");
		product.findViewById(R.id.btn_top).performClick();
		product.findViewById(R.id.btn_confirm).performClick();
		assertTrue(await(product::isFinishing));
		back(product);
		assertEquals("|大拉面 16|牛肉面 18", rows(edit));
		product = tap(edit, 1);
		assertFalse(product.findViewById(R.id.btn_top).getVisibility() != View.VISIBLE);
		product.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(product::isFinishing));
		back(product);
		assertEquals("|大拉面 16", rows(edit));
		((ViewGroup) edit.findViewById(R.id.lay_products)).getChildAt(0).findViewById(R.id.btn_task_delete).performClick();
		assertEquals("", rows(edit));
		type(edit, R.id.text_order_title, "王记");
		type(edit, R.id.text_owner_phone, "13900000003");
		edit.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请添加商品", toast());
	}
}
