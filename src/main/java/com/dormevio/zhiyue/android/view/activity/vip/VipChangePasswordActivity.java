package com.dormevio.zhiyue.android.view.activity.vip;

public class VipChangePasswordActivity {
}
