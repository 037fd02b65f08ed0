package com.dormevio.zhiyue.android.api.model.parser;

public class MetaParser {
}
