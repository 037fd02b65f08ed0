package com.dormevio.zhiyue.android.model.meta.chatting;

public class ChattingTasksWithDiscover {
}
