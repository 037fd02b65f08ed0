package com.dormevio.zhiyue.android.view.activity.square;

public class AppSquareActivity {
}
