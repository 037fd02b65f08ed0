package com.dormevio.zhiyue.android.utils.image;

public class ChatImageUploader {
}
