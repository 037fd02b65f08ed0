/*
 * Tests the draft manager's upload of each draft type against the fake server, and
 * DraftImageController, which keeps an editor's image list and the views in its strip in the same
 * order. Each test runs in the news app, logged in before it starts. send hands a draft to the
 * draft manager and waits for the callback's ActionMessage, and posted reads back the stored
 * article that message names. Local pictures are written as small JPEG files so the upload has
 * real bytes to send.
 */
package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.*;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drafts' uploads through the action of their type, and the editor's image strip. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends TestSupport {
	/**
	 * An image already on the server, referred to by id, which is stored as given rather than
	 * uploaded.
	 */
	final ImageDraftImpl remote = new ImageDraftImpl("img_b", false);

	@Before
	public void login() throws Exception {
		app().reset2App("news");
		app().getZhiyueModel().login("xiaoming", "123456");
	}

	/** A 40x30 picture on the phone. */
	static ImageDraftImpl picture(int rotate) throws Exception {
		// The file sits in the app's files directory; the draft refers to it by path, marked
		// local, with the given rotation.
		File file = File.createTempFile("pic", ".jpg", app().getFilesDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return new ImageDraftImpl(file.getPath(), rotate, true, 0, 0);
	}

	static List<ImageDraftImpl> images(ImageDraftImpl... images) {
		return new ArrayList<>(Arrays.asList(images));
	}

	static ActionMessage send(Draft draft) throws Exception {
		// A lambda can only write into an effectively final holder, so the answer goes through a
		// one-slot array and is awaited.
		final ActionMessage[] answer = new ActionMessage[1];
		app().getDraftManager().upload(draft, (d, message) -> answer[0] = message);
		await(() -> answer[0] != null);
		return answer[0];
	}

	/** The stored article: clip|title|text|images|cover|contact; an upload shows as F. */
	String posted(Draft draft) throws Exception {
		// The message of a successful send is the new article's id.
		JsonNode a = server.find("articles", "id", send(draft).getMessage());
		// Uploaded images get ids of "f" and digits on the server; replacing them with F keeps the
		// expected strings independent of the ids handed out.
		return (a.path("clipId").asText() + "|" + a.path("title").asText() + "|" + a.path("text").asText() + "|" + a.path("images") + "|"
				+ a.path("cover").asText("") + "|" + a.path("contact").path("name").asText()).replaceAll("f\\d+", "F");
	}

	@Test
	public void eachActionSendsItsImagesAsMarkupWithTheFirstAsCover() throws Exception {
		// A post goes to the bbs clip, uploads the local picture, sends the remote id unchanged
		// and sets no cover.
		assertEquals("c_news_bbs||帖子|[\"F\",\"img_b\"]||", posted(new PostDraft(1, null, "帖子", images(picture(0), remote), null, null)));
		String post = server.find("articles", "text", "帖子").get("id").asText();
		// An article keeps its clip and title, drops the local image with no path, and takes its
		// first image as the cover.
		assertEquals("c_news_sports|标题|正文|[\"img_b\",\"F\"]|img_b|", posted(new ArticleDraft(2, "正文", null, "c_news_sports", "标题", null, null,
				null, null, images(remote, new ImageDraftImpl(null, true), picture(0)))));
		server.find("users", "id", "u1").putObject("contact").put("name", "小明");
		TougaoDraft tougao = new TougaoDraft(3, "投稿正文", null, null, null);
		tougao.setTitle("投稿");
		tougao.setImages(images(picture(0), remote));
		// A contribution goes to clip 0, takes its first upload as cover, and with no contact set
		// stores none.
		assertEquals("0|投稿|投稿正文|[\"F\",\"img_b\"]|F|", posted(tougao));
		tougao = new TougaoDraft(4, "有联系人", null, null, null);
		Contact wang = new Contact("王", "", "13800000002");
		tougao.setContact(wang);
		// With a contact set, the stored name is the account's contact from the server, not the
		// draft's.
		assertEquals("0||有联系人|[]||小明", posted(tougao));
		// The extra argument, "i" plus the post's id, ties this contribution to that post: it
		// lands in the post's clip and keeps the draft's own contact.
		tougao = new TougaoDraft(5, "改写", null, null, null, "i" + post);
		tougao.setImages(images(remote));
		tougao.setContact(wang);
		assertEquals("c_news_bbs||改写|[\"img_b\"]||王", posted(tougao));
		// Confirming the post sends it to the named clip with the added image.
		ArticlePostDraft confirm = new ArticlePostDraft(6, "确认", "c_news_top", "", post, null, null);
		confirm.getImages().add(new ImageDraftImpl("img_c", false));
		assertEquals("c_news_top||确认|[\"img_c\"]||王", posted(confirm));
		// The confirmed article shows in that clip's newest page with an empty title.
		assertEquals("", app().getZhiyueModel().getClipItemManager("c_news_top").getNewRemote(null, null, null).get(0).get(0).getArticle().getTitle());
	}

	@Test
	public void aFailedImageUploadKeepsTheDraftWithItsMessage() throws Exception {
		// A deleted file and a local image with no path both fail to upload, so both sends end
		// with the image error.
		ImageDraftImpl gone = picture(0);
		new File(gone.getPath()).delete();
		PostDraft post = new PostDraft(7, null, "文字", images(new ImageDraftImpl(null, true)), null, null);
		ArticleDraft article = new ArticleDraft(8, "正文", null, "c_news_sports", "标题", null, null, null, null, images(gone));
		assertEquals("图片上传失败 图片上传失败", send(post).getMessage() + " " + send(article).getMessage());
		// Failed drafts stay in the manager in send order, marked FAILED.
		assertEquals(Arrays.asList(post, article), app().getDraftManager().getDrafts());
		assertEquals("FAILED FAILED", post.getState() + " " + article.getState());
		post.getImages().clear();
		// Without the bad image the post sends with code 0 and leaves the manager, while the
		// article stays.
		assertEquals(0, send(post).getCode());
		assertEquals(Arrays.asList(article), app().getDraftManager().getDrafts());
	}

	@Test
	public void imageStripKeepsListAndViewsInOneOrder() throws Exception {
		ZhiyueActivity host = Robolectric.buildActivity(ZhiyueActivity.class).setup().get();
		LinearLayout strip = new LinearLayout(host);
		Button add = new Button(host);
		strip.addView(add);
		// 11 is the request code that onActivityResult is later called with for the camera.
		DraftImageController images = new DraftImageController(host, app().getSystemManager(), app().createScopedImageFetcher(), strip, add, 11, 12, false);
		// With a cap of four, adding the fourth image hides the add button.
		images.setMaxImageCount(4);
		ImageDraftImpl turned = picture(90), first = new ImageDraftImpl("img_1", false), last = new ImageDraftImpl("img_2", false);
		server.state.withObjectProperty("files").putObject("img_bad").put("data", "!"); // a picture that fails to load leaves the strip
		// img_bad is given third; once loading ends it is gone and the rest keep their order.
		images.resetImageInfos(images(first, turned, new ImageDraftImpl("img_bad", false), last));
		idle(500);
		assertOrder(images, strip, first, turned, last);
		// The picture with rotation 90 is shown turned, taller than wide, though its file is 40 by
		// 30.
		Bitmap shown = ((BitmapDrawable) ((ImageView) strip.getChildAt(1)).getDrawable()).getBitmap();
		assertTrue(shown.getHeight() > shown.getWidth());
		add.performClick();
		// Taking a photo returns a bitmap in the result's "data" extra, which is appended as the
		// fourth image.
		choose("拍照");
		images.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		ImageDraftImpl picked = images.getImageInfos().get(3);
		assertOrder(images, strip, first, turned, last, picked);
		assertEquals(View.INVISIBLE, add.getVisibility());
		// Tapping an image and choosing delete removes it from both list and strip and shows the
		// add button again.
		strip.getChildAt(1).performClick();
		choose("删除");
		assertOrder(images, strip, first, last, picked);
		assertEquals(View.VISIBLE, add.getVisibility());
	}

	/** The strip shows the images in the list's order, then the add button. */
	static void assertOrder(DraftImageController images, LinearLayout strip, ImageDraftImpl... expected) {
		// Each image view is tagged with its draft and sits in list order, with one more child,
		// the add button, after them.
		assertEquals(Arrays.asList(expected), images.getImageInfos());
		for (int i = 0; i < expected.length; i++)
			assertSame(expected[i], strip.getChildAt(i).getTag());
		assertEquals(expected.length + 1, strip.getChildCount());
	}
}
