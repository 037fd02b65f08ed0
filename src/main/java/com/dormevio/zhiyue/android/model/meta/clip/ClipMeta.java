package com.dormevio.zhiyue.android.model.meta.clip;

public class ClipMeta {
}
