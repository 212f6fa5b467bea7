/*
 * Card data built from an app count, a junk count, total bytes and an extra value; the getters
 * expose all of them except extra, which only the constructor touches.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

public class ShareCard extends BaseCardData {
    private int junkCount, appCount, extra;
    private long totalBytes;

    public ShareCard(int appCount, int junkCount, long totalBytes, int extra) {
        this.appCount = appCount;
        this.junkCount = junkCount;
        this.totalBytes = totalBytes;
        this.extra = extra;
    }

    public int getJunkCount() {
        return junkCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public CardType getCardType() {
        return CardType.ShareCard;
    }

    public int getAppCount() {
        return appCount;
    }
}
