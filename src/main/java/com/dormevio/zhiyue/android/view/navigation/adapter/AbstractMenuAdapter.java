package com.dormevio.zhiyue.android.view.navigation.adapter;

public class AbstractMenuAdapter {
}
