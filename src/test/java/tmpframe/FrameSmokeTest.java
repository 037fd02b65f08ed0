package tmpframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameSmokeTest {

	static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	static void show(Activity a) {
		List<String> t = new ArrayList<>();
		texts(a.getWindow().getDecorView(), t);
		System.out.println("SCREEN " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + " " + t);
	}

	static Intent waitNext(Activity a, int ms) throws Exception {
		for (int i = 0; i < ms / 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent n = shadowOf(a).getNextStartedActivity();
			if (n != null) return n;
			Thread.sleep(50);
		}
		return null;
	}

	static void idle(int ms) throws Exception {
		for (int i = 0; i < ms / 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent i) throws Exception {
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer().start(8080);
		try {
			Activity splash = Robolectric.buildActivity(com.dormevio.zhiyue.android.view.activity.SplashActivity.class).setup().get();
			show(splash);
			Intent next = waitNext(splash, 8000);
			show(splash);
			System.out.println("NEXT " + next);
			Activity square = open(next);
			idle(3000);
			show(square);
			ListView list = (ListView) square.findViewById(com.dormevio.zhiyue.android.R.id.app_list);
			for (int p = 1; p < list.getAdapter().getCount(); p++) {
				String id = ((com.dormevio.zhiyue.android.api.model.meta.BuildParam) list.getAdapter().getItem(p)).getAppId();
				System.out.println("=== APP " + id);
				((com.dormevio.zhiyue.android.ZhiyueApplication) square.getApplication()).reset2DefaultAppId();
				list.performItemClick(null, p, p);
				Intent sub = shadowOf(square).getNextStartedActivity();
				System.out.println("SUB " + sub);
				Activity subSplash = open(sub);
				if (Boolean.getBoolean("login") || id.equals("city")) {
					final com.dormevio.zhiyue.android.ZhiyueApplication app = (com.dormevio.zhiyue.android.ZhiyueApplication) square.getApplication();
					Thread th = new Thread(() -> { try { app.getZhiyueModel().login("xiaoming", "123456"); } catch (Exception e) { e.printStackTrace(); } });
					th.start(); th.join();
				}
				Intent main = waitNext(subSplash, 8000);
				System.out.println("MAIN " + main);
				if (main == null) { show(subSplash); continue; }
				Activity mainA = open(main);
				idle(3000);
				show(mainA);
				ViewGroup tabs = (ViewGroup) mainA.findViewById(com.dormevio.zhiyue.android.R.id.fix_nav_tabs);
				for (int t = 0; tabs != null && t < tabs.getChildCount(); t++) {
					tabs.getChildAt(t).performClick();
					idle(1500);
					System.out.println("TAB " + t + " next=" + shadowOf(mainA).getNextStartedActivity());
					show(mainA);
				}
			}
		} finally {
			server.stop();
		}
	}
}
