/*
 * Card data exposing total bytes, clean count and day count through getters; the class itself
 * assigns none of these fields.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

public class ScanWeekCard extends BaseCardData {
    private long totalBytes;
    private int cleanCount, dayCount;

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getDayCount() {
        return dayCount;
    }

    @Override
    public CardType getCardType() {
        return CardType.ScanWeekCard;
    }

    public int getCleanCount() {
        return cleanCount;
    }
}
