package com.dormevio.zhiyue.android.model;

public class ZhiyueModel {
}
