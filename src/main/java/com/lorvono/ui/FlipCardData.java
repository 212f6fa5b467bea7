/*
 * Holds no data of its own; only its type, CardType.FastCharger, sets it apart from other cards.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

/**
 * The fast-charge tip card (FlipCard): a teaser that turns over once to show the tip. Once
 * turned it leaves the list.
 */
public class FlipCardData extends BaseCardData {
    @Override
    public CardType getCardType() {
        return CardType.FastCharger;
    }
}
