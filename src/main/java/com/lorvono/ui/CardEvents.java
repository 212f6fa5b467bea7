package com.lorvono.ui;

/**
 * Events about the cards and pop-up cards, posted on the app's event bus.
 */
public class CardEvents {

    /** Asks a pop-up card that is showing to close (a screen of the side menu is opening). */
    public static class ClosePopEvent {
    }
}
