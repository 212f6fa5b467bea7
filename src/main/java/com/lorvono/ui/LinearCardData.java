/*
 * Holds a card's type, container tag and view type, all set once in the constructor, and returns
 * them through the getters BaseCardData declares.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

/**
 * A container card (LinearCard) of any card type: the tag of what it holds and whether it is
 * laid out with or without padding.
 */
public class LinearCardData extends BaseCardData {
    private final CardType cardType;
    private final String containerTag;
    /**
     * Passed in by the caller rather than fixed, so one class serves both the padded and the
     * unpadded layout.
     */
    private final CardViewType viewType;

    public LinearCardData(CardType cardType, String containerTag, CardViewType viewType) {
        this.cardType = cardType;
        this.containerTag = containerTag;
        this.viewType = viewType;
    }

    public String getContainerTag() {
        return containerTag;
    }

    @Override
    public CardViewType getViewType() {
        return viewType;
    }

    @Override
    public CardType getCardType() {
        return cardType;
    }
}
