/*
 * Runs the launch screen: it picks the next screen, shows a stored splash ad first if one exists,
 * and opens the main activity once the required finish bits have arrived. onCreate sets up the app
 * and push, and may jump straight to main when a notice or draft launch finds a local user and
 * local clips; otherwise it calls init and showAd. Subclasses decide when to call tryEnter,
 * checkVipLogic or asyncResDownload. Each finish source, such as the ad result, VIP login or the
 * direct path, ORs its bit into finishMask, and finish(int) decides whether the mask is complete.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 启动逻辑
 * 计算要开启哪个activity,如果有广告，先切广告画面，广告消失时开启指定activity
 *
 */
public abstract class SplashActivityBase extends FrameActivityBase {

    private static final String TAG = "SplashActivityBase";

    /**
     * Request codes that onActivityResult uses to tell a VIP login result from the splash ad
     * closing.
     */
    protected static final int REQUEST_CODE_LOGIN = 1;
    protected static final int REQUEST_CODE_AD = 2;

    protected ZhiyueApplication application;
    protected Bitmap backGround = null;
    protected boolean loading = false;

    protected ZhiyueScopedImageFetcher imageFetcher;
    protected View loginButton;

    /**
     * 在闪屏的时候直接处理finish的情况，不等待其他结束条件
     */
    protected int FINISH_MASK_FINISH_DIRECT = 3;
    /**
     * The timeout, startup and login masks all use bit value 1, so any of them sets the same bit;
     * the ad mask is bit value 2, and the direct value 3 is both bits at once.
     */
    protected int FINISH_MASK_APPSTARTUP_TIMEOUT = 1;
    protected int FINISH_MASK_APPSTARTUP_FINISHED = 1;
    protected int FINISH_MASK_LOGIN_FINISHED = 1;
    /**
     * 广告展示结束后
     */
    protected int FINISH_MASK_SHOWAD_FINISHED = 2;

    /**
     * Collects bits from every finish(int) call; no shown code clears it.
     */
    int finishMask = 0;

    /**
     * Called when the VIP check passes or is skipped, and when login returns result code 2.
     */
    protected abstract void tryEnter();

    protected abstract boolean isSubMain();

    public abstract boolean onKeyDownImpl(int keyCode, KeyEvent event);

    protected abstract void setDelayFinishSplash();

    /**
     * Opens the main screen only if ActivityManager's containAndRemove returns true for this
     * splash. It passes on any notice JSON, notice tag and draft from the launch intent and fades
     * between the two screens.
     */
    protected void enterMainImpl() {
        if (!ActivityManager.getInstance().containAndRemove(SplashActivityBase.this)) {
            return;
        }

        String noticeJson = getNoticeJson();
        String draft = getDraft();
        String noticeTag = getNoticeTag();
        MainActivityFactory.supperStart(getActivity(), application, noticeJson, noticeTag, draft);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * With a stored ad, main opens only once the mask reaches 3. Example: login gives finish(1),
     * so the mask is 1 and the splash waits; the ad closes with finish(2), the mask becomes 3, and
     * main opens. With no stored ad, any call enters at once.
     */
    public void finish(int mask) {
        finishMask |= mask;

        // 当前保存的广告，第一次打开的时候是没有的
        String splash = application.getAppContext().getUserSettings().getStoredSplashName();
        // The stored splash name is read on every call, so clearing it in settings changes which
        // branch later calls take.
        if (StringUtils.isNotBlank(splash)) { // 有广告的时候，广告播放完了以后才会开启别的activity
            if (finishMask == FINISH_MASK_FINISH_DIRECT) {
                enterMainImpl();
                finish();
            }
        }
        else { // 没有广告的时候，直接就进入到其他的activity
            enterMainImpl();
            finish();
        }
    }

    /**
     * Hook for background resource fetching; here it only refreshes the splash ad.
     */
    protected void asyncResDownload() {
        downloadSplash();
    }

    protected String getNoticeTag() {
        return SplashActivityFactory.getNoticeType(getIntent());
    }

    protected String getNoticeJson() {
        return SplashActivityFactory.getNoticeJson(getIntent());
    }

    protected String getDraft() {
        return SplashActivityFactory.getDraft(getIntent());
    }

    /**
     * The local view named loading hides the boolean field; the field is set first. The loading
     * view fades in after a 10 ms offset.
     */
    protected void showLoading() {
        loading = true;

        View loading = ViewUtils.getLoadingField(this);
        loading.setVisibility(View.VISIBLE);

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setStartOffset(10);
        loading.startAnimation(fadeIn);
    }

    protected void hideLoading() {
        loading = false;
        ViewUtils.hideLoadingField(this);
    }

    /**
     * Creates the image fetcher that downloadSplash, onResume and onPause use, so it has to run
     * before them.
     */
    protected void init() {
        imageFetcher = application.createScopedImageFetcher();
        loginButton = findViewById(R.id.btn_login);
    }

    /**
     * Caches the server's current splash image on local storage and saves its name, size and show
     * time. A later launch's showAd then reads that saved info.
     */
    protected void downloadSplash() {
        final AppResource appResource = application.getZhiyueModel().getAppResource();
        if (appResource != null) {
            final String splash = appResource.getSplash();
            if (StringUtils.isBlank(splash)) {// 空的情况，另外设置一个值为默认值
                // A blank name makes showAd skip the ad on later launches; 640, 1136 and 4 match
                // SplashAdActivity's default width, height and seconds.
                application.getAppContext().getUserSettings().setSplashStoreInfo("", 640, 1136, 4);
            } else {

                // Sizes the request to the screen width. SplashAdActivity repeats the same
                // computation, so it builds the same URL and can find the file cached here.
                ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(appResource.getSplashWidth(), appResource.getSplashHeight(),
                        application.getSystemManager().getDisplayMetrics().widthPixels);


                String url = ZhiyueUrl.genImageUrl0(splash, drawInfo.imageWidth, drawInfo.imageHeight);

                imageFetcher.loadImageToLocal(url, new ImageWorker.Download2LocalCallback() {

                    @Override
                    public void handle(boolean isSuccess, String url, File fileTobeLoaded) {
                        // The settings are written only after a successful download, so a stored
                        // name always points at an image that was saved locally.
                        if (isSuccess) {
                            application.getAppContext().getUserSettings()
                                    .setSplashStoreInfo(appResource.getSplash(), appResource.getSplashWidth(),
                                            appResource.getSplashHeight(), appResource.getSplashTime());
                        } else {
                            imageFetcher.loadImageToLocal(url, this);
                        }
                    }
                });

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to the subclass.
        return onKeyDownImpl(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass already began finishing, nothing else is set up.
        if (isFinishing())
            return;

        setContentView(R.layout.splash);

        application = (ZhiyueApplication) getApplication(); // 初始化一个application
        application.initPush(); // 配置消息的东西

        String noticeJson = getNoticeJson(); // 通知的内容
        String draft = getDraft();
        // Notice or draft launches try a fast path that uses only local data (ExcuteType.LOCAL),
        // without waiting on the network.
        if (StringUtils.isNotBlank(draft) || StringUtils.isNotBlank(noticeJson)) {
            try {
                // 由通知或草稿启动时，若本地已有用户和内容数据，直接进入主界面
                ZhiyueModel zhiyueModel = application.getZhiyueModel();
                zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(), application.isFixNav());
                // A user object and a user ID are both required; then clips are loaded locally if
                // not yet in memory.
                if (zhiyueModel.getUser() != null && zhiyueModel.getUserId() != null) { // user登录了
                    if (zhiyueModel.getAppClips() == null) {
                        zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(), application.isFixNav()); // 查询出云发布的全部信息
                    }
                    if (zhiyueModel.getAppClips() != null) { // 云发布的信息不为null就直接执行finish
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 取消notification里的全部信息
                        // Notifications and the stored notice history are cleared before leaving,
                        // because this launch is already handling the notice.
                        manager.cancelAll();

                        // 清空本地化的notification的历史信息
                        application.getNoticeServiceImpl().clearHistory();

                        // Sets both bits at once, so main opens right away even when an ad is
                        // stored. The return skips init and showAd.
                        finish(FINISH_MASK_FINISH_DIRECT);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        else {
            // The start event is logged only for ordinary launches, not for notice or draft
            // launches.
            application.getZhiyueModel().log(LoggerProvider.Type.app, LoggerProvider.Action.start, null, null, null);
        }

        // Reached by ordinary launches and by notice or draft launches that lack a local user or
        // clips.
        init();
        showAd();
    }

    /**
     * 如果有广告，展现广告，然后结束
     */
    protected void showAd() {
        final String splash = application.getAppContext().getUserSettings().getStoredSplashName();
        // With no stored ad, nothing is posted, and bit 2 then comes only from other finish calls.
        if (StringUtils.isNotBlank(splash)) {
            // Starts the ad activity 1000 ms after onCreate. The size and time are read inside the
            // runnable, so they are the values stored at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int splashTime = application.getAppContext().getUserSettings().getStoredSplashTime(); // 展示的秒数
                    int splashWidth = application.getAppContext().getUserSettings().getStoredSplashWidth(); // 图片的宽度
                    int splashHeight = application.getAppContext().getUserSettings().getStoredSplashHeight(); // 图片的高度
                    SplashAdActivity.startForResult(getActivity(), splash, splashWidth, splashHeight, splashTime, REQUEST_CODE_AD);
                }
            }, 1000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked for the ad; any result code from SplashAdActivity sets
        // bit 2.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                switch (resultCode) {
                    // LOGIN_OK counts as bit 1 of the finish mask, and 2 retries entry.
                    // Other codes leave the splash waiting.
                    case VipLoginActivity.LOGIN_OK:
                        finish(FINISH_MASK_LOGIN_FINISHED);
                        break;
                    case 2:
                        tryEnter();
                        break;
                    default:
                        break;
                }
                break;
            case REQUEST_CODE_AD:
                finish(FINISH_MASK_SHOWAD_FINISHED);
                break;
        }
    }

    /**
     * In VIP mode a vendor query runs first. On success a logged-in user goes straight to
     * tryEnter; otherwise the login button and hint are shown and the watermark is hidden. Without
     * VIP mode it enters at once.
     */
    protected void checkVipLogic() {
        boolean vipMode = application.isVipSystem();
        if (vipMode) { // 如果是vip的系统的话
            Log.d(TAG, "vip system");
            VendorQueryTask task = new VendorQueryTask(this);
            task.setCallback(new VendorQueryTask.Callback() {
                @Override
                public void success() {
                    if (application.getZhiyueModel().getUser() != null) { // 已登录就直接进入
                        Log.d(TAG, "vip system is logged in");
                        tryEnter();
                    } else {
                        Log.d(TAG, "vip system not a vip");
                        // Only on first use is a VipLogout task started, in addition to showing
                        // the login UI.
                        if (application.isFirstTime()) { // 如果是第一次打开的话，就执行注销vip的动作
                            Log.d(TAG, "vip system first time used");
                            VipLogout task = new VipLogout(getActivity());
                            task.execute();
                        } else {
                            Log.d(TAG, "vip system, not the first time used");
                        }
                        hideLoading(); // 干掉loading
                        loginButton.setVisibility(View.VISIBLE); // 显示vip的login按钮
                        findViewById(R.id.hint).setVisibility(View.VISIBLE); // 显示输入提示
                        findViewById(R.id.watermark).setVisibility(View.GONE); // 去除水印界面
                        loginButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Its result comes back through onActivityResult with
                                // REQUEST_CODE_LOGIN.
                                VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN); // VipLoginActivity
                            }
                        });
                    }
                }
            });
            task.execute();
        } else { // 如果不是
            tryEnter(); // 就直接进入
            Log.d(TAG, "not a vip system");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image tasks may run while the screen is visible; onPause stops them early and flushes
        // the cache to disk.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the welcome bitmap's pixel memory once the screen is gone.
        if (backGround != null && !backGround.isRecycled()) {
            backGround.recycle();
            backGround = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Loads the welcome background, trying the asset raw/bg_welcome first and falling back to the
     * bundled drawable. It then crops it to the screen width and frame height through layout
     * params on the bg view. An older bitmap is recycled first.
     */
    protected void setBackGround() {
        //防止没有销毁oom
        if (backGround != null && !backGround.isRecycled()) {
            backGround.recycle();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        InputStream is = null;
        try {
            is = getAssets().open("raw/bg_welcome");
            backGround = ImageResizer.decodeStream(is);
        } catch (Exception e) {

        } finally {
            // The stream is closed whether decoding worked or not; any close error is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }

        // backGround is still null when the asset was missing or could not be decoded.
        if (backGround == null) {// 防止取得为空,读取assets失败
            backGround = ImageResizer.decodeResource(getResources(),
                    R.drawable.bg_welcome, opts);
        } else {
            Log.d(TAG, "read bg_welcom from assets success");
        }
        if (backGround != null) {
            int realHeight = application.getSystemManager().getUserFrameHeight();
            int width = application.getSystemManager().getDisplayMetrics().widthPixels;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageUtils.setLayoutParamsForCropHead(layoutParams, width, realHeight, backGround);

            ImageView bgImg = (ImageView) getActivity().findViewById(R.id.bg);
            bgImg.setLayoutParams(layoutParams);

            ((ImageView) findViewById(R.id.bg)).setImageDrawable(new BitmapDrawable(backGround));
        }
    }

    protected void initWatermark() {
        // The watermark's visibility comes only from the application setting; the VIP login branch
        // hides it again afterwards.
        if (application.needWaterMark()) {
            findViewById(R.id.watermark).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.watermark).setVisibility(View.GONE);
        }
    }
}
