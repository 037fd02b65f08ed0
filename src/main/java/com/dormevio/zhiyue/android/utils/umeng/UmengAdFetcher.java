package com.dormevio.zhiyue.android.utils.umeng;

/**
 * Plain stand-in for the Umeng ad service (an outside ad service, not rebuilt here): the app holds
 * one, and it fetches no ads.
 */
public class UmengAdFetcher {
}
