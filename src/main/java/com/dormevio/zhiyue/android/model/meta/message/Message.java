package com.dormevio.zhiyue.android.model.meta.message;

public class Message {
}
