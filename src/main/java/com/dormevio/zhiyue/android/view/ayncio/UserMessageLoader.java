package com.dormevio.zhiyue.android.view.ayncio;

public class UserMessageLoader {

	public interface Callback {
	}

	public static class Result {
	}
}
