package com.dormevio.zhiyue.android.view.activity.community;

public class CommunityItemView {
}
