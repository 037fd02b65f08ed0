package com.dormevio.zhiyue.android.model.meta.contrib;

public class ContribContent {
}
