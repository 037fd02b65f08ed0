package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * An order a shop published: its type, title, memo and image, the shop owner (the user who
 * published it: id, nick, avatar) with the shop's name, phone, address and memo, the buyer fields
 * or products, the opening hours and images.
 */
public class OrderItemMeta {
	String id;
	String typeName;
	String title;
	String memo;
	/**
	 * The owner fields describe the shop: ownerId, ownerNick and ownerAvatar are the publishing
	 * user's, the rest are the shop's own.
	 */
	long createTime;
	String imageId;
	String ownerId;
	String ownerNick;
	String ownerAvatar;
	String ownerName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	/**
	 * fields and products may be null when absent; the getters hand out these lists themselves, so
	 * a change made through them shows here.
	 */
	List<OrderFieldMeta> fields;
	List<OrderProductMeta> products;
	/**
	 * The hours stay as the server's text; nothing here parses or checks them.
	 */
	String openTime;
	String closeTime;
	List<ImageInfo> images;

	public String getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public String getOwnerMemo() {
		return ownerMemo;
	}

	public String getImageId() {
		return imageId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerNick() {
		return ownerNick;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public List<OrderFieldMeta> getFields() {
		return fields;
	}

	public List<OrderProductMeta> getProducts() {
		return products;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public List<ImageInfo> getImages() {
		return images;
	}
}
