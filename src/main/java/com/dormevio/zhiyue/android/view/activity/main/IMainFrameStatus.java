package com.dormevio.zhiyue.android.view.activity.main;

public interface IMainFrameStatus {
}
