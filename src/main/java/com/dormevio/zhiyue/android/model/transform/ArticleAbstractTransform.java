package com.dormevio.zhiyue.android.model.transform;

/**
 * Makes the summary that lists show for an article: the start of its plain text on one line,
 * cut at MAX_LENGTH characters with an ellipsis.
 */
public class ArticleAbstractTransform {
	public static final int MAX_LENGTH = 80;

	public String getAbstract(String text) {
		if (text == null)
			return "";
		// Every run of whitespace, line breaks included, becomes one space before the length is
		// measured.
		String line = text.replaceAll("\\s+", " ").trim();
		// 80 characters are kept whole; 81 give the first 80 followed by the ellipsis.
		return line.length() <= MAX_LENGTH ? line : line.substring(0, MAX_LENGTH) + "…";
	}
}
