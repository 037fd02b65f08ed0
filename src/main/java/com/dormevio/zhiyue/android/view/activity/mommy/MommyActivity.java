package com.dormevio.zhiyue.android.view.activity.mommy;

public class MommyActivity {
}
