package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of an article or post: its text, the summary shown in lists, its images and title.
 */
public class ContribContent {
	String title;
	String text;
	String summary;
	List<ImageInfo> imageInfos;

	ContribContent() {
	}

	public ContribContent(List<ImageInfo> imageInfos, String summary, String title) {
		this.imageInfos = imageInfos;
		this.summary = summary;
		// text and summary start equal; setSummary later changes only the summary.
		this.text = summary;
		this.title = title;
	}

	/**
	 * Reads posted text, where each "[image=ID]" stands for an uploaded image: the images are
	 * taken out in order and the rest is the text and the summary.
	 */
	public static ContribContent parse(String posted, String title) {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		StringBuilder text = new StringBuilder();
		if (posted != null) {
			int at = 0;
			// Example: "a[image=7]\nb" gives images ["7"] and text "ab".
			for (int s; (s = posted.indexOf("[image=", at)) >= 0;) {
				int e = posted.indexOf(']', s);
				// A tag with no closing bracket ends the scan; it and everything after it stay in
				// the text.
				if (e < 0)
					break;
				text.append(posted, at, s);
				// s + 7 skips the 7 characters of "[image="; width and height are not known here,
				// so they are 0.
				images.add(new ImageInfo(posted.substring(s + 7, e), 0, 0));
				at = e + 1;
				// One newline right after a tag is dropped, so an image's line leaves no blank
				// line.
				if (at < posted.length() && posted.charAt(at) == '\n')
					at++;
			}
			text.append(posted.substring(at));
		}
		// Null input gives empty text and no images, not null.
		return new ContribContent(images, text.toString().trim(), title);
	}

	public String getText() {
		return text;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSummary() {
		return summary;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}
}
