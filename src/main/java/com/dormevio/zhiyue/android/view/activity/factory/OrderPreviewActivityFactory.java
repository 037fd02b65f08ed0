/*
 * Builds and reads the intents that open the order preview screens, so the caller and the
 * receiving activity agree on extra keys. The start and buildIntent methods pick a target
 * activity, fill extras under the key constants below, and launch with a slide-in transition. The
 * has and get methods read the same keys back on the receiving side. Extra image drafts and
 * products are not put in the intent. They are stored in ZhiyueBundle, and only the returned long
 * key travels, so the receiver must fetch them from there. HasExtra is true only for the two
 * full-detail start methods that go through setIntentBase and false for the others.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderSelectPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivityFactory {

    /**
     * Keys for intent extras. Each is written and read inside this class, so a writer and its
     * reader must use the same constant.
     */
    static final String OrderItemId = "orderItemId";

    static final String OrderTypeId = "orderTypeId";
    static final String IsFromLikeList = "isFromLikeList";

    static final String IsLiked = "isLiked";

    static final String OrderItemMeta = "orderItemMeta";


    static final String HasExtra = "HasExtra";

    static final String ImageDraft = "ImageDraft";

    static final String ExtraImageDraft = "ExtraImageDraft";

    static final String Products = "Products";

    static final String OrderTypeName = "orderTypeName";

    static final String OrderTitle = "orderTitle";

    static final String OrderMemo = "orderMemo";

    static final String OwnerName = "ownerName";

    static final String OwnerPhone = "ownerPhone";

    static final String OwnerAddress = "ownerAddress";

    static final String OwnerMemo = "ownerMemo";

    static final String CreateTime = "CreateTime";

    static final String ClipId = "ClipId";

    static final String OpenTime = "openTime";

    static final String CloseTime = "closeTime";

    static final String CanMessage = "canMessage";

    static final String ImageId = "ImageId";

    static final String SelectedFields = "selectedFields";

    /**
     * Opens the list preview for a result, carrying the type id, type name and item id.
     */
    public static void startForList(Activity activity, String orderItemType, String orderTypeName, String orderItemId, int requestCode) {
        Intent intent = new Intent(activity, OrderListPreviewActivity.class);
        intent.putExtra(OrderTypeId, orderItemType);
        intent.putExtra(OrderTypeName, orderTypeName);
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(HasExtra, false);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    /**
     * Same as startForList, but opens the select preview and carries no type name.
     */
    public static void startForTougao(Activity activity, String orderItemType, String orderItemId, int requestCode) {
        Intent intent = new Intent(activity, OrderSelectPreviewActivity.class);
        intent.putExtra(OrderTypeId, orderItemType);
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(HasExtra, false);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
    }

    /**
     * Does nothing when buildIntent returns null, which happens when the order meta cannot be
     * written as JSON. The user then sees the failure notice.
     */
    public static void start(Activity activity, OrderItemMeta orderItemMeta) {
        Intent intent = buildIntent(activity, orderItemMeta, false);
        if (null != intent ) {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
        }
    }


    /**
     * Like start, but marks the intent as coming from the like list and waits for a result.
     */
    public static void startForLiked(Activity activity, OrderItemMeta orderItemMeta, int requestCode) {
        Intent intent = buildIntent(activity, orderItemMeta, true);
        if (null != intent) {
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
        }
    }

    /**
     * Result intent handed back to the opener. Read it with getOrderItemIdForResult and
     * getIsLikedForResult.
     */
    public static Intent buildIntentForResult(String orderItemId, Boolean isLiked) {
        Intent intent = new Intent();
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(IsLiked, isLiked);
        intent.putExtra(HasExtra, false);
        return intent;
    }

    public static String getOrderItemIdForResult(Intent intent) {
        return intent.getStringExtra(OrderItemId);
    }

    public static boolean getIsLikedForResult(Intent intent) {
        // Reads true when the extra is missing.
        return intent.getBooleanExtra(IsLiked, true);
    }


    /**
     * Shorthand for the overload below with isFromLikeList set to false.
     */
    public static Intent buildIntent(Context context, String orderTitle, String orderItemId, String orderType) {
        return buildIntent(context, orderTitle, orderItemId, orderType, false);
    }

    /**
     * Only order types "1" and "2" choose a target class. Any other type, null included, gets an
     * intent with no target class.
     */
    public static Intent buildIntent(Context context, String orderTitle, String orderItemId, String orderType, Boolean isFromLikeList) {
        Class<?> clazz = null;

        if(StringUtils.equals(orderType, "1")
                || StringUtils.equals(orderType, "2")) {
            clazz = OrderPlacePreviewActivity.class;
        }
        // Example: type "3" yields a plain Intent with only extras and no component, so starting
        // it needs a target set elsewhere.
        Intent intent = clazz == null ? new Intent() : new Intent(context, clazz);

        intent.putExtra(OrderTitle, orderTitle);
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(OrderTypeId, orderType);
        intent.putExtra(IsFromLikeList, isFromLikeList);
        intent.putExtra(HasExtra, false);
        return intent;
    }

    /**
     * Always targets OrderPlacePreviewActivity and passes the whole item as a JSON string, which
     * getOrderItemMeta reads back.
     */
    public static Intent buildIntent(Context context, OrderItemMeta orderItemMeta, Boolean isFromLikeList) {
        Class<?> clazz = OrderPlacePreviewActivity.class;
        Intent intent = new Intent(context, clazz);

        String strOrderItemMeta;
        try {
            strOrderItemMeta = JsonWriter.writeValue(orderItemMeta);
            intent.putExtra(OrderItemMeta, strOrderItemMeta);
        } catch (Exception e) {
            // On a JSON failure, shows a notice and returns null. Both callers check for null
            // before launching.
            Notice.notice(context, R.string.shop_json_failed);
            return null;
        }

        intent.putExtra(IsFromLikeList, isFromLikeList);
        intent.putExtra(HasExtra, false);
        return intent;
    }

    public static boolean start(Activity activity,
                                String orderItemId, String orderTypeId, String orderTypeName, String orderTitle, String orderMemo,
                                String ownerName, String ownerPhone, String ownerAddress, String ownerMemo,
                                ArrayList<String> selectedFields,
                                ImageDraftImpl imageDraft, List<ImageDraftImpl> extraImageDrafts,
                                String clipId, long createTime, String openTime, String closeTime, boolean canMessage, int requestCode) {

        // Opens the general preview and passes canMessage through.
        Intent intent = new Intent(activity, OrderPreviewActivity.class);

        setIntentBase(intent, orderItemId, orderTypeId, orderTypeName, orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress, ownerMemo, selectedFields, imageDraft,
                extraImageDrafts, createTime, clipId, openTime, closeTime, canMessage);

        if (intent == null)
            return false;

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
        return true;
    }

    public static boolean start(Activity activity,
                                String orderItemId, String orderTypeId, String orderTypeName, String orderTitle, String orderMemo,
                                String ownerName, String ownerPhone, String ownerAddress, String ownerMemo,
                                ArrayList<String> selectedFields,
                                ImageDraftImpl imageDraft, List<ImageDraftImpl> extraImageDrafts,
                                String clipId, long createTime, List<OrderProductMeta> orderProducts, String openTime, String closeTime, int requestCode) {
        // Opens the product preview. canMessage is always true on this path.
        Intent intent = new Intent(activity, OrderProductPreviewActivity.class);

        setIntentBase(intent, orderItemId, orderTypeId, orderTypeName, orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress, ownerMemo, selectedFields, imageDraft,
                extraImageDrafts, createTime, clipId, openTime, closeTime, true);

        long bndl;
        // Products are stored only when the list is non-empty, so hasProducts is false for a null
        // or empty list.
        if (orderProducts != null && orderProducts.size() > 0) {
            bndl = ZhiyueBundle.getInstance().put(orderProducts);
            intent.putExtra(Products, bndl);
        }

        if (intent == null)
            return false;

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
        return true;
    }

    public static boolean hasImageId(Intent intent) {
        return intent.hasExtra(ImageId);
    }

    public static String getImageId(Intent intent) {
        return intent.getStringExtra(ImageId);
    }

    public static boolean hasImageDraft(Intent intent) {
        return intent.hasExtra(ImageDraft);
    }

    public static boolean hasExtraImageDraft(Intent intent) {
        return intent.hasExtra(ExtraImageDraft);
    }

    /**
     * Returns the ZhiyueBundle key, or 0 when the extra is absent. Check hasExtraImageDraft first.
     */
    public static long getExtraImageDraft(Intent intent) {
        return intent.getLongExtra(ExtraImageDraft, 0);
    }

    public static boolean hasProducts(Intent intent) {
        return intent.hasExtra(Products);
    }

    /**
     * Returns the ZhiyueBundle key for the product list, or 0 when absent. Check hasProducts
     * first.
     */
    public static long getProducts(Intent intent) {
        return intent.getLongExtra(Products, 0);
    }

    /**
     * Casts the Serializable extra back to an ImageDraftImpl. The result is null when no draft was
     * put.
     */
    public static ImageDraftImpl getImageDraft(Intent intent) {
        return (ImageDraftImpl) intent.getSerializableExtra(ImageDraft);
    }

    public static String getClipId(Intent intent) {
        return intent.getStringExtra(ClipId);
    }

    public static String getOrderItemId(Intent intent) {
        return intent.getStringExtra(OrderItemId);
    }

    public static String getOrderTypeId(Intent intent) {
        return intent.getStringExtra(OrderTypeId);
    }

    public static Boolean getIsFromLikeList(Intent intent) {
        // Reads false when the extra is missing.
        return intent.getBooleanExtra(IsFromLikeList, false);
    }

    public static String getOrderItemMeta(Intent intent) {
        return intent.getStringExtra(OrderItemMeta);
    }

    public static String getOrderTypeName(Intent intent) {
        return intent.getStringExtra(OrderTypeName);
    }

    public static String getOrderTitle(Intent intent) {
        return intent.getStringExtra(OrderTitle);
    }

    public static String getOrderMemo(Intent intent) {
        return intent.getStringExtra(OrderMemo);
    }

    public static String getOwnerName(Intent intent) {
        return intent.getStringExtra(OwnerName);
    }

    public static String getOwnerPhone(Intent intent) {
        return intent.getStringExtra(OwnerPhone);
    }

    public static String getOwnerAddress(Intent intent) {
        return intent.getStringExtra(OwnerAddress);
    }

    public static String getOwnerMemo(Intent intent) {
        return intent.getStringExtra(OwnerMemo);
    }

    public static String getOpenTime(Intent intent) {
        return intent.getStringExtra(OpenTime);
    }

    public static String getCloseTime(Intent intent) {
        return intent.getStringExtra(CloseTime);
    }

    public static long getCreateTime(Intent intent) {
        // -1 marks a missing create time.
        return intent.getLongExtra(CreateTime, -1);
    }

    public static boolean getCanMessage(Intent intent) {
        // Reads true when missing, the same value the product start always writes.
        return intent.getBooleanExtra(CanMessage, true);
    }

    public static ArrayList<String> getSelectedFields(Intent intent) {
        return intent.getStringArrayListExtra(SelectedFields);
    }

    /**
     * Fills the fields shared by both full-detail start methods and marks the intent with HasExtra
     * true.
     */
    private static void setIntentBase(Intent intent,
                                      String orderItemId, String orderTypeId, String orderTypeName, String orderTitle, String orderMemo,
                                      String ownerName, String ownerPhone, String ownerAddress, String ownerMemo,
                                      ArrayList<String> selectedFields,
                                      ImageDraftImpl imageDraft, List<ImageDraftImpl> extraImageDrafts,
                                      long createTime, String clipId, String openTime, String closeTime, boolean canMessage) {
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(OrderTypeId, orderTypeId);
        intent.putExtra(HasExtra, true);

        intent.putExtra(OrderTypeName, orderTypeName);
        intent.putExtra(OwnerPhone, ownerPhone);

        intent.putExtra(OrderTitle, orderTitle);
        intent.putExtra(OrderMemo, orderMemo);
        intent.putExtra(OwnerName, ownerName);

        intent.putExtra(OwnerPhone, ownerPhone);
        intent.putExtra(OwnerAddress, ownerAddress);
        intent.putExtra(OwnerMemo, ownerMemo);

        intent.putStringArrayListExtra(SelectedFields, selectedFields);

        long bndl;

        // The main draft goes straight into the intent, unlike the extra drafts, which go through
        // ZhiyueBundle.
        intent.putExtra(ImageDraft, imageDraft);

        if (extraImageDrafts != null && extraImageDrafts.size() > 0) {
            // Stores a fresh ArrayList, so later adds or removals on the caller's list do not
            // change the stored list. A null or empty list stores nothing, and hasExtraImageDraft
            // is then false.
            List<ImageDraftImpl> temp = new ArrayList<ImageDraftImpl>(
                    extraImageDrafts);
            bndl = ZhiyueBundle.getInstance().put(temp);
            intent.putExtra(ExtraImageDraft, bndl);
        }

        intent.putExtra(ClipId, clipId);
        intent.putExtra(CreateTime, createTime);

        intent.putExtra(OpenTime, openTime);
        intent.putExtra(CloseTime, closeTime);

        intent.putExtra(CanMessage, canMessage);
    }
}
