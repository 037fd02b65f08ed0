package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * A product of a shop's order, its price as the text the seller typed.
 */
public class OrderProductMeta {
	String id;
	String name;
	String price;
	String desc;
	String imageId;
	List<ImageInfo> images;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * The price as a number, 0 when it is not one.
	 */
	public double getDoublePrice() {
		// "12.5" gives 12.5; a null or typed text such as "ask" throws, which is caught, so the
		// price counts as 0.
		try {
			return Double.parseDouble(price);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getDesc() {
		return desc;
	}

	public String getImageId() {
		return imageId;
	}

	public List<ImageInfo> getImages() {
		return images;
	}
}
