/*
 * Drives the post editor end to end against the test server. Each test logs in, opens the editor
 * from the main list's header dialog or from the submit entry, fills it in, presses the header's
 * right button, and then reads back the newest article the server stored. The static helpers
 * publish, pick and send are steps the tests share. newest and last read the server's articles
 * list, where the final entry is the one just posted. The assertions depend on the seeded data,
 * such as user u1, clip ids and tags.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12, J13: a post or a submission written in the editor reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends TestSupport {

	/** The clip's publish action, from the main list's header. */
	static PostNewActivity publish(Activity main) throws Exception {
		// Two taps are needed: the header's action entry opens a dialog, and the publish entry is
		// then taken from whichever dialog was shown last.
		tap(main.getWindow().getDecorView(), "操作");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布");
		// The editor is built from the intent main started most recently, so a second call opens a
		// fresh editor rather than reusing the first one.
		return open(next(main));
	}

	/** Adds a picture as the camera hands it back. */
	static void pick(Activity editor) throws Exception {
		editor.findViewById(R.id.btn_add_img).performClick();
		choose("拍照");
		// The camera result carries a 40x30 bitmap in the "data" extra and answers the request the
		// editor has just started. The add click and the choice must therefore come first, or
		// there is no started request to answer.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	static String send(Activity editor) throws Exception {
		editor.findViewById(R.id.btn_header_right_0).performClick();
		// Sending runs as background work, so the wait lets it finish and the toast read next is
		// this send's outcome.
		idle(1000);
		return ShadowToast.getTextOfLatestToast();
	}

	JsonNode newest() {
		// The last element is the most recently added article. With no articles, get(-1) fails.
		return server.list("articles").get(server.list("articles").size() - 1);
	}

	/** The newest article: clip|title|text|images|contact. */
	String last() {
		// The five fields are joined with "|". A missing title or contact name reads as an empty
		// string and a missing images array counts 0, so "c_news_top|新公园开放|周末人很多|0|" means no
		// pictures and no contact.
		JsonNode a = newest();
		return a.path("clipId").asText() + "|" + a.path("title").asText() + "|" + a.path("text").asText() + "|" + a.path("images").size() + "|"
				+ a.path("contact").path("name").asText();
	}

	@Test
	public void postFromTheFeedShowsInTheCommunity() throws Exception {
		Activity main = openApp("news");
		app().getZhiyueModel().login("xiaoming", "123456");
		tap(main.getWindow().getDecorView(), "我的订阅");
		idle(600);
		PostNewActivity editor = publish(main);
		// In this clip the editor hides its title, which is why the stored title in the later
		// check is empty.
		assertEquals(View.GONE, editor.title.getVisibility());
		assertEquals("内容不能为空", send(editor));
		pick(editor);
		ViewGroup images = (ViewGroup) editor.findViewById(R.id.post_img_holder);
		// A single pick gives two children in the holder, so the holder has one more child than
		// there are pictures.
		assertEquals(2, images.getChildCount());
		// Deleting the picture's file on disk makes its upload fail. The post is then kept as a
		// draft in the FAILED state, as the next two checks show.
		assertTrue(new File(((ImageDraftImpl) images.getChildAt(0).getTag()).getPath()).delete());
		assertEquals("图片上传失败", send(editor));
		assertEquals(UploadStat.FAILED, app().getDraftManager().getDrafts().get(0).getState());
		// A second editor is opened while the failed draft stays. After this post succeeds,
		// exactly one draft is left.
		PostNewActivity second = publish(main);
		second.text.setText("周末去爬山");
		pick(second);
		assertEquals("操作成功", send(second));
		assertTrue(second.isFinishing());
		assertEquals(1, app().getDraftManager().getDrafts().size());
		// The expected value is clip c_news_bbs, an empty title, the typed text, one image and no
		// contact name.
		assertEquals("c_news_bbs||周末去爬山|1|", last());
		tap(main.getWindow().getDecorView(), "社区");
		// The community tab lists the new post with its author, a just-now time and its text.
		assertTrue(texts(open(next(main))).contains("小明 | 刚刚 | 更多 | 周末去爬山"));
	}

	@Test
	public void articleFromAClipsPublishIsStoredInTheClipUnderItsTagAndListed() throws Exception {
		Activity main = openApp("news");
		app().getZhiyueModel().login("xiaoming", "123456");
		tap(main.getWindow().getDecorView(), "国内");
		idle(600);
		PostNewActivity editor = publish(main);
		editor.title.setText("新公园开放");
		editor.text.setText("周末人很多");
		assertEquals("操作成功", send(editor));
		assertEquals("c_news_top|新公园开放|周末人很多|0|", last());
		// The article is stored under the tag of the 国内 tab that was selected when publishing.
		assertEquals("t_in", newest().path("tag").asText());
		tap(main.getWindow().getDecorView(), "操作");
		// Refreshing from the header dialog reloads the list, which then includes the new title.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刷新");
		idle(800);
		assertTrue(texts(main).contains("国内 | 国际 | 新公园开放"));
	}

	@Test
	public void aPictureTurnedByItsExifIsUploadedTurned() throws Exception {
		// Builds a 40x30 JPEG and sets its EXIF orientation to 6, which the EXIF standard defines
		// as "rotate 90 degrees clockwise to display".
		File side = new File(app().getCacheDir(), "side.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", side);
		ExifInterface exif = new ExifInterface(side.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		Activity main = openApp("news");
		app().getZhiyueModel().login("xiaoming", "123456");
		PostNewActivity editor = publish(main);
		editor.findViewById(R.id.btn_add_img).performClick();
		choose("从相册选择");
		// The gallery result hands the picture back as a file: URI set on the intent data.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(side)));
		editor.text.setText("侧拍");
		assertEquals("操作成功", send(editor));
		JsonNode file = server.state.path("files").path(newest().path("images").get(0).asText());
		// The server records the upload as 30x40, with width and height swapped from the 40x30
		// source, so the EXIF rotation was applied before upload.
		assertEquals("30x40", file.path("width").asInt() + "x" + file.path("height").asInt());
	}

	@Test
	public void submissionCarriesTheContactEdited() throws Exception {
		Activity main = openApp("news");
		app().getZhiyueModel().login("xiaoming", "123456");
		// Seeds u1's saved contact on the server so that the contact screen opens already filled
		// in.
		server.find("users", "id", "u1").putObject("contact").put("name", "小明").put("address", "幸福路1号").put("phone", "13800000001");
		tap(main.getWindow().getDecorView(), "我要投稿");
		PostNewActivity editor = open(next(main));
		editor.title.setText("小区停电");
		editor.text.setText("今晚停电");
		editor.findViewById(R.id.post_contact).performClick();
		IntentForResult toContact = shadowOf(editor).getNextStartedActivityForResult();
		TougaoContactEditActivity contact = open(toContact.intent);
		assertTrue(texts(contact).endsWith("保存 | 小明 | 幸福路1号 | 13800000001"));
		// A name of only a space counts as empty and is refused with a toast.
		contact.textName.setText(" ");
		contact.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		contact.textName.setText("王小明");
		contact.findViewById(R.id.btn_header_right_0).performClick();
		idle(600);
		// The contact screen's result code and intent are passed back by hand to the request the
		// editor started, and only then does the editor's contact line change.
		shadowOf(editor).receiveResult(toContact.intent, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
		assertEquals("联系方式：王小明 13800000001", ((TextView) editor.findViewById(R.id.post_contact)).getText().toString());
		assertEquals("操作成功", send(editor));
		// A submission has no clip, so clipId reads 0. The contact name stored is the edited one,
		// not the seeded one.
		assertEquals("0|小区停电|今晚停电|0|王小明", last());
	}
}
