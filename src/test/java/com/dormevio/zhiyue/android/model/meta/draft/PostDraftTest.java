/*
 * Checks PostDraft.isEmpty: a null draft, a new draft, text made only of whitespace, or an empty
 * image list all count as empty, while one character of text or a single added image makes a draft
 * non-empty.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

/** A post with neither text nor images is empty, and the editor refuses it. */
public class PostDraftTest {

	@Test
	public void emptyMeansNoTextAndNoImages() {
		assertTrue(PostDraft.isEmpty(null));
		assertTrue(PostDraft.isEmpty(new PostDraft()));
		assertTrue(PostDraft.isEmpty(new PostDraft(1, null, " \n", null, null, null)));
		assertTrue(PostDraft.isEmpty(new PostDraft(1, null, "", new ArrayList<ImageDraftImpl>(), null, null)));
		assertFalse(PostDraft.isEmpty(new PostDraft(1, null, "字", null, null, null)));
		PostDraft picture = new PostDraft(1, null, null, null, null, null);
		picture.addImages(new ImageDraftImpl("img_1", false));
		assertFalse(PostDraft.isEmpty(picture));
	}
}
