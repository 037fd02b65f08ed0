/*
 * Shows the apps the server lists, as the home of the default app. onCreate resets the current app
 * to the default, then fetches the app list on a background task. On failure, the empty view gets
 * the failure text and a notice is shown. On success, the list gets an adapter that shows each app
 * by name. A tap starts the splash screen of the tapped app by its id. onPostCreate opens notices
 * through a MenuAction given request codes 601 to 607, and onResume resets to the default app each
 * time the screen comes back to the front.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.Arrays;

/** The app square (the default app): the apps the server holds; a tap opens the app. */
public class AppSquareActivity extends FrameActivity {
	/**
	 * The notice actions use REQUEST_BASE plus one to seven, that is 601 to 607.
	 */
	static final int REQUEST_BASE = 600;

	ListView listView;
	TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_square);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Reset before the app name is read for the header.
		application.reset2DefaultAppId();
		((TextView) findViewById(R.id.header_title)).setText(application.getAppChName());
		listView = (ListView) findViewById(R.id.app_list);
		emptyView = (TextView) findViewById(R.id.app_list_empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BuildParam app = (BuildParam) parent.getItemAtPosition(position);
				SquareSplashActivityFactory.start(AppSquareActivity.this, app.getAppId());
			}
		});
		new AsyncTask<Void, Void, BuildParam[]>() {
			// Set by doInBackground and read later in onPostExecute to add the message to the
			// notice.
			Exception error;

			@Override
			protected BuildParam[] doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().getApi().getApps();
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(BuildParam[] apps) {
				if (apps == null) {
					// The empty view's text is set on both paths because, with no adapter set yet,
					// the empty view is what the list shows.
					emptyView.setText(R.string.square_load_failed);
					notice(getString(R.string.square_load_failed) + (error == null ? "" : ": " + error.getMessage()));
					return;
				}
				emptyView.setText(R.string.square_empty);
				// Arrays.asList gives a fixed-size list, so the adapter must only read it; an add
				// or remove would throw.
				listView.setAdapter(new ArrayAdapter<BuildParam>(AppSquareActivity.this, R.layout.app_square_item, R.id.text, Arrays.asList(apps)) {
					@Override
					public View getView(int position, View convertView, android.view.ViewGroup parent) {
						// super.getView fills the text from BuildParam's toString(), which is then
						// replaced with the name.
						View v = super.getView(position, convertView, parent);
						((TextView) v.findViewById(R.id.text)).setText(getItem(position).getName());
						return v;
					}
				});
			}
		}.execute();
	}

	/** A notice to the square's own app (its chats, its member's messages). */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		MainActivityFactory.openNotice(this, new MenuAction(this, new Reloader(this), REQUEST_BASE + 1, REQUEST_BASE + 2,
				REQUEST_BASE + 3, REQUEST_BASE + 4, REQUEST_BASE + 5, REQUEST_BASE + 6, REQUEST_BASE + 7));
	}

	/** Back from a sub app: the square's own app is the current one again. */
	@Override
	protected void onResume() {
		((ZhiyueApplication) getApplication()).reset2DefaultAppId();
		super.onResume();
	}
}
