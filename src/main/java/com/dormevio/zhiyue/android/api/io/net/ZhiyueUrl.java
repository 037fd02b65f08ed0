package com.dormevio.zhiyue.android.api.io.net;

import android.content.Context;

import com.dormevio.zhiyue.android.R;

import java.net.URLEncoder;

/**
 * Builds the server's urls. The root is the string resource server_root, read once by init.
 */
public class ZhiyueUrl {
	/**
	 * Empty until init runs, so urls built before then hold only the path.
	 */
	static String root = "";

	public static void init(Context context) {
		root = context.getString(R.string.server_root);
	}

	/**
	 * root + path + "?k1=v1&k2=v2..."; null values are left out.
	 */
	public static String url(String path, String... kv) {
		StringBuilder sb = new StringBuilder(root).append(path);
		// A path that already has a query continues it, e.g. "/a?x=1" with k, v gives
		// "/a?x=1&k=v".
		char sep = path.indexOf('?') < 0 ? '?' : '&';
		// Pairs are read two at a time; an odd last key is dropped.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] == null)
				continue;
			try {
				// Only values are encoded; keys go in as given.
				sb.append(sep).append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			sep = '&';
		}
		return sb.toString();
	}

	public static String genImageUrl0(String imageId) {
		return url("/img/" + imageId);
	}

	public static String genImageUrl0(String imageId, int width, int height) {
		return url("/img/" + imageId, "w", String.valueOf(width), "h", String.valueOf(height));
	}
}
