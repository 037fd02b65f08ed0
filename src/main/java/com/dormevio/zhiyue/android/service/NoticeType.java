package com.dormevio.zhiyue.android.service;

public enum NoticeType {
}
