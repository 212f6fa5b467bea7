/*
 * Card model that always reports SimpleCard and carries a public label and icon that callers
 * assign directly.
 */
package com.valbelix.sty.view.card.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SimpleCardData extends BaseCardData {

    /**
     * Both fields start null and nothing here sets them, so whoever builds the card must assign
     * them before it is shown.
     */
    public String label;
    public Drawable icon;

    public enum SimpleCardDataType implements Serializable {
        ENABLE,
        APP_UPDATE,
        APP_INSTALLED,
        PAY_INTRODUCE,
        SCANED;

        SimpleCardDataType() {
        }
    }

    public SimpleCardData() {
    }

    @Override
    public BaseCardData.CardType getCardType() {
        return BaseCardData.CardType.SimpleCard;
    }
}
