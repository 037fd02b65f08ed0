package com.dormevio.zhiyue.android.utils.trace;

public class ZhiyueEventTrace {
}
