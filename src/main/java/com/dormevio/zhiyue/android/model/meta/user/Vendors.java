package com.dormevio.zhiyue.android.model.meta.user;

import java.util.ArrayList;
import java.util.List;

/**
 * The share vendors and the default share target: vendor tags joined by ";".
 */
public class Vendors {
	String target;
	List<Vender> vendors = new ArrayList<Vender>();

	public String getTarget() {
		return target;
	}

	public List<Vender> getVendors() {
		return vendors;
	}

	/**
	 * The first vendor whose id equals tag, or null when none does.
	 */
	public Vender getVender(String tag) {
		for (Vender v : vendors)
			if (v.getId().equals(tag))
				return v;
		return null;
	}
}
