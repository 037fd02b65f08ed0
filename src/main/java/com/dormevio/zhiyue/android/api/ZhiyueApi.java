package com.dormevio.zhiyue.android.api;

public class ZhiyueApi {
}
