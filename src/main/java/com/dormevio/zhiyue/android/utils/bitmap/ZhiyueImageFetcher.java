package com.dormevio.zhiyue.android.utils.bitmap;

public class ZhiyueImageFetcher {
}
