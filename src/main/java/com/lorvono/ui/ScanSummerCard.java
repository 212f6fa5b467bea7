/*
 * Card data exposing junk count, app count and total bytes through getters; the class itself
 * assigns none of these fields.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

public class ScanSummerCard extends BaseCardData {
    private int junkCount, appCount;
    private long totalBytes;

    public int getJunkCount() {
        return junkCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public CardType getCardType() {
        return CardType.ScanSummerCard;
    }

    public int getAppCount() {
        return appCount;
    }
}
