package com.dormevio.zhiyue.android.model.meta.contrib;

public interface CommunityItem {
}
