/*
 * Decides whether the notification history card may show. check() stores the history list and
 * succeeds when that list is non-null with at least MIN_HELD entries. createNotifier() hands that
 * same list to the card.
 */
package com.valbelix.sty.pop.checker;

import com.lorvono.ui.AppListManager;
import com.lorvono.ui.BasePopupCard;
import com.lorvono.ui.HistoryPopCard;
import com.notice.intercept.mvp.model.data.HistoryBean;

import app.core.CleanerApp;

import java.util.List;

/**
 * The notification history card: when the message locker holds at least MIN_HELD notifications
 * (its button opens the notification cleaner).
 */
public class HistoryPopChecker extends BasePopChecker {
    public static final int MIN_HELD = 1;

    private List<HistoryBean> history;

    public HistoryPopChecker(PopCheckerCallback callback) {
        super(callback);
    }

    @Override
    public String getRuleName() {
        return PopPrefKeys.usageHistory;
    }

    @Override
    public CheckerState check() {
        history = AppListManager.getInstance().getHistory();
        // A null list counts as empty, so the size test never runs on it.
        return history != null && history.size() >= MIN_HELD ? CheckerState.SUCESS : CheckerState.FAILED;
    }

    @Override
    public BasePopupCard createNotifier() {
        return new HistoryPopCard(CleanerApp.getAppContext(), history);
    }
}
