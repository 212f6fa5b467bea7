/*
 * Stand-in for the remote-config service. No server is asked: every accessor answers the app's own
 * defaults (the beans of com.cm.clnlib.config.jsonbean.AppConfigBean, the pop-up rules below).
 * getInstance, get and getConfig are the three names the code uses for the one instance.
 * isMarketAvailable checks for an installed app store.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cm.clnlib.config.jsonbean.AppConfigBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfig {
    private static AppConfig instance;

    private final Context context;
    private final AppConfigBean bean = new AppConfigBean();
    private final PopConfigBean popConfigBean = new PopConfigBean();
    private final ProtocolUrl protocolUrl = new ProtocolUrl();

    public final AppConfigBean.AdConfigBean adConfigBean = bean.adConfigBean;
    /** Fast-charge guide on the result page: off. */
    public boolean fastcharge_guid_open = false;
    /** Target of the phone-boost guide card; none without a server. */
    public String guidClean = "";

    private AppConfig(Context context) {
        this.context = context;
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AppConfig(app != null ? app : context);
        }
        return instance;
    }

    public static AppConfig get(Context context) {
        return getInstance(context);
    }

    public static AppConfig getConfig(Context context) {
        return getInstance(context);
    }

    /** True when some app can open a market:// store page. */
    public boolean isMarketAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public AppConfigBean.CleanConfigBean getCleanConfigBean() {
        return bean.cleanConfigBean;
    }

    public AppConfigBean.TransitionPageConfig getTransitionPageConfig() {
        return bean.transitionPageConfig;
    }

    /** Analytics segment; none without a server. */
    public String getSegmentId() {
        return "";
    }

    public PopConfigBean getPopConfigBean() {
        return popConfigBean;
    }

    public ProtocolUrl getProtocolUrl() {
        return protocolUrl;
    }

    /** A text setting by key; no server sends any, so every key answers the app's default, "". */
    public String getString(String key) {
        return "";
    }

    /** Pop-up rules by name, and the global pop-up limits. */
    public static class PopConfigBean {
        /**
         * Rules by name. No server sends any, so it starts empty; a rule asked for by name is
         * created with PopRule's defaults and kept here.
         */
        public final Map<String, PopRule> mRules = new ConcurrentHashMap<>();
        private final GlobRule globRule = new GlobRule();

        public GlobRule getGlobRule() {
            return globRule;
        }

        public PopRule getRuleItemByName(String name) {
            PopRule rule = mRules.get(name);
            if (rule == null) {
                rule = new PopRule(name);
                PopRule prev = ((ConcurrentHashMap<String, PopRule>) mRules).putIfAbsent(name, rule);
                if (prev != null) {
                    rule = prev;
                }
            }
            return rule;
        }
    }

    /** Limits for all pop-ups together. */
    public static class GlobRule {
        private boolean enabled = true;
        private long intervalSeconds = 30 * 60;
        private int firstDayLimit = 2;
        private int secondDayLimit = 3;
        private int laterDayLimit = 3;

        public boolean isEnabled() {
            return enabled;
        }

        public long getIntervalSeconds() {
            return intervalSeconds;
        }

        public int getFirstDayLimit() {
            return firstDayLimit;
        }

        public int getSecondDayLimit() {
            return secondDayLimit;
        }

        public int getLaterDayLimit() {
            return laterDayLimit;
        }
    }

    /** Links the config server would send; none without a server. */
    public static class ProtocolUrl {
        private String guidFacebook = "";

        public String getGuidFacebook() {
            return guidFacebook;
        }
    }
}
