package com.dormevio.zhiyue.android.view.activity.order;

public class OrderPlacePreviewActivity {
}
