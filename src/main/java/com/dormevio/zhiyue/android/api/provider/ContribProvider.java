package com.dormevio.zhiyue.android.api.provider;

/**
 * The contrib (community post) lists the server gives: ContribType names the list, the id its
 * owner (see ZhiyueApi.getContribs and ContribManagers).
 */
public class ContribProvider {
	/**
	 * type.name() is sent to the server, and the names also key the lists in ContribManagers.
	 */
	public enum ContribType {
		/** the posts of a community clip; id is the clip id */
		CONTRIB_BY_CLIP,
		/** the posts of a user; id is the user id */
		CONTRIB_BY_USER
	}
}
