/*
 * Empty abstract base for home-screen card models that holds no state and only supplies the
 * HomeCardType enum.
 */
package com.valbelix.sty.view.card.model;

public abstract class BaseHomeCardData {
    public BaseHomeCardData() {
    }

    public enum HomeCardType {
        GeneralCard,
        ShareCard,
        ScoreCard,
        FunctionCard,
        HomeMixCard,
        HomeCpuCard,
        HomeWifiCard,
        HomeProcessCard,
        HomeNotificationCard,
        HomePrivacyCard,
        HomeAppLockerCard,
        HomeMsgLockerCard;

        HomeCardType() {
        }
    }
}
