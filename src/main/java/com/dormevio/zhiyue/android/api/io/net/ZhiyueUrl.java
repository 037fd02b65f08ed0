package com.dormevio.zhiyue.android.api.io.net;

public class ZhiyueUrl {
}
