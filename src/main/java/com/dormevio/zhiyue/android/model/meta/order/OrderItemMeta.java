package com.dormevio.zhiyue.android.model.meta.order;

public class OrderItemMeta {
}
