package com.dormevio.zhiyue.android.model.meta.draft;

public class Draft {
}
