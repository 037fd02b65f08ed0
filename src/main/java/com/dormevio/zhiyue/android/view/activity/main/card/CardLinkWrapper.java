package com.dormevio.zhiyue.android.view.activity.main.card;

public class CardLinkWrapper {
}
