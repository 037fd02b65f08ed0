package com.dormevio.zhiyue.android.utils.audio;

public class AudioPlayMap {
}
