/*
 * Card data that always reports the PagerCard type, with a separate inner card type set through
 * setCardType and a cards list that this class never assigns.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

import java.util.List;

public class PagerCard extends BaseCardData{
    List<BaseCardData> cards;
    private CardType cardType;

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public List<BaseCardData> getCards() {
        return cards;
    }

    @Override
    public CardType getCardType() {
        return CardType.PagerCard;
    }

    public CardType getInnerCardType(){
        return this.cardType;
    }
}
