/*
 * Holds no state of its own and only supplies two enums of home general-card and cooling kinds.
 */
package com.valbelix.sty.view.card.model;

import java.io.Serializable;

public class HomeGeneralCardData extends BaseHomeCardData {

    public enum GeneralCardType implements Serializable {
        BATTERY,
        NOTIFICATION_CLEANER,
        SDSCAN;

        GeneralCardType() {
        }
    }

    public enum CoolingDataType {
        CPUCOOLING,
        CPUOVER;

        CoolingDataType() {
        }
    }



}
