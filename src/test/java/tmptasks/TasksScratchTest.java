package tmptasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.draft.*;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.order.*;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;
import com.dormevio.zhiyue.android.service.draft.*;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.ayncio.*;
import com.dormevio.zhiyue.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TasksScratchTest {
	final Object[] box = new Object[4];

	void waitFor(int i) throws Exception {
		for (int n = 0; n < 200 && box[i] == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull("callback " + i, box[i]);
	}

	@Test
	public void tasks() throws Exception {
		StubServer server = new StubServer().start(18932);
		try {
			ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
			app.reset2App("news");
			java.lang.reflect.Field root = com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl.class.getDeclaredField("root");
			root.setAccessible(true);
			root.set(null, "http://127.0.0.1:18932");
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ZhiyueModel m = app.getZhiyueModel();
			new SplashInitTask(activity, app).setCallback(new SplashInitTask.Callback() {
				public void handle(SplashInitTask.Result r) { box[0] = r; }
				public void doInBackgroundBeforeAppStartup() {}
				public void doInBackgroundOnStartupSuccess() {}
				public void doInBackgroundOnStartupFailed() {}
			}).execute();
			waitFor(0);
			System.out.println("SPLASH e=" + ((SplashInitTask.Result) box[0]).e + " user=" + m.getUserId() + " clips=" + m.getAppClips());
			new Login(activity, "xiaoming", "123456").setCallback(new Login.Callback() {
				public void onResult(AppStartup r, Exception e) { box[1] = e == null ? r : e; }
			}).execute();
			waitFor(1);
			System.out.println("LOGIN " + box[1] + " user=" + m.getUserId());
			assertEquals("u1", m.getUserId());

			// draft: post with a local image
			Bitmap bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
			File f = new File(app.getCacheDir(), "pic.png");
			try (FileOutputStream o = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, o); }
			List<ImageDraftImpl> imgs = new ArrayList<>();
			imgs.add(new ImageDraftImpl(f.getPath(), 90, true, 0, 0));
			PostDraft d = new PostDraft(System.currentTimeMillis(), "", "draft text", imgs, UploadStat.UN_PROCESS, null);
			box[2] = null;
			app.getDraftManager().upload(d, new DraftManager.Callback() {
				public void handle(Draft draft, ActionMessage message) { box[2] = message; }
			});
			waitFor(2);
			ActionMessage am = (ActionMessage) box[2];
			System.out.println("DRAFT " + am.getCode() + " " + am.getMessage() + " drafts=" + app.getDraftManager().getDrafts().size());
			assertEquals(0, am.getCode());
			// article draft, failure kept
			ArticleDraft ad = new ArticleDraft(System.currentTimeMillis(), "text", UploadStat.UN_PROCESS, "no_such_clip", "t", null, null, null, null, imgs);
			box[2] = null;
			app.getDraftManager().upload(ad, new DraftManager.Callback() {
				public void handle(Draft draft, ActionMessage message) { box[2] = message; }
			});
			waitFor(2);
			System.out.println("ADRAFT " + ((ActionMessage) box[2]).getCode() + " " + ((ActionMessage) box[2]).getMessage() + " drafts=" + app.getDraftManager().getDrafts().size());
			assertEquals(1, app.getDraftManager().getDrafts().size());
			// reload from file
			System.out.println("RELOAD " + new DraftManager(app.getAppContext()).getDrafts().get(0).getState());

			// contact
			box[3] = null;
			new ContactTask(m).updateContact("N", "A", "P", new ContactTask.ContactCallback() {
				public void onBegin() {}
				public void handle(Exception ex, Contact c) { box[3] = ex == null ? c : ex; }
			});
			waitFor(3);
			System.out.println("CONTACT " + ((Contact) box[3]).getName());
			box[3] = null;
			new ContactTask(m).getContact(new ContactTask.ContactCallback() {
				public void onBegin() {}
				public void handle(Exception ex, Contact c) { box[3] = ex == null ? c : ex; }
			});
			waitFor(3);
			System.out.println("CONTACT2 " + ((Contact) box[3]).getPhone());

			box[3] = null;
			new UserFollowTask(m).loadUserFollows("u1", new UserFollowTask.UserFollowsCallback() {
				public void onBegin() {}
				public void handle(Exception e, UserFollowMetaList l) { box[3] = e == null ? l : e; }
			});
			waitFor(3);
			System.out.println("FOLLOWS " + ((UserFollowMetaList) box[3]).size());

			box[3] = null;
			new ChangeAvatarTask(m, bmp, new File(app.getCacheDir(), "img")) {
				{ setCallback(new ChangeAvatarCallback() { public void handle(Bitmap b, String msg, Exception e) { box[3] = e == null ? "ok " + msg : e; } }); }
			}.execute();
			waitFor(3);
			System.out.println("AVATAR " + box[3] + " " + m.getUser().getAvatar());

			box[3] = null;
			new OrderAsyncTask(m).getTypes(new OrderAsyncTask.GetTypesCallback() {
				public void onBegin() {}
				public void handle(Exception e, OrderTypeMetas t) { box[3] = e == null ? t : e; }
			});
			waitFor(3);
			System.out.println("TYPES " + ((OrderTypeMetas) box[3]).size());
			box[3] = null;
			new OrderAsyncTask(m).createProduct(imgs, "p", "d", 12.5, new OrderAsyncTask.OrderProductCallback() {
				public void onBegin() {}
				public void handle(Exception e, OrderProductMeta p) { box[3] = e == null ? p : e; }
			});
			waitFor(3);
			System.out.println("PRODUCT " + ((OrderProductMeta) box[3]).getPrice() + " " + ((OrderProductMeta) box[3]).getImageId());
			box[3] = null;
			new OrderAsyncTask(m).getStatus("oi1", new OrderAsyncTask.StatusCallback() {
				public void onBegin() {}
				public void handle(Exception e, OrderStatusManager.Status s) { box[3] = e == null ? s : e; }
			});
			waitFor(3);
			System.out.println("STATUS " + box[3]);

			box[3] = null;
			new CardLinkFetcher(m).loadNew(true, false, CardLink.ShowType.values()[0], IReLoadableMainActivity.DataType.CLIP, "c_news_bbs", null, new CardLinkFetcher.Callback() {
				public void beforeLoad(CardLinkFetcher.Query q) {}
				public void handle(CardLink c, int more, Exception e) { box[3] = e == null ? "cards " + more : e; }
				public void onCancelled() {}
			}, m.getUserId());
			waitFor(3);
			System.out.println("FETCH " + box[3]);

			box[3] = null;
			new ChattingTaskLoader(m, m.getUserId()).setCallback(new ChattingTaskLoader.Callback() {
				public void onBeginLoad() {}
				public void handle(ChattingTasksWithDiscover t, Exception e) { box[3] = e == null ? t : e; }
			}).execute();
			waitFor(3);
			System.out.println("CHATS " + box[3]);

			box[3] = null;
			final UserMessageLoader uml = new UserMessageLoader(m);
			uml.loadNew(m.getUserId(), ExcuteType.REMOTE, "-1", new UserMessageLoader.Callback() {
				public void onBeginLoad() {}
				public void handle(ExcuteType t, UserMessageLoader.Result r) { box[3] = r.e == null ? "msgs " + r.UserMessages.getItems().size() + " next " + r.UserMessages.getNext() : r.e; }
			});
			waitFor(3);
			System.out.println("MSGS " + box[3] + " " + uml.getStatus());


			final com.dormevio.zhiyue.android.model.manager.ChattingMessageManager mgr = m.getChattingMessageManagers().getManagers("u1").grabMessageManager("t2");
			System.out.println("STARTUP " + mgr.queryStartup(20, "u1", null));
			box[3] = null;
			new com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster(mgr).postImage("t2", f.getPath(), 0, new ChattingMassagePoster.Callback() {
				public void onPostFinished(com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage msg, Exception e) { box[3] = msg == null ? "null " + e : msg.getMessage(); }
				public void onAddFackMessage(com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage msg) {}
			});
			waitFor(3);
			System.out.println("CHATIMG " + box[3]);
			box[3] = null;
			new DestoryPostAsyncTask(m).setCallback(new DestoryPostAsyncTask.Callback() {
				public void handle(ActionMessage msg) { box[3] = msg.getCode() + " " + msg.getMessage(); }
			}).execute("a18");
			waitFor(3);
			System.out.println("DESTROY " + box[3]);
			box[3] = null;
			new CardLinkDeleter(m, "ia17").delete(new CardLinkDeleter.Callback() {
				public void handle(Exception e, ActionMessage msg) { box[3] = e == null ? msg.getCode() : e; }
			});
			waitFor(3);
			System.out.println("DELITEM " + box[3]);
			box[3] = null;
			new AuthBlockList(m).blockAuth("u2", new AuthBlockList.CommitCallback() {
				public void handle(AuthBlockList.CommitResult r) { box[3] = r.e == null ? r.message.getCode() : r.e; }
			});
			waitFor(3);
			System.out.println("BLOCK " + box[3]);
			box[3] = null;
			new InformCommentTask(activity, "a18", 1, m).setCallbak(new InformCommentTask.Callbak() {
				public void handle(Integer st) { box[3] = st; }
			}).execute();
			waitFor(3);
			System.out.println("INFORM " + box[3]);
			box[3] = null;
			new VipLogout(activity).setCallback(new Login.Callback() {
				public void onResult(AppStartup r, Exception e) { box[3] = e == null ? "out" : e; }
			}).execute();
			waitFor(3);
			System.out.println("LOGOUT " + box[3] + " user=" + m.getUserId());
		} finally {
			server.stop();
		}
	}
}
