package tmpshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopScratchTest {
	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof EditText) out.add("[edit:" + ((EditText) v).getHint() + "]");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	static void show(Activity a) {
		List<String> t = new ArrayList<>();
		texts(a.getWindow().getDecorView(), t);
		System.out.println("SCREEN " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast() + " " + t);
	}

	static void idle(int ms) throws Exception {
		for (int i = 0; i < ms / 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle(2500);
		show(a);
		return a;
	}

	static void click(ListView l, int p) {
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}

	@Test
	public void shop() throws Exception {
		StubServer server = new StubServer().start(8080);
		try {
			final ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
			Thread th = new Thread(() -> { try { app.getZhiyueModel().appStartup(); app.getZhiyueModel().login("xiaoming", "123456"); } catch (Exception e) { e.printStackTrace(); } });
			th.start(); th.join();
			System.out.println("USER " + app.getZhiyueModel().getUserId());
			Activity types = open(new Intent(app, com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity.class));
			click((ListView) types.findViewById(R.id.list), 0);
			Activity items = open(shadowOf(types).getNextStartedActivity());
			click((ListView) items.findViewById(R.id.list), 0);
			Activity place = open(shadowOf(items).getNextStartedActivity());
			ViewGroup products = (ViewGroup) place.findViewById(R.id.lay_preview_products);
			products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
			products.getChildAt(0).findViewById(R.id.btn_plus).performClick();
			show(place);
			place.findViewById(R.id.btn_confirm).performClick();
			idle(2500);
			show(place);
			place.findViewById(R.id.lay_liked).performClick();
			idle(2500);
			show(place);
			Activity placed = open(new Intent(app, com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity.class).putExtra("type", "1"));
			click((ListView) placed.findViewById(R.id.list), 0);
			open(shadowOf(placed).getNextStartedActivity());
			open(new Intent(app, com.dormevio.zhiyue.android.view.activity.order.ShopLikedListActivity.class));
			open(new Intent(app, com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity.class));
			open(new Intent(app, com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity.class));
			Activity pub = open(new Intent(app, com.dormevio.zhiyue.android.view.activity.order.OrderPublishActivity.class));
			click((ListView) pub.findViewById(R.id.list_type), 0);
			System.out.println("PUB NEXT " + shadowOf(pub).getNextStartedActivity());
			Intent edit = new Intent(app, com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity.class).putExtra("orderTypeId", "1").putExtra("orderTypeName", "预约");
			Activity ed = open(edit);
			((EditText) ed.findViewById(R.id.text_order_title)).setText("测试预约");
			((EditText) ed.findViewById(R.id.text_owner_phone)).setText("13800000000");
			ed.findViewById(R.id.btn_preview).performClick();
			Activity pre = open(shadowOf(ed).getNextStartedActivity());
			ed.findViewById(R.id.btn_confirm).performClick();
			idle(3000);
			show(ed);
			Activity pe = open(new Intent(app, com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity.class));
			((EditText) pe.findViewById(R.id.text_order_product_name)).setText("奶茶");
			((EditText) pe.findViewById(R.id.text_order_product_price)).setText("9.5");
			pe.findViewById(R.id.btn_preview).performClick();
			Activity ppre = open(shadowOf(pe).getNextStartedActivity());
			ppre.findViewById(R.id.btn_confirm).performClick();
			idle(3000);
			show(ppre);
			System.out.println("PPRE result " + shadowOf(ppre).getResultCode() + " " + shadowOf(ppre).getResultIntent());
			com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory.start(types, "社区", false, true, true, "c_news_bbs",
					com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType.CONTRIB_BY_CLIP, true);
			Activity cl = open(shadowOf(types).getNextStartedActivity());
			ListView lv = ((com.dormevio.zhiyue.android.view.commen.LoadMoreListView) cl.findViewById(R.id.list_contribs)).getRefreshableView();
			System.out.println("CONTRIBS " + lv.getAdapter().getCount());
			View row = lv.getAdapter().getView(1, null, lv);
			List<String> t = new ArrayList<>(); texts(row, t); System.out.println("ROW " + t);
			row.findViewById(R.id.btn_more).performClick();
			idle(500);
			System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		} finally {
			server.stop();
		}
	}
}
