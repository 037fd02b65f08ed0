package com.dormevio.zhiyue.android.view.navigation;

public class MainMenuController {
}
