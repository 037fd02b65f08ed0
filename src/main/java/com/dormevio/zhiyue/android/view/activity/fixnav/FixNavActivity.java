package com.dormevio.zhiyue.android.view.activity.fixnav;

public class FixNavActivity {
}
