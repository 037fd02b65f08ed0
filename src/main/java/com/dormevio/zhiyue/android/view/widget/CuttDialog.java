package com.dormevio.zhiyue.android.view.widget;

public class CuttDialog {
}
