package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.AppContext;

/**
 * Reads the HTML of an article's text: its plain text, without tags, with line breaks for block
 * ends and the common entities decoded.
 */
public class HtmlParserImpl {

	public HtmlParserImpl(AppContext appContext) {
	}

	public String toText(String html) {
		if (html == null)
			return null;
		// Block ends become line breaks before all tags are stripped; stripping first would run
		// the paragraphs together.
		String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>|</h\\d>", "\n").replaceAll("<[^>]*>", "");
		// Entities are decoded after tags are stripped, so "&lt;b&gt;" stays as the text "<b>";
		// &amp; goes last so "&amp;lt;" gives "&lt;", not "<".
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		// Spaces collapse but line breaks do not; then spaces around breaks and blank lines fold
		// into one break, so "a \n\n b" gives "a\nb".
		return text.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\n[\n ]*", "\n").trim();
	}
}
