/*
 * Abstract base for card data models. Every card starts with timeZone NORMAL, sortOrder 0 and not
 * selected. Each subclass names its kind through getCardType. getViewType gives NORMAL unless a
 * subclass overrides it.
 */
package com.valbelix.sty.view.card.model;

public abstract class BaseCardData {
    public CardTimeZoneType timeZone;
    public Integer sortOrder;
    /**
     * Selection state is kept only here, so every subclass shares one flag per instance that
     * callers toggle through setSelected.
     */
    private boolean selected = false;

    public BaseCardData() {
        this.timeZone = CardTimeZoneType.NORMAL;
        this.sortOrder = Integer.valueOf(0);
    }



    public CardViewType getViewType() {
        return CardViewType.NORMAL;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Each subclass returns one fixed constant here, with no dependence on its own fields.
     */
    public abstract CardType getCardType();

    public enum CardViewType {
        NORMAL,
        NOPADDING;

        CardViewType() {
        }
    }

    public enum CardTimeZoneType {
        NORMAL,
        BLUE;

        CardTimeZoneType() {
        }
    }

    public enum CardType {
        PagerCard,
        IgnoreCard,
        ShareCard,
        ScanSummerCard,
        ScanWeekCard,
        CommonCard,
        GeneralCard,
        AdvertiseMent,
        FuncitonCard,
        FastCharger,
        AppLock,
        SimpleCard,
        SimpleGridCard,
        SimpTimeGap,
        BoostCard,
        Battery,
        RisksCard,
        CoolCard,
        DiscoveryCard,
        LevelCard,
        RatingCard,
        CleanCard,
        AdCard;

        CardType() {
        }
    }
}
