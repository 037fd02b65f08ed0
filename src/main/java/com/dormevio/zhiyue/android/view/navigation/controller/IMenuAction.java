package com.dormevio.zhiyue.android.view.navigation.controller;

public interface IMenuAction {
}
