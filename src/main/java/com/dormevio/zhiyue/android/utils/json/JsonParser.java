package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class JsonParser {

	public static <T> T getValue(ObjectMapper mapper, String json, Class<T> type) throws DataParserException {
		try {
			return json == null ? null : mapper.readValue(json, type);
		} catch (Exception e) {
			throw new DataParserException(e);
		}
	}

	public static <T> T getValueEx(String json, Class<T> type) throws DataParserException {
		return getValue(JsonObjectMapper.getObjectMapper(), json, type);
	}

	public <T> List<T> getArray(String json, Class<T> type) throws DataParserException {
		return getArrayEx(json, type);
	}

	public static <T> List<T> getArrayEx(String json, Class<T> type) throws DataParserException {
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		try {
			return json == null ? null : mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, type));
		} catch (Exception e) {
			throw new DataParserException(e);
		}
	}
}
