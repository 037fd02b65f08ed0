package com.dormevio.zhiyue.android.view.ayncio;

public class AuthBlockList {
}
