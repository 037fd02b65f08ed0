package com.dormevio.zhiyue.android.view.controller;

public interface BadgeRefreshable {
}
