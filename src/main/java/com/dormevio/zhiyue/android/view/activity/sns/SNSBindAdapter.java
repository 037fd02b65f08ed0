package com.dormevio.zhiyue.android.view.activity.sns;

public class SNSBindAdapter {
}
