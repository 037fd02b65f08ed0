package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A clip's paged list of cards, with its head lines and the next cursor ("-1" at the end). Atoms
 * are found by atom id through an index that every change keeps up to date. Not synchronized:
 * the managers lock around it.
 */
public class CardLink {

	public enum ShowType {
		LIST, CARD, COMMUNITY, GRID, GRID_NO_TITLE, SPTOPIC
	}

	final String clipId;
	final List<CardMeta> cards = new ArrayList<CardMeta>();
	/**
	 * Atoms with a null id are never indexed, and a later atom with the same id replaces an
	 * earlier one here.
	 */
	final Map<String, CardMetaAtom> index = new HashMap<String, CardMetaAtom>();
	List<Article> headLines;
	String next;

	public CardLink(String clipId) {
		this.clipId = clipId;
	}

	public void append(List<CardMeta> metas) {
		if (metas != null) {
			cards.addAll(metas);
			indexCards(metas);
		}
	}

	/**
	 * The batch goes before the current head in its own order.
	 */
	public void addBeforeHead(List<CardMeta> metas) {
		if (metas != null) {
			// Inserting at 0 keeps the batch's order: head [C] plus batch [A, B] gives [A, B, C].
			cards.addAll(0, metas);
			indexCards(metas);
		}
	}

	public void addBeforHead(CardMeta meta) {
		if (meta != null) {
			cards.add(0, meta);
			indexCard(meta);
		}
	}

	/**
	 * Drops the cards only; the next cursor and head lines stay until they are set again.
	 */
	public void reset() {
		// Cards and index are cleared together so getAtom can't return an atom that is no longer
		// listed.
		cards.clear();
		index.clear();
	}

	public int size() {
		return cards.size();
	}

	public CardMeta get(int i) {
		return cards.get(i);
	}

	public CardMeta first() {
		return cards.isEmpty() ? null : cards.get(0);
	}

	/**
	 * Null atoms are counted too until check drops them.
	 */
	public int atomSize() {
		int n = 0;
		for (CardMeta card : cards)
			n += card.size();
		return n;
	}

	/**
	 * Every atom of every card, in list order.
	 */
	public List<CardMetaAtom> atoms() {
		List<CardMetaAtom> all = new ArrayList<CardMetaAtom>();
		for (CardMeta card : cards)
			all.addAll(card.getAtoms());
		return all;
	}

	public ArrayList<String> articleIds() {
		ArrayList<String> ids = new ArrayList<String>();
		// Atoms without an article are skipped, so there can be fewer ids than atomSize.
		for (CardMetaAtom atom : atoms())
			if (atom.getArticle() != null)
				ids.add(atom.getArticle().getId());
		return ids;
	}

	public CardMetaAtom getAtom(String atomId) {
		// A null id gives null without a map lookup.
		return atomId == null ? null : index.get(atomId);
	}

	/**
	 * Removes the atom from its card, and the card when it is left empty.
	 */
	public boolean removeAtom(String atomId) {
		for (Iterator<CardMeta> it = cards.iterator(); it.hasNext();) {
			CardMeta card = it.next();
			for (Iterator<CardMetaAtom> ai = card.getAtoms().iterator(); ai.hasNext();) {
				CardMetaAtom atom = ai.next();
				if (atom != null && atom.getAtomId() != null && atom.getAtomId().equals(atomId)) {
					ai.remove();
					// The card goes only once its last atom is gone; the method returns right
					// away, so neither iterator is used after a removal.
					if (card.size() == 0)
						it.remove();
					index.remove(atomId);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drops null atoms and empty cards, and rebuilds the index from what is left.
	 */
	public void check() {
		// Rebuilt from scratch so no entry outlives an atom dropped here or changed since the last
		// indexing.
		index.clear();
		for (Iterator<CardMeta> it = cards.iterator(); it.hasNext();) {
			CardMeta card = it.next();
			if (card != null)
				card.getAtoms().removeAll(Collections.singleton(null));
			// Cards that are null, or emptied by the line above, are removed through the iterator,
			// which is allowed during the loop.
			if (card == null || card.size() == 0)
				it.remove();
			else
				indexCard(card);
		}
	}

	public List<Article> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(List<Article> headLines) {
		this.headLines = headLines;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	private void indexCards(List<CardMeta> metas) {
		for (CardMeta card : metas)
			indexCard(card);
	}

	private void indexCard(CardMeta card) {
		if (card != null)
			for (CardMetaAtom atom : card.getAtoms())
				if (atom != null && atom.getAtomId() != null)
					index.put(atom.getAtomId(), atom);
	}
}
