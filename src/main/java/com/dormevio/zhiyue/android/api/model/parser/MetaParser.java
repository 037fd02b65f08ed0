package com.dormevio.zhiyue.android.api.model.parser;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.List;

/**
 * Reads the meta classes from JSON kept outside the server calls (intents, saved states).
 */
public class MetaParser {
	final JsonParser parser;

	public MetaParser(JsonParser parser) {
		this.parser = parser;
	}

	/**
	 * json must be an array of ImageInfo objects; unreadable input surfaces as
	 * DataParserException.
	 */
	public List<ImageInfo> toImageList(String json) throws DataParserException {
		return parser.getArray(json, ImageInfo.class);
	}
}
