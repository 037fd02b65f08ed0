package com.dormevio.zhiyue.android.view.activity.chatting;

public class RealtimeChatting {
}
