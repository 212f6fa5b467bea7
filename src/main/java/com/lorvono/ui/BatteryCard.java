/*
 * Card data with no fields; its only behavior is reporting the Battery card type.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

public class BatteryCard extends BaseCardData {
    @Override
    public CardType getCardType() {
        return CardType.Battery;
    }
}
