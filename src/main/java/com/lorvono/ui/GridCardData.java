/*
 * Wraps the list of AppInfo given at construction as an AppLock card; the list is kept as passed,
 * not copied.
 */
package com.lorvono.ui;

import com.valbelix.sty.view.card.model.BaseCardData;

import java.util.List;

/**
 * The app-lock card (GridCard): a row of installed apps to lock, never empty.
 */
public class GridCardData extends BaseCardData {
    private final List<AppInfo> apps;

    public GridCardData(List<AppInfo> apps) {
        this.apps = apps;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    @Override
    public CardType getCardType() {
        return CardType.AppLock;
    }
}
