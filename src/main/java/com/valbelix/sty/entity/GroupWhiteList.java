/*
 * Pairs a group kind string with a list of scan result items, both final and returned exactly as
 * stored.
 */
package com.valbelix.sty.entity;

import com.lorvono.ui.ScanResultItem;

import java.util.List;

/**
 * One group of the security scan's result list: its kind ("virus" or "risks") and its items.
 * The list is kept as given, so removing an item here removes it from the caller's list too.
 */
public class GroupWhiteList {
    /**
     * The kind is stored as given; nothing restricts it to the two values the class comment names.
     */
    private final String type;
    private final List<ScanResultItem> infos;

    public GroupWhiteList(String type, List<ScanResultItem> infos) {
        this.type = type;
        this.infos = infos;
    }

    public String getType() {
        return type;
    }

    public List<ScanResultItem> getInfos() {
        return infos;
    }
}
