package com.dormevio.zhiyue.android.system;

public class SystemManagers {
}
