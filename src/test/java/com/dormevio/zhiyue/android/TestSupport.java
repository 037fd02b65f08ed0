package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;

import com.dormevio.zhiyue.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * The tests' side of the app: the stand-in server on this machine (fresh from its seed for each
 * test), and starting, waiting for and reading screens as a user sees them.
 */
public abstract class TestSupport {
	protected StubServer server;

	/** The user allowed notices before (StartTest takes it back). */
	@Before
	public void startServer() throws Exception {
		// A new server for each test, so data one test changes never reaches the next.
		server = new StubServer().start(8080);
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@After
	public void stopServer() {
		// Stopped after each test, so the next one can bind the same port again.
		server.stop();
	}

	protected static ZhiyueApplication app() {
		return (ZhiyueApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper and the background tasks run for about ms. */
	protected static void idle(int ms) throws InterruptedException {
		// ms / 50 rounds down: idle(120) runs 2 steps, or 100 ms, and anything under 50 runs none.
		for (int i = 0; i < ms / 50; i++) {
			// The main looper's clock moves on, then real time passes so the background threads
			// can finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Waits (up to 10 s) until the condition holds; false if it never does. */
	protected static boolean await(Callable<Boolean> condition) throws Exception {
		// 200 steps of 50 ms, or about 10 s.
		for (int i = 0; i < 200; i++) {
			if (condition.call())
				return true;
			idle(50);
		}
		return false;
	}

	/** The next screen that a starts (waiting for it), or null. */
	protected static Intent next(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that was found.
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen of the intent as the system would (a screen that finishes in onCreate goes no further), and prints what it shows. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// Needs an explicit intent: getComponent is null otherwise, and this throws.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		// A screen that finishes in onCreate is not taken through start and resume.
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		idle(500);
		print(controller.get());
		return controller.get();
	}

	protected static void print(Activity a) {
		System.out.println("SCREEN " + a.getClass().getSimpleName() + ": " + texts(a));
	}

	/** The visible texts of the screen, in layout order. */
	protected static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		// A hidden view and everything under it are left out.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so no empty entries come between the separators.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Starts the app from its launcher; returns the app square with its apps listed. */
	protected static Activity square() throws Exception {
		final Activity square = open(next(open(new Intent(app(), SplashActivity.class))));
		await(() -> ((ListView) square.findViewById(R.id.app_list)).getCount() > 0);
		return square;
	}

	/** Taps the app's row in the square; returns the sub app's splash. */
	protected static Activity tapApp(Activity square, String appId) throws Exception {
		ListView list = (ListView) square.findViewById(R.id.app_list);
		// There is no break: every row with the id is clicked. With no such row, next waits about
		// 10 s and returns null.
		for (int i = 0; i < list.getCount(); i++)
			if (((BuildParam) list.getItemAtPosition(i)).getAppId().equals(appId))
				list.performItemClick(null, i, i);
		return open(next(square));
	}

	/** The visible texts of a view, in layout order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	/** The user of the app logs in (password 123456). */
	protected static void login(String appId, String account) throws Exception {
		app().reset2App(appId);
		app().getZhiyueModel().login(account, "123456");
	}

	/** A plain screen to start others from. */
	protected static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Weak keys, so screens that are gone do not keep their starters alive.
	 */
	static final Map<Activity, Object[]> starters = new WeakHashMap<>();

	/** Opens the screen that a started for a result; back() hands its result to a. */
	protected static <T extends Activity> T openForResult(Activity a) throws Exception {
		next(a);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		T screen = open(started.intent);
		starters.put(screen, new Object[] { a, started.requestCode });
		return screen;
	}

	/** Hands the result of a finished screen back to the one that started it. */
	protected static void back(Activity screen) throws Exception {
		Object[] by = starters.get(screen);
		// by is null for a screen not opened through openForResult, and this then throws.
		shadowOf((Activity) by[0]).callOnActivityResult((Integer) by[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(300);
	}

	/** The entries of the list dialog now shown. */
	protected static List<CharSequence> entries() {
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	/** Picks an entry of the list dialog now shown. */
	protected static void choose(String entry) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entries().indexOf(entry));
		idle(300);
	}

	/** The last notice shown. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Enters the sub app as account (null: anonymous), its clips loaded. */
	protected static ZhiyueModel enter(String appId, String account) throws Exception {
		app().reset2App(appId);
		ZhiyueModel m = app().getZhiyueModel();
		m.loadBuildParam(ExcuteType.REMOTE_FIRST);
		if (account == null)
			m.appStartup();
		else
			m.login(account, "123456");
		m.queryAppClips(ExcuteType.REMOTE_FIRST, false, true);
		return m;
	}

	/** Each row's texts as the list's adapter makes them. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** Types into the screen's edit field of that id (the side menu's rows may share ids). */
	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	static void type(View v, int id, String text) {
		// Only an EditText matches, so other views sharing the id are skipped; every matching
		// field is set.
		if (v.getId() == id && v instanceof EditText)
			((TextView) v).setText(text);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				type(((ViewGroup) v).getChildAt(i), id, text);
	}

	/** The app's main screen showing the tab of that column type (null: the more tab). */
	protected static Activity tab(Object type) throws Exception {
		Activity nav = open(new Intent(app(), FixNavActivity.class));
		tapTab(nav, type);
		return nav;
	}

	/** Taps the main screen's tab of that column type (null: the more tab). */
	protected static void tapTab(Activity nav, Object type) throws Exception {
		ViewGroup bar = (ViewGroup) nav.findViewById(R.id.fix_nav_tabs);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i).getTag() == type)
				bar.getChildAt(i).performClick();
		idle(300);
	}

	/** Opens the screen that a starts for a result, lets act work it, then hands its result to a. */
	protected static <T extends Activity> void answer(Activity a, Consumer<T> act) throws Exception {
		T b = openForResult(a);
		act.accept(b);
		// If the screen never finishes, back still runs after about 10 s with whatever result is
		// set.
		await(b::isFinishing);
		back(b);
	}

	/** A chat message of user in the task, on the server. */
	protected void say(String task, String user, String text, long time) {
		// Message ids are numbers: the server's new id is parsed as a long.
		server.list("mpMessages").addObject().put("id", Long.parseLong(server.newId())).put("taskid", task).put("userId", user).put("type", 0)
				.put("message", text).put("postTime", time);
	}

	/** The sub app's main screen, opened from the launcher and the square as a user does. */
	protected static Activity openApp(String appId) throws Exception {
		return open(next(tapApp(square(), appId)));
	}

	/** Taps the first view under root that shows text, or its clickable parent. */
	protected static void tap(View root, String text) {
		View v = shown(root, text);
		// Climbs to the nearest ancestor with a click listener; if there is none, the top view is
		// clicked. Text that is not shown throws here.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	/** The first visible view under v that shows text, or null. */
	protected static View shown(View v, String text) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// Does not descend into a hidden group, the same rule texts follows.
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
