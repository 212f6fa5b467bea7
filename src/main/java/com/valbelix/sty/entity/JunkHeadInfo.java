/*
 * Tracks one junk category for a list screen. Callers add or change AbstractJunkInfo items in the
 * public list, then call refreshStatus to recompute the cached totals and the choice state that
 * the getters return. reset empties the list and clears the scan-over flag before recounting, so
 * one group can be reused from scan to scan.
 */
package com.valbelix.sty.entity;

import com.google.android.gms.cl.data.AbstractJunkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the junk list (cache files, APK files, ...): its items, their total size, the size
 * of the chosen ones and whether all, none or some are chosen. refreshStatus() recounts after the
 * items or their choice change.
 */
public class JunkHeadInfo {

    public enum ChooseStatus {
        ALL, NONE, SELECTED
    }

    /**
     * Public and edited directly by callers; the cached sizes and status go stale until
     * refreshStatus runs.
     */
    public List<AbstractJunkInfo> junkInfoList = new ArrayList<>();

    private final AbstractJunkInfo.JunkType type;
    private final String title;
    private final int imgId;
    private boolean isOver;
    private long total;
    private long choosedSize;
    /**
     * Starts NONE, matching the empty list before the first recount.
     */
    private ChooseStatus status = ChooseStatus.NONE;

    public JunkHeadInfo(AbstractJunkInfo.JunkType type, String title, int imgId) {
        this.type = type;
        this.title = title;
        this.imgId = imgId;
    }

    public AbstractJunkInfo.JunkType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getImgId() {
        return imgId;
    }

    /** Whether this group's scan is over. */
    public boolean getIsOver() {
        return isOver;
    }

    public void setIsOver(boolean isOver) {
        this.isOver = isOver;
    }

    /** Bytes of all the items. */
    public long getTotal() {
        return total;
    }

    /** Bytes of the chosen items. */
    public long getmChoosedSize() {
        return choosedSize;
    }

    public ChooseStatus chooseStatus() {
        return status;
    }

    /**
     * Recounts the sizes and the choice: ALL when every item is chosen, NONE when no item is (or
     * the group is empty), SELECTED when some are.
     */
    public void refreshStatus() {
        // One pass sums every item's size and, separately, the sizes and number of the chosen
        // ones.
        long sum = 0;
        long chosen = 0;
        int chosenCount = 0;
        for (AbstractJunkInfo info : junkInfoList) {
            sum += info.getFileSize();
            if (info.isJunkChoosed()) {
                chosen += info.getFileSize();
                chosenCount++;
            }
        }
        total = sum;
        choosedSize = chosen;
        // Example: three items of 10, 20 and 30 bytes with only the first chosen give total 60,
        // chosen 10 and SELECTED; an empty list takes this first branch because its chosen count
        // is 0.
        if (chosenCount == 0) {
            status = ChooseStatus.NONE;
        } else if (chosenCount == junkInfoList.size()) {
            status = ChooseStatus.ALL;
        } else {
            status = ChooseStatus.SELECTED;
        }
    }

    /** Empties the group for a new scan. */
    public void reset() {
        junkInfoList.clear();
        isOver = false;
        // Recounting after the clear sets both sizes to 0 and the status to NONE.
        refreshStatus();
    }
}
