package com.dormevio.zhiyue.android.api.provider;

public class ContribProvider {
}
