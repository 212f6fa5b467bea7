/*
 * Mutable card model whose title, summary, button text, count, rank and CommonCardType are all
 * filled in through setters after the no-argument constructor. It always reports itself as a
 * CommonCard whatever its own type is.
 */
package com.valbelix.sty.view.card.model;

import java.io.Serializable;

public class CommonCardData extends BaseCardData {
    public void setRank(int rank) {
        this.rank = rank;
    }

    public enum CommonCardType implements Serializable {
        PHONEBOOSTER,
        PROTECTION,
        FACEBOOK,
        POWWERSAVE,
        COOLDOWN;

        CommonCardType() {
        }
    }

    /**
     * The no-argument constructor sets none of these, so the strings and type stay null and count
     * and rank stay 0 until a setter runs.
     */
    private CommonCardType type;
    private String title;
    private String summary;
    private String buttonText;
    private int count;
    private int rank;

    public CommonCardData() {
    }

    public void setType(CommonCardType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * This constant does not follow the type field, so a FACEBOOK and a COOLDOWN card both report
     * CommonCard.
     */
    @Override
    public BaseCardData.CardType getCardType() {
        return BaseCardData.CardType.CommonCard;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public CommonCardType getType() {
        return this.type;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getRank() {
        return this.rank;
    }
}
