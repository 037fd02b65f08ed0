package com.dormevio.zhiyue.android.view.activity.main.list;

public class MainListViewController {
}
