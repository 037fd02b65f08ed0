package com.dormevio.zhiyue.android.view.activity.utils;

public class ActivityController {
}
