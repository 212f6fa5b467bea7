/*
 * Decides whether the junk card may show. check() copies the last scan's junk groups, sums their
 * totals into total and compares the sum with MIN_JUNK. createNotifier() formats that sum and
 * passes the copied groups to the card.
 */
package com.valbelix.sty.pop.checker;

import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.JunkCleanPopCard;
import com.lorvono.ui.JunkScanner;
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.entity.JunkHeadInfo;

import app.core.CleanerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk card: when the last junk scan left at least MIN_JUNK bytes of junk uncleaned (the
 * card's button then opens the junk clean).
 */
public class JunkPopChecker extends BasePopChecker {
    /**
     * 20 × 1024 × 1024 = 20971520 bytes.
     */
    public static final long MIN_JUNK = 20L * 1024 * 1024;

    private List<JunkHeadInfo> heads;
    private long total;

    public JunkPopChecker(PopCheckerCallback callback) {
        super(callback);
    }

    @Override
    public String getRuleName() {
        return PopPrefKeys.junkClean;
    }

    @Override
    public CheckerState check() {
        JunkScanner scanner = JunkScanner.getInstance();
        if (!scanner.hasResult()) {
            return CheckerState.FAILED;
        }
        try {
            // The copy is what the card later receives, so later changes to the scanner's own list
            // don't reach it.
            heads = new ArrayList<>(scanner.getJunkHeads());
            // Reset before summing so that a second check() does not add onto the first sum.
            total = 0;
            for (JunkHeadInfo head : heads) {
                total += head.getTotal();
            }
        } catch (RuntimeException e) {
            // the groups changed under the count (a new scan started): try another time
            return CheckerState.FAILED;
        }
        return total >= MIN_JUNK ? CheckerState.SUCESS : CheckerState.FAILED;
    }

    @Override
    public BasePopupCard createNotifier() {
        return new JunkCleanPopCard(CleanerApp.getAppContext(), SizeFormatter.formatSize(total), heads);
    }
}
