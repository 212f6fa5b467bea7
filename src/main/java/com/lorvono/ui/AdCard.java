package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

/**
 * Ad card data: an ad object and a slot, both null until set.
 */
public class AdCard extends BaseCardData {
    private AdObject ad;
    private String slot;

    public void setAd(AdObject ad) {
        this.ad = ad;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public AdObject getAd() {
        return ad;
    }

    @Override
    public CardType getCardType() {
        return CardType.AdCard;
    }

    public String getSlot() {
        return this.slot;
    }
}
