/*
 * Checks OrderPreviewActivityFactory's intent builders and getters. start packs every field of a
 * full order form and the getters read each one back. startForList, startForTougao and
 * startForLiked open the preview in their own modes, and the result getters read the item id and
 * liked flag a preview hands back. result joins those two values with a space.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import static com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the intents of the order preview screens carry each field there, and the results back. */
@RunWith(RobolectricTestRunner.class)
public class OrderPreviewActivityFactoryTest extends TestSupport {

	static String result(Activity a) {
		return getOrderItemIdForResult(shadowOf(a).getResultIntent()) + " " + getIsLikedForResult(shadowOf(a).getResultIntent());
	}

	@Test
	public void aFullFormPreviewShowsEachFieldInItsPlace() throws Exception {
		login("city", "laowang");
		Activity host = host();
		start(host, "oi9", "1", "家政", "标题", "简介", "联系人甲", "13900000003", "幸福路1号", "备注", new ArrayList<>(Arrays.asList("name", "address")),
				null, null, "c1", 1735653600000L, "08:00", "18:00", false, 7);
		Intent i = next(host);
		// The getters return, in order, the values passed to start, including the selected-field
		// list.
		assertEquals("oi9 1 家政 标题 简介 联系人甲 13900000003 幸福路1号 备注 [name, address] c1 1735653600000 08:00 18:00 false",
				String.join(" ", getOrderItemId(i), getOrderTypeId(i), getOrderTypeName(i), getOrderTitle(i), getOrderMemo(i), getOwnerName(i),
						getOwnerPhone(i), getOwnerAddress(i), getOwnerMemo(i), "" + getSelectedFields(i), getClipId(i), "" + getCreateTime(i),
						getOpenTime(i), getCloseTime(i), "" + getCanMessage(i)));
		Activity preview = open(i);
		// The preview shows each field in place, and the contact line names the logged-in user
		// laowang rather than the owner name passed in.
		assertTrue(texts(preview).contains("标题 | 发布于 2024-12-31 14:00 | 简介 | 营业时间： | 08:00 | - | 18:00 | 幸福路1号 | 联系人甲 | 联系人：老王 | 私信 | 13900000003"));
		preview.findViewById(R.id.btn_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
	}

	@Test
	public void publishedOrdersOpenForListSelectAndLikesAndAnswer() throws Exception {
		login("city", "xiaoming");
		Activity host = host();
		startForList(host, "2", "外卖", "oi1", 1);
		Activity list = open(next(host));
		// In list mode the confirm button is not visible, since 0 is View.VISIBLE.
		assertTrue(texts(list).contains("老王面馆 | 发布于") && list.findViewById(R.id.btn_confirm).getVisibility() != 0);
		startForTougao(host, "2", "oi1", 2);
		Activity select = open(next(host));
		select.findViewById(R.id.btn_confirm).performClick();
		// In select mode, confirm returns oi1 with liked true.
		assertEquals("oi1 true", result(select));
		startForLiked(host, JsonParser.getValueEx(server.find("orderItems", "id", "oi1").toString(), OrderItemMeta.class), 3);
		Activity liked = open(next(host));
		// Tapping the liked layout unlikes the item, and the like layout shows once that is done.
		// Finishing then returns liked false.
		liked.findViewById(R.id.lay_liked).performClick();
		assertTrue(await(() -> liked.findViewById(R.id.lay_like).isShown()));
		liked.finish();
		assertEquals("oi1 false", result(liked));
		// An intent without the extra reads as liked, so the getter defaults to true.
		assertTrue(getIsLikedForResult(new Intent()));
	}
}
