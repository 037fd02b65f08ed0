package com.dormevio.zhiyue.android.view.navigation.model;

public class Reloader {
}
