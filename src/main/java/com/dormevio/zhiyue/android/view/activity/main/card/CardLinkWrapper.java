package com.dormevio.zhiyue.android.view.activity.main.card;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/** A card link read as one list of atoms, card after card. */
public class CardLinkWrapper {
	final CardLink cardLink;

	public CardLinkWrapper(CardLink cardLink) {
		this.cardLink = cardLink;
	}

	public int getListAtomCount() {
		return cardLink.atomSize();
	}

	/** The atom at a position of the whole list, or null past its end. */
	public CardMetaAtom getListAtom(int position) {
		// Cards of 3 and 2 atoms: position 4 skips the first card (4 - 3 = 1) and gives the second
		// card's atom 1.
		for (int i = 0; i < cardLink.size(); i++) {
			CardMeta card = cardLink.get(i);
			if (position < card.size())
				return card.get(position);
			position -= card.size();
		}
		return null;
	}
}
