package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;
import java.util.List;

/**
 * One card (row) of a card list: the atoms shown side by side in it.
 */
public class CardMeta {
	final List<CardMetaAtom> atoms;

	/**
	 * Capacity only presizes the list; any number of atoms can be added.
	 */
	public CardMeta(int capacity) {
		atoms = new ArrayList<CardMetaAtom>(capacity);
	}

	public void add(CardMetaAtom atom) {
		atoms.add(atom);
	}

	public CardMetaAtom get(int index) {
		return atoms.get(index);
	}

	public int size() {
		return atoms.size();
	}

	/**
	 * The live list, so removals done by CardLink show in the card itself.
	 */
	public List<CardMetaAtom> getAtoms() {
		return atoms;
	}
}
