package com.dormevio.zhiyue.android.view.controller;

public class BadgeRequestFactory {
}
