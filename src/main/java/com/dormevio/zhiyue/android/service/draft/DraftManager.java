package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Keeps the app's drafts, stored in one local file, and uploads each through the DraftAction of
 * its DraftType. A draft is kept (as UPLOADING, then FAILED) until its upload succeeds, so a
 * failed one can be sent again.
 */
public class DraftManager {

	public interface Callback {
		/** On the main thread; message is never null, code 0 is success. */
		void handle(Draft draft, ActionMessage message);
	}

	/** the draft class of each DraftType, in its order */
	static final Class<?>[] CLASSES = { PostDraft.class, TougaoDraft.class, ArticleDraft.class, ArticlePostDraft.class };

	final EnumMap<DraftType, DraftAction<ActionMessage>> actions = new EnumMap<DraftType, DraftAction<ActionMessage>>(DraftType.class);
	final List<Draft> drafts = new ArrayList<Draft>();
	final File file;

	public DraftManager(AppContext appContext) {
		ZhiyueModel zhiyueModel = appContext.getZhiyueModel();
		actions.put(DraftType.post, new PostActionImpl(zhiyueModel));
		actions.put(DraftType.tougao, new TougaoActionImpl(zhiyueModel));
		actions.put(DraftType.article, new ArticleActionIml(zhiyueModel));
		actions.put(DraftType.articlePost, new ArticlePostActionIml(zhiyueModel));
		// One file per app id, so the drafts of different apps do not mix.
		file = new File(appContext.getApplication().getFilesDir(), "drafts_" + appContext.getAppId() + ".json");
		load();
	}

	public synchronized List<Draft> getDrafts() {
		// A copy, so a caller can iterate while an upload adds or removes drafts.
		return new ArrayList<Draft>(drafts);
	}

	/** Stores the draft (replacing one of the same type and time) and uploads it in the background. */
	public void upload(final Draft draft, final Callback callback) {
		// Stored before the upload starts, so an upload cut off by the app's end is still on file
		// and loads as FAILED.
		keep(draft, UploadStat.UPLOADING);
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				ActionMessage message = actions.get(draft.type()).upload(draft);
				if (message == null)
					message = new ActionMessage(1, "发布失败");
				// Only code 0 removes the draft; any other code keeps it on file as FAILED for a
				// later retry.
				if (message.getCode() == 0)
					remove(draft);
				else
					keep(draft, UploadStat.FAILED);
				return message;
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				if (callback != null)
					callback.handle(draft, message);
			}
		}.execute();
	}

	/**
	 * Synchronized because it runs on the caller's thread and on the upload's background thread.
	 */
	synchronized void keep(Draft draft, UploadStat state) {
		draft.setState(state);
		int i = indexOf(draft);
		if (i < 0)
			drafts.add(draft);
		else
			drafts.set(i, draft);
		store();
	}

	synchronized void remove(Draft draft) {
		int i = indexOf(draft);
		if (i >= 0) {
			drafts.remove(i);
			store();
		}
	}

	/**
	 * A draft is identified by type and post time: two drafts of one type with the same time
	 * replace each other.
	 */
	private int indexOf(Draft draft) {
		for (int i = 0; i < drafts.size(); i++)
			if (drafts.get(i).type() == draft.type() && drafts.get(i).getPostTime() == draft.getPostTime())
				return i;
		return -1;
	}

	/** The file holds [{"type": DraftType name, "draft": {...}}, ...]. */
	private void store() {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		ArrayNode list = mapper.createArrayNode();
		for (Draft d : drafts)
			list.addObject().put("type", d.type().name()).set("draft", mapper.valueToTree(d));
		try {
			// A write error is only printed; the drafts in memory stay as they are.
			mapper.writeValue(file, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void load() {
		if (!file.exists())
			return;
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		try {
			for (JsonNode n : mapper.readTree(file)) {
				// Reading stops at the first entry that fails; drafts read before it are kept.
				Draft d = (Draft) mapper.treeToValue(n.get("draft"), CLASSES[DraftType.valueOf(n.get("type").asText()).ordinal()]);
				// An upload cut off by the app's end counts as failed.
				if (d.getState() == UploadStat.UPLOADING)
					d.setState(UploadStat.FAILED);
				drafts.add(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
