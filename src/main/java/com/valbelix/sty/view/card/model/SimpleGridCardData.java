/*
 * Card model that always reports SimpleGridCard, with a public label and list of ScanResultItem
 * entries that callers assign directly.
 */
package com.valbelix.sty.view.card.model;

import com.lorvono.ui.ScanResultItem;

import java.io.Serializable;
import java.util.List;

public class SimpleGridCardData extends BaseCardData {


    private SimpleGridCardDataType type;

    public enum SimpleGridCardDataType implements Serializable {
        UNSCAN,
        SCANED;

        SimpleGridCardDataType() {
        }
    }

    public String label;
    /**
     * Public and null after construction, so whoever builds the card must assign the list itself.
     */
    public List<ScanResultItem> items;

    public SimpleGridCardData() {
    }

    @Override
    public BaseCardData.CardType getCardType() {
        return BaseCardData.CardType.SimpleGridCard;
    }

    public SimpleGridCardDataType getType() {
        return type;
    }
}
