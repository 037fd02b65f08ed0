package com.dormevio.zhiyue.android.view.activity.setting;

public class SettingSNSConnectionActivity {
}
