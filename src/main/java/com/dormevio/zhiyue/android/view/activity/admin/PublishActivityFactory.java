package com.dormevio.zhiyue.android.view.activity.admin;

public class PublishActivityFactory {
}
