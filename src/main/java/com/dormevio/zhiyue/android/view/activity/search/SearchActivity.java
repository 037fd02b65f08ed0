/*
 * Searches articles for the trimmed words when the right header button is pressed, lists their
 * titles, and opens the article that is tapped. The articles list and the adapter's titles are
 * cleared and refilled together, in the same order, after each successful search, so a row's
 * position indexes its article directly.
 */
package com.dormevio.zhiyue.android.view.activity.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ApiCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the app's articles for the words typed; the rows are the main list's, a tap opens the
 * article.
 */
public class SearchActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	final List<Article> articles = new ArrayList<Article>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initHeader2BtnSP(R.string.search, R.drawable.ico_arrowleft, R.string.search);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter = new ArrayAdapter<String>(this, R.layout.main_card_item, R.id.text));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = articles.get(position);
				// The flags come from the article's numeric fields: likeable, href and commentable
				// only when the field is exactly 1, shareable whenever share is not 0.
				ArticleActivityFactory.start(SearchActivity.this, article.getTitle(), new CardMetaAtom(article.getItemId(), article, null),
						article.getLikeAble() == 1, article.getShare() != 0, article.getHref() == 1, article.getCmtAble() == 1, true, article.getAction());
			}
		});
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		final String words = ((EditText) findViewById(R.id.text)).getText().toString().trim();
		// If the text is empty after trimming, a notice is shown and no request is sent.
		if (words.isEmpty()) {
			notice(R.string.search_empty);
			return;
		}
		new ApiCall<ClipItemPage>(findViewById(R.id.header_progress)) {
			@Override
			protected ClipItemPage call() throws Exception {
				return ((ZhiyueApplication) getApplication()).getZhiyueModel().getApi().searchArticles(words);
			}

			@Override
			protected void done(Exception e, ClipItemPage page) {
				// A null page keeps the previous results on screen and only shows the failure
				// notice.
				if (page == null) {
					notice(R.string.action_fail);
					return;
				}
				// Refilled in step with the adapter below so that positions keep matching.
				articles.clear();
				articles.addAll(page.getArticles());
				adapter.clear();
				for (Article article : articles)
					adapter.add(article.getTitle());
			}
		}.start();
	}
}
