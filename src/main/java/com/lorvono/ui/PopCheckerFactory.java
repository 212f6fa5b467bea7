/*
 * Maps rule names to checker classes and enters the rules in the remote config's pop settings.
 * registerRules works on the config's pop bean and gives four of the rules two display styles.
 * create is called once per check by PopCheckTask with a rule name, and it returns a fresh checker
 * bound to that task's callback, or null. Adding a card means adding a branch in create and a line
 * in registerRules.
 */
package com.lorvono.ui;

import android.content.Context;

import com.cm.clnlib.push.model.notify.BaseShow;
import com.valbelix.sty.pop.checker.BasePopChecker;
import com.valbelix.sty.pop.checker.BatteryPopChecker;
import com.valbelix.sty.pop.checker.BoostPopChecker;
import com.valbelix.sty.pop.checker.CpuPopChecker;
import com.valbelix.sty.pop.checker.HistoryPopChecker;
import com.valbelix.sty.pop.checker.JunkPopChecker;
import com.valbelix.sty.pop.checker.RescanPopChecker;

import java.util.Arrays;

/**
 * Makes the checker of a pop rule by the rule's name (the pop keys of BasePopChecker.PopPrefKeys),
 * and names the rules to the remote config.
 */
public class PopCheckerFactory {

    /**
     * Enters every rule the factory knows in the remote config's rule map, so the pop chain draws
     * among them. Cards whose data has a notification form alternate between the plain card and
     * the notification-like one; the battery and boost cards stay plain.
     */
    public static void registerRules(Context context) {
        // The pop bean is fetched once and then used for every rule below.
        AppConfig.PopConfigBean config = AppConfig.getInstance(context).getPopConfigBean();
        String[] alternating = {BasePopChecker.PopPrefKeys.junkClean, BasePopChecker.PopPrefKeys.cpuCool,
                BasePopChecker.PopPrefKeys.rescan, BasePopChecker.PopPrefKeys.usageHistory};
        for (String name : alternating) {
            // Each of the four rules gets the list card style first and notify style second, in
            // that order.
            config.getRuleItemByName(name).setStyles(Arrays.asList(BaseShow.STYLE_CARD, BaseShow.STYLE_NOTIFY));
        }
        // The returned rule items are dropped. These two calls are made only for what
        // getRuleItemByName does on lookup, and no styles are set on the battery or boost rule.
        config.getRuleItemByName(BasePopChecker.PopPrefKeys.batteryKey);
        config.getRuleItemByName(BasePopChecker.PopPrefKeys.boostKey);
    }

    /** The checker of the named rule, or null when no card has that name. */
    public BasePopChecker create(String ruleName, BasePopChecker.PopCheckerCallback callback) {
        // The constant is the receiver of equals, so a null ruleName does not throw: it matches no
        // branch and reaches the null return.
        if (BasePopChecker.PopPrefKeys.batteryKey.equals(ruleName)) {
            return new BatteryPopChecker(callback);
        } else if (BasePopChecker.PopPrefKeys.boostKey.equals(ruleName)) {
            return new BoostPopChecker(callback);
        } else if (BasePopChecker.PopPrefKeys.cpuCool.equals(ruleName)) {
            return new CpuPopChecker(callback);
        } else if (BasePopChecker.PopPrefKeys.junkClean.equals(ruleName)) {
            return new JunkPopChecker(callback);
        } else if (BasePopChecker.PopPrefKeys.usageHistory.equals(ruleName)) {
            return new HistoryPopChecker(callback);
        } else if (BasePopChecker.PopPrefKeys.rescan.equals(ruleName)) {
            return new RescanPopChecker(callback);
        }
        // A null return makes PopCheckTask call onCheckFailed instead of running a checker.
        return null;
    }
}
