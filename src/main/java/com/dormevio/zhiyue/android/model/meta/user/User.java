package com.dormevio.zhiyue.android.model.meta.user;

public class User {
}
