package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.io.Serializable;

/** What one main list shows (it travels in the intent of MainFrameActivity). */
public class MainMeta implements Serializable {
	public String title;
	public IReLoadableMainActivity.DataType dataType;
	public CardLink.ShowType showType;
	public String clipId;
	public int sub;
	public boolean main;
	public boolean privated;
	/**
	 * Read by reload: true loads from the server, false the local copy first.
	 */
	public boolean remote;
	String tag;
	/**
	 * Filled by reload from the model when null.
	 */
	String userId;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDataType(IReLoadableMainActivity.DataType dataType) {
		this.dataType = dataType;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public void setSub(int sub) {
		this.sub = sub;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setPrivated(boolean privated) {
		this.privated = privated;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}

	/** The sub column (tag) shown, null for the whole clip. */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The key of this list's last update time. */
	public String getCurLastUpdateName() {
		// For clip 12 with no tag this is "lastUpdate_CLIP_12_null"; null parts print as "null",
		// so each type, clip and tag gets its own key.
		return "lastUpdate_" + dataType + "_" + clipId + "_" + tag;
	}
}
