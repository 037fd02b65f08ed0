package com.dormevio.zhiyue.android.model.manager;

public class OrderStatusManager {
}
