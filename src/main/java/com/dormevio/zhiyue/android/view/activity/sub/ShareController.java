package com.dormevio.zhiyue.android.view.activity.sub;

public class ShareController {
}
