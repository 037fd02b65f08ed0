package com.dormevio.zhiyue.android.utils.umeng;

public class UmengAdFetcher {
}
