/*
 * Turns each Message into a row type PersonalAdapter already knows. Its fields go into a map under
 * JSON names, and the shared object mapper builds a CommentMessage or a Message2Me from it. Both
 * the constructor and setList run this conversion. getView switches the inherited type to match
 * each row before passing the row to the parent.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message centre's rows: a comment message is a reply row (tap: reply or open the article),
 * any other message a notice row with its article's link.
 */
public class VipMessageCenterAdapter extends PersonalAdapter {

	public VipMessageCenterAdapter(LoadMoreListView listView, List<Message> messages, Activity context,
			ZhiyueScopedImageFetcher fetcher, ZhiyueApplication application, CommentReservedView commentReservedView) {
		super(listView, rows(messages), context.getLayoutInflater(), context, fetcher, application, Type.message,
				commentReservedView, new AudioPlayMap());
	}

	/** Each message as the row item that PersonalAdapter binds (its fields by their JSON names). */
	static List<Object> rows(List<Message> messages) {
		List<Object> rows = new ArrayList<Object>(messages.size());
		for (Message m : messages) {
			Map<String, Object> f = new HashMap<String, Object>();
			f.put("articleId", m.getArticleId());
			f.put("text", m.getText());
			f.put("createTime", m.getCreateTime());
			// Only the comment type becomes a reply row. Its title goes under "title", while a
			// notice's title goes under "articleTitle".
			if (m.getEnumType() == Message.MessageType.comment) {
				f.put("title", m.getTitle());
				f.put("displayName", m.getUserName());
				f.put("avatar", m.getAvatar());
				rows.add(JsonObjectMapper.getObjectMapper().convertValue(f, CommentMessage.class));
			} else {
				f.put("articleTitle", m.getTitle());
				rows.add(JsonObjectMapper.getObjectMapper().convertValue(f, Message2Me.class));
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setList(List messages) {
		super.setList(rows(messages));
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so the list only recycles a reply row into another reply row.
		return 2;
	}

	@Override
	public int getItemViewType(int i) {
		return getItem(i) instanceof CommentMessage ? 0 : 1;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		// type is inherited state, so it is set for each row right before super.getView, making
		// the row bind as a reply or as a notice.
		type = getItemViewType(i) == 0 ? Type.reply_comment : Type.message;
		return super.getView(i, view, parent);
	}
}
