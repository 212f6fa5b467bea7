package com.valbelix.sty.event;

/**
 * Events about what the protection screen shows.
 */
public class ScreenStatusBean {

    /** The number of risks found (RiskCountManager) changed. */
    public static class RiskCountBean {
    }
}
