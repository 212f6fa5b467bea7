/*
 * Card model whose title, subtitle, button text, count, GeneralCardType and timestamp are all set
 * once in its constructor. The class has no setters for them, so only the inherited public fields
 * and selection flag can change afterwards.
 */
package com.valbelix.sty.view.card.model;

import java.io.Serializable;

public class GeneralCardData extends BaseCardData {

    private String subtitle;
    private String buttonText;
    private GeneralCardData.GeneralCardType type;
    private long timestamp;
    private int count;

    private String title;

    /**
     * Each argument is stored as given, with no checks or conversion, so null strings or a null
     * cardType pass straight through to the getters.
     */
    public GeneralCardData(String title,String subtitle,String buttonText,int count,
                           GeneralCardData.GeneralCardType cardType,long timestampMillis){
        this.title  = title;
        this.subtitle = subtitle;
        this.buttonText = buttonText;
        this.type = cardType;
        this.count = count;
        this.timestamp = timestampMillis;
    }

    public enum GeneralCardType implements Serializable {
        SCAN,
        BATTERY,
        CLEAN,
        PHONEBOOSTER,
        SDSCAN,
        CPUCOOLING,
        NOTIFICATION_CLEANER,
        PAYUNOPEN,
        PAYOPENED,
        WIFI;

        GeneralCardType() {
        }
    }

    public int getCount() {
        return this.count;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * The kind is fixed at GeneralCard whatever GeneralCardType the card was built with.
     */
    @Override
    public BaseCardData.CardType getCardType() {
        return BaseCardData.CardType.GeneralCard;
    }


    public GeneralCardData.GeneralCardType getType() {
        return this.type;
    }

    public String getButtonText() {
        return this.buttonText;
    }
}
