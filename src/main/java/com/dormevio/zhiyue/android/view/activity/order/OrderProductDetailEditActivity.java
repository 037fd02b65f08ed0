/*
 * Screen for entering an order product's name, description, price and up to eight images, then
 * previewing it or submitting it through OrderAsyncTask.createProduct. Callers open it with a
 * start method and receive, through finish, a status bitmask built from the deleted, toped and
 * updated flags. Every batch of picked or taken images passes through ImageCropController, which
 * walks the list one image at a time, sends each local non-square image to ImageCrop, and drops
 * images whose crop was cancelled before handing the list back to DraftImageController. The image
 * list, crop progress and crop file paths go into the saved-instance Bundle and are rebuilt in
 * onCreate.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductDetailEditActivity extends FrameActivity {
    /**
     * Keys of the result intent read by the caller; OrderProductMetaId carries the long id from
     * ZhiyueBundle.put or from the preview screen, and OrderProductTop is also an input extra read
     * in initActivityView.
     */
    static final String OrderProductMetaId = "OrderProductMetaId";
    static final String OrderProductOldId = "orderProductOldId";
    static final String OrderProductTop = "OrderProductTop";
    static final String OrderProductStatus = "OrderProductStatus";
    /**
     * Status values are separate bits so finish can OR them: an edited product that was also
     * topped reports STATUS_UPDATED | STATUS_TOPED, that is 4 | 2 = 6.
     */
    static final int STATUS_DELETED = 1;
    static final int STATUS_TOPED = 2;
    static final int STATUS_UPDATED = 4;

    /**
     * Keys of the input intent extras; initViewData reads all but OrderProductId only when the id
     * is not blank.
     */
    static final String OrderProductId = "orderProductId";
    static final String OrderProductImageId = "orderProductImageId";
    static final String OrderProductTitle = "orderProductTitle";
    static final String OrderProductDesc = "orderProductDesc";
    static final String OrderProductPrice = "orderProductPrice";

    /**
     * Starts the screen for a result with only the product id extra set.
     */
    public static void start(Activity context, String orderProductId, int requestCode) {
        Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
        intent.putExtra(OrderProductId, orderProductId);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity context, String orderProductId, List<ImageInfo> imageInfos, String title,
            String desc, String price, boolean isTop, int requestCode) {
        Intent intent = new Intent(context, OrderProductDetailEditActivity.class);
        intent.putExtra(OrderProductId, orderProductId);
        // Image ids are joined with a trailing ';' after each one, so ids a and b give "a;b;";
        // null entries are skipped and a null list gives "". setImages later splits this string
        // back apart.
        String imageIds = "";
        if (imageInfos != null) {
            for (ImageInfo info : imageInfos) {
                if (info != null) {
                    imageIds += info.getImageId();
                    imageIds += ";";
                }
            }
        }
        intent.putExtra(OrderProductImageId, imageIds);
        intent.putExtra(OrderProductTitle, title);
        intent.putExtra(OrderProductDesc, desc);
        intent.putExtra(OrderProductPrice, price);
        intent.putExtra(OrderProductTop, isTop);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Limits are strings because they are only formatted into the counter hints; nothing in this
     * class stops longer input.
     */
    static final String product_Name_Max_Length = "30";
    static final String product_Desc_Max_Length = "150";

    String orderProductId;
    AutoHideSoftInputEditView textProductName;
    AutoHideSoftInputEditView textProductDesc;
    AutoHideSoftInputEditView textProductPrice;
    TextView textProductNameFixedHint;
    TextView textProductDescFixedHint;

    /**
     * Set by the delete dialog, the top and untop buttons, and a successful submit or preview;
     * finish reads them to build the result.
     */
    boolean deleted = false;
    boolean toped = false;
    boolean updated = false;
    /**
     * Id of the saved product meta, left at 0 unless updated is set.
     */
    long newProductId = 0;

    public void btnActionHeaderLeft(View view) {
        finish();
    }

    /**
     * Every exit path (header back button, delete confirmation, successful submit or preview) ends
     * here, so the result is set before the activity closes. Delete takes priority; toped alone
     * gives STATUS_TOPED; updated adds both the new meta id and the old product id, with the top
     * bit when toped; with no flag set the caller gets RESULT_CANCELED and no data.
     */
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(OrderProductId, orderProductId);
        if (deleted) {
            intent.putExtra(OrderProductStatus, STATUS_DELETED);
            setResult(Activity.RESULT_OK, intent);
        } else if (!updated & toped) {
            intent.putExtra(OrderProductStatus, STATUS_TOPED);
            setResult(Activity.RESULT_OK, intent);
        } else if (updated) {
            intent.putExtra(OrderProductMetaId, newProductId);
            intent.putExtra(OrderProductOldId, orderProductId);
            if (toped) {
                intent.putExtra(OrderProductStatus, STATUS_UPDATED | STATUS_TOPED);
            } else {
                intent.putExtra(OrderProductStatus, STATUS_UPDATED);
            }
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    private static final String ImageControllerTag = "ImageControllerTag";
    private static final String ImageCropControllerTag = "ImageCropControllerTag";
    private static final String CropList = "CropList";

    /**
     * Stores the image list and the crop context as JSON so a crop in progress can resume after
     * the activity is recreated. Any exception is swallowed; if imageCropController is null the
     * second write throws after the image list is already stored, leaving only the crop key
     * absent.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        try {
            String imageControllerStr = JsonWriter.writeValue(imageController.getImageInfos());
            outState.putString(ImageControllerTag, imageControllerStr);

            String imageCropControllerStr = JsonWriter.writeValue(imageCropController.context);
            outState.putString(ImageCropControllerTag, imageCropControllerStr);
        } catch (Exception ex) {
        }

        // Written outside the try so the crop file paths are kept even when JSON writing fails.
        outState.putStringArrayList(CropList, cropedImages);
        super.onSaveInstanceState(outState);
    }

    /**
     * Request codes handed to DraftImageController, which launches the camera and gallery; their
     * results return to onActivityResult.
     */
    static final int TAKE_PICTURE_FLAG = 1;
    static final int PEEK_PICTURE_FLAG = 2;

    DraftImageController imageController;

    /**
     * Routes four kinds of results: new images, which restart cropping; a published preview, which
     * ends the screen as updated; and crop output, which advances the running crop.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both camera and gallery results, including cancelled ones, rebuild the crop controller
        // at index 0 over the whole current image list, so already square or remote images are
        // simply skipped again.
        if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK) {
                // 替换掉所有图片
                imageController.clearImages(false);
            }

            // A successful gallery pick replaces the images because of the clear above, while a
            // camera result is added to what is there.
            imageController.onActivityResult(requestCode, resultCode, data);

            // 从头开始裁剪
            imageCropController = new ImageCropController(imageController.getImageInfos(), null);
            imageCropController.goOn();
        } else if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            updated = true;
            newProductId = data.getLongExtra("orderProductMeta", 0L);
            clearCropedImage();
            finish();
        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR && imageCropController != null) {
            // 裁剪后的结果
            imageCropController.onCroped(data);
        }

    }

    /**
     * Empties the image controller, then deletes from disk every recorded path containing "crop-",
     * the prefix goOn gives crop output files; delete failures are ignored so one bad file does
     * not stop the rest.
     */
    private void clearCropedImage() {
        imageController.clearImages(false);
        for (String path : cropedImages) {
            if (path != null && path.contains("crop-")) {
                try {
                    FileUtils.deleteFile(new File(path));
                } catch (Exception e) {
                }
            }
        }
    }

    // load cropedImages from savedInstance
    private ArrayList<String> cropedImages;

    /**
     * initActivityView must run before the restore block because it creates imageController, which
     * the restore fills; the crop controller is then rebuilt over the restored list so a crop
     * result arriving right after recreation finds it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product_detail_edit);
        super.initSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        orderProductId = getIntent().getStringExtra(OrderProductId);

        initActivityView();
        cropedImages = new ArrayList<String>();
        if (savedInstanceState != null) {
            // Replaces the fresh list with the saved one so crop files made before recreation are
            // still deleted by clearCropedImage.
            cropedImages = savedInstanceState.getStringArrayList(CropList);
            String savedImageInfosJSON = savedInstanceState.getString(ImageControllerTag);
            try {
                final List<ImageDraftImpl> savedImageInfos = JsonParser.getArrayEx(savedImageInfosJSON,
                        ImageDraftImpl.class);
                if (savedImageInfos != null) {
                    imageController.resetImageInfos(savedImageInfos);
                }
            } catch (Exception e) {
            }
            // recovery imageCropController
            String saveImageCropControllerJSON = savedInstanceState.getString(ImageCropControllerTag);
            try {
                ImageCropContext imageCropContext = JsonParser.getValueEx(
                        saveImageCropControllerJSON, ImageCropContext.class);
                // If the parser yields a null context, the constructor starts a fresh crop at
                // index 0.
                imageCropController = new ImageCropController(imageController.getImageInfos(), imageCropContext);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Releases bitmaps held by the image views in the image holder once the activity is gone.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        View root = findViewById(R.id.post_img_holder);
        ImageWorker.recycleImageViewChilds(root);
    }

    private void initActivityView() {
        // Hides the soft keyboard when the body is touched; returning false leaves the touch to
        // normal handling.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                return false;
            }
        });

        textProductName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_name);
        textProductName.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable s) {
                // Counter hint shows the current length against the limit, e.g. 12 typed
                // characters with "30" are formatted into order_product_fixed_hint; the hint views
                // are looked up later but before initViewData sets any text, so the watcher never
                // sees them null.
                textProductNameFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint), textProductName.getText()
                        .toString().length(), product_Name_Max_Length));
            }
        });

        textProductDesc = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_desc);
        textProductDesc.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable s) {
                textProductDescFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint), textProductDesc
                        .getText().toString().length(), product_Desc_Max_Length));
            }
        });
        textProductDesc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returns true for an Enter key event so no line break is inserted; IME actions that
            // arrive without a KeyEvent give false.
            @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        textProductPrice = (AutoHideSoftInputEditView) findViewById(R.id.text_order_product_price);

        textProductNameFixedHint = (TextView) findViewById(R.id.text_order_product_name_fixed_hint);
        textProductDescFixedHint = (TextView) findViewById(R.id.text_order_product_desc_fixed_hint);

        // 设置选择照片的View
        imageController = new DraftImageController(this, ((ZhiyueApplication) getApplication()).getSystemManager(),
                ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), (LinearLayout) findViewById(R.id.post_img_holder),
                findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false);
        // Caps the number of images the controller accepts at eight.
        imageController.setMaxImageCount(8);

        initViewData();
        initActivityBtn();

        // A blank id means a new product: delete, top and untop are hidden and the header shows
        // order_product_edit.
        if (StringUtils.isBlank(orderProductId)) {
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
            findViewById(R.id.btn_top).setVisibility(View.GONE);
            findViewById(R.id.btn_untop).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_product_edit);
        } else {
            findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.order_product_delete),
                            getString(R.string.order_product_delete_confirm), new CuttDialog.ConfirmCallback() {
                                @Override public void onClick(View view) {
                                    deleted = true;
                                    finish();
                                }
                            });
                }
            });
            // Topping only flips the flag and swaps the buttons; it is reported to the caller in
            // finish and not sent anywhere here.
            findViewById(R.id.btn_top).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    findViewById(R.id.btn_top).setVisibility(View.GONE);
                    findViewById(R.id.btn_untop).setVisibility(View.VISIBLE);
                    toped = true;
                    notice(R.string.top_success);
                }
            });
            findViewById(R.id.btn_untop).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_untop).setVisibility(View.GONE);
                    toped = false;
                    notice(R.string.untop_success);
                }
            });

            // A product that is already topped shows neither button, so it cannot be untopped from
            // this screen.
            if (getIntent().getBooleanExtra(OrderProductTop, false)) {
                findViewById(R.id.btn_top).setVisibility(View.GONE);
                findViewById(R.id.btn_untop).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_untop).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Prefills fields from intent extras only when editing an existing product, then sets both
     * counter hints.
     */
    private void initViewData() {
        if (StringUtils.isNotBlank(orderProductId)) {
            String imageId = getIntent().getStringExtra(OrderProductImageId);
            String title = getIntent().getStringExtra(OrderProductTitle);
            String desc = getIntent().getStringExtra(OrderProductDesc);
            String price = getIntent().getStringExtra(OrderProductPrice);
            setTextData(title, desc, imageId, price);
        }
        // Set explicitly because in create mode no setText runs, so the text watchers never fire
        // and the hints would stay empty.
        textProductNameFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint), textProductName.getText()
                .toString().length(), product_Name_Max_Length));
        textProductDescFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint), textProductDesc.getText()
                .toString().length(), product_Desc_Max_Length));
    }

    private void setTextData(String title, String desc, String imageId, String price) {
        textProductName.setText(title);
        textProductPrice.setText(price);
        // A null description is shown as an empty field.
        textProductDesc.setText(desc == null ? "" : desc);
        setImages(imageId);
    }

    /**
     * Split drops trailing empty strings, so "a;b;" gives a and b; an empty string gives one empty
     * element, which is still passed to addRemoteImage.
     */
    private void setImages(String imgIds) {
        String[] imageIds = imgIds.split(";");
        for (int i = 0, len = imageIds.length; i < len; i++) {
            imageController.addRemoteImage(imageIds[i]);
        }
    }

    private void initActivityBtn() {
        ((Button) findViewById(R.id.btn_preview)).setOnClickListener(new View.OnClickListener() {
            // Validation runs first, so Double.valueOf below only sees a price that already
            // parsed; the preview opens with a null id and request code 0.
            @Override public void onClick(View v) {
                List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
                if (checkIsProductInfoValid())
                    OrderProductDetailPreviewActivity.start(getActivity(), null, textProductName.getText().toString(),
                            textProductDesc.getText().toString(),
                            Double.valueOf(textProductPrice.getText().toString()), null, imageDraftList, 0);
            }
        });

        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Same validation as preview, then saves directly without the preview screen.
                if (checkIsProductInfoValid())
                    submit(imageController.getImageInfos(), textProductName.getText().toString(), textProductDesc.getText()
                            .toString(), Double.valueOf(textProductPrice.getText().toString()));
            }
        });
    }

    /**
     * Checks in order: name not blank, price not blank, price parses and lies in 0 to 9999999
     * inclusive. The first failure shows a notice, focuses the field where it can and returns
     * false; "12.5" passes, "-1" fails the range, and "abc" throws and is caught without moving
     * focus.
     */
    private boolean checkIsProductInfoValid() {
        if (StringUtils.isBlank(textProductName.getText().toString())) {
            notice(R.string.order_product_name_necessary);
            textProductName.setFocusable(true);
            textProductName.requestFocus();
        } else if (StringUtils.isBlank(textProductPrice.getText().toString())) {
            notice(R.string.order_product_price_necessary);
            textProductPrice.setFocusable(true);
            textProductPrice.requestFocus();
        } else {
            try {
                double price = Double.valueOf(textProductPrice.getText().toString());
                if (price < 0 || price > 9999999) {
                    notice(R.string.order_product_price_invalid);
                    textProductPrice.setFocusable(true);
                    textProductPrice.requestFocus();
                } else
                    return true;
            } catch (Exception ex) {
                notice(R.string.order_product_price_invalid);
            }
        }
        return false;
    }

    static final int REQUEST_PREVIEW = 0;

    /**
     * Always calls createProduct, even for an existing product; finish then returns the new meta
     * id together with orderProductId as the old id.
     */
    private void submit(List<ImageDraftImpl> imageDraftList, String productName, String productDesc, double productPrice) {
        OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
        task.createProduct(imageDraftList, productName, productDesc, productPrice, new UpdateProductCallback());
    }

    class UpdateProductCallback implements OrderAsyncTask.OrderProductCallback {

        /**
         * Shows progress and disables confirm so another tap cannot start a second request while
         * this one runs.
         */
        @Override public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_confirm)).setEnabled(false);
        }

        /**
         * On failure the message is shown and confirm is enabled again; on success the meta is
         * stored in ZhiyueBundle and the long key returned by put becomes the id reported in
         * finish.
         */
        @Override public void handle(Exception ex, OrderProductMeta orderProductMeta) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            if (ex != null) {
                notice(getString(R.string.action_fail) + ":" + ex.getMessage());
                ((Button) findViewById(R.id.btn_confirm)).setEnabled(true);
            } else {
                notice(R.string.action_success);
                updated = true;
                newProductId = ZhiyueBundle.getInstance().put(orderProductMeta);
                clearCropedImage();
                finish();
            }
        }
    }

    // --- 剪裁 ------------------------------
    ImageCropController imageCropController;

    /**
     * Distinct from 0, 1 and 2 so onActivityResult can tell crop results from preview, camera and
     * gallery results.
     */
    static final int REQUEST_CODE_CHANGE_AVATAR = 4; // 剪裁请求

    /**
     * Walks a copy of the image list, cropping non-square local images one at a time through an
     * external crop activity. Progress lives in ImageCropContext: the current index, current
     * image, output file name, and per-index flags where 1 means the crop was cancelled and the
     * image is dropped at the end.
     */
    class ImageCropController {

        List<ImageDraftImpl> imageDraftList = new ArrayList<ImageDraftImpl>();
        ImageCropContext context;

        /**
         * A null context starts a new crop at index 0; a restored context without flags gets a
         * fresh all-zero flag array sized to the list.
         */
        ImageCropController(List<ImageDraftImpl> imageDraftList, ImageCropContext context) {
            if (imageDraftList != null)
                this.imageDraftList.addAll(imageDraftList);
            this.context = context;

            // 新启动一个剪裁，恢复一个剪裁
            if (this.context == null) {
                this.context = new ImageCropContext();
                this.context.setIndex(0);
                int[] canceledList = new int[this.imageDraftList.size()];
                this.context.setCanceledList(canceledList);
            }
            // 一个新裁剪，或者关闭过程中的裁剪导致这个列表没被保存
            if (this.context.getCanceledList() == null) {
                int[] canceledList = new int[this.imageDraftList.size()];
                this.context.setCanceledList(canceledList);
            }
        }

        /**
         * Advances through the list until it must wait for a crop or reaches the end. Remote and
         * already square images are marked kept and skipped; the first local non-square image
         * launches the crop and breaks, and onCroped calls back in. At the end cancelled images
         * are removed, the controller is reset to the list and context is cleared.
         */
        void goOn() {
            while (true) {
                // 遍历完了就处理
                if (context.getIndex() >= imageDraftList.size()) {
                    // 移除取消剪裁的图片
                    // 必须从尾部开始删除, 否则列表index会错
                    for (int i = Math.min(imageDraftList.size(), context.getCanceledList().length) - 1; i >= 0; --i) {
                        if (context.getCanceledList()[i] == 1) {
                            context.getCanceledList()[i] = 0;
                            imageDraftList.remove(i);
                        }
                    }
                    imageController.resetImageInfos(imageDraftList);
                    context = null;
                    ((EditText)findViewById(R.id.et_none)).requestFocus();
                    break;
                }

                context.setCurImage(imageDraftList.get(context.getIndex()));
                if (!context.getCurImage().isLocal()) {
                    context.setCanceledList(context.getIndex(), 0);
                    context.setIndex(context.getIndex() + 1);
                    continue;
                }

                BitmapFactory.Options options = ImageResizer.decodeBitmapSizeFromFile(context.getCurImage().getPath());
                int width = options.outWidth;
                int height = options.outHeight;
                if (width == height) {
                    context.setCanceledList(context.getIndex(), 0);
                    context.setIndex(context.getIndex() + 1);
                    continue;
                }

                // 剪裁
                int cropSize = Math.min(Math.min(height, width), 1080);
                File imageDir = ((ZhiyueApplication) getApplication()).getSystemManager().getAppImageDir();
                // The "crop-" prefix is what clearCropedImage matches when deleting crop output;
                // the timestamp keeps file names apart.
                context.setCropedFileName(imageDir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis());

                // Index is zero-based, so the notice shows image 1 for index 0.
                notice(String.format(getString(R.string.msg_crop_images), context.getIndex() + 1));
                ImageCrop.cropImageUri(getActivity(), Uri.fromFile(new File(context.getCurImage().getPath())), Uri.fromFile(new File(
                        context.getCropedFileName())), cropSize, cropSize, REQUEST_CODE_CHANGE_AVATAR);
                break;
            }
        }

        /**
         * Non-null data means the crop finished: the local list takes the cropped file, and the
         * controller's entry at the same index is repointed and the file recorded for deletion
         * only if it still holds the original path. Null data means cancelled, so the image is
         * flagged for removal; both cases move to the next index and resume goOn.
         */
        void onCroped(Intent data) {
            if (data != null) {
                ImageDraftImpl newImage = new ImageDraftImpl(context.getCropedFileName(), true);
                imageDraftList.set(context.getIndex(), newImage);
                List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
                // 防止已经增加/删除其他图片，索引错误
                if (imageDrafts.get(context.getIndex()).getPath().equals(context.getCurImage().getPath())) { // 替换为剪裁后的图片
                    imageDrafts.get(context.getIndex()).setPath(context.getCropedFileName());
                    cropedImages.add(new String(context.getCropedFileName()));
                }
                context.setCanceledList(context.getIndex(), 0);
                context.setIndex(context.getIndex() + 1);
            } else {
                context.setCanceledList(context.getIndex(), 1); // 删除旧图
                context.setIndex(context.getIndex() + 1);
            }
            goOn();
        }
    }

}
