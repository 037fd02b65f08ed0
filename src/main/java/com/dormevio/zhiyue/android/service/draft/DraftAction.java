package com.dormevio.zhiyue.android.service.draft;

public interface DraftAction<T> {
}
