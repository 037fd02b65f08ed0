/*
 * Carries the VIP follows screen's user id and title across launches and restores.
 * onSaveInstanceState writes a copy of the Meta as JSON into the saved bundle. readMeta prefers
 * that JSON and falls back to the launching intent's extras when there is no saved state, no
 * stored JSON, or parsing fails.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoFollowsActivity;

public class VipInfoFollowsActivityFactory {
	
	public final static String ARG_USER_ID = "userId";
	public final static String ARG_TITLE = "TITLE";
	
	public final static String META = "META";

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(ARG_USER_ID);
	}
	
	public static String getArgTitle(Intent intent) {
		return intent.getStringExtra(ARG_TITLE);
	}
	
	/**
	 * If meta is null or JSON writing fails, nothing is stored, so readMeta later falls back to
	 * the intent.
	 */
	public static void onSaveInstanceState(VipInfoFollowsActivity.Meta meta,Bundle outState) {
		if(meta!= null){
            try {
				// Only the title and userId are copied into the stored Meta.
				VipInfoFollowsActivity.Meta store = new VipInfoFollowsActivity.Meta(meta.title, meta.userId);
				String json = JsonWriter.writeValue(store);
				outState.putString(META, json);
			} catch (JsonFormaterException e) {
			}
		}

	}
	
	public static VipInfoFollowsActivity.Meta readMeta(Activity activity,Bundle savedInstanceState){
			 if (savedInstanceState != null) {
				 String json = savedInstanceState.getString(META);
				 if (json != null)
					try {
						return JsonParser.getValue(
								JsonObjectMapper.getObjectMapper(), json, VipInfoFollowsActivity.Meta.class);
					} catch (DataParserException e) {
						e.printStackTrace();
					}
			}
		// Fallback path: builds a new Meta from the intent's title and user id extras.
		return new VipInfoFollowsActivity.Meta(VipInfoFollowsActivityFactory.getArgTitle(activity.getIntent()),
				VipInfoFollowsActivityFactory.getUserId(activity.getIntent()));
	
	}

}
