/*
 * Splash screen that opens one app from the square, chosen by the app id carried in the launching
 * intent. onCreate switches the shared application to that app, and init then runs tryEnter.
 * tryEnter finishes at once when locally cached build parameters and clips are enough; otherwise
 * it starts a SplashInitTask that loads build parameters remote-first, falls back to local data
 * when startup fails, and then either reports failure or goes on to the watermark and VIP logic.
 * setDelayFinishSplash starts alongside the task and arms a three-second timeout that ends the
 * splash. All steps read and write state through the application field and its model.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.SplashActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;

import java.util.ArrayList;

/**
 * 广场 SplashActivity
 */
public class SquareSplashActivity extends SplashActivityBase {

    private static final String TAG = "SquareSplashActivity";

    SplashInitTask splashInitTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String appId = SquareSplashActivityFactory.getAppId(getIntent());
        // With a blank app id the activity finishes first, so the base skips its splash setup.
        if (StringUtils.isBlank(appId)) {
            finish();
        } else {
            // The application field is assigned and switched to the requested app before
            // super.onCreate runs, so it is set for everything that follows.
            application = (ZhiyueApplication) getApplication();
            application.reset2App(appId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDownImpl(int keyCode, KeyEvent event) {
        // Only the down event of the back key closes the splash and is consumed; every other key
        // returns false and is left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void setDelayFinishSplash() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread: when a local build parameter exists, the app clips are
                // reloaded from local storage into the model. Exceptions are printed and
                // swallowed, so onPostExecute still runs and decides from whatever the model
                // holds.
                try {
                    BuildParam buildParam = application.getZhiyueModel().getLocalBuildParam();
                    if (buildParam != null) {
                        application.getZhiyueModel().queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(), application.isFixNav());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                ClipMetaList appClips = application.getZhiyueModel().getAppClips();
                BuildParam buildParam = application.getZhiyueModel().getBuildParam();
                if (appClips != null && buildParam != null) {
                    // The Handler is created in onPostExecute, which runs on the main thread, so
                    // the delayed runnable also runs there and can finish the activity.
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // a member app without a user waits at its login gate
                            if (application.isVipSystem() && application.getZhiyueModel().getUser() == null)
                                return;
                            // The timeout is recorded as an event before the splash is finished
                            // with the timeout mask.
                            ZhiyueEventTrace.startException(getActivity(), "splash time out");
                            SquareSplashActivity.this
                                    .finish(FINISH_MASK_APPSTARTUP_TIMEOUT);
                        }
                    }, 3 * 1000);
                }
            }
        }.execute();
    }

    @Override
    protected void init() {
        super.init();
        // Entering happens directly after the base initialisation, with no user action needed.
        tryEnter();
    }

    @Override
    protected void tryEnter() {
        Log.d(TAG, "tryEnter");
        // Hint, watermark and login button are hidden and a loading view is shown while data is
        // checked or fetched.
        findViewById(R.id.hint).setVisibility(View.GONE);
        findViewById(R.id.watermark).setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        showLoading();
        {
            try {
                BuildParam buildParam = application.getZhiyueModel().getLocalBuildParam();
                if (buildParam != null) {
                    ClipMetaList clipMetaList = application.getZhiyueModel().queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(), application.isFixNav());
                    if (clipMetaList != null) {
                        // dataNeed becomes true only for MEDIA or VIP apps with FIX navigation
                        // whose fixed clip list is null or empty. For example, a MEDIA app with
                        // FIX navigation and no fixed clips falls through to the network task,
                        // while any other app with local clips finishes directly.
                        boolean dataNeed = false;
                        switch (application.getAppType()) {
                            case MEDIA:
                            case VIP:
                                switch (application.getNavType()) {
                                    case FIX:
                                        ArrayList<ClipMeta> fixClip = clipMetaList.getFixClip();
                                        if (fixClip == null || fixClip.size() == 0) {
                                            dataNeed = true;
                                        }
                                        break;
                                }
                                break;
                        }
                        if (!dataNeed) {
                            finish(FINISH_MASK_FINISH_DIRECT);
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // The null check makes sure the init task and the timeout are started at most once, even
        // if tryEnter runs again.
        if (splashInitTask == null) {
            splashInitTask = new SplashInitTask(getActivity(), application).setCallback(new SplashInitTask.Callback() {
                @Override
                public void handle(SplashInitTask.Result result) {
                    BuildParam buildParam = application.getZhiyueModel().getBuildParam();
                    ClipMetaList appClips = application.getZhiyueModel().getAppClips();
                    // After startup, both the build parameter and the app clips must be in the
                    // model; if either is missing, the user sees a load-failure notice and the
                    // splash closes.
                    if (buildParam == null || appClips == null) {
                        hideLoading();
                        notice("加载数据失败");
                        finish();
                    } else {
                        initWatermark();
                        checkVipLogic();
                    }
                }

                @Override
                public void doInBackgroundOnStartupFailed() {
                    try {
                        // Fallback after a failed startup: local clips are loaded synchronously
                        // and the local build parameter is read, so handle can still find data in
                        // the model.
                        new LocalAppClipLoader(application).syncLoad();
                        application.getZhiyueModel().getLocalBuildParam();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void doInBackgroundBeforeAppStartup() {
                    try {
                        // Before startup, the build parameter is loaded from the remote source
                        // first. Errors are only printed, and handle later checks the result.
                        application.getZhiyueModel().loadBuildParam(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void doInBackgroundOnStartupSuccess() {
                }
            });

            splashInitTask.execute();
            // The timeout is armed right after the task starts, so a slow startup still ends after
            // about three seconds once data is present.
            setDelayFinishSplash();
        }
    }

    @Override
    protected boolean isSubMain() {
        return true;
    }

    private static String getBackgroundImageUrl(BuildParam bp) {
        // The splash image is preferred; the cover5 image is used only when the splash is null.
        return ZhiyueUrl.genImageUrl0(bp.getSplash() == null ? bp.getCover5() : bp.getSplash());
    }

}
