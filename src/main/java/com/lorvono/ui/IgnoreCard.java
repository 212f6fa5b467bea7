/*
 * Card data exposing title, subtitle, level and card id through getters; the class itself assigns
 * none of these fields.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

public class IgnoreCard extends BaseCardData {
    private String title;
    private String subtitle;
    private int level, cardId;

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public CardType getCardType() {
        return CardType.IgnoreCard;
    }

    public int getCardId() {
        return cardId;
    }
}
