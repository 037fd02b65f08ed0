/*
 * Checks CardLink as an ordered list of cards whose atoms are looked up and removed by id, across
 * appends at the tail and inserts before the head. One test builds cards with the card helper,
 * merges pages in both directions, and reads the ids after each removal, after check and after
 * reset.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** How the managers' pages merge into one card link, and how its atoms are found. */
public class CardLinkTest {

	/**
	 * Builds a card sized for its ids, with one atom per id and no other data.
	 */
	static CardMeta card(String... ids) {
		CardMeta card = new CardMeta(ids.length);
		for (String id : ids)
			card.add(new CardMetaAtom(id, null, null));
		return card;
	}

	/**
	 * Concatenates every atom id card by card, printing a null atom as "-", so both the order and
	 * any leftover nulls show.
	 */
	static String ids(CardLink link) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < link.size(); i++)
			for (CardMetaAtom atom : link.get(i).getAtoms())
				sb.append(atom == null ? "-" : atom.getAtomId());
		return sb.toString();
	}

	@Test
	public void pagesMergeAroundTheHeadAndStayFoundById() {
		CardLink link = new CardLink("c1");
		link.append(Arrays.asList(card("a"), card("b", "c")));
		// Each head insert puts its cards in front of the current head, so z ends up before x and
		// y; with d appended the cards run z, x, y, a, bc, d.
		link.addBeforeHead(Arrays.asList(card("x"), card("y")));
		link.addBeforHead(card("z"));
		link.append(Arrays.asList(card("d")));
		assertEquals("zxyabcd", ids(link));
		assertSame(link.get(4).get(1), link.getAtom("c"));
		// removeAtom reports whether the id was found; the card keeps its place and c moves to
		// index 0 in it.
		assertTrue(link.removeAtom("b"));
		assertFalse(link.removeAtom("b"));
		assertNull(link.getAtom("b"));
		assertSame(link.get(4).get(0), link.getAtom("c"));
		// Removing z took its card too, so x's card is now first and y's second.
		assertTrue(link.removeAtom("z"));
		assertEquals("xyacd", ids(link));
		link.get(0).add(null);
		link.get(1).getAtoms().clear();
		// check drops the null atom added to x's card and the card emptied of y, and rebuilds the
		// lookup, so y is gone and x is found in the first card.
		link.check();
		assertEquals("xacd", ids(link));
		assertNull(link.getAtom("y"));
		assertSame(link.get(0).get(0), link.getAtom("x"));
		link.setNext("-1");
		// reset empties the cards and the lookup but keeps the next cursor set just before.
		link.reset();
		assertEquals(0, link.size());
		assertNull(link.getAtom("a"));
		assertEquals("-1", link.getNext());
	}
}
