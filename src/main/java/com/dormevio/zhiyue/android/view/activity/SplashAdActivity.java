/*
 * Shows a splash ad image that was cached locally, counts one impression, and closes itself after
 * a set number of seconds. SplashActivityBase starts it with startForResult, and its closing sets
 * bit 2 of the splash's finish mask. The image ID, size and seconds go through intent extras. The
 * screen closes at once if the cached file is missing or cannot be decoded.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.UserShowCommiter;

import java.io.File;

public class SplashAdActivity extends ZhiyueActivity {
    private static final String IMAGEID = "imageid";
    private static final String IMAGEHEIGHT = "imageHeight";
    private static final String IMAGEWIDTH = "imageWidth";
    private static final String SHOWTIME = "showTime";

    /**
     * The height and width extras are read back with defaults of 1136 and 640, and the show time
     * with 4 seconds.
     */
    public static void startForResult(Activity act, String splash, int width, int height, int showTime, int requestCode) {
        Intent i = new Intent(act, SplashAdActivity.class);
        i.putExtra(IMAGEID, splash);
        i.putExtra(IMAGEHEIGHT, height);
        i.putExtra(IMAGEWIDTH, width);
        i.putExtra(SHOWTIME, showTime);
        act.startActivityForResult(i, requestCode);
        act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static String getImageId(Intent intent) {
        return intent.getStringExtra(IMAGEID);
    }

    public static int getImageHeight(Intent intent) {
        return intent.getIntExtra(IMAGEHEIGHT, 1136);
    }

    public static int getImageWidth(Intent intent) {
        return intent.getIntExtra(IMAGEWIDTH, 640);
    }

    public static int getShowSecond(Intent intent) {
        return intent.getIntExtra(SHOWTIME, 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad);

        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
        final String imageId = getImageId(getIntent()); // 图片的ID

        final int showSecond = getShowSecond(getIntent()); // 展示多少秒

        // Uses the same sizing as SplashActivityBase.downloadSplash, so the URL, and therefore the
        // local file name, match the downloaded image.
        final ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(getImageWidth(getIntent()), getImageHeight(getIntent()), application.getSystemManager().getDisplayMetrics().widthPixels);

        String url = ZhiyueUrl.genImageUrl0(imageId, drawInfo.imageWidth, drawInfo.imageHeight);
        String localFile = imageFetcher.getLocalFileName(url);
        // Closing at once when there is no cached file still returns a result, so the caller's
        // finish mask still gets bit 2.
        if (!new File(localFile).exists()) {
            finish();
        } else {
            ImageWorker.ImageQuery.Callback callback = new ImageWorker.ImageQuery.Callback() {

                @Override
                public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                    // A show is recorded only when the bitmap decoded. Closing is then scheduled;
                    // for example, 4 seconds gives 4000 ms.
                    if (bitmap != null) {
                        // 提交splash广告展示
                        UserShowCommiter commiter = new UserShowCommiter(application.getZhiyueModel());
                        commiter.commitSplash(imageId, null);

                        onTimeout(showSecond * 1000L);
                    } else { // 如果没取成功，就直接finish掉
                        finish();
                    }
                }

                @Override
                public void onGetBitmap(Bitmap bitmap, ImageWorker.ImageQuery query, ImageView imageView) {
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ImageUtils.setLayoutParamsForCropHead(linearParams, query.getReqWidth(), query.getReqHeight(), bitmap);
                    imageView.setLayoutParams(linearParams);
                }

                // Posts the close on a Handler created here, so finish runs after the delay on
                // that handler's thread.
                protected void onTimeout(long timeout) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, timeout);
                }
            };
            imageFetcher.loadLocalImage(localFile, application.getSystemManager().getDisplayMetrics().widthPixels, application.getSystemManager().getUserFrameHeight(), (ImageView) findViewById(R.id.splash_ad_img), callback);
        }
    }
}
