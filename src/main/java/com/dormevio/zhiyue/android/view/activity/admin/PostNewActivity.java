package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The post editor: text and images of a draft, plus a title and the contact for a submission
 * (tougao), a title for an article to a clip, or a title and the clip for an admin's confirm of a
 * post (articlePost). Sending hands
 * the draft to DraftManager, which keeps it until the server took it.
 */
public class PostNewActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	static final String DRAFT_TYPE = "draftType", DRAFT = "draft";
	static final int TAKE_PICTURE = 11, PEEK_PICTURE = 12, EDIT_CONTACT = 13;

	Draft draft;
	DraftImageController imageController;
	EditText title, text;
	Spinner clips;
	final List<ClipMeta> clipList = new ArrayList<ClipMeta>();

	public static Intent buildIntent(Context context, Class<?> screen, Draft draft) throws JsonFormaterException {
		Intent intent = new Intent(context, screen);
		intent.putExtra(DRAFT_TYPE, draft.type().name());
		intent.putExtra(DRAFT, JsonWriter.writeValue(draft));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_new);
		initHeader2BtnSP(R.string.content_post, R.drawable.ico_arrowleft, R.string.btn_post);
		initSlidingMenu(false);
		Bundle in = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		try {
			DraftType type = DraftType.valueOf(in.getString(DRAFT_TYPE));
			Class<? extends Draft> draftClass = type == DraftType.tougao ? TougaoDraft.class
					: type == DraftType.articlePost ? ArticlePostDraft.class : type == DraftType.article ? ArticleDraft.class : PostDraft.class;
			draft = JsonParser.getValueEx(in.getString(DRAFT), draftClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (draft == null) {
			notice(R.string.content_draft_failed);
			finish();
			return;
		}
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		title = (EditText) findViewById(R.id.post_title);
		text = (EditText) findViewById(R.id.text);
		clips = (Spinner) findViewById(R.id.post_clip);
		text.setText(draft.getPostText());
		imageController = new DraftImageController(this, app.getSystemManager(), app.createScopedImageFetcher(),
				(LinearLayout) findViewById(R.id.post_img_holder), findViewById(R.id.btn_add_img), TAKE_PICTURE, PEEK_PICTURE, false);
		DraftType type = draft.type();
		title.setVisibility(type == DraftType.post ? View.GONE : View.VISIBLE);
		findViewById(R.id.post_contact).setVisibility(type == DraftType.tougao ? View.VISIBLE : View.GONE);
		clips.setVisibility(type == DraftType.articlePost ? View.VISIBLE : View.GONE);
		if (type == DraftType.tougao) {
			TougaoDraft tougao = (TougaoDraft) draft;
			title.setText(tougao.getTitle());
			showContact(tougao.getContact());
			imageController.resetImageInfos(tougao.getImages());
		} else if (type == DraftType.articlePost) {
			ArticlePostDraft articlePost = (ArticlePostDraft) draft;
			title.setText(articlePost.getTitle());
			// its images are the post's, already on the server: they can be dropped, not added
			imageController.setMaxImageCount(0);
			imageController.resetImageInfos(articlePost.getImages());
			initClips(articlePost.getClipId());
		} else if (type == DraftType.article) {
			title.setText(((ArticleDraft) draft).getTitle());
			imageController.resetImageInfos(((ArticleDraft) draft).getImages());
		} else {
			imageController.resetImageInfos(((PostDraft) draft).getImages());
		}
	}

	/** The article clips of the app to confirm the post into. */
	private void initClips(String clipId) {
		ClipMetaList appClips = ((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips();
		List<String> names = new ArrayList<String>();
		if (appClips != null)
			for (ClipMeta clip : appClips.getClips())
				if (clip.getColumnType() == ClipMeta.ColumnType.normal) {
					clipList.add(clip);
					names.add(clip.getName());
				}
		clips.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		for (int i = 0; i < clipList.size(); i++)
			if (clipList.get(i).getId().equals(clipId))
				clips.setSelection(i);
	}

	private void showContact(Contact contact) {
		((TextView) findViewById(R.id.post_contact)).setText(contact == null || StringUtils.isBlank(contact.getName())
				? getString(R.string.content_contact) : getString(R.string.content_contact) + getString(R.string.char_colon)
						+ contact.getName() + " " + contact.getPhone());
	}

	/** The contact row (android:onClick). */
	public void onContactClick(View v) {
		Contact contact = ((TougaoDraft) draft).getContact();
		TougaoContactEditActivity.start(this, contact != null, EDIT_CONTACT);
	}

	/** Copies what the editor shows into the draft. */
	private void fillDraft() {
		draft.setPostText(text.getText().toString());
		if (draft instanceof PostDraft) {
			((PostDraft) draft).setImages(imageController.getImageInfos());
		} else if (draft instanceof TougaoDraft) {
			((TougaoDraft) draft).setTitle(title.getText().toString());
			((TougaoDraft) draft).setImages(imageController.getImageInfos());
		} else if (draft instanceof ArticleDraft) {
			((ArticleDraft) draft).setTitle(title.getText().toString());
			((ArticleDraft) draft).setImages(imageController.getImageInfos());
		} else if (draft instanceof ArticlePostDraft) {
			((ArticlePostDraft) draft).setTitle(title.getText().toString());
			int selected = clips.getSelectedItemPosition();
			((ArticlePostDraft) draft).setClipId(selected >= 0 && selected < clipList.size() ? clipList.get(selected).getId() : null);
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		fillDraft();
		if (StringUtils.isBlank(draft.getPostText()) && imageController.isEmpty()) {
			notice(R.string.content_empty_text);
			return;
		}
		if (draft instanceof ArticlePostDraft && ((ArticlePostDraft) draft).getClipId() == null) {
			notice(R.string.content_select_clip);
			return;
		}
		v.setEnabled(false);
		final View send = v;
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		((ZhiyueApplication) getApplication()).getDraftManager().upload(draft, new DraftManager.Callback() {
			@Override
			public void handle(Draft draft, ActionMessage message) {
				send.setEnabled(true);
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (message.getCode() == 0) {
					notice(R.string.action_success);
					setResult(RESULT_OK);
					finish();
				} else {
					notice(StringUtils.isBlank(message.getMessage()) ? getString(R.string.action_fail) : message.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_CONTACT) {
			if (resultCode == RESULT_OK && data != null) {
				Contact contact = TougaoContactEditActivity.getNeedContactForResult(data) ? new Contact(
						TougaoContactEditActivity.getContactNameForResult(data), TougaoContactEditActivity.getContactAddressForResult(data),
						TougaoContactEditActivity.getContactTelForResult(data)) : null;
				((TougaoDraft) draft).setContact(contact);
				showContact(contact);
			}
		} else {
			imageController.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fillDraft();
		outState.putString(DRAFT_TYPE, draft.type().name());
		try {
			outState.putString(DRAFT, JsonWriter.writeValue(draft));
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
	}
}
