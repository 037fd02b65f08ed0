/*
 * Holds a submission draft: on top of the Draft text and state it carries a location, target,
 * order items, images, item id, title, tag id and contact, each read and written through plain
 * accessors. It reports the tougao draft type and its display name, and summarises its images for
 * draft listings.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.Contact;

import java.util.List;

/**
 * 投稿草稿
 */
public class TougaoDraft extends Draft {
	String loc;
	String target;
	List<OrderItemMeta> orders;
	/**
	 * Unlike PostDraft, images starts null and no constructor sets it; only setImages does.
	 */
	List<ImageDraftImpl> images;
	String itemId;
	String title;
	String tagId;
	Contact contact;

	public TougaoDraft() {
		super();
	}

	public TougaoDraft(long post_time, String postText, UploadStat state, String target, List<OrderItemMeta> orders) {
		super(post_time, postText, state);
		this.target = target;
		this.orders = orders;
	}

	public TougaoDraft(long post_time, String postText, UploadStat state, String target, List<OrderItemMeta> orders,
			String itemId) {
		// Same as the five-argument form, with the item id added.
		this(post_time, postText, state, target, orders);
		this.itemId = itemId;
	}

	public List<OrderItemMeta> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderItemMeta> orders) {
		this.orders = orders;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	@Override
	public DraftType type() {
		return DraftType.tougao;
	}

	@Override
	public String name() {
		return "投稿";
	}

	@Override
	public ImageResult imageResult() {
		// Gives the first image's path and local flag with the image count, or null when images is
		// null or empty.
		return (images != null && !images.isEmpty()) ? new ImageResult(images.get(0).getPath(), images.get(0).local,
				images.size()) : null;
	}

}
