package com.dormevio.zhiyue.android.view;

public class ActivityManager {
}
