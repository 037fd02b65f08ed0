/*
 * Shows the signed-in user's avatar and nickname and lets the user change both, with every step
 * driven through onActivityResult. A rename opens VipInfoRenameActivity, and its result updates
 * the label and the model's user, then calls application.onUserChanged. A new avatar takes three
 * steps. PictureDialogController takes or picks an image under TAKE_PICTURE_FLAG or
 * PEEK_PICTURE_FLAG, then each chosen draft is sent to a crop screen under
 * REQUEST_CODE_CHANGE_AVATAR, then ChangeAvatarTask uploads the cropped bitmap and its callback
 * updates the image view. The four request codes must stay distinct because the results are routed
 * on requestCode alone.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VipInfoActivityV2 extends FrameActivity implements FrameActivity.FrameHeader1btn {
    /**
     * Request codes used to route onActivityResult; the two picture codes are also handed to
     * PictureDialogController so the activities it launches report back under them.
     */
    private static final int REQUEST_CODE_CHANGE_NAME = 1;
    private static final int TAKE_PICTURE_FLAG = 6;
    private static final int PEEK_PICTURE_FLAG = 7;
    private static final int REQUEST_CODE_CHANGE_AVATAR = 8;

    TextView userNameView;
    ImageView avatarImageView;
    ZhiyueApplication application;
    ZhiyueModel zhiyueModel;
    PictureDialogBuilder pictureDialogBuilder;
    PictureDialogController pictureDialogController;

    /**
     * Starts the screen with no extras; everything shown is read from the application's model.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VipInfoActivityV2.class);
        context.startActivity(intent);
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_info_v2);
        super.initSlidingMenu();
        // The cast holds only while the application object is a ZhiyueApplication; otherwise it
        // throws ClassCastException.
        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();
        // Must run after zhiyueModel is assigned, since it reads the user from the model.
        loadAvatarAndName();
    }

    /**
     * Hides the advanced profile section and its header, binds the avatar and name from the
     * model's user, and wires the two edit buttons.
     */
    private void loadAvatarAndName() {
        User user = zhiyueModel.getUser();
        View advancedLayout = findViewById(R.id.profile_advanced);
        advancedLayout.setVisibility(View.GONE);
        View header = findViewById(R.id.profile_advanced_header);
        header.setVisibility(View.GONE);

        avatarImageView = (ImageView) findViewById(R.id.profile_info_avatar);
        ZhiyueScopedImageFetcher fetcher = application.createScopedImageFetcher();
        userNameView = (TextView) findViewById(R.id.profile_info_username);

        // The fetcher is asked for an image cropped to whatever width and height the view reports
        // at this moment.
        fetcher.loadCroppedImage(user.getAvatar(), avatarImageView.getWidth(),
                avatarImageView.getHeight(), avatarImageView);
        userNameView.setText(user.getName());
        View.OnClickListener onClickChangeName = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read from the model at click time, so a rename already applied in
                // onActivityResult is what the rename screen starts with.
                VipInfoRenameActivity.start(VipInfoActivityV2.this, zhiyueModel
                        .getUser().getName(), VipInfoActivityV2.REQUEST_CODE_CHANGE_NAME);
            }
        };
        findViewById(R.id.username_edit).setOnClickListener(onClickChangeName);

        // The controller later turns results under the two picture codes into drafts; the builder
        // only shows the dialog that uses it.
        pictureDialogController = new PictureDialogController(VipInfoActivityV2.this,
                application.getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
        pictureDialogBuilder = new PictureDialogBuilder(VipInfoActivityV2.this,
                pictureDialogController);

        View.OnClickListener onClickChangeAvatar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureDialogBuilder
                        .show(false, 1, new ArrayList<ImageDraftImpl>(
                                0));
            }
        };
        findViewById(R.id.useravatar_edit).setOnClickListener(onClickChangeAvatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intentOfResult) {
        super.onActivityResult(requestCode, resultCode, intentOfResult);
        if (requestCode == REQUEST_CODE_CHANGE_NAME) {
            // Success here is VipInfoRenameActivity.OK_RESULT (1), not RESULT_OK (-1); backing out
            // gives RESULT_CANCELED (0), so nothing changes.
            if (resultCode == VipInfoRenameActivity.OK_RESULT) {
                if (intentOfResult != null) {
                    String name = intentOfResult
                            .getStringExtra(VipInfoRenameActivity.NAME);
                    userNameView.setText(name);
                    // The label, the in-memory user and the application are updated together so
                    // later reads of the model see the new name.
                    zhiyueModel.getUser().setName(name);
                    application.onUserChanged();
                }
            }
        } else if (requestCode == PEEK_PICTURE_FLAG
                || requestCode == TAKE_PICTURE_FLAG) {
            // A cancelled camera or gallery result is ignored silently.
            if (resultCode == RESULT_OK) {
                // The controller converts the raw result into drafts; a null list means there is
                // nothing to crop.
                List<ImageDraftImpl> drafts = pictureDialogController
                        .onActivityResult(requestCode, resultCode,
                                intentOfResult);
                if (drafts != null) {
                    // One crop screen is launched per non-null draft, and each null entry shows
                    // its own failure notice.
                    for (ImageDraftImpl draft : drafts) {
                        if (draft != null) {
                            // crop the picked image to 120x120 for the avatar
                            ImageCrop.cropImageUri(this, Uri.fromFile(new File(draft.getPath())), 120, 120,
                                    REQUEST_CODE_CHANGE_AVATAR);
                        } else {
                            notice("选择图片失败");
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
            // Crop result: the cropped bitmap is read from the "data" extra. A missing intent, extras
            // bundle or bitmap all show the same crop failure notice.
            if (intentOfResult != null) {
                Bundle bundle = intentOfResult.getExtras();
                Bitmap photo = bundle == null ? null : (Bitmap) bundle.getParcelable("data");
                if (photo != null) {
                    // The upload runs in ChangeAvatarTask with the model, the cropped bitmap and
                    // the app image directory.
                    ChangeAvatarTask changeAvatarTask = new ChangeAvatarTask(zhiyueModel,
                            photo, application.getSystemManager().getAppImageDir());
                    changeAvatarTask.setCallback(new ChangeAvatarTask.ChangeAvatarCallback() {
                        @Override
                        public void handle(Bitmap bitmap, String message,
                                           Exception e) {
                            // Outcome precedence: an exception wins, then a non-blank server
                            // message, and only when both are absent is it a success.
                            if (e != null) {
                                notice("上传图片失败：" + e.getMessage());
                            } else {
                                if (StringUtils.isNotBlank(message)) {
                                    notice("上传图片失败：" + message);
                                } else {
                                    if (bitmap != null) {
                                        // The source bitmap is recycled only when a separate
                                        // cropped copy was produced; if getCroppedBitmap returns
                                        // null the original is shown and kept.
                                        Bitmap result = ImageResizer
                                                .getCroppedBitmap(bitmap);
                                        if (result != null) {
                                            avatarImageView.setImageBitmap(result);
                                            bitmap.recycle();
                                        } else {
                                            avatarImageView
                                                    .setImageBitmap(bitmap);
                                        }
                                    }

                                    // The success path still notifies the application and shows
                                    // the success notice when the returned bitmap is null.
                                    application.onUserChanged();
                                    notice("上传图片成功");
                                }
                            }
                        }
                    });
                    // Runs asynchronously; the callback above fires later, after the upload
                    // finishes.
                    changeAvatarTask.execute();
                } else {
                    notice("截取图片失败");
                }
            } else {
                notice("截取图片失败");
            }
        }
    }
}
