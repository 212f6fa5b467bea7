/*
 * Model of the result card, holding only the finished feature's process type; both the card type
 * and the figures ResultCardView reads depend on it.
 */
package com.lorvono.ui;

import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.view.card.model.BaseCardData;

/**
 * The first card of the result page: the state of what the finished feature looks after
 * (storage for the cleaning features and the deep scan; memory, CPU, battery, Wi-Fi, security,
 * notifications for the others), read when the card is shown.
 */
public class ResultCardData extends BaseCardData {
    private final AppEntity.ProcessType processType;

    public ResultCardData(AppEntity.ProcessType processType) {
        this.processType = processType;
    }

    public AppEntity.ProcessType getProcessType() {
        return processType;
    }

    @Override
    public CardType getCardType() {
        // Types not listed here fall through to CleanCard, for example CLEAN, DEEP_SCAN and
        // NOTIFICATION_CLEANER.
        switch (processType) {
            case PHONE_BOOST:
                return CardType.BoostCard;
            case CPU_COOLER:
                return CardType.CoolCard;
            case BATTERY:
                return CardType.Battery;
            case SECURITY_SCAN:
                return CardType.RisksCard;
            case WIFI:
                return CardType.LevelCard;
            default:
                return CardType.CleanCard;
        }
    }
}
