package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

/**
 * Ad card data: an ad object and a title, both null until set.
 */
public class AdCard extends BaseCardData {
    private AdObject icon;
    private String title;

    public void setIcon(AdObject icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AdObject getIcon() {
        return icon;
    }

    @Override
    public CardType getCardType() {
        return CardType.AdCard;
    }

    public String getTitle() {
        return this.title;
    }
}
