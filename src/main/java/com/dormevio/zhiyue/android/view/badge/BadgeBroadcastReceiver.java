package com.dormevio.zhiyue.android.view.badge;

public class BadgeBroadcastReceiver {
}
