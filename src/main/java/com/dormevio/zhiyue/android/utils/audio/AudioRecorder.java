package com.dormevio.zhiyue.android.utils.audio;

public class AudioRecorder {

	/** An audio length as shown: 8" or 1'05". */
	public static String formatSecond(long seconds) {
		// 65 gives 1'05". Seconds are padded to two digits, minutes are not.
		return seconds < 60 ? seconds + "\"" : seconds / 60 + "'" + String.format("%02d", seconds % 60) + "\"";
	}
}
