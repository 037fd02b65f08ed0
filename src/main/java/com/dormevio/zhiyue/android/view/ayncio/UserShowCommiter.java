package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Commits that the user was shown something, such as the splash ad, to the server.
 */
public class UserShowCommiter {

	public interface Callback {
		void handle(Exception e, ActionMessage message);
	}

	final ZhiyueModel zhiyueModel;

	public UserShowCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** callback may be null */
	public void commitSplash(final String imageId, final Callback callback) {
		// No progress view. The commit is sent whether or not anyone listens.
		new ApiCall<ActionMessage>(null) {
			@Override
			protected ActionMessage call() throws Exception {
				// "splash" names the kind of show; imageId names what was shown.
				return zhiyueModel.getApi().commitShow("splash", imageId);
			}

			@Override
			protected void done(Exception e, ActionMessage message) {
				if (callback != null)
					callback.handle(e, message);
			}
		}.execute();
	}
}
