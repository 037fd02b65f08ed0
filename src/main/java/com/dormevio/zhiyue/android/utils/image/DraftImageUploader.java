package com.dormevio.zhiyue.android.utils.image;

public class DraftImageUploader {
}
