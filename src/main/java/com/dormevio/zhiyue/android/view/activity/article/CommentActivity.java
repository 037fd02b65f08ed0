package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The comments of an article: the ones the caller knows at once, then the server's list; a new
 * comment is posted to the server and answered to the caller as COMMENTED with the new list and
 * count.
 */
public class CommentActivity extends FrameActivity {
	public static final String COMMENT_COUNT = "commentCount";
	public static final String SHOW_INPUT = "showInput";

	String articleId;
	int commentCount;
	final List<ArticleComment> comments = new ArrayList<ArticleComment>();
	ArrayAdapter<ArticleComment> adapter;
	ZhiyueModel zhiyueModel;
	EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.content_comments);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		Intent intent = getIntent();
		articleId = intent.getStringExtra(ArticleActivityFrame.ARTICLE_ID);
		commentCount = intent.getIntExtra(COMMENT_COUNT, 0);
		try {
			List<ArticleComment> given = JsonParser.getArrayEx(intent.getStringExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST), ArticleComment.class);
			if (given != null)
				comments.addAll(given);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new ArrayAdapter<ArticleComment>(this, android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ArticleComment comment = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(comment.getText());
				((TextView) view.findViewById(android.R.id.text2)).setText(comment.getCreaterName() + "  " + DateUtils.friendDate(comment.getCreateTime()));
				return view;
			}
		};
		((ListView) findViewById(R.id.msg_list)).setAdapter(adapter);
		input = (EditText) findViewById(R.id.comment_text);
		if (intent.getBooleanExtra(SHOW_INPUT, false))
			input.requestFocus();
		load();
	}

	private void load() {
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		new ApiCall<ArticleComment[]>(null) {
			@Override
			protected ArticleComment[] call() throws Exception {
				return zhiyueModel.getApi().getComments(articleId);
			}

			@Override
			protected void done(Exception e, ArticleComment[] result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (result != null) {
					comments.clear();
					comments.addAll(Arrays.asList(result));
					adapter.notifyDataSetChanged();
				} else if (e != null)
					notice(R.string.content_load_failed);
			}
		}.execute();
	}

	/** The send button (android:onClick). */
	public void onSendClick(View v) {
		final String text = input.getText().toString();
		if (StringUtils.isBlank(text)) {
			notice(R.string.content_empty_text);
			return;
		}
		v.setEnabled(false);
		final View send = v;
		new ApiCall<ArticleComment>(null) {
			@Override
			protected ArticleComment call() throws Exception {
				return zhiyueModel.getApi().postComment(articleId, text);
			}

			@Override
			protected void done(Exception e, ArticleComment comment) {
				send.setEnabled(true);
				if (comment == null) {
					notice(R.string.content_post_failed);
					return;
				}
				input.setText("");
				comments.add(comment);
				adapter.notifyDataSetChanged();
				commentCount++;
				Intent data = new Intent();
				data.putExtra(COMMENT_COUNT, commentCount);
				try {
					data.putExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST, JsonWriter.writeValue(comments));
				} catch (JsonFormaterException ex) {
					ex.printStackTrace();
				}
				setResult(ArticleActivityFrame.COMMENTED, data);
			}
		}.execute();
	}
}
